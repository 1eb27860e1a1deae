package com.veltevio.keyueapp.adapter;

/**
 * The adapter type MyViewPager takes.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
