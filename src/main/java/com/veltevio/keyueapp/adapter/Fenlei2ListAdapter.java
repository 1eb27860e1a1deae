package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.bean.Item2Bean;
import com.veltevio.keyueapp.logic.MainLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts of the class chosen in getFenlei(); empty while none is chosen.
 * Item clicks are handled by the caller's OnItemClickListener.
 */
public class Fenlei2ListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public Fenlei2ListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	private List<Item2Bean> getList() {
		int pos=MainLogic.getIns().getFenlei().getChoosePosition();
		// Nothing is shown until a first-level row is chosen (position -1).
		if(pos<0||pos>=MainLogic.getIns().getFenlei().getList().size()){
			return new ArrayList<Item2Bean>();
		}
		return MainLogic.getIns().getFenlei().getList().get(pos).getList();
	}

	@Override
	public int getCount() {
		return getList().size();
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
			convertView = inflater.inflate(R.layout.chooce_menu_item1, null);
			vh.tv=(TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv.setText(getList().get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
