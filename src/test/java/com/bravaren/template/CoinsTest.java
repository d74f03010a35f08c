/*
 * Robolectric tests of the coin economy through the app's screens. They cover loading the promo
 * list from AdServer, promo taps opening the store, rewards for promos installed when the player
 * comes back, the coin shop's packs and purchases, which screen the coins screen opens in each
 * mode, and the spending rules. The tests use AppTest's device helper and app(), and they expect
 * the starting 100 coins.
 */
package com.bravaren.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravaren.template.billing.IabHelper;
import com.bravaren.template.billing.Purchase;
import com.bravaren.template.buycoins.BuyCoinsActivity;
import com.bravaren.template.getcoins.GetCoinsActivity;
import com.brirelin.christmasfind.AppTest;
import com.brirelin.christmasfind.ChristmasFindApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.AdServer;
import host.Device;

public class CoinsTest extends AppTest {
	public static class PurchaseModeApp extends ChristmasFindApplication {
		static boolean inAppPurchases;

		@Override
		public CoinsMode.Mode getCoinsMode() {
			return CoinsMode.Mode.INAPP_PURCHASE;
		}

		@Override
		public boolean hasInAppPurchases() {
			return inAppPurchases;
		}
	}

	private void waitForPromos() throws Exception {
		// The promo list loads in the background when the app starts. The server offers two
		// promos, so a size of 2 means loading is done, with 5 s allowed.
		assertTrue(device.waitFor(() -> app().getPendingPromoApps().size() == 2, 5000));
	}

