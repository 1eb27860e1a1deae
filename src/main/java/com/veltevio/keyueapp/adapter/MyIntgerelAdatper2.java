/*
 * Shows store records as rows with a logo, a store name and a right-hand button, inflated from
 * myintegrel_item2 and cached through a ViewHolder tag. getCount treats a null list as empty.
 * getView binds the RecordBean at each position. It loads the logo with Picasso when the address
 * is non-empty and otherwise cancels any pending load and clears the image.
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
import com.veltevio.keyueapp.bean.RecordBean;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyIntgerelAdatper2 extends BaseAdapter {
	private LayoutInflater inflater;
	private List<RecordBean> list;
	private Context context;
	public MyIntgerelAdatper2(Context context, List<RecordBean> list) {
		inflater = LayoutInflater.from(context);
		this.list=list;
		this.context=context;
	}

	/**
	 * A null list counts as zero rows, so the adapter can be created before any records exist.
	 */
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
			convertView = inflater.inflate(R.layout.myintegrel_item2, null);
			vh.imgView=(ImageView) convertView.findViewById(R.id.imgView);
			vh.nameTv=(TextView) convertView.findViewById(R.id.nameTv);
			vh.rightBtn=(TextView) convertView.findViewById(R.id.rightBtn);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		RecordBean rb=list.get(position);
		// The logo is loaded only when its address is non-empty; else the recycled row's image is cleared.
		if(!StringUtil.isStringEmpty(rb.getLogo())){
	    	Picasso.with(context).load(rb.getLogo()).into(vh.imgView);
		}else{
			Picasso.with(context).cancelRequest(vh.imgView);
			vh.imgView.setImageDrawable(null);
		}
		vh.rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The name is set on every call, so a recycled row shows only the current record's store.
		vh.nameTv.setText(rb.getStoreName());
		return convertView;
	}
	class ViewHolder {
		 TextView rightBtn;
		 TextView nameTv;
		 ImageView imgView;
	}
}
