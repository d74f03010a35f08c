/*
 * Lists pending promoted apps that the user can open in the store, and offers a button to the coin
 * shop when in-app purchases are enabled. The promo list is fetched from the application in
 * onStart, and each tap marks that promo's state before opening its store page.
 */
package com.bravaren.template.getcoins;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravaren.template.BaseActivity;
import com.bravaren.template.EventLogger;
import com.bravaren.template.R;
import com.bravaren.template.TemplateApplication;
import com.bravaren.template.buycoins.BuyCoinsActivity;

import java.util.List;

public class GetCoinsActivity extends BaseActivity {

	private List<PromoApp> promos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_get_coins);
		
		View btnGetCoins = findViewById(R.id.get_coins);
		// Without in-app purchases the button is removed from its parent layout rather than
		// hidden, so it takes no space.
		if (TemplateApplication.getInstance().hasInAppPurchases() == true) {
			btnGetCoins.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(GetCoinsActivity.this, BuyCoinsActivity.class));
				}
			});
		} else {
			((ViewGroup) btnGetCoins.getParent()).removeView(btnGetCoins);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every onStart, so the list is fetched again each time the activity becomes
		// visible. The promos field is reassigned here and read by the click listener below.
		ListView list = findViewById(R.id.listview);
		list.setAdapter(new PromoAdapter(this, 
				promos = TemplateApplication.getInstance().getPendingPromoApps()));
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Guards against a null list or a position past its end.
				if (promos != null && promos.size() > position) {
					EventLogger.logEvent("Promo", "List", promos.get(position).getId());
					
					// The state is set to 1 before the store is opened, so it is recorded even
					// when no app can handle the market link.
					TemplateApplication.getInstance().setPromoState(promos.get(position).getId(), 1);
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+promos.get(position).getId()));
					// A device with no store app has nothing to open the link with.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
