/*
 * Lists Box records with each box's quantity, its counted amount (QINGDIAN) and the difference QTY
 * minus QINGDIAN, using a priced or an unpriced layout chosen by jiage_type. getView builds or
 * reuses a row through a ViewHolder tag, as the query adapter does. In priced mode it also shows
 * price times difference. getDifferSum and getDifferSumVal total the same per-row difference,
 * treating a missing count as zero, so the totals match what the rows show.
 */
package com.telnonex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnonex.store.activity.R;
import com.telnonex.store.entity.Box;

import java.math.BigDecimal;
import java.util.List;

public class BoxDifferListViewAdapter extends BaseAdapter {

	boolean first = true;
    List<Box> dataList;
	private Context context;
	/**
	 * "0" selects the priced layout, with val and price cells, and "1" the plain layout; the reuse
	 * check in getView compares against this value.
	 */
	private String jiage_type;

	public BoxDifferListViewAdapter(Context context, List<Box> data,
									String jiage_type) {
		this.context = context;
		this.dataList = data;
		this.jiage_type = jiage_type;
	}

	@Override
	public View getView(int index, View itemView, ViewGroup parent) {

		final int i = index;
		ViewHolder holder = null;
		// A new view and holder are built for a fresh row, and for a recycled row inflated for the
		// other price type (only a priced holder has val). Otherwise the row reuses its holder.
		if (itemView == null || "0".equals(jiage_type) != (((ViewHolder) itemView.getTag()).val != null)){
					
			//0-有价,1-无价
			switch (jiage_type) {			
			case "0":
				itemView = LayoutInflater.from(context).inflate(
						R.layout.item_full_boxdiffer_youjia, null);
				break;
			case "1":
				itemView = LayoutInflater.from(context).inflate(
						R.layout.item_full_boxdiffer, null);
				break;
			}				
			
			holder = new ViewHolder();
			holder.prod_code = (TextView) itemView.findViewById(R.id.unit_code);
			holder.prod_name = (TextView) itemView.findViewById(R.id.unit_name);
			holder.color_name = (TextView) itemView.findViewById(R.id.color_name);
			holder.spec_name = (TextView) itemView.findViewById(R.id.spec_name);		
			holder.qty = (TextView) itemView.findViewById(R.id.qty);
			holder.qingdian = (TextView) itemView.findViewById(R.id.qingdian);
			holder.num = (TextView) itemView.findViewById(R.id.num);
			holder.id = (TextView) itemView.findViewById(R.id.box_id);
			// Both layouts have a differ cell, so it is looked up for every row. val and price are
			// looked up only for the priced layout.
			holder.differ = (TextView) itemView.findViewById(R.id.differ);
			
			if ("0".equals(jiage_type)) {			
				holder.val = (TextView) itemView.findViewById(R.id.val);
				holder.price = (TextView) itemView.findViewById(R.id.price);
			}

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag(); 
		}
		holder.prod_code.setText(dataList.get(i).getPROD_CODE());
		holder.prod_name.setText(dataList.get(i).getPROD_NAME());
		holder.color_name.setText(dataList.get(i).getCOLOR_NAME());
		holder.spec_name.setText(dataList.get(i).getSPEC_NAME());
		holder.qty.setText(dataList.get(i).getQTY().toString());
		// Unlike the query adapter, a missing count shows as "0", which matches the zero used to
		// compute the difference below.
		holder.qingdian.setText(dataList.get(i).getQINGDIAN()==null?"0":dataList.get(i).getQINGDIAN().toString());
		holder.num.setText(String.valueOf(i+1));
		holder.id.setText(String.valueOf(dataList.get(i).getId()));
		
		// a missing count is treated as zero
		int qingdian = dataList.get(i).getQINGDIAN()==null?0:dataList.get(i).getQINGDIAN().intValue();
		// QTY 10 with count 7 shows "3". QTY 5 with count 8 shows "-3", since nothing clamps the
		// value at zero.
		holder.differ.setText(String.valueOf(dataList.get(i).getQTY().intValue()-qingdian));
		
		if ("0".equals(jiage_type)) {
			// The value cell is computed as PRICE times the difference and ignores any stored VAL.
			// For example, price 2.5 and difference -2 show "-5.0". If there is no price, the cell
			// is blank.
			holder.val.setText(dataList.get(i).getPRICE()==null?"":String.valueOf(dataList.get(i).getPRICE().multiply(new BigDecimal(dataList.get(i).getQTY().intValue()-qingdian))));
			holder.price.setText(dataList.get(i).getPRICE()==null?"":dataList.get(i).getPRICE().toString());
		}

		return itemView;
	}



	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}
	
	
	/**
	 * 差异综合
	 * 
	 * @return
	 */
	public int getDifferSum() {
		// The same per-row difference as in the differ cell, summed. Rows (QTY 10, count 7) and
		// (QTY 4, no count) give 3 + 4 = 7; a null list gives 0.
		int sum = 0;
		if (dataList != null) {
			for (Box b : dataList) {
				int qingdian = b.getQINGDIAN()==null?0:b.getQINGDIAN().intValue();
				sum += b.getQTY().intValue()-qingdian;
			}
		}

		return sum;
	}
	
	/**
	 * 差异金额综合
	 * 
	 * @return
	 */
	public BigDecimal getDifferSumVal() {
		// Each row adds PRICE times its difference, exactly, in BigDecimal. The scale follows the
		// prices, so 12.50 times 3 keeps two decimals as 37.50. A row without PRICE adds nothing.
		BigDecimal sum = BigDecimal.ZERO;
		if (dataList != null) {
			for (Box b : dataList) {
				int qingdian = b.getQINGDIAN()==null?0:b.getQINGDIAN().intValue();
				if (b.getPRICE() != null)
					sum = sum.add(b.getPRICE().multiply(new BigDecimal(b.getQTY().intValue()-qingdian)));
			}
		}
		
		return sum;
	}

	@Override
	public Box getItem(int index) {
		return dataList.get(index);
	}

	
	@Override
	public long getItemId(int position) {
		// Returns 0 for every row; the box id is shown in its own cell instead.
		return 0;
	}
	
	
	
	public List<Box> getDataList() {
		return dataList;
	}

	public void setDataList(List<Box> dataList) {
		this.dataList = dataList;
	}
	
	

	public String getJiage_type() {
		return jiage_type;
	}

	/**
	 * Rows bound after this call use the new type's layout, because getView re-inflates any
	 * recycled row whose holder does not match the new type.
	 */
	public void setJiage_type(String jiage_type) {
		this.jiage_type = jiage_type;
	}



	/**
	 * Caches the cells of one row. For unpriced rows, val and price stay null.
	 */
	static class ViewHolder {

		TextView prod_code;
		TextView prod_name;
		TextView color_name;
		TextView spec_name;
		TextView qty;
		TextView qingdian;
		TextView val;
		TextView num;
		TextView id;
		TextView price;
		TextView differ;
	}
}
