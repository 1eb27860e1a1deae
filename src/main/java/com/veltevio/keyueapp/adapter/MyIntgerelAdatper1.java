/*
 * Shows records that each have a store logo, a store name, a remark, a score on a rating bar and
 * an optional reply from the store. getView reuses or inflates myintegrel_item3 rows through a
 * ViewHolder tag and binds the RecordBean at that position. Every view is set on each call,
 * including clearing the logo and hiding the reply, so a recycled row never keeps the previous
 * record's values.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.bean.RecordBean;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyIntgerelAdatper1 extends BaseAdapter {
	private LayoutInflater inflater;
	private List<RecordBean> list;
	private Context context;
	public MyIntgerelAdatper1(Context context, List<RecordBean> list) {
		inflater = LayoutInflater.from(context);
		this.list=list;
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
			convertView = inflater.inflate(R.layout.myintegrel_item3, null);
			vh.imgView=(ImageView) convertView.findViewById(R.id.imgView);
			vh.nameTv=(TextView) convertView.findViewById(R.id.nameTv);
			vh.content=(TextView) convertView.findViewById(R.id.content);
			vh.back=(TextView) convertView.findViewById(R.id.back);
			vh.ratingbar=(RatingBar) convertView.findViewById(R.id.ratingbar);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		RecordBean rb=list.get(position);
		// The logo is loaded only when its address is non-empty; else the recycled row's image is cleared.
		if(!StringUtil.isStringEmpty(rb.getLogo())){
	    	Picasso.with(context).load(rb.getLogo()).into(vh.imgView);
		}else{
			// Cancelling first stops a pending load for the row's previous record from filling the
			// cleared image later.
			Picasso.with(context).cancelRequest(vh.imgView);
			vh.imgView.setImageDrawable(null);
		}
		// A non-empty reply is shown after a fixed label; an empty one sets the view to GONE, so
		// it takes no space and no earlier reply stays visible.
		if(!StringUtil.isStringEmpty(rb.getBack())){
			vh.back.setVisibility(View.VISIBLE);
			vh.back.setText("商家回复："+rb.getBack());
		}else{
			vh.back.setVisibility(View.GONE);
		}
		vh.content.setText(rb.getRemark());
		vh.nameTv.setText(rb.getStoreName());
		// The score is passed straight to the rating bar, so it is read on the bar's own star
		// scale.
		vh.ratingbar.setRating(rb.getScore());
		
		return convertView;
	}
	class ViewHolder {
		 TextView content;
		 TextView back;
		 TextView nameTv;
		 ImageView imgView;
		 RatingBar ratingbar;
	}
}
