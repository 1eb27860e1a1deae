/*
 * Second column of the class chooser, listing the sorts of whichever class getFenlei() currently
 * marks.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;

import com.veltevio.keyueapp.bean.Item1Bean;
import com.veltevio.keyueapp.logic.MainLogic;

/**
 * Sorts of the class chosen in getFenlei(); empty while none is chosen (position -1).
 */
public class Fenlei2ListAdapter extends CityListAdapter {
	public Fenlei2ListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		int pos=MainLogic.getIns().getFenlei().getChoosePosition();
		// E.g. with position 1 and three classes, the count is the size of class 1's list; -1 or 3
		// gives 0, so getName is never called for a class that does not exist.
		return pos<0||pos>=MainLogic.getIns().getFenlei().getList().size()?0:chosen().getList().size();
	}

	@Override
	protected String getName(int position) {
		return chosen().getList().get(position).getName();
	}

	private Item1Bean chosen() {
		return MainLogic.getIns().getFenlei().getList().get(MainLogic.getIns().getFenlei().getChoosePosition());
	}
}
