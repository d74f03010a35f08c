/*
 * Shows a link in a full-screen WebView, with a progress spinner centred over it that appears when
 * a page starts loading and hides when it finishes. open passes the link in the "url" extra, which
 * onCreate reads. Nothing opens for a null or empty link.
 */
package com.fentezo.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class BrowserActivity extends Activity {
	private String url;
	private WebView webView;
	private ProgressBar progressBar;
	
	public static void open(String url, Context context){
		if (url != null && url.length() > 0){
			Intent intent = new Intent(context, BrowserActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Assumes the activity was started with extras, as open does.
		url = getIntent().getExtras().getString("url");
		
		RelativeLayout root = new RelativeLayout(this);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// market: links go to an external handler, where the device has one, and close this
				// screen, and error: only closes it. Any other link loads in the same view.
				if (url.startsWith("market:")){
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					BrowserActivity.this.finish();
				}
				else if(url.startsWith("error:")){
					BrowserActivity.this.finish(); 
				}
				else{
					view.loadUrl(url);
					return false;
				}
				// Returning true tells the WebView that the market: and error: links were handled
				// here rather than loaded.
				return true;
			}		
		});
		webView.loadUrl(url);
		progressBar = new ProgressBar(this);
		root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.addView(progressBar);
		// After addView the spinner carries RelativeLayout.LayoutParams, so it can take the rule
		// that centres it over the page.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		setContentView(root);
	}
	
	
}
