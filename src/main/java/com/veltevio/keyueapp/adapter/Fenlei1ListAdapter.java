/*
 * Overrides the three template methods so the chooser reads and marks MainLogic's class list; the
 * chosen position is held in getFenlei(), not here.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;

import com.veltevio.keyueapp.logic.MainLogic;

/**
 * Classes; the class at getFenlei().getChoosePosition() is highlighted.
 */
public class Fenlei1ListAdapter extends CityListAdapter {
	public Fenlei1ListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getFenlei().getList().size();
	}

	@Override
	protected String getName(int position) {
		return MainLogic.getIns().getFenlei().getList().get(position).getName();
	}

	@Override
	protected int getChoosePosition() {
		return MainLogic.getIns().getFenlei().getChoosePosition();
	}
}
