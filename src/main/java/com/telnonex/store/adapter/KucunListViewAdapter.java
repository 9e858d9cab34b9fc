/*
 * Lists stock rows, each a map keyed by upper-case column names, showing product code and name,
 * unit code and name, and a quantity. getView inflates the single row layout once per view and
 * caches its TextViews in a ViewHolder tag. It then fills the cells from the map at that position.
 * setDataList swaps the list that getCount and getView read.
 */
package com.telnonex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnonex.store.activity.R;

import java.util.List;
import java.util.Map;

public class KucunListViewAdapter extends BaseAdapter {

	boolean first = true;
    List<Map<String, Object>> dataList;
	private Context context;

	public KucunListViewAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.dataList = data;
	}

	public View getView(int index, View itemView, ViewGroup parent) {

		final int i = index;
		ViewHolder holder = null;
		if (itemView == null){
					
			itemView = LayoutInflater.from(context).inflate(
					R.layout.item_full_kucun, null);
			holder = new ViewHolder();
			holder.prod_code = (TextView) itemView.findViewById(R.id.prod_code);
			holder.prod_name = (TextView) itemView.findViewById(R.id.prod_name);
			holder.unit_code = (TextView) itemView.findViewById(R.id.unit_code);
			holder.unit_name = (TextView) itemView.findViewById(R.id.unit_name);		
			holder.kepei = (TextView) itemView.findViewById(R.id.kepei);

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag(); 
		}
		// Each key is converted with toString, so every map needs non-null PROD_CODE, PROD_NAME,
		// UNIT_CODE, UNIT_NAME and QTY.
		holder.prod_code.setText(dataList.get(i).get("PROD_CODE").toString());
		holder.prod_name.setText(dataList.get(i).get("PROD_NAME").toString());
		holder.unit_code.setText(dataList.get(i).get("UNIT_CODE").toString());
		holder.unit_name.setText(dataList.get(i).get("UNIT_NAME").toString());
		// The QTY value goes into the view held as kepei.
		holder.kepei.setText(dataList.get(i).get("QTY").toString());

		return itemView;
	}



	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Map<String, Object> getItem(int index) {
		return dataList.get(index);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	/**
	 * Swaps the list by reference. The view refreshes only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}
	

	static class ViewHolder {

		TextView prod_code;
		TextView prod_name;
		TextView unit_code;
		TextView unit_name;
		TextView kepei;
		TextView huojiawei;
	}
}
