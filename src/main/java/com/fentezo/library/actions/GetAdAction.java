/*
 * Builds a GET for one ad unit, with the app id and the advertising id as query parameters. It
 * reads the JSON answer into fields: the ad body, its size in dp, the refresh period, and the
 * tracker URLs for show and click. JSONAction sends the answer to doInBackground(JSONObject), and
 * callers read isSuccess and the getters afterwards.
 */
package com.fentezo.library.actions;

import com.fentezo.library.Fentezo;
import com.fentezo.library.actions.base.JSONAction;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks the ad server for an ad of one unit ("banner", "fullscreen" or "dialog").
 */
public class GetAdAction extends JSONAction {
	private final String unit;

	private String body;
	private int widthDp;
	private int heightDp;
	private int refreshTimeInSeconds;
	private String onShowUrl;
	private String onClickUrl;

	public GetAdAction(String unit) {
		this.unit = unit;
	}

	@Override
	public String getUrl() {
		Fentezo fentezo = Fentezo.getInstance();
		// A missing Fentezo instance or a missing id becomes an empty parameter, not the text
		// "null".
		return "http://ad.promoserver.example:8080/ad?unit=" + encode(unit)
				+ "&app=" + encode(fentezo == null ? null : fentezo.getAppId())
				+ "&aid=" + encode(fentezo == null ? null : fentezo.getAdvertisingId());
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	@Override
	public void doInBackground(JSONObject data) {
		// optString falls back to null here, so a missing body stays null. optInt gives 0 for a
		// missing number, so 0 also stands for an absent size or refresh.
		body = data.optString("body", null);
		widthDp = data.optInt("width");
		heightDp = data.optInt("height");
		refreshTimeInSeconds = data.optInt("refresh");
		onShowUrl = data.optString("onshow", null);
		onClickUrl = data.optString("onclick", null);
	}

	public boolean isSuccess() {
		// An action counts as failed if it holds an error or has no body text.
		return getError() == null && body != null && body.length() > 0;
	}

	public String getBody() {
		return body;
	}

	public int getWidthDp() {
		return widthDp;
	}

	public int getHeightDp() {
		return heightDp;
	}

	public int getRefreshTimeInSeconds() {
		return refreshTimeInSeconds;
	}

	public String getOnShowUrl() {
		return onShowUrl;
	}

	public String getOnClickUrl() {
		return onClickUrl;
	}
}
