/*
 * Fixes StoreAdatper's list to the one MainLogic returns for the store tab when the adapter is
 * built, and routes taps to Fragment2's handler.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;

import com.veltevio.keyueapp.fragment.Fragment2;
import com.veltevio.keyueapp.logic.MainLogic;

/**
 * Shows the store tab stores, MainLogic.getF2StoreList(), in StoreAdatper's rows. Taps are forwarded
 * to Fragment2.
 */
public class StoreF2Adatper extends StoreAdatper {
	public StoreF2Adatper(Context context) {
		super(context, MainLogic.getIns().getF2StoreList());
	}

	@Override
	protected void send(int what, int position) {
		Fragment2.sendHandlerMessage(what, position);
	}
}
