/*
 * Binds one refund order per OrderBean, with a ViewHolder cached in the view tag. Rows carry no
 * listeners, and getItem and getItemId carry no data. MyBackAdatper2 inherits all of this
 * behaviour.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.bean.OrderBean;

import java.util.List;

/**
 * Refund orders (BackFragment1: being refunded, status 4). No clicks: the host has no Handler.
 */
public class MyBackAdatper1 extends BaseAdapter {
	private LayoutInflater inflater;
	private List<OrderBean> list;
	public MyBackAdatper1(Context context, List<OrderBean> list) {
		inflater = LayoutInflater.from(context);
		this.list=list;
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.myback_list_item, null);
			// Holder field names differ from the layout ids: no goes to signTv, storeName to
			// nameTv, commodity to detail, amount to priceTv and backTime to back.
			vh.no=(TextView) convertView.findViewById(R.id.signTv);
			vh.storeName=(TextView) convertView.findViewById(R.id.nameTv);
			vh.commodity=(TextView) convertView.findViewById(R.id.detail);
			vh.amount=(TextView) convertView.findViewById(R.id.priceTv);
			vh.payTime=(TextView) convertView.findViewById(R.id.pay_time);
			vh.backTime=(TextView) convertView.findViewById(R.id.back);
			vh.status=(TextView) convertView.findViewById(R.id.statusTv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		OrderBean entity=list.get(position);
		// The order number and the amount get fixed prefixes, an order-number label and ¥; the
		// other fields are shown as they come.
		vh.no.setText("订单编号："+entity.getNo());
		vh.storeName.setText(entity.getStoreName());
		vh.commodity.setText(entity.getCommodityStr());
		vh.amount.setText("¥"+entity.getAmount());
		vh.payTime.setText(entity.getPayTime());
		vh.backTime.setText(entity.getBackTime());
		vh.status.setText(entity.getStatusName());
		return convertView;
	}

	class ViewHolder {
		TextView no;
		TextView storeName;
		TextView commodity;
		TextView amount;
		TextView payTime;
		TextView backTime;
		TextView status;
	}
}
