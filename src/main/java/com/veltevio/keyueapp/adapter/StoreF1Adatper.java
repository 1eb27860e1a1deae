/*
 * Fixes StoreAdatper's list to the one MainLogic returns for the home tab when the adapter is
 * built, and routes taps to Fragment1's handler.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;

import com.veltevio.keyueapp.fragment.Fragment1;
import com.veltevio.keyueapp.logic.MainLogic;

/**
 * Shows the home tab stores, MainLogic.getF1StoreList(), in StoreAdatper's rows. Taps are forwarded
 * to Fragment1.
 */
public class StoreF1Adatper extends StoreAdatper {
	public StoreF1Adatper(Context context) {
		super(context, MainLogic.getIns().getF1StoreList());
	}

	@Override
	protected void send(int what, int position) {
		Fragment1.sendHandlerMessage(what, position);
	}
}
