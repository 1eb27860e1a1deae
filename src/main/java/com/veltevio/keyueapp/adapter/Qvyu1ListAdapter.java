package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.bean.AreaBean;
import com.veltevio.keyueapp.logic.MainLogic;

import java.util.List;

/**
 * Areas of the city; the area at getQvyu().getChoosePosition() is highlighted.
 * Item clicks are handled by the caller's OnItemClickListener.
 */
public class Qvyu1ListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public Qvyu1ListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	private List<AreaBean> getList() {
		return MainLogic.getIns().getQvyu().getList();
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
		// The chosen row is grey, every other row white.
		convertView.setBackgroundColor(position==MainLogic.getIns().getQvyu().getChoosePosition()?0xFFE0E0E0:0xFFFFFFFF);
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
