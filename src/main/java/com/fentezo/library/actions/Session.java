/*
 * Posts a JSON session record to the ad server. The record holds the start flag plus app, device,
 * network, locale and location values read from the Fentezo singleton. The data type stays NONE,
 * so the answer is not read.
 */
package com.fentezo.library.actions;

import com.fentezo.library.Fentezo;
import com.fentezo.library.actions.base.Action;
import com.fentezo.library.actions.base.ActionRequestType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the ad server about a session of this app, with the device data that Fentezo holds.
 */
public class Session extends Action {
	private final boolean start;

	public Session(boolean start) {
		this.start = start;
	}

	@Override
	public String getUrl() {
		return "http://ad.promoserver.example:8080/session";
	}

	@Override
	public ActionRequestType getRequestType() {
		return ActionRequestType.POST;
	}

	@Override
	public String getRequestBody() {
		Fentezo f = Fentezo.getInstance();
		JSONObject json = new JSONObject();
		// On a JSONException the error is stored with setError, and the partly filled object is
		// still returned as the body.
		try {
			json.put("start", start);
			json.put("appId", f.getAppId());
			json.put("androidId", f.getAndroidId());
			json.put("advertisingId", f.getAdvertisingId());
			json.put("appVersionCode", f.getAppVersionCode());
			json.put("appVersionName", f.getAppVersionName());
			json.put("deviceBrand", f.getDeviceBrand());
			json.put("deviceModel", f.getDeviceModel());
			json.put("deviceHardwareModel", f.getDeviceHardwareModel());
			json.put("osVersion", f.getOsVersion());
			json.put("osVersionCode", f.getOsVersionCode());
			json.put("mcc", f.getMcc());
			json.put("mnc", f.getMnc());
			json.put("locale", f.getLocale());
			json.put("language", f.getLanguage());
			json.put("latitude", f.getLatitude());
			json.put("longitude", f.getLongitude());
		} catch (JSONException e) {
			setError(e);
		}
		return json.toString();
	}
}
