/*
 * Shows a list of QuickOrder rows in a ListView using the item_full_quick_order layout, and totals
 * quantity and value over the same list. getView inflates a row only when no recycled view is
 * offered, keeps that row's TextViews in a ViewHolder stored as the view tag, and fills them again
 * from the item at that position on every call. getCount, getSum, getSumVal and getItem all read
 * the one dataList reference. setDataList replaces that reference directly, and the ListView only
 * redraws after notifyDataSetChanged.
 */
package com.telnonex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnonex.store.activity.R;
import com.telnonex.store.entity.QuickOrder;

import java.math.BigDecimal;
import java.util.List;

// 快速下单全量编辑的adapter
public class QuickOrderListViewAdapter extends BaseAdapter{

	private Context context;
	List<QuickOrder> dataList;
	
	public QuickOrderListViewAdapter(Context context, List<QuickOrder> dataList){
		this.context=context;
		this.dataList=dataList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its ViewHolder in the tag, so the findViewById lookups run
		// only for newly inflated rows.
		if(convertView==null){
			// The layout is inflated with a null parent, so layout_ attributes on the item's root
			// element are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_full_quick_order, null);
			holder=new ViewHolder();
			
			holder.num= (TextView)convertView.findViewById(R.id.num);
			holder.prod_code= (TextView)convertView.findViewById(R.id.prod_code);
			holder.prod_id= (TextView)convertView.findViewById(R.id.prod_id);
			holder.guige= (TextView)convertView.findViewById(R.id.guige);
			holder.qty= (TextView)convertView.findViewById(R.id.qty);
			holder.category= (TextView)convertView.findViewById(R.id.category);
			holder.price= (TextView)convertView.findViewById(R.id.price);
			holder.color_name= (TextView)convertView.findViewById(R.id.color_name);
			holder.spec_name= (TextView)convertView.findViewById(R.id.spec_name);
			holder.prod_name= (TextView)convertView.findViewById(R.id.prod_name);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Every field is set on each call, so a recycled row never keeps text from the item it
		// showed before.
		holder.num.setText(checkNull(dataList.get(position).getNUM()));
		holder.prod_code.setText(dataList.get(position).getPROD_CODE());
		holder.prod_id.setText(String.valueOf(dataList.get(position).getPROD_ID()));
		holder.guige.setText(checkNull(dataList.get(position).getGUIGE()));
		holder.qty.setText(checkNull(dataList.get(position).getQTY()));
		holder.category.setText(checkNull(dataList.get(position).getCATEGORY()));
		holder.price.setText(checkNull(dataList.get(position).getPRICE()));
		holder.color_name.setText(checkNull(dataList.get(position).getCOLOR_NAME()));
		holder.spec_name.setText(checkNull(dataList.get(position).getSPEC_NAME()));
		holder.prod_name.setText(checkNull(dataList.get(position).getPROD_NAME()));

		return convertView;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of throwing.
		return dataList==null?0:dataList.size();
	}
	/**
	 * Adds QTY over all rows. For example, quantities 2, 0 and 5 give 7, and a null list gives 0.
	 */
	public int getSum() {
		int sum=0;
		if(dataList!=null) {
			for(QuickOrder qo : dataList) {
				sum+=qo.getQTY();
			}
		}
		return sum;
	}
	/**
	 * Adds PRICE times QTY for each row in BigDecimal, so no binary rounding enters. For example,
	 * rows (12.50, 2) and (3.00, 1) give 25.00 + 3.00 = 28.00.
	 */
	public BigDecimal getSumVal() {
		BigDecimal sum=BigDecimal.ZERO;
		if(dataList!=null) {
			for(QuickOrder qo : dataList) {
				sum=sum.add(qo.getPRICE().multiply(new BigDecimal(qo.getQTY())));
			}
		}
		return sum;
	}
	@Override
	public QuickOrder getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot and not the QuickOrder when
		// rows are inserted or removed.
		return position;
	}
	public List<QuickOrder> getDataList() {
		return dataList;
	}
	public void setDataList(List<QuickOrder> dataList) {
		this.dataList = dataList;
	}
	
	/**
	 * Null becomes an empty string and any other value becomes its toString, so numeric fields
	 * reach setText as text.
	 */
	private String checkNull(Object obj) {
		return obj==null?"":obj.toString();
	}
	static class ViewHolder {
		TextView num ;
		TextView id ;
		TextView prod_code ;
		TextView prod_id ;
		TextView guige ;
		TextView qty ;
		TextView category ;
		TextView price ;
		TextView color_name ;
		TextView spec_name ;
		TextView prod_name ;
	}
	

}
