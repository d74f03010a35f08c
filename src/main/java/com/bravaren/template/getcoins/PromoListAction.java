/*
 * Fetches the promoted-app list for this package and parses it into PromoApp objects, which
 * callers read with getPromos after the action has run.
 */
package com.bravaren.template.getcoins;

import com.fentezo.library.actions.base.JSONAction;
import com.bravaren.template.TemplateApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoListAction extends JSONAction {

	private List<PromoApp> promos = new ArrayList<PromoApp>();
	
	@Override
	public String getUrl() {
		// The package name is sent as the id parameter, followed by a trailing slash.
		return "http://ad.promoserver.example:8080/selfpromo?id="+
				TemplateApplication.getInstance().getPackageName()+"/";
	}

	@Override
	public void doInBackground(JSONObject data) {
		// A response without an apps array leaves the list empty. Entries that are not objects are
		// skipped, and missing fields become empty strings through optString.
		JSONArray apps = data.optJSONArray("apps");
		if (apps != null) {
			for (int i=0; i<apps.length(); i++) {
				JSONObject obj = apps.optJSONObject(i);
				if (obj != null) {
					PromoApp promo = new PromoApp();
					promo.setName(obj.optString("name"));
					promo.setId(obj.optString("id"));
					promo.setIcon(obj.optString("icon"));
					promo.setDescription(obj.optString("description"));
					// Results are appended to the one list, which is never cleared, so a second
					// run adds to the first.
					promos.add(promo);
				}
			}			
		}
	}
	
	public List<PromoApp> getPromos() {
		return promos;
	}

	@Override
	public boolean isWithoutQueue() {
		return false;
	}
}
