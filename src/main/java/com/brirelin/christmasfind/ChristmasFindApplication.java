/*
 * Fills in the template application's settings with fixed values: analytics, preferences and keys,
 * level and coin rules, ads, outside links and the coins screen. The template and its screens read
 * these values. CoinsTest shows their effect: 100 starting coins, 50 for each installed promo, and
 * the coins screen opening the promo list in COINS_FOR_APPS_LIST mode.
 */
package com.brirelin.christmasfind;

import android.app.Activity;
import android.content.Intent;

import com.bravaren.template.CoinsMode;
import com.bravaren.template.TemplateApplication;
import com.bravaren.template.getcoins.GetCoinsActivity;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The game's settings for the template.
 */
public class ChristmasFindApplication extends TemplateApplication {

	@Override
	public void initFeatures() {
	}

	@Override
	public Map<String, Set<String>> getAnalyticsParams() {
		return Collections.emptyMap();
	}

	@Override
	public String getPrefsName() {
		// Name of the SharedPreferences file where the game screen saves each level's progress
		// under level_sd_ plus the level index.
		return "christmasfind";
	}

	@Override
	public String getTrackingId() {
		return "christmasfind";
	}

	@Override
	public Class getStartActivity() {
		return ChristmasFindActivity.class;
	}

	@Override
	public String getFentezoKey() {
		return "christmasfind";
	}

	@Override
	public String getFlurryKey() {
		return "christmasfind";
	}

	/** The coin packs' multiplier on the buy screen. */
	@Override
	public float getLetterSpacing() {
		return 1.0F;
	}

	@Override
	public int getLetterCount() {
		return 0;
	}

	@Override
	public int getRoundsPerLevel() {
		return 1;
	}

	@Override
	public int getLevelsCount() {
		return 2;
	}

	@Override
	public boolean isCoinsRewardEnabled() {
		return true;
	}

	@Override
	public int getStartingCoins() {
		// The starting balance; the tests expect 100 coins before any reward or purchase.
		return 100;
	}

	@Override
	public int getCoinsPerRound() {
		// finishTap adds this the first time a level is found whole, as long as
		// isCoinsRewardEnabled returns true.
		return 10;
	}

	@Override
	public int getPromoReward() {
		// Paid for each promo app found installed. Two installed promos give 2 × 50 = 100, so the
		// balance goes from 100 to 200.
		return 50;
	}

	@Override
	public int getCoinsLimit() {
		return 100000;
	}

	@Override
	public int getDefaultAdsStatus() {
		return 0;
	}

	@Override
	public int getMaxAdsLevel() {
		return 1;
	}

	@Override
	public boolean isAdsEnabled() {
		// The game screen's isAdsOn needs this to be true and also needs isAdsFreeBelow(1).
		return true;
	}

	// The buy screen sells its five coin packs under these five values.

	@Override
	public String getHelpUrl() {
		return "http://ad.promoserver.example:8080/help";
	}

	@Override
	public String getVkUrl() {
		return "http://ad.promoserver.example:8080/community";
	}

	@Override
	public String getMoreAppsUrl() {
		return "http://ad.promoserver.example:8080/apps";
	}

	@Override
	public String getRateUrl() {
		return "market://details?id=com.brirelin.christmasfind";
	}

	@Override
	public String getStoreUrl() {
		return "market://search?q=pub:brirelin";
	}

	@Override
	public String getPrivacyUrl() {
		return "http://ad.promoserver.example:8080/privacy";
	}

	@Override
	public void showPromoList(Activity activity) {
		// Opens the promo list directly, whatever the coins mode is.
		activity.startActivity(new Intent(activity, GetCoinsActivity.class));
	}

	@Override
	public CoinsMode.Mode getCoinsMode() {
		// In this mode openCoinsScreen opens the promo list. PurchaseModeApp in CoinsTest swaps it
		// for INAPP_PURCHASE.
		return CoinsMode.Mode.COINS_FOR_APPS_LIST;
	}

	@Override
	public boolean hasInAppPurchases() {
		return true;
	}
}
