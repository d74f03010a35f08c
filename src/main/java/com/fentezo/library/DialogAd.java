/*
 * Loads a "dialog" or "fullscreen" ad through GetAdAction and shows its HTML in a translucent
 * dialog over a dimmed backdrop. A successful result sets exist. show then displays the ad once
 * and reports its show URL. This happens at once when loadAndShow was used, or later when the
 * caller checks isExist and calls show. A result for any request other than the current adAction
 * is ignored, which is how dismiss cancels a pending load.
 */
package com.fentezo.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fentezo.library.actions.GetAdAction;
import com.fentezo.library.actions.base.Action;

public class DialogAd implements Action.ActionListener {
	private Dialog dialog;
	private RelativeLayout root;
	private WebView webView;

	private boolean exist;
	private GetAdAction adAction;

	private boolean showWhenLoaded = true;

	public DialogAd(Context context) {
		this.exist = false;
		dialog = new Dialog(context, android.R.style.Theme_Translucent);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		root = new RelativeLayout(context);
		// Semi-transparent black backdrop; tapping it outside the ad closes the dialog.
		root.setBackgroundColor(0xAA000000);
		root.setClickable(true);
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		webView = new WebView(context);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.clearCache(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// error: and close: links only close the dialog; any other link opens in
				// BrowserActivity and closes the dialog.
				if (url.startsWith("error:") || url.startsWith("close:")) {
					dialog.dismiss();
					return false;
				} else {
					BrowserActivity.open(url, dialog.getContext());
					dialog.dismiss();
					return true;
				}
			}

		});
		root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		dialog.setContentView(root);
	}

	public void load(boolean fullscreen) {
		// load clears the flag and loadAndShow sets it right after; this still applies because the
		// result arrives later, through the task's onPostExecute.
		this.showWhenLoaded = false;
		this.adAction = new GetAdAction(fullscreen ? "fullscreen" : "dialog");
		adAction.setListener(this);
		BackgroundLoader.doLoad(adAction);
		if (Fentezo.getInstance() != null)
			Fentezo.getInstance().sessionEvent();

		if (fullscreen) {
			RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
			webViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			webViewParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		} else {
			WindowManager wm = (WindowManager) dialog.getContext().getSystemService(Context.WINDOW_SERVICE);
			int width = 0;
			int height = 0;
			Display display = wm.getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				width = size.x;
				height = size.y;
				// A non-fullscreen ad is a square sized to 85% of the shorter screen side,
				// truncated to whole pixels; for example, 720x1280 gives 612x612.
				width = height = width > height ? height : width;
			} else {
				width = height = display.getWidth() > display.getHeight() ? display.getHeight() : display.getWidth();
			}
			width *= 0.85f;
			height *= 0.85f;
			RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
			webViewParams.width = width;
			webViewParams.height = height;
		}
		root.requestLayout();
	}

	public void show() {
		if (exist) {
			dialog.show();
			webView.loadUrl("about:blank");
			webView.loadDataWithBaseURL("", adAction.getBody(), "text/html", "UTF-8", "");
			BackgroundLoader.doSimpleAction(adAction.getOnShowUrl());
		}
		// exist is cleared even when nothing was shown, so each load can be shown at most once.
		exist = false;
	}

	public void loadAndShow(boolean fullscreen) {
		load(fullscreen);
		this.showWhenLoaded = true;
	}

	public void dismiss() {
		// Does not close the dialog; it only forgets the request, so its late result is ignored.
		adAction = null;
		exist = false;
		if (Fentezo.getInstance() != null)
			Fentezo.getInstance().sessionEvent();
	}

	public boolean isExist() {
		return exist;
	}

	@Override
	public void actionFinished(Action action, Exception exception) {
		if (action == adAction) {
			if (!adAction.isSuccess()) {
				// A failed load drops the request and leaves exist false.
				adAction = null;
			} else {
				this.exist = true;
				if (showWhenLoaded)
					show();
			}
		}
	}
}