	private GetCoinsActivity openPromoList() throws Exception {
		// The game is started first so the coins screen has an activity to open from, and the
		// helper waits for the promos so the list is filled.
		Activity game = device.start();
		waitForPromos();
		app().openCoinsScreen(game);
		device.settle();
		return (GetCoinsActivity) device.top();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theAppStartLoadsThePromoList() throws Exception {
		waitForPromos();
		assertEquals("Snowball Fight", app().getPendingPromoApps().get(0).getName());
		assertEquals("com.example.sleigh", app().getPendingPromoApps().get(1).getId());
	}

	@Test
	public void thePromoListShowsThePendingPromosAndATapOpensTheStore() throws Exception {
		GetCoinsActivity promos = openPromoList();
		ListView list = promos.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second promo. Its coins column shows the promo reward of 50.
		TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.description);
		assertEquals("Race the sleigh through the forest.", row.getText().toString());
		assertEquals("50", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.coins)).getText());

		// Pressing a promo marks its state as 1 and sends a store intent for its package outside
		// the app.
		device.doStep("press:Sleigh Ride");
		assertEquals(1, app().getPromoState("com.example.sleigh"));
		Intent store = device.outside.get(0);
		assertEquals(Uri.parse("market://details?id=com.example.sleigh"), store.getData());
		// On a device with no store app, the tap only marks the promo.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		device.doStep("press:Snowball Fight");
		assertEquals(1, app().getPromoState("com.example.snowball"));

		// The get-coins button leads on to the shop.
		promos.findViewById(R.id.get_coins).performClick();
		device.settle();
		assertTrue(device.top() instanceof BuyCoinsActivity);
	}

	@Test
	public void anInstalledPromoIsRewardedOnceWhenThePlayerComesBack() throws Exception {
		GetCoinsActivity promos = openPromoList();
		ListView list = promos.findViewById(R.id.listview);
		// Both promos are tapped, reaching state 1, before their packages are installed, which
		// makes each one eligible when the player comes back.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		Device.install("com.example.snowball");
		Device.install("com.example.sleigh");
		// Leaving the promo list resumes the game, whose onResume checks for installed promos. 100
		// + 2 × 50 = 200 coins, paid with one toast that names both titles.
		device.back();
		assertTrue(device.waitFor(() -> app().getCoins() == 200, 3000));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("100"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Snowball Fight\nSleigh Ride"));
		// State 3 marks a promo that has been rewarded.
		assertEquals(3, app().getPromoState("com.example.snowball"));
		assertEquals(1, ShadowToast.shownToastCount());

		// A second check finds both promos already rewarded, so it pays no coins and shows no new
		// toast.
		app().checkInstalledPromos(false);
		device.settle();
		assertEquals(200, app().getCoins());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aPromoNotInstalledGetsNoReward() throws Exception {
		GetCoinsActivity promos = openPromoList();
		shadowOf((ListView) promos.findViewById(R.id.listview)).performItemClick(0);
		device.back();
		// The promo was tapped but not installed, so the check on return sets state 4 and pays
		// nothing.
		assertTrue(device.waitFor(() -> app().getPromoState("com.example.snowball") == 4, 3000));
		assertEquals(100, app().getCoins());
	}

	@Test
	public void anUnreachablePromoServerLeavesTheListEmpty() throws Exception {
		waitForPromos();
		// With the server down, a reload empties the pending list. The finally block restarts the
		// server for the other tests.
		AdServer.stop();
		try {
			app().loadPromoApps();
			device.settle();
			assertTrue(app().getPendingPromoApps().isEmpty());
		} finally {
			AdServer.start();
		}
	}

	@Test
	public void theCoinShopSellsFivePacksAndAnUnpaidPurchaseGivesNothing() throws Exception {
		BuyCoinsActivity shop = Robolectric.buildActivity(BuyCoinsActivity.class).setup().get();
		assertEquals("400 coins for 0.99$", text(shop, R.id.buy400));
		assertEquals("900 coins for 1.99$", text(shop, R.id.buy900));
		assertEquals("2500 coins for 3.99$", text(shop, R.id.buy2500));
		assertEquals("7000 coins for 7.99$", text(shop, R.id.buy7000));
		assertEquals("25000 coins for 17.99$", text(shop, R.id.buy25000));

		// Without a store stub the purchase fails: a not-purchased toast appears and the coins
		// stay the same.
		shop.findViewById(R.id.buy400).performClick();
		assertEquals(shop.getString(R.string.coins_not_purchased), ShadowToast.getTextOfLatestToast());
		assertEquals(100, app().getCoins());
	}

	@Test
	public void aPaidPurchaseCreditsItsCoinsAndAnOwnedPackIsCreditedOnOpening() throws Exception {
		// The stubbed store pays for any SKU. 100 + 900 = 1000 coins, and the purchase is then
		// removed from the owned map.
		IabHelper.store = sku -> true;
		BuyCoinsActivity shop = Robolectric.buildActivity(BuyCoinsActivity.class).setup().get();
		shop.findViewById(R.id.buy900).performClick();
		assertEquals(1000, app().getCoins());
		assertEquals("900 coins purchased!", ShadowToast.getTextOfLatestToast());
		assertTrue(IabHelper.owned.isEmpty());

		// An owned purchase under the getStoreUrl() value is credited when the shop opens: 1000 +
		// 25000 = 26000. It is then removed from the owned map.
		String sku = app().getStoreUrl();
		IabHelper.owned.put(sku, new Purchase(sku));
		Robolectric.buildActivity(BuyCoinsActivity.class).setup();
		assertEquals(26000, app().getCoins());
		assertTrue(IabHelper.owned.isEmpty());
	}

	@Test
	public void theCoinsScreenIsThePromoListInAppsListMode() throws Exception {
		// In COINS_FOR_APPS_LIST mode the coins screen is the promo list.
		Activity game = device.start();
		app().openCoinsScreen(game);
		device.settle();
		assertTrue(device.top() instanceof GetCoinsActivity);
	}

	@Test
	@Config(application = PurchaseModeApp.class)
	public void theCoinsScreenIsTheShopInPurchaseModeWithPurchasesElseThePromoList() throws Exception {
		Activity game = device.start();
		// The flag is changed after the game starts, because openCoinsScreen reads
		// hasInAppPurchases on each call.
		PurchaseModeApp.inAppPurchases = true;
		app().openCoinsScreen(game);
		device.settle();
		assertTrue(device.top() instanceof BuyCoinsActivity);

		PurchaseModeApp.inAppPurchases = false;
		app().openCoinsScreen(game);
		device.settle();
		assertTrue(device.top() instanceof GetCoinsActivity);
	}

	@Test
	public void aHelpThePlayerCannotAffordOffersTheCoinsScreen() throws Exception {
		Activity game = device.start();
		// 15 coins is less than the help costs, so the dialog offers the coins screen and spends
		// nothing.
		app().setCoins(15);
		game.findViewById(com.brirelin.christmasfind.R.id.bttn_help).performClick();
		device.press(game.getString(R.string.get_coins));
		device.settle();
		assertTrue(device.top() instanceof GetCoinsActivity);
		assertEquals(15, app().getCoins());
	}

	@Test
	public void spendingNeedsTheCoinsAndAddsToTheTotalSpent() throws Exception {
		app().setCoins(10);
		// canAfford takes the signed change: -10 fits a balance of 10, but -15 does not.
		assertTrue(app().canAfford(-10));
		assertFalse(app().canAfford(-15));
		// A refused spend returns false and leaves the coins unchanged. getTotalSpent counts only
		// spends, so 10 - 4 + 5 leaves 11 coins with 4 spent.
		assertFalse(app().changeCoins(-15));
		assertEquals(10, app().getCoins());
		assertTrue(app().changeCoins(-4));
		assertTrue(app().changeCoins(5));
		assertEquals(11, app().getCoins());
		assertEquals(4, app().getTotalSpent());
	}
}
