/*
 * Adds nothing to MyBackAdatper1; the constructor only passes its arguments through.
 */
package com.veltevio.keyueapp.adapter;

import android.content.Context;

import com.veltevio.keyueapp.bean.OrderBean;

import java.util.List;

/**
 * Refund orders already refunded (status 5), in the same rows as MyBackAdatper1.
 */
public class MyBackAdatper2 extends MyBackAdatper1 {
	public MyBackAdatper2(Context context, List<OrderBean> list) {
		super(context, list);
	}
}
