/*
 * Supplies pager pages from a list of image addresses, one ImageView per page. getCount stores the
 * list size in size, and getPosition reads that field to map a pager position to a list index, so
 * getCount must run before getView for the mapping to use the current size. With the infinite loop
 * on, the count is Integer.MAX_VALUE and positions wrap by modulo. setInfiniteLoop returns the
 * adapter so calls can be chained.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {
	private Context context;
	private List<String> imageAddList;
	private int size;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<String> imageAddList) {
		this.context = context;
		this.imageAddList = imageAddList;
		this.isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		size=imageAddList==null?0:imageAddList.size();
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE :( imageAddList==null? 0:imageAddList.size()) ;
	}
	/**
	 * With 3 images and looping on, position 7 maps to 7 % 3 = 1; when size is 0 the method
	 * returns 0, which avoids a division by zero.
	 */
	private int getPosition(int position) {
		if(size==0)return 0;
		return isInfiniteLoop ? position % size : position;
	}
	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A null or empty list, or an empty address at the mapped index, shows the baocun drawable
		// instead of starting a load.
		if(imageAddList!=null&&imageAddList.size()>0&&!StringUtil.isStringEmpty(imageAddList.get(getPosition(position)))){
		    	Picasso.with(context).load(imageAddList.get(getPosition(position))).into(holder.imageView);
		     }else{
		       	holder.imageView.setImageResource(R.drawable.baocun);
		    } 
		return view;
	}

	
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {
		ImageView imageView;
	}


}
