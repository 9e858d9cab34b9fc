/*
 * Lists per-shop retail totals, each a map keyed by upper-case column names. A row shows date,
 * shop code and name, total quantity and total value. getView uses one layout and a cached
 * ViewHolder. getSumQty and getSumVal add up TTL_QTY and TTL_VAL across the same dataList that
 * getCount sizes, so the totals cover exactly the rows that are listed.
 */
package com.telnonex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnonex.store.activity.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class LingshouListViewAdapter extends BaseAdapter {

	boolean first = true;
    List<Map<String, Object>> dataList;
	private Context context;

	public LingshouListViewAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.dataList = data;
	}

	@Override
	public View getView(int index, View itemView, ViewGroup parent) {

		final int i = index;
		ViewHolder holder = null;
		if (itemView == null){
					
			itemView = LayoutInflater.from(context).inflate(
					R.layout.item_full_lingshou, null);
			holder = new ViewHolder();
			holder.fscl_date = (TextView) itemView.findViewById(R.id.fscl_date);
			holder.shop_code = (TextView) itemView.findViewById(R.id.shop_code);
			holder.shop_name = (TextView) itemView.findViewById(R.id.shop_name);		
			holder.qty = (TextView) itemView.findViewById(R.id.qty);
			holder.val = (TextView) itemView.findViewById(R.id.val);

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag(); 
		}
		holder.fscl_date.setText(dataList.get(i).get("FSCL_DATE").toString());
		// The shop cells are filled from the UNIT_CODE and UNIT_NAME keys.
		holder.shop_code.setText(dataList.get(i).get("UNIT_CODE").toString());
		holder.shop_name.setText(dataList.get(i).get("UNIT_NAME").toString());		
		// The quantity and value cells show TTL_QTY and TTL_VAL, the same keys the two sum methods
		// total.
		holder.qty.setText(dataList.get(i).get("TTL_QTY").toString());
		holder.val.setText(dataList.get(i).get("TTL_VAL").toString());		

		return itemView;
	}



	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Map<String, Object> getItem(int index) {
		return dataList.get(index);
	}

	
	/**
	 * 
	 * @see 获取数量综合
	 * @return
	 */
	public int getSumQty() {
		// Parses each TTL_QTY's text as an int. Rows "12" and "30" give 42; a null list gives 0.
		// Text that is not an integer throws NumberFormatException.
		int sum = 0;

		if (dataList != null) {
			for (Map<String, Object> one : dataList) {
				sum += Integer.parseInt(one.get("TTL_QTY").toString());
			}
		}

		return sum;
	}
	
	

	/**
	 * 
	 * @see 获取金额综合
	 * @return
	 */
	public BigDecimal getSumVal() {
		// Adds each TTL_VAL exactly through BigDecimal of its text. "99.9" plus "0.15" gives
		// 100.05, and a null list gives 0.
		BigDecimal sum = BigDecimal.ZERO;

		if (dataList != null) {
			for (Map<String, Object> one : dataList) {
				sum = sum.add(new BigDecimal(one.get("TTL_VAL").toString()));
			}
		}

		return sum;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row.
		return 0;
	}
	
	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}
	

	/**
	 * Caches the five cells of one shop row.
	 */
	static class ViewHolder {

		TextView fscl_date;
		TextView shop_code;
		TextView shop_name;
		TextView qty;
		TextView val;
	}
}
