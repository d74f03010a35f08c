/*
 * Binds a list of promoted apps to rows showing each promo's name and description together with
 * the shared promo reward. It keeps the list it was given and reads it on every call.
 */
package com.bravaren.template.getcoins;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravaren.template.R;
import com.bravaren.template.TemplateApplication;

import java.util.List;

public class PromoAdapter extends BaseAdapter {
	
	private List<PromoApp> promos = null;
	private Context context = null;

	public PromoAdapter(Context context, List<PromoApp> promos) {
		this.promos = promos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return promos.size();
	}

	@Override
	public Object getItem(int index) {
		return getPromo(index);
	}

	public PromoApp getPromo(int index) {
		return promos.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every item reports id 0, so rows cannot be told apart by id; GetCoinsActivity uses the
		// position instead.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused when one is passed in. All three fields are set again below, so
		// a reused row never keeps another promo's text.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.li_promo_app, null);
		}
		TextView name = view.findViewById(R.id.name);
		TextView description = view.findViewById(R.id.description);
		TextView coins = view.findViewById(R.id.coins);
		
		name.setText(getPromo(position).getName());
		description.setText(getPromo(position).getDescription());
		// The reward comes from the application, not from the promo, so every row shows the same
		// value.
		coins.setText(String.valueOf(TemplateApplication.getInstance().getPromoReward()));
		
		return view;
	}
}
