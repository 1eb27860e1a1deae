/*
 * Shows a user's orders, each row with an order number, a store name, a status name, an amount and
 * one or two action buttons chosen by the numeric status. getView binds the OrderBean at each
 * position into a row whose views are cached through a ViewHolder tag. Every tap becomes a
 * MyOrderActivity.sendHandlerMessage call that carries a message kind and the order id. SHOW_PASS
 * is the exception and carries the order code instead.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.act.MyOrderActivity;
import com.veltevio.keyueapp.bean.OrderBean;

import java.util.ArrayList;
import java.util.List;

public class OrderAdatper extends BaseAdapter {
	private LayoutInflater inflater;	
	private List<OrderBean> list=new ArrayList<OrderBean>();
	private Context context;
	public OrderAdatper(Context context, List<OrderBean> list2) {
		inflater = LayoutInflater.from(context);
		this.list=list2;
		this.context=context;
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
			convertView = inflater.inflate(R.layout.order_list_item, null);
			vh.signTv=(TextView) convertView.findViewById(R.id.signTv);
			vh.nameTv=(TextView) convertView.findViewById(R.id.nameTv);
			vh.statusTv=(TextView) convertView.findViewById(R.id.statusTv);
			vh.priceTv=(TextView) convertView.findViewById(R.id.priceTv);
			vh.btn=(TextView) convertView.findViewById(R.id.btn);
			vh.backBtn=(TextView) convertView.findViewById(R.id.backBtn);
			vh.body=(LinearLayout) convertView.findViewById(R.id.body);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// entity is final so the listeners below capture the order at this position; they are
		// replaced on every bind, so a recycled row acts on the order it now shows.
		final OrderBean entity=list.get(position);
		vh.signTv.setText("订单编号："+entity.getNo());
		vh.nameTv.setText(entity.getStoreName());
		vh.statusTv.setText(entity.getStatusName());
		// The amount is shown as plain text after a currency sign.
		vh.priceTv.setText("¥"+entity.getAmount());
		vh.body.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(entity.getStatus()!=0){
					//未支付的不能到订单详情页面
					MyOrderActivity.sendHandlerMessage(MyOrderActivity.TO_DETAIL, entity.getId());
				}
				
			}
		});
		// Status picks the main button: 0 pay, 1 show code plus backBtn, 4 and 5 details, 10 review;
		// any other status shows neither button.
		vh.btn.setVisibility(View.VISIBLE);
		// btn is made visible just above because the default branch hides it, and a recycled row
		// that last showed such an order would otherwise stay without a button.
		switch (entity.getStatus()) {
		case 0://未支付
			vh.btn.setText("马上付款");
			vh.btn.setBackgroundResource(R.drawable.btnbg01);
			// backBtn is hidden in every branch except status 1, so a recycled row that last
			// showed a status 1 order does not keep it.
			vh.backBtn.setVisibility(View.GONE);
			vh.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyOrderActivity.sendHandlerMessage(MyOrderActivity.TO_PAY, entity.getId());
				}
			});
			break;
		case 1://支付成功
			vh.btn.setText("查看密码");
			vh.btn.setBackgroundResource(R.drawable.btnbg04);
			vh.backBtn.setVisibility(View.VISIBLE);
			vh.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unlike the other actions, this one passes the order code rather than the
					// order id.
					MyOrderActivity.sendHandlerMessage(MyOrderActivity.SHOW_PASS, entity.getCode());
				}
			});
			vh.backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only status 1 orders show backBtn, and it sends TO_BACK with the order id.
					MyOrderActivity.sendHandlerMessage(MyOrderActivity.TO_BACK, entity.getId());
				}
			});
			break;
		// Statuses 4 and 5 share the same text, background and TO_DETAIL message as a tap on the row
		// body.
		case 4:
			vh.btn.setText("查看详情");
			vh.btn.setBackgroundResource(R.drawable.btnbg03);
			vh.backBtn.setVisibility(View.GONE);
			vh.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyOrderActivity.sendHandlerMessage(MyOrderActivity.TO_DETAIL, entity.getId());
				}
			});
			break;
		case 5:
			vh.btn.setText("查看详情");
			vh.btn.setBackgroundResource(R.drawable.btnbg03);
			vh.backBtn.setVisibility(View.GONE);
			vh.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyOrderActivity.sendHandlerMessage(MyOrderActivity.TO_DETAIL, entity.getId());
				}
			});
			break;
		// Status 10 uses the same background as 4 and 5 but sends TO_REPLY with the order id.
		case 10:
			vh.btn.setText("点击评价");
			vh.btn.setBackgroundResource(R.drawable.btnbg03);
			vh.backBtn.setVisibility(View.GONE);
			vh.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyOrderActivity.sendHandlerMessage(MyOrderActivity.TO_REPLY, entity.getId());
				}
			});
			break;

		// A status without its own case, such as 2 or 3, hides both buttons; the row still shows
		// its texts, and since the status is not 0, a tap on the body still sends TO_DETAIL.
		default:
			vh.btn.setVisibility(View.GONE);
			vh.backBtn.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}
	class ViewHolder{
		TextView signTv;
		TextView nameTv;
		TextView statusTv;
		TextView priceTv;
		TextView btn;
		TextView backBtn;
		LinearLayout body;
	}
}
