/*
 * Lists dishes with a name, a line total and a count, and lets the user raise or lower each dish's
 * count in place. The plus and minus buttons change the count stored on the DishBean itself and
 * redraw that row's price and count texts. They then report the change through
 * StoreMainActivity.sendHandlerMessage as JIA or JIAN, with the dish id. The constructor keeps the
 * caller's list reference, so counts changed here are seen by anyone holding the same list.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.act.StoreMainActivity;
import com.veltevio.keyueapp.bean.DishBean;

import java.util.List;

public class Item1Adatper extends BaseAdapter {
	private List<DishBean> list;
	private LayoutInflater inflater;
	private Context context;
	public Item1Adatper(Context context, List<DishBean> list) {
		this.context=context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_item, null);
			vh.priceTv=(TextView) convertView.findViewById(R.id.price);
			vh.nameTv=(TextView) convertView.findViewById(R.id.name);
			vh.countTv=(TextView) convertView.findViewById(R.id.count);
			vh.jia=(ImageView) convertView.findViewById(R.id.jia);
			vh.jian=(ImageView) convertView.findViewById(R.id.jian);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// These final locals let the anonymous listeners update this row's price and count views
		// after binding.
		final TextView priceTv=vh.priceTv;
		final TextView countTv=vh.countTv;
		vh.nameTv.setText(list.get(position).getName());
		// The line total is price × discount × 0.1 × count, so the discount is read in tenths: a
		// price of 20, a discount of 8 and a count of 3 give 20 × 8 × 0.1 × 3 = 48.0, shown with
		// the unit suffix appended.
		vh.priceTv.setText(list.get(position).getPrice()*list.get(position).getDiscount()*0.1*list.get(position).getCount()+"元");
		vh.countTv.setText(list.get(position).getCount()+"份");
		// Listeners are replaced on each bind, so the captured position always matches the dish
		// this row currently shows.
		vh.jia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				list.get(position).setCount(list.get(position).getCount()+1);
				priceTv.setText(list.get(position).getPrice()*list.get(position).getDiscount()*0.1*list.get(position).getCount()+"元");
				countTv.setText(list.get(position).getCount()+"份");
				// Reports one portion added for this dish id.
				StoreMainActivity.sendHandlerMessage(StoreMainActivity.JIA, list.get(position).getId());
			}
		});
		vh.jian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count never drops below zero: a tap at zero changes nothing and sends no
				// message.
				if(list.get(position).getCount()>0){
					list.get(position).setCount(list.get(position).getCount()-1);
					priceTv.setText(list.get(position).getPrice()*list.get(position).getDiscount()*0.1*list.get(position).getCount()+"元");
					countTv.setText(list.get(position).getCount()+"份");
					// Reports one portion removed for this dish id.
					StoreMainActivity.sendHandlerMessage(StoreMainActivity.JIAN, list.get(position).getId());
				}
			}
		});
		return convertView;
	}

	class ViewHolder  {
		TextView nameTv;
		TextView priceTv;
		TextView countTv;
		ImageView jia;
		ImageView jian;
	}
}
