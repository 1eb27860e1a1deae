/*
 * Single-column chooser adapter built as a template. getView fills each row from getCount, getName
 * and getChoosePosition, and subclasses override these to read other MainLogic lists. This class
 * reads the city list and marks no row.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.logic.MainLogic;

/**
 * City names from MainLogic.getCityList(), one chooce_menu_item1 row each; the area and class
 * choosers (Qvyu and Fenlei adapters) show their names in the same rows, the chosen one grey.
 * Item clicks are handled by the caller's OnItemClickListener.
 */
public class CityListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public CityListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getCityList().size();
	}

	protected String getName(int position) {
		return MainLogic.getIns().getCityList().get(position).getName();
	}

	/* The row shown as chosen, -1 for none. */
	protected int getChoosePosition() {
		return -1;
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
		vh.tv.setText(getName(position));
		// Set on every bind, because a recycled row may still carry the grey of a row chosen
		// earlier; e.g. with choose position 2, only row 2 is grey and all others white.
		convertView.setBackgroundColor(position==getChoosePosition()?0xFFE0E0E0:0xFFFFFFFF);
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
