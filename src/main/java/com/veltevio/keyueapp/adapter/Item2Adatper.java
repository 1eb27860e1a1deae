/*
 * Binds one dish row of an order per DishBean, with a ViewHolder in the view tag so recycled rows
 * skip the view lookups. getItem and getItemId carry no data.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.bean.DishBean;

import java.util.List;

/**
 * Read-only dish rows of an order: name, count and price.
 */
public class Item2Adatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DishBean> list;
	public Item2Adatper(Context context, List<DishBean> list) {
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
			convertView = inflater.inflate(R.layout.item_list_item2, null);
			vh.name=(TextView) convertView.findViewById(R.id.name);
			vh.count=(TextView) convertView.findViewById(R.id.count);
			vh.price=(TextView) convertView.findViewById(R.id.price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		DishBean db=list.get(position);
		vh.name.setText(db.getName());
		// Concatenating the unit suffix turns count and price into text, so setText gets a String
		// and not a resource id.
		vh.count.setText(db.getCount()+"份");
		vh.price.setText(db.getPrice()+"元");
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView count;
		TextView price;
	}
}
