/*
 * Binds a list of Box records to list rows, using a priced or an unpriced row layout chosen by
 * jiage_type. getView inflates a row (or reuses a recycled one whose layout matches the current
 * type) and caches its TextViews in a ViewHolder stored as the view's tag. It then fills the
 * cached views from the record at that position. getCount, getSum and getSumVal all read the same
 * dataList, which setDataList swaps by reference; rows change on screen only after the caller
 * calls notifyDataSetChanged on this BaseAdapter.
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

public class BoxChaxunListViewAdapter extends BaseAdapter {

	boolean first = true;
    List<Box> dataList;
	private Context context;
	/**
	 * Compared as a string in getView: "0" binds the priced layout with value and price cells, "1"
	 * the plain one.
	 */
	private String jiage_type;

	public BoxChaxunListViewAdapter(Context context, List<Box> data,
									String jiage_type) {
		this.context = context;
		this.dataList = data;
		this.jiage_type = jiage_type;
	}

	/**
	 * The row's index is both the position in dataList and the source of the 1-based number shown
	 * in the num cell.
	 */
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
						R.layout.item_full_boxchaxun_youjia, null);
				break;
			case "1":
				itemView = LayoutInflater.from(context).inflate(
						R.layout.item_full_boxchaxun, null);
				break;
			}				
			
			// The findViewById lookups run only when a view is inflated; a reused row goes
			// straight to binding through the cached holder.
			holder = new ViewHolder();
			holder.prod_code = (TextView) itemView.findViewById(R.id.unit_code);
			holder.prod_name = (TextView) itemView.findViewById(R.id.unit_name);
			holder.color_name = (TextView) itemView.findViewById(R.id.color_name);
			holder.spec_name = (TextView) itemView.findViewById(R.id.spec_name);		
			holder.qty = (TextView) itemView.findViewById(R.id.qty);
			holder.qingdian = (TextView) itemView.findViewById(R.id.qingdian);
			holder.num = (TextView) itemView.findViewById(R.id.num);
			holder.id = (TextView) itemView.findViewById(R.id.box_id);
			
			// Only the priced layout has val and price. For an unpriced row they stay null, and
			// the reuse test at the top of getView depends on that null.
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
		// QTY is printed with no null check, so every Box needs a QTY; QINGDIAN on the next line
		// may be null.
		holder.qty.setText(dataList.get(i).getQTY().toString());
		// A missing count shows as an empty cell here, not as 0.
		holder.qingdian.setText(dataList.get(i).getQINGDIAN()==null?"":dataList.get(i).getQINGDIAN().toString());
		// The display number is the position plus one, so index 0 shows "1" and index 9 shows
		// "10".
		holder.num.setText(String.valueOf(i+1));
		holder.id.setText(String.valueOf(dataList.get(i).getId()));
		if ("0".equals(jiage_type)) {
			holder.val.setText(dataList.get(i).getVAL()==null?"":dataList.get(i).getVAL().toString());
			holder.price.setText(dataList.get(i).getPRICE()==null?"":dataList.get(i).getPRICE().toString());
		}

		return itemView;
	}



	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}
	
	/**
	 * 获取数据数量综合
	 * 
	 * @return
	 */
	public int getSum() {
		// Adds each QTY as an int. Rows with quantities 3 and 5 give 8; a null or empty list gives
		// 0. A null QTY throws, as it does in getView.
		int sum = 0;
		if (dataList != null) {
			for (Box b : dataList) {
				sum += b.getQTY().intValue();
			}
		}

		return sum;
	}

	/**
	 * 获取金额综合
	 * 
	 * @return
	 */
	public BigDecimal getSumVal() {
		// The sum starts at zero, so an empty or unset list returns 0. The VAL amounts are added
		// exactly in BigDecimal; a row without VAL adds nothing.
		BigDecimal sum = BigDecimal.ZERO;
		if (dataList != null) {
			for (Box b : dataList) {
				if (b.getVAL() != null)
					sum = sum.add(b.getVAL());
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
		// Every position reports id 0. The box id is shown in the row's id cell instead.
		return 0;
	}
	
	public List<Box> getDataList() {
		return dataList;
	}

	/**
	 * Only the reference changes. getCount and getView read the new list on their next call.
	 */
	public void setDataList(List<Box> dataList) {
		this.dataList = dataList;
	}
	
	

	public String getJiage_type() {
		return jiage_type;
	}

	/**
	 * Rows shown after this call use the new type's layout.
	 */
	public void setJiage_type(String jiage_type) {
		this.jiage_type = jiage_type;
	}



	/**
	 * Caches one row's cells so rebinding does not search the view tree. For unpriced rows, val
	 * and price remain null.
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
	}
}
