/*
 * An AdView for layouts whose getUnit() names the "banner" unit, one of the units the ad server is
 * asked for.
 */
package com.bravaren.template;

import android.content.Context;
import android.util.AttributeSet;

import com.fentezo.library.AdView;

/**
 * The game's banner, declared in layout/view_ad.
 */
public class BannerAdView extends AdView {
	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getUnit() {
		return "banner";
	}
}
