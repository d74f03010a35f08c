package com.bravaren.template;

import android.app.Activity;

/**
 * Base of the game's screens. Coming back to any of them checks whether a promo app the player
 * went to install is installed now, and rewards it.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		TemplateApplication.getInstance().checkInstalledPromos(true);
	}
}
