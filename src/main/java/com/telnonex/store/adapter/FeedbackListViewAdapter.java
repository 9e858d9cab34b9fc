/*
 * Shows feedback records, each a map keyed by upper-case column names. A row shows product code
 * and name, feedback and out dates, remarks, an image loaded by SmartImageView and a status label.
 * getView translates the numeric STATUS code into a Chinese label and a text color, and shows
 * TH_REMARKS only for some codes. There is a single layout, so a recycled view is always reused
 * through its cached ViewHolder.
 */
package com.telnonex.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnonex.store.activity.R;
import com.loopj.android.image.SmartImageView;

import java.util.List;
import java.util.Map;

public class FeedbackListViewAdapter extends BaseAdapter {

	boolean first = true;
    List<Map<String, Object>> dataList;
	private Context context;

	public FeedbackListViewAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.dataList = data;
	}

	public View getView(int index, View itemView, ViewGroup parent) {

		final int i = index;
		ViewHolder holder = null;
		// With only one layout, any recycled view can be rebound as it is.
		if (itemView == null){
					
			itemView = LayoutInflater.from(context).inflate(
					R.layout.item_full_feed_back, null);
			holder = new ViewHolder();
			holder.prod_code = (TextView) itemView.findViewById(R.id.prod_code);
			holder.prod_name = (TextView) itemView.findViewById(R.id.prod_name);
			holder.feedback_date = (TextView) itemView.findViewById(R.id.feedback_date);
			holder.outdate = (TextView) itemView.findViewById(R.id.outdate);
			holder.image = (SmartImageView) itemView.findViewById(R.id.image);		
			holder.remarks = (TextView) itemView.findViewById(R.id.remarks);
			holder.th_remarks = (TextView) itemView.findViewById(R.id.th_remarks);
			holder.status = (TextView) itemView.findViewById(R.id.status);

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag(); 
		}
		// These keys are read with a direct toString call, so each must be present and non-null in
		// every map, unlike TH_REMARKS.
		holder.prod_code.setText(dataList.get(i).get("PROD_CODE").toString());
		holder.prod_name.setText(dataList.get(i).get("PROD_NAME").toString());
		holder.feedback_date.setText(dataList.get(i).get("FEEDBACK_DATE").toString());
		holder.outdate.setText(dataList.get(i).get("OUTDATE").toString());
		// The IMAGE value is appended to a fixed base address, and SmartImageView fetches the
		// result.
		holder.image.setImageUrl("http://image.store.example/"+dataList.get(i).get("IMAGE").toString());
		holder.remarks.setText(dataList.get(i).get("REMARKS").toString());
		
		// STATUS is handled as text and compared with the codes "0" to "4"; the label then
		// replaces the code in this variable.
		String status=dataList.get(i).get("STATUS").toString();
		// TH_REMARKS is shown only for statuses 0, 1 and 2. For those, a missing value shows as
		// empty; for the others the cell is cleared.
		if(status.equals("0")||status.equals("1")||status.equals("2"))
			holder.th_remarks.setText(dataList.get(i).get("TH_REMARKS")==null?"":dataList.get(i).get("TH_REMARKS").toString());
		else
			holder.th_remarks.setText("");
		// 0 shows 删除 in magenta, 1 已超时 in red, 2 未超时 in green, 3 请补充资料 in red and 4 等待采购反馈 in
		// green. Any other code is shown as it is, and its text color is not set.
		if(status.equals("0")){
			status="删除";
			holder.status.setTextColor(Color.MAGENTA);
		}
		else if(status.equals("1")){
			status="已超时";
			holder.status.setTextColor(Color.RED);
		}
		else if(status.equals("2")){
			status="未超时";
			holder.status.setTextColor(Color.GREEN);
		}
		else if(status.equals("3")){
			status="请补充资料";
			holder.status.setTextColor(Color.RED);
		}
		else if(status.equals("4")){
			status="等待采购反馈";
			holder.status.setTextColor(Color.GREEN);
		}
		holder.status.setText(status);	

		return itemView;
	}



	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked to bind from it.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Map<String, Object> getItem(int index) {
		return dataList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}
	

	/**
	 * Caches one row's views. image is the SmartImageView that loads the picture from its URL.
	 */
	static class ViewHolder {

		TextView prod_code;
		TextView prod_name;
		TextView feedback_date;
		TextView outdate;
		TextView totaldays;
		SmartImageView image;
		TextView remarks;
		TextView th_remarks;
		TextView status;
	}
}
