/*
 * Feeds a ListView from a list of maps, one row per map. It inflates item_full_collect and fills
 * prod_code and qty from the map keys of the same names.
 */
package com.telnonex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnonex.store.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * Lists collect rows held as maps (DBService.listCollects), showing prod_code and qty.
 */
public class CollectViewAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> listItems;

	public CollectViewAdapter(Context context, List<HashMap<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must, or the list keeps showing the old rows.
	 */
	public void setListItems(List<HashMap<String, Object>> listItems) {
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still need a real list.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		if (itemView == null) {
			// A view is inflated only when no recycled one is passed. Both texts are set on every
			// call, so a reused row keeps no old values, and an absent key shows as the text null.
			itemView = LayoutInflater.from(context).inflate(R.layout.item_full_collect, null);
		}
		((TextView) itemView.findViewById(R.id.prod_code)).setText(String.valueOf(listItems.get(position).get("prod_code")));
		((TextView) itemView.findViewById(R.id.qty)).setText(String.valueOf(listItems.get(position).get("qty")));
		return itemView;
	}
}
