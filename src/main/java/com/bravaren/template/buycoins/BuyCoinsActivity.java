/*
 * Sells five coin packs through in-app billing and credits the coins only after each purchase has
 * been consumed. onCreate starts billing setup, whose success callback queries the inventory, and
 * wires one button per pack to launchPurchaseFlow with this activity as the purchase listener. The
 * store's reply comes back through onActivityResult into the helper, and onIabPurchaseFinished
 * hands a successful purchase to consumeAsync. purchaseListener then maps the consumed SKU to a
 * coin count and credits it. The helper field is shared by all these callbacks and is disposed and
 * cleared in onDestroy.
 */
package com.bravaren.template.buycoins;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fentezo.library.Logger;
import com.bravaren.template.BaseActivity;
import com.bravaren.template.EventLogger;
import com.bravaren.template.R;
import com.bravaren.template.TemplateApplication;
import com.bravaren.template.billing.IabHelper;
import com.bravaren.template.billing.IabResult;
import com.bravaren.template.billing.Inventory;
import com.bravaren.template.billing.Purchase;

public class BuyCoinsActivity extends BaseActivity implements IabHelper.OnIabPurchaseFinishedListener {

	private static final String TAG = BuyCoinsActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_buy_coins);
		
		//setup in app billing
		helper = new IabHelper(TemplateApplication.getInstance(), 
				TemplateApplication.getInstance().getPrivacyUrl());
		helper.enableDebugLogging(true);
		// Setup reports back asynchronously, and the inventory query is issued only from its
		// success branch; a failed setup is just logged and no inventory is queried.
		helper.startSetup(new IabHelper.SetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Logger.error("Problem setting up In-app Billing: " + result);
				} else {
					Logger.info("Setting up In-app Billing: " + result);
					try {
						// Purchases still owned because they never reached consumption are found
						// here and consumed by inventoryListener, so their coins are credited
						// through the same purchaseListener path.
						helper.queryInventoryAsync(inventoryListener);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error("Problem while queryInventoryAsync: " + e);
					}
				}
			}
		});

		// Each button label shows the base count times getLetterSpacing(), truncated by the int
		// cast: for example, 400 with a multiplier of 1.5 shows 600. purchaseListener applies the
		// same multiplier, so the label matches the credit. Prices are fixed strings and are not
		// read from the store.
		final TemplateApplication application = TemplateApplication.getInstance();		
		
		((Button) findViewById(R.id.buy400)).setText(String.format(getString(R.string.purchase_n_coins), 
				(int)(400.0F*application.getLetterSpacing()), "0.99$"));
		// All five buttons follow this pattern: log the attempt, then start the flow for the
		// pack's product id with request code 10001, which onActivityResult passes to the helper.
		// If launchPurchaseFlow throws, the exception is only logged.
		findViewById(R.id.buy400).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent("Try to buy", "Item", application.getRateUrl());				
				try {
					helper.launchPurchaseFlow(BuyCoinsActivity.this, 
							application.getRateUrl(), 
		        			10001, BuyCoinsActivity.this);
		        } catch (Exception e) {
					e.printStackTrace();
					Logger.error("Problem while launchPurchaseFlow getSKU400: " + e);
				}

			}
		});
		((Button) findViewById(R.id.buy900)).setText(String.format(getString(R.string.purchase_n_coins), 
				(int)(900.0F*application.getLetterSpacing()), "1.99$"));
		findViewById(R.id.buy900).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent("Try to buy", "Item", application.getMoreAppsUrl());
				try {
					helper.launchPurchaseFlow(BuyCoinsActivity.this, 
							application.getMoreAppsUrl(), 
		        			10001, BuyCoinsActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("Problem while launchPurchaseFlow getSKU900: " + e);
				}
			}
		});		
		((Button) findViewById(R.id.buy2500)).setText(String.format(getString(R.string.purchase_n_coins), 
				(int)(2500.0F*application.getLetterSpacing()), "3.99$"));
		findViewById(R.id.buy2500).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent("Try to buy", "Item", application.getVkUrl());
				try {
					helper.launchPurchaseFlow(BuyCoinsActivity.this, 
							application.getVkUrl(), 
		        			10001, BuyCoinsActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("Problem while launchPurchaseFlow getSKU2500: " + e);
				}
			}
		});
		((Button) findViewById(R.id.buy7000)).setText(String.format(getString(R.string.purchase_n_coins), 
				(int)(7000.0F*application.getLetterSpacing()), "7.99$"));
		findViewById(R.id.buy7000).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent("Try to buy", "Item", application.getHelpUrl());
				try {
					helper.launchPurchaseFlow(BuyCoinsActivity.this, 
							application.getHelpUrl(), 
		        			10001, BuyCoinsActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("Problem while launchPurchaseFlow getSKU7000: " + e);
				}
			}
		});
		((Button) findViewById(R.id.buy25000)).setText(String.format(getString(R.string.purchase_n_coins), 
				(int)(25000.0F*application.getLetterSpacing()), "17.99$"));
		findViewById(R.id.buy25000).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent("Try to buy", "Item", application.getStoreUrl());
				try {
					helper.launchPurchaseFlow(BuyCoinsActivity.this, 
							application.getStoreUrl(), 
		        			10001, BuyCoinsActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("Problem while launchPurchaseFlow getSKU25000: " + e);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is cleared right after dispose, so dispose runs at most once even if onDestroy
		// is reached again.
		if (helper != null) helper.dispose();
		helper = null;
	}
	
	@Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    	// A failed flow shows the not-purchased toast and logs a Failure event; nothing is
    	// consumed or credited.
    	if (result.isFailure()) {
            Logger.error("Error purchasing: " + result);
            Toast.makeText(this, getString(R.string.coins_not_purchased), Toast.LENGTH_LONG).show();
            EventLogger.logEvent("Buy", "Result", "Failure");
            return;
        } else {		                				
            // Coins are not credited here but in purchaseListener, and only once consumption
            // succeeds.
            Logger.info("Success purchasing: " + result + " -> consume it!");
            
            //consume purchase
            try {
    			helper.consumeAsync(purchase, purchaseListener);
    		} catch (Exception e) {
    			e.printStackTrace();
    			Logger.error("!consumeAsync SKU_WILD_CARD " + e);
    		}
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		Logger.info("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results for the purchase flows come back here; when the helper reports it handled the
        // result, the superclass is not called.
        if (!helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Logger.info("onActivityResult handled by IABUtil.");
        }
	}

	/* Billing */
    private IabHelper helper;

    /**
     * Consumes at most one owned pack per onCreate. The else-if chain checks packs from 400 up to
     * 25000 and stops at the first one owned, so if the 900 and 7000 packs are both owned, only
     * 900 is consumed now and 7000 waits for the next time the activity is created.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Logger.error("Failed to query inventory: " + result);
                return;
            } else {
                final TemplateApplication application = TemplateApplication.getInstance();
                Logger.info("Query inventory was successful.");
                // consume the first owned coin pack left unconsumed
                if (inventory.hasPurchase(application.getRateUrl()) == true) {                	
                	try {
            			helper.consumeAsync(inventory.getPurchase(application.getRateUrl()), 
            					purchaseListener);
            		} catch (Exception e) {
            			e.printStackTrace();
            			Logger.error("!consumeAsync getSKU400 e:" + e);
            		}
                } else if (inventory.hasPurchase(application.getMoreAppsUrl()) == true) {
            		try {
            			helper.consumeAsync(inventory.getPurchase(application.getMoreAppsUrl()),
								purchaseListener);
            		} catch (Exception e) {
            			e.printStackTrace();
            			Logger.error("!consumeAsync getSKU900 e:" + e);
            		}
                } else if (inventory.hasPurchase(application.getVkUrl()) == true) {
                	try {
						helper.consumeAsync(inventory.getPurchase(application.getVkUrl()),
								purchaseListener);
            		} catch (Exception e) {
            			e.printStackTrace();
            			Logger.error("!consumeAsync getSKU2500 e:" + e);
            		}
                } else if (inventory.hasPurchase(application.getHelpUrl()) == true) {
                	try {
						helper.consumeAsync(inventory.getPurchase(application.getHelpUrl()),
								purchaseListener);
            		} catch (Exception e) {
            			e.printStackTrace();
            			Logger.error("!consumeAsync getSKU7000 e:" + e);
            		}
                } else if (inventory.hasPurchase(application.getStoreUrl()) == true) {
                	try {
						helper.consumeAsync(inventory.getPurchase(application.getStoreUrl()),
								purchaseListener);
            		} catch (Exception e) {
            			e.printStackTrace();
            			Logger.error("!consumeAsync getSKU25000 e:" + e);
            		}
                }
            }
        }
    };
    

	/**
	 * Serves both consumption paths: right after a new purchase and after the inventory scan.
	 */
	IabHelper.ConsumeFinishedListener purchaseListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.info("Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
            	Logger.info("Consumption successful. Provisioning." + " "+purchase.getSku());
            	// Maps the consumed SKU to its base count: getRateUrl() gives 400,
            	// getMoreAppsUrl() 900, getVkUrl() 2500, getHelpUrl() 7000 and getStoreUrl()
            	// 25000. An unmatched SKU leaves the count at 0, so nothing is credited, toasted
            	// or logged as a success.
            	int coinsCount = 0;
            	final TemplateApplication application = TemplateApplication.getInstance();
            	if (purchase.getSku().equals(application.getRateUrl() )) {
                	coinsCount = 400;
                } else if (purchase.getSku().equals(application.getMoreAppsUrl() )) {
                	coinsCount = 900;
                } else if (purchase.getSku().equals(application.getVkUrl())) {
                	coinsCount = 2500;
                } else if (purchase.getSku().equals(application.getHelpUrl())) {
                	coinsCount = 7000;
                } else if (purchase.getSku().equals(application.getStoreUrl())) {
                	coinsCount = 25000;
                } else {
                	Log.e("coinshop", "unexpected coins sku " + purchase.getSku());
                }
            	if (coinsCount > 0) {
            		// The compound assignment multiplies in float and truncates back to int: for
            		// example, 900 with a multiplier of 1.25 gives 1125. This is the same value
            		// the button label computed.
            		coinsCount *= application.getLetterSpacing();
            		TemplateApplication.getInstance().changeCoins(coinsCount);
            		Toast.makeText(BuyCoinsActivity.this, String.format(getString(R.string.purchased_n_coins), coinsCount), Toast.LENGTH_LONG).show();
            		EventLogger.logEvents("Buy", new String[]{"Item", "Result"}, new String[]{purchase.getSku(), "Success"});
            	}                		                	
            } else {
                // No coins are credited here; the inventory scan in a later onCreate consumes any
                // pack still reported as owned.
                Logger.error("Error while consuming: " + result);
            }
        }
	};
}
