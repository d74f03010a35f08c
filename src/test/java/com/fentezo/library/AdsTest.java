/*
 * Runs the ad library inside the game against the ad server started for the class, and counts the
 * request lines the server receives. These counts check banner loading and refresh, interstitial
 * dialogs, the in-app browser, server errors, session reports and the loader's queue before
 * initialization. The helpers find the WebView inside an ad view and read the HTML loaded into it.
 * Time moves only through Device.advance, and counts are read after device.waitFor or
 * device.settle so that background requests have finished.
 */
package com.fentezo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brirelin.christmasfind.AppTest;
import com.brirelin.christmasfind.ChristmasFindActivity;
import com.brirelin.christmasfind.R;
import com.brirelin.christmasfind.levelpack.storage.LevelItem;
import com.fentezo.library.actions.GetAdAction;
import com.fentezo.library.actions.base.Action;
import com.fentezo.library.actions.base.ResponseError;
import com.fentezo.library.actions.base.SimpleAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import host.AdServer;
import host.Device;

public class AdsTest extends AppTest {
	/**
	 * The URL a banner click is expected to open in the browser.
	 */
	private static final String CLICK = "http://ad.promoserver.example:8080/click?unit=banner";

	private static WebView webView(View view) {
		return (WebView) Device.find(view, v -> v instanceof WebView);
	}

