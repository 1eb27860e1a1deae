/*
 * Binds one integral record per IntegralBean and reuses rows through a ViewHolder in the view tag.
 * Items are addressed by position only, since getItem returns null and getItemId returns 0.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.bean.IntegralBean;

import java.util.List;

/**
 * Integral records: the change type, its time and the integral it changed by.
 */
public class RecordAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<IntegralBean> list;
	public RecordAdatper(Context context, List<IntegralBean> list) {
		inflater = LayoutInflater.from(context);
		this.list=list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (list==null?0:list.size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.record_list_item, null);
			vh.name=(TextView) convertView.findViewById(R.id.name);
			vh.time=(TextView) convertView.findViewById(R.id.time);
			vh.content=(TextView) convertView.findViewById(R.id.content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		IntegralBean ib=list.get(position);
		vh.name.setText(ib.getChange_type());
		vh.time.setText(ib.getAddtime());
		// Appending an empty string makes a String, so if getIntegral is numeric, setText shows
		// the number instead of treating it as a resource id.
		vh.content.setText(ib.getIntegral()+"");
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
	}
}
