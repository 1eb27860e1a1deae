/*
 * Binds a list of CommodityBean items to list rows, one row per element. getView inflates
 * commodity_list_item only when no recycled row is passed in. It caches the image view and the two
 * text views in a ViewHolder stored as the row's tag, then fills them from the element at that
 * position: the image through Picasso, then the price and the name as text.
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
import com.veltevio.keyueapp.bean.CommodityBean;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CommodityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CommodityBean> list=new ArrayList<CommodityBean>();
	private Context context;
	public CommodityAdapter(Context context, List<CommodityBean> list2) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		list=list2;
	}

	@Override
	public int getCount() {
		return list.size();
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
			convertView = inflater.inflate(R.layout.commodity_list_item, null);
			vh.img=(ImageView) convertView.findViewById(R.id.imgView);
			vh.content=(TextView) convertView.findViewById(R.id.content);
			vh.price=(TextView) convertView.findViewById(R.id.priceTv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CommodityBean entity=list.get(position);
		if(!StringUtil.isStringEmpty(entity.getImg())){
	    	Picasso.with(context).load(entity.getImg()).into(vh.img);
	     }else{
	       	Picasso.with(context).load("http://baidu.com").into(vh.img);
	    } 
		// Appending an empty string turns the price into its string form, so setText shows it as
		// text.
		vh.price.setText(entity.getPrice()+"");
		vh.content.setText(entity.getName());
		
		return convertView;
	}
	class ViewHolder{
		 ImageView img;
		 TextView content;
		 TextView price;
	}
}
