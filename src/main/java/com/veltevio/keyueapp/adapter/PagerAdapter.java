package com.veltevio.keyueapp.adapter;

/**
 * The adapter type MyViewPager takes. The support PagerAdapter already declares every method its
 * subclasses override (the View-taking instantiateItem, destroyItem, startUpdate, finishUpdate,
 * saveState and restoreState), so nothing is added here.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
