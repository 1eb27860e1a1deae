/*
 * Binds one name row per InnerMenuBean and reuses rows through a ViewHolder kept in the view's
 * tag. Items are addressed by position, since getItem returns null and getItemId returns 0.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.bean.InnerMenuBean;

import java.util.List;

/**
 * Menu names for the left list of StoreMainActivity. Item clicks are handled by the caller.
 */
public class InnerMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<InnerMenuBean> list;
	public InnerMenuAdapter(Context context, List<InnerMenuBean> list) {
		inflater = LayoutInflater.from(context);
		this.list=list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown until a list is given.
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
			convertView = inflater.inflate(R.layout.inner_menu_item, null);
			vh.name=(TextView) convertView.findViewById(R.id.name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Only the name is bound; rows have no selected state and no listeners of their own.
		vh.name.setText(list.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
