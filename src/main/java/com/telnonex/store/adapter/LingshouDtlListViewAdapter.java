/*
 * Lists retail detail lines, each a map keyed by upper-case column names. A row shows date,
 * RLB_NUM, product code and name, quantity, discount rate and value. getView binds them through a
 * cached ViewHolder on a single layout. getSumQty and getSumVal total the QTY and VAL entries over
 * the same dataList, parsing the text of each map value.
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

public class LingshouDtlListViewAdapter extends BaseAdapter {

	boolean first = true;
    List<Map<String, Object>> dataList;
	private Context context;

	public LingshouDtlListViewAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.dataList = data;
	}

	public View getView(int index, View itemView, ViewGroup parent) {

		final int i = index;
		ViewHolder holder = null;
		if (itemView == null){
					
			itemView = LayoutInflater.from(context).inflate(
					R.layout.item_full_lingshou_dtl, null);
			holder = new ViewHolder();
			holder.fscl_date = (TextView) itemView.findViewById(R.id.fscl_date);
			holder.rlb_num = (TextView) itemView.findViewById(R.id.rlb_num);
			holder.prod_code = (TextView) itemView.findViewById(R.id.prod_code);
			holder.prod_name = (TextView) itemView.findViewById(R.id.prod_name);		
			holder.qty = (TextView) itemView.findViewById(R.id.qty);
			holder.disc_rate = (TextView) itemView.findViewById(R.id.disc_rate);
			holder.val = (TextView) itemView.findViewById(R.id.val);

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag(); 
		}
		// Every value is shown as its toString text, unformatted, so each of these keys must be
		// non-null.
		holder.fscl_date.setText(dataList.get(i).get("FSCL_DATE").toString());
		holder.rlb_num.setText(dataList.get(i).get("RLB_NUM").toString());
		holder.prod_code.setText(dataList.get(i).get("PROD_CODE").toString());
		holder.prod_name.setText(dataList.get(i).get("PROD_NAME").toString());		
		holder.qty.setText(dataList.get(i).get("QTY").toString());
		holder.disc_rate.setText(dataList.get(i).get("DISC_RATE").toString());
		holder.val.setText(dataList.get(i).get("VAL").toString());		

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
		// Parses each QTY's text as an int. "3" and "4" give 7, and an empty or null list gives 0.
		// A value like "2.0" throws NumberFormatException.
		int sum = 0;

		if (dataList != null) {
			for (Map<String, Object> one : dataList) {
				sum += Integer.parseInt(one.get("QTY").toString());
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
		// Each VAL's text becomes an exact BigDecimal. "10.50" plus "3.2" gives 13.70, keeping the
		// larger scale, and an empty or null list gives 0.
		BigDecimal sum = BigDecimal.ZERO;

		if (dataList != null) {
			for (Map<String, Object> one : dataList) {
				sum = sum.add(new BigDecimal(one.get("VAL").toString()));
			}
		}

		return sum;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}
	
	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}
	

	/**
	 * Caches the seven cells of one detail row.
	 */
	static class ViewHolder {

		TextView fscl_date;
		TextView rlb_num;
		TextView prod_code;
		TextView prod_name;
		TextView qty;
		TextView disc_rate;
		TextView val;
	}
}
