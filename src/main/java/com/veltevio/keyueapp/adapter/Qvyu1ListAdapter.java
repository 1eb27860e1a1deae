/*
 * Overrides the three template methods so the chooser reads and marks MainLogic's area list; the
 * chosen position is held in getQvyu(), not here.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;

import com.veltevio.keyueapp.logic.MainLogic;

/**
 * Areas of the city; the area at getQvyu().getChoosePosition() is highlighted.
 */
public class Qvyu1ListAdapter extends CityListAdapter {
	public Qvyu1ListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getQvyu().getList().size();
	}

	@Override
	protected String getName(int position) {
		return MainLogic.getIns().getQvyu().getList().get(position).getName();
	}

	@Override
	protected int getChoosePosition() {
		return MainLogic.getIns().getQvyu().getChoosePosition();
	}
}
