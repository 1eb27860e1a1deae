/*
 * Binds one store row per StoreBean, with a ViewHolder in the view tag. Each bind attaches new
 * click listeners that report the row position through send, which subclasses override to route
 * the tap to a different handler. getItem and getItemId carry no data, so receivers find the store
 * by position.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.act.SearchActivity;
import com.veltevio.keyueapp.bean.StoreBean;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows the stores found by SearchActivity. Taps are forwarded to the host (send) with the row
 * position: TO_STORE for the row body, BOOK_STORE for the collection button.
 */
public class StoreAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<StoreBean> list;
	private Context context;
	public StoreAdatper(Context context, List<StoreBean> list) {
		inflater = LayoutInflater.from(context);
		this.list=list;
		this.context=context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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

	/**
	 * position is final so the listeners below can capture it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.store_list_item, null);
			vh.img=(ImageView) convertView.findViewById(R.id.headPhoto);
			vh.name=(TextView) convertView.findViewById(R.id.name);
			vh.content=(TextView) convertView.findViewById(R.id.content);
			vh.time=(TextView) convertView.findViewById(R.id.time);
			vh.body=(RelativeLayout) convertView.findViewById(R.id.body);
			vh.collectionBtn=(ImageView) convertView.findViewById(R.id.collectionBtn);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		StoreBean entity=list.get(position);
		if(!StringUtil.isStringEmpty(entity.getHeadImg())){
	    	Picasso.with(context).load(entity.getHeadImg()).into(vh.img);
		}else{
			// A recycled row may still be loading its earlier store's image; cancelling and
			// clearing keeps that image off a store that has none.
			Picasso.with(context).cancelRequest(vh.img);
			vh.img.setImageDrawable(null);
		}
		vh.name.setText(entity.getName());
		vh.content.setText(entity.getContent());
		vh.time.setText(entity.getTime());
		// A collected store shows radio_check and is selected; otherwise radio_un.
		vh.collectionBtn.setImageResource(entity.isBook()?R.drawable.radio_check:R.drawable.radio_un);
		// The image and the selected state both follow isBook, so they always agree after a bind.
		vh.collectionBtn.setSelected(entity.isBook());
		// Listeners are replaced on every bind, so a recycled row reports its current position and
		// not the one it was first made for.
		vh.body.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				send(SearchActivity.TO_STORE, position);
			}
		});
		vh.collectionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				send(SearchActivity.BOOK_STORE, position);
			}
		});
		return convertView;
	}

	/**
	 * Hook for routing taps; this class sends them to SearchActivity.
	 */
	protected void send(int what, int position) {
		SearchActivity.sendHandlerMessage(what, position);
	}
	
	class ViewHolder {
		RelativeLayout body;
		ImageView img;
		TextView name;
		TextView content;
		TextView time;
		ImageView collectionBtn;
	}

}