	/**
	 * Returns the HTML last passed to loadDataWithBaseURL, which is how the ad page is loaded.
	 */
	private static String page(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private AdView banner(Activity game) throws Exception {
		AdView banner = game.findViewById(R.id.adview);
		// The banner's WebView turns visible once its first ad is in.
		assertTrue(device.waitFor(() -> webView(banner).getVisibility() == View.VISIBLE, 5000));
		return banner;
	}

	/**
	 * Taps each item without waiting for the scene between taps, then settles so the level change
	 * and any ad it brings can run.
	 */
	private void finishLevel(ChristmasFindActivity game) throws Exception {
		for (LevelItem item : game.getRound().getLevel().getItems())
			device.tapScene(item.getX(), item.getY());
		device.settle();
	}

	@Test
	public void theBannerShowsTheAdSizedInDpAndLoadsAgainAfterItsRefreshTime() throws Exception {
		AdView banner = banner(startGame());
		assertTrue(page(webView(banner)).contains("Snowball Fight"));
		float density = banner.getResources().getDisplayMetrics().density;
		ViewGroup.LayoutParams size = ((View) webView(banner).getParent()).getLayoutParams();
		// The ad is 320 by 50 dp, so at density 2 the WebView's parent must be 640 by 100 pixels.
		assertEquals((int) (320 * density), size.width);
		assertEquals((int) (50 * density), size.height);
		assertTrue(device.waitFor(() -> requests("GET /show?unit=banner") == 1, 3000));

		// Once 30000 has passed on the clock, the banner's refresh sends a second ad request.
		Device.advance(30000);
		assertTrue(device.waitFor(() -> requests("GET /ad?unit=banner") == 2, 3000));
	}

	@Test
	public void aHiddenBannerWaitsAndLoadsOnceShown() throws Exception {
		AdView banner = banner(startGame());
		View root = (View) banner.getParent();
		root.setVisibility(View.INVISIBLE);
		// While its parent is invisible, no reload goes out even after 90000. Showing it again
		// brings the second request.
		Device.advance(90000);
		device.settle();
		assertEquals(1, requests("GET /ad?unit=banner"));

		root.setVisibility(View.VISIBLE);
		Device.advance(60000);
		assertTrue(device.waitFor(() -> requests("GET /ad?unit=banner") == 2, 3000));
	}

	@Test
	public void aDetachedBannerLeavesNothingWaitingAndLoadsAgainWhenAttached() throws Exception {
		AdView banner = banner(startGame());
		ViewGroup root = (ViewGroup) banner.getParent();
		// The load started here still reaches the server after removal, but nothing of AdView may
		// stay queued on the main looper. The dump of the queue is searched for the class name.
		banner.loadAd();
		root.removeView(banner);
		assertTrue(device.waitFor(() -> requests("GET /ad?unit=banner") == 2, 3000));
		device.settle();
		StringBuilder queue = new StringBuilder();
		Looper.getMainLooper().dump(queue::append, "");
		assertFalse(queue.toString(), queue.toString().contains(AdView.class.getName()));

		root.addView(banner);
		// Attaching the banner again sends a third request.
		assertTrue(device.waitFor(() -> requests("GET /ad?unit=banner") == 3, 3000));
	}

	@Test
	public void aBannerClickOpensTheBrowserOnceAnAd() throws Exception {
		ChristmasFindActivity game = startGame();
		// The first click opens BrowserActivity on the ad's click URL.
		device.doStep("click:adview");
		Activity browser = device.top();
		assertTrue(browser instanceof BrowserActivity);
		assertEquals(CLICK, shadowOf(webView(browser.getWindow().getDecorView())).getLastLoadedUrl());

		device.back();
		device.settle();
		// After back, a second click opens nothing and leaves the game on top.
		device.doStep("click:adview");
		assertEquals(game, device.top());
	}

	@Test
	public void theBrowserHandsStoreLinksOnAndClosesOnErrors() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", CLICK);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		WebView view = webView(browser.getWindow().getDecorView());
		assertEquals(CLICK, shadowOf(view).getLastLoadedUrl());

		// The browser's WebViewClient decides for each URL: an ordinary http link loads in place
		// and the browser stays open.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/next"));
		assertEquals("http://example.org/next", shadowOf(view).getLastLoadedUrl());
		assertFalse(browser.isFinishing());

		// A market link is handed to an ACTION_VIEW intent, and the browser closes.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=a.b"));
		Intent store = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=a.b"), store.getData());
		assertTrue(browser.isFinishing());

		browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		view = webView(browser.getWindow().getDecorView());
		// An error: link only closes the browser.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "error:timeout"));
		assertTrue(browser.isFinishing());

		// On a device with no store app, a store link only closes the browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		view = webView(browser.getWindow().getDecorView());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=a.b"));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void theNextLevelShowsAnInterstitialThatATapOutsideItsPageDismisses() throws Exception {
		ChristmasFindActivity game = startGame();
		// Finishing level 1 should bring up the dialog ad, which reports one show.
		finishLevel(game);
		assertTrue(device.waitFor(() -> ShadowDialog.getLatestDialog() != null, 3000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(page(webView(dialog.getWindow().getDecorView())).contains("Sleigh Ride"));
		assertTrue(device.waitFor(() -> requests("GET /show?unit=dialog") == 1, 3000));

		// A click on the page leaves the dialog open, while a click on the WebView's parent,
		// outside the page, dismisses it.
		webView(dialog.getWindow().getDecorView()).performClick();
		assertTrue(dialog.isShowing());
		((View) webView(dialog.getWindow().getDecorView()).getParent()).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aLoadedInterstitialWaitsForShowAndShowsOnce() throws Exception {
		DialogAd ad = new DialogAd(startGame());
		// load(true) only fetches: the ad exists, but no dialog shows until show() is called.
		ad.load(true);
		assertTrue(device.waitFor(ad::isExist, 3000));
		assertNull(ShadowDialog.getLatestDialog());

		ad.show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// A show after dismissal shows nothing again.
		ad.show();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(device.waitFor(() -> requests("GET /show?unit=fullscreen") == 1, 3000));
		device.settle();
		// The settle lets a late second show request arrive, so it would be counted if one were
		// sent.
		assertEquals(1, requests("GET /show?unit=fullscreen"));
	}

	@Test
	public void aResultThatANewerRequestSupersededIsIgnored() throws Exception {
		DialogAd ad = new DialogAd(startGame());
		// Two loads in a row send two ad requests, but only the later result is shown, so there is
		// a single show request.
		ad.loadAndShow(false);
		ad.loadAndShow(false);
		assertTrue(device.waitFor(() -> requests("GET /show?unit=dialog") == 1, 3000));
		device.settle();
		assertEquals(2, requests("GET /ad?unit=dialog"));
		assertEquals(1, requests("GET /show?unit=dialog"));
	}

	@Test
	public void aServerErrorIsAResponseErrorAndShowsNoAd() throws Exception {
		Activity game = startGame();
		List<Exception> errors = new ArrayList<>();
		// The server answers unit nothing with status 500, and this reaches the listener as a
		// ResponseError whose message holds the code.
		GetAdAction action = new GetAdAction("nothing");
		action.setListener((a, e) -> errors.add(e));
		BackgroundLoader.doLoad(action);
		assertTrue(device.waitFor(() -> !errors.isEmpty(), 3000));
		assertTrue(errors.get(0) instanceof ResponseError);
		assertTrue(errors.get(0).getMessage().contains("500"));
		assertFalse(action.isSuccess());

		// A banner for the same unit keeps its WebView gone.
		AdView none = new AdView(game, null) {
			@Override
			protected String getUnit() {
				return "nothing";
			}
		};
		((ViewGroup) game.findViewById(R.id.adview_root)).addView(none);
		device.settle();
		assertEquals(View.GONE, webView(none).getVisibility());

		// A failed banner tries again after the watcher's delay.
		Device.advance(60000);
		assertTrue(device.waitFor(() -> requests("GET /ad?unit=nothing") == 3, 3000));
	}

	@Test
	public void theAppStartSendsOneSessionWithTheDeviceData() throws Exception {
		startGame();
		// Starting the app sends exactly one session POST, and it is not marked as a start.
		assertTrue(device.waitFor(() -> requests("POST /session") == 1, 3000));
		String session = AdServer.requests.stream().filter(r -> r.startsWith("POST /session")).findFirst().get();
		assertTrue(session.contains("\"start\":false"));
		assertTrue(session.contains("\"appId\":\"christmasfind\""));
		assertTrue(session.contains("\"osVersionCode\":35"));

		// A sessionEvent right after adds no session request.
		Fentezo.getInstance().sessionEvent();
		device.settle();
		assertEquals(1, requests("POST /session"));

		// startSession sends one whose body begins with start set to true.
		Fentezo.getInstance().startSession();
		assertTrue(device.waitFor(() -> requests("POST /session {\"start\":true") == 1, 3000));
	}

	@Test
	public void actionsGivenBeforeInitializationWaitThenRunInTurn() throws Exception {
		startGame();
		// With the flag cleared by hand, doLoad queues the actions and neither reaches the server.
		BackgroundLoader.initialized = false;
		List<String> finished = new ArrayList<>();
		for (String path : new String[] { "/wait?first", "/wait?second" }) {
			Action action = new SimpleAction("http://ad.promoserver.example:8080" + path);
			action.setListener((a, e) -> finished.add(a.getUrl()));
			BackgroundLoader.doLoad(action);
		}
		device.settle();
		assertEquals(0, requests("GET /wait?"));

		// After setInitialized the queued actions run in the order they were given, and both
		// listeners are called.
		BackgroundLoader.setInitialized();
		assertTrue(device.waitFor(() -> finished.size() == 2, 3000));
		assertTrue(finished.get(0).endsWith("first"));
		assertEquals(List.of("GET /wait?first", "GET /wait?second"),
				AdServer.requests.stream().filter(r -> r.startsWith("GET /wait?")).collect(Collectors.toList()));
	}

	@Test
	public void noBannerAndNoInterstitialWhileAdsAreOff() throws Exception {
		// With ads-free status 1 the banner root is gone. Finishing a level moves to round 1
		// without a dialog, and no ad request is sent.
		app().setAdsFreeStatus(1);
		ChristmasFindActivity game = startGame();
		assertEquals(View.GONE, game.findViewById(R.id.adview_root).getVisibility());
		finishLevel(game);
		assertEquals(1, app().getCurrentRound());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, requests("GET /ad?"));
	}
}
