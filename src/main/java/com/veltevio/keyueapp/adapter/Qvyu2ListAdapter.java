/*
 * Second column of the area chooser, listing the trading areas of whichever area getQvyu()
 * currently marks.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;

import com.veltevio.keyueapp.bean.AreaBean;
import com.veltevio.keyueapp.logic.MainLogic;

/**
 * Trading areas of the area chosen in getQvyu(); empty while none is chosen (position -1).
 */
public class Qvyu2ListAdapter extends CityListAdapter {
	public Qvyu2ListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		int pos=MainLogic.getIns().getQvyu().getChoosePosition();
		// E.g. with position 0 and two areas, the count is the size of area 0's list; -1 or 2
		// gives 0, so chosen() is never read out of range.
		return pos<0||pos>=MainLogic.getIns().getQvyu().getList().size()?0:chosen().getList().size();
	}

	@Override
	protected String getName(int position) {
		return chosen().getList().get(position).getName();
	}

	private AreaBean chosen() {
		return MainLogic.getIns().getQvyu().getList().get(MainLogic.getIns().getQvyu().getChoosePosition());
	}
}
