// Stand-in for the store's in-app billing helper. There is no store on this device: setup succeeds,
// the player owns nothing, and every purchase answers unpaid. Only a test may set `store` to one that
// pays, by code that lies among the tests.
package com.bravaren.template.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	/** Says whether the player paid for a SKU. */
	public interface Store {
		boolean pay(String sku);
	}

	public interface SetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static Store store = sku -> false;

	/** What the store owns for the player, by SKU, until it is consumed. */
	public static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	public IabHelper(Context context, String publicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(SetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed."), new Inventory(owned));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (!store.pay(sku)) {
			listener.onIabPurchaseFinished(new IabResult(false, "Not paid: " + sku), null);
			return;
		}
		Purchase purchase = new Purchase(sku);
		owned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(true, "Paid: " + sku), purchase);
	}

	public void consumeAsync(Purchase purchase, ConsumeFinishedListener listener) {
		boolean consumed = owned.remove(purchase.getSku()) != null;
		listener.onConsumeFinished(purchase, new IabResult(consumed,
				(consumed ? "Consumed: " : "Not owned: ") + purchase.getSku()));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
