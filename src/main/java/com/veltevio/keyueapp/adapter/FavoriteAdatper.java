/*
 * Shows a list of favourite stores, each row with a head image, a name, a tappable body and a
 * collection button. getView binds the StoreBean at each position into a row whose views are
 * cached through a ViewHolder tag. Taps do no work in the adapter. A tap on the body sends
 * TO_STORE, and a tap on the button sends UNBOOK_STORE, each with the row position, through
 * FavoriteActivity.sendHandlerMessage.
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
import com.veltevio.keyueapp.act.FavoriteActivity;
import com.veltevio.keyueapp.bean.StoreBean;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoriteAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<StoreBean> list;
	private Context context;
	public FavoriteAdatper(Context context, List<StoreBean> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.favorite_list_item, null);
			vh.img=(ImageView) convertView.findViewById(R.id.headPhoto);
			vh.name=(TextView) convertView.findViewById(R.id.name);
			vh.body=(RelativeLayout) convertView.findViewById(R.id.body);
			vh.collectionBtn=(ImageView) convertView.findViewById(R.id.collectionBtn);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		StoreBean entity=list.get(position);
		// Only a non-empty head image address is loaded; an empty one shows head_bg again in a recycled row.
		if(!StringUtil.isStringEmpty(entity.getHeadImg())){
	    	Picasso.with(context).load(entity.getHeadImg()).into(vh.img);
		}else{
			// Cancelling first keeps a pending load for the row's previous store from replacing
			// head_bg after it is set.
			Picasso.with(context).cancelRequest(vh.img);
			vh.img.setImageResource(R.drawable.head_bg);
		}
		vh.name.setText(entity.getName());
		// Both listeners are set again on every bind, so a recycled row reports the position it
		// now shows, not the one it was first inflated for.
		vh.body.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FavoriteActivity.sendHandlerMessage(FavoriteActivity.TO_STORE, position);
			}
		});
		vh.collectionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FavoriteActivity.sendHandlerMessage(FavoriteActivity.UNBOOK_STORE, position);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout body;
		ImageView img;
		TextView name;
		ImageView collectionBtn;
	}

}
