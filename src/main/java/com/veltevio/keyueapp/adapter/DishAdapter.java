/*
 * Fills list rows from a list of DishBean dishes, using commodity_list_item2 with a name, an
 * image, a price and a summary line. getCount reports zero for a null list, so an adapter built
 * before any data exists shows no rows. getView takes the ViewHolder from a recycled row's tag, or
 * inflates a new row and caches one. It then writes the dish at that position into the holder and
 * loads the image with Picasso when the address is non-empty.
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
import com.veltevio.keyueapp.bean.DishBean;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DishAdapter extends BaseAdapter {
	private List<DishBean> list=new ArrayList<DishBean>();
	private LayoutInflater inflater;
	private Context context;
	
	public DishAdapter(Context context, List<DishBean> list) {
		inflater = LayoutInflater.from(context);
		this.context=context;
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
			convertView = inflater.inflate(R.layout.commodity_list_item2, null);
			vh.name=(TextView) convertView.findViewById(R.id.nameTv);
			vh.img=(ImageView) convertView.findViewById(R.id.imgView);
			vh.contentTv=(TextView) convertView.findViewById(R.id.contentTv);
			vh.price=(TextView) convertView.findViewById(R.id.priceTv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The name, price and summary are written on every call, so a recycled row never keeps the
		// texts of the dish it showed before.
		DishBean entity=list.get(position);
		vh.name.setText(entity.getName());
		// Appending an empty string turns the price into its string form, so it is shown as text.
		vh.price.setText(entity.getPrice()+"");
		// The summary joins two fixed labels with the sales count and the discount, separated by
		// spaces; a sales count of 12 and a discount of 8 put 12 and 8 after their labels.
		String content="已出售："+entity.getSalesNum()+"   折扣："+entity.getDiscount();
		vh.contentTv.setText(content);
		if(!StringUtil.isStringEmpty(entity.getImg())){
	    	Picasso.with(context).load(entity.getImg()).into(vh.img);
	     }else{
	       	Picasso.with(context).load("http://baidu.com").into(vh.img);
	    } 
		return convertView;
	}
	
	class ViewHolder {
		private TextView name;
		private TextView contentTv;
		private TextView price;
		private ImageView img;
	}

}
