/*
 * List adapter that binds one comment row per AssessBean and reuses recycled rows through a
 * ViewHolder stored in the view's tag. Items are addressed only by position: getItem returns null
 * and getItemId returns 0.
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
import com.veltevio.keyueapp.bean.AssessBean;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Store comments: user image and name, mobile, score and remark.
 */
public class AssessAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AssessBean> list;
	private Context context;
	public AssessAdatper(Context context, List<AssessBean> list) {
		inflater = LayoutInflater.from(context);
		this.list=list;
		this.context=context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before any data arrives.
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
			// Child views are looked up once per inflated row; later binds take the holder back
			// from the tag.
			convertView = inflater.inflate(R.layout.assess_list_item2, null);
			vh.imgView=(ImageView) convertView.findViewById(R.id.imgView);
			vh.nameTv=(TextView) convertView.findViewById(R.id.nameTv);
			vh.midLine=(TextView) convertView.findViewById(R.id.midLine);
			vh.ratingbar=(RatingBar) convertView.findViewById(R.id.ratingbar);
			vh.content=(TextView) convertView.findViewById(R.id.content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AssessBean ab=list.get(position);
		if(!StringUtil.isStringEmpty(ab.getUserImg())){
	    	Picasso.with(context).load(ab.getUserImg()).into(vh.imgView);
		}else{
			// A recycled row may still have an image load running for its earlier user; cancelling
			// it and clearing the drawable keeps that picture from appearing on a user who has
			// none.
			Picasso.with(context).cancelRequest(vh.imgView);
			vh.imgView.setImageDrawable(null);
		}
		vh.nameTv.setText(ab.getUserName());
		vh.midLine.setText(ab.getMobile());
		// The score comes as text; an empty score shows no stars.
		vh.ratingbar.setRating(StringUtil.isStringEmpty(ab.getScore())?0:Float.parseFloat(ab.getScore()));
		vh.content.setText(ab.getRemark());
		return convertView;
	}

	class ViewHolder {
		ImageView imgView;
		TextView nameTv;
		TextView midLine;
		RatingBar ratingbar;
		TextView content;
	}
}
