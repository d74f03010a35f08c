package com.fentezo.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fentezo.library.actions.GetAdAction;
import com.fentezo.library.actions.base.Action;

/**
 * Banner base class; subclasses supply the ad unit through getUnit(). It reloads after each ad's
 * refresh time, or checks every WATCHER_DELAY (60 s) while hidden until it is shown, and after a
 * failed request.
 */
public abstract class AdView extends RelativeLayout implements Action.ActionListener {
	private final static int WATCHER_DELAY = 60 * 1000;

	private RelativeLayout root;
	private WebView webView;
	private GetAdAction adAction;
	private String onClickUrl;
	protected boolean loadOnDemand = false;

	private Handler handler;
	private Runnable loadAdRunnable = new Runnable() {
		@Override
		public void run() {
			loadAd();
		}
	};
	private Runnable watcherRunnable = new Runnable() {
		@Override
		public void run() {
			if (isShown()) {
				AdView.this.loadAd();
			} else {
				handler.postDelayed(this, WATCHER_DELAY);
			}
		}
	};

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Stops reloading and hidden-state checks once the view leaves the window, and drops the
		// running request, so its late result is ignored and schedules nothing.
		handler.removeCallbacks(loadAdRunnable);
		handler.removeCallbacks(watcherRunnable);
		adAction = null;
	}

	private void init() {
		handler = new Handler();
		root = new RelativeLayout(getContext());
		// Added at 0x0 px; it gets a real size only when an ad arrives.
		addView(root, 0, 0);

		webView = new WebView(getContext());
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}

		});
		webView.setVisibility(View.GONE);
		root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Transparent overlay that catches clicks on the ad
		View onClickView = new View(getContext());
		root.addView(onClickView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		onClickView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				BrowserActivity.open(onClickUrl, getContext());
				// Cleared so each loaded ad opens the browser at most once; open() ignores null.
				onClickUrl = null;
			}
		});

		// Posted rather than called, so the first load runs after construction, when isShown() can
		// already be true.
		handler.post(loadAdRunnable);
	}

	public void loadAd() {
		// Removing both timers first keeps at most one of them pending.
		handler.removeCallbacks(loadAdRunnable);
		handler.removeCallbacks(watcherRunnable);
		if (isShown()) {
			adAction = new GetAdAction(getUnit());
			adAction.setListener(this);
			BackgroundLoader.doLoad(adAction);
			if (Fentezo.getInstance() != null)
				Fentezo.getInstance().sessionEvent();
		} else {
			handler.removeCallbacks(loadAdRunnable);
			handler.postDelayed(watcherRunnable, WATCHER_DELAY);
		}
	}

	private int convertDpToPixel(float dp) {
		return (int) (getContext().getResources().getDisplayMetrics().density * dp);
	}

	@Override
	public void actionFinished(Action action, Exception exception) {
		// A result from a superseded request is ignored, because adAction then points to the newer
		// request.
		if (action == adAction && adAction.isSuccess()) {
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl("about:blank");
			webView.loadDataWithBaseURL("", adAction.getBody(), "text/html", "UTF-8", "");

			onClickUrl = adAction.getOnClickUrl();

			// Ad size is in dp and scaled by density, e.g. 320x50 dp at density 2.0 gives 640x100
			// px.
			LayoutParams params = (LayoutParams) root.getLayoutParams();
			params.width = convertDpToPixel(adAction.getWidthDp());
			params.height = convertDpToPixel(adAction.getHeightDp());
			root.requestLayout();

			if (isShown())
				BackgroundLoader.doSimpleAction(adAction.getOnShowUrl());

			// Seconds to milliseconds, e.g. 30 gives 30000.
			handler.postDelayed(loadAdRunnable, adAction.getRefreshTimeInSeconds() * 1000);
		} else if (action == adAction) {
			// A failed request checks again after WATCHER_DELAY, as a hidden banner does.
			webView.setVisibility(View.GONE);
			handler.postDelayed(watcherRunnable, WATCHER_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view that was detached has no request (onDetachedFromWindow drops it), so it loads again.
		if (adAction == null)
			handler.post(loadAdRunnable);
	}

	protected abstract String getUnit();

}
