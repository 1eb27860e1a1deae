/*
 * Shows a swipeable full-screen gallery of the image URLs returned by MainLogic.getBigImgList(),
 * opening at the page given by the "index" extra, with pinch zoom, double-tap zoom and one-finger
 * panning on each page. A single touch listener on the pager feeds a GestureDetector and a
 * ScaleGestureDetector, then decides for each event whether the pager may see it, so a drag either
 * pans a zoomed image or turns the page. The flags mOnScale and mOnPagerScoll are shared by the
 * listeners and the page-change callback to keep those gestures apart. ImagePagerAdapter keeps a
 * position-to-view map that getCurrentImageView reads. initPictureShow must run before
 * refreshView, since refreshView uses mViewPager.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.adapter.PagerAdapter;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.AsyncBitmapLoader2;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.ScaleGestureDetector;
import com.veltevio.keyueapp.view.ImageViewTouch;
import com.veltevio.keyueapp.view.MyViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureShowActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Gap between pages in density-independent pixels; initPictureShow converts it to real pixels.
	 */
	private static final int PAGER_MARGIN_DP = 40;
	Handler handler = new Handler();
	private TextView leftBtn;
	private Context context;
	private int mPosition;

	private MyViewPager mViewPager;
	private ImagePagerAdapter mPagerAdapter;
	private List<String> mImageList;
	private RelativeLayout top;

	private Bitmap bitmapsave;
	private boolean mPaused;
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;
	private AsyncBitmapLoader2 asyncBitmapLoader = new AsyncBitmapLoader2();

	private boolean mOnScale = false;// 当正在接受缩放手势的时候
	private boolean mOnPagerScoll = false;// 当正在左右移动的时候
	private boolean mControlsShow = false;// 控件是否显示

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.pictrue_show_layout);
		// Page to open first; it defaults to 0 when the extra is absent.
		mPosition = getIntent().getIntExtra("index", 0);
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		top = (RelativeLayout) findViewById(R.id.top);
		initPictureShow();// 绑定 初始化 加载显示图片的事件
		// Runs after initPictureShow, whose hideControls cleared mControlsShow, so the flag ends
		// up true when the screen starts.
		showControls();// 显示控件
		refreshView(mPosition, MainLogic.getIns().getBigImgList());
	}

	/**
	 * Swaps in a fresh adapter over the given list, which also starts a new, empty views map, then
	 * jumps to index without a scroll animation. mImageList is set before the adapter is created
	 * so that getCount sees the new list.
	 */
	public void refreshView(int index, List<String> mImageList) {
		this.mImageList = mImageList;
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(index, false);
	}

	// 绑定 初始化 加载显示图片的事件 start
	public void initPictureShow()
	{
		/**
		 * 初始化 加载显示图片的事件
		 */
		mViewPager = (MyViewPager)findViewById(R.id.viewPager);
		final float scale = this.getResources().getDisplayMetrics().density;
		// Rounds dp to the nearest pixel. At density 1.5, 40 * 1.5 + 0.5 = 60.5, which casts to 60
		// px; at density 2, 80.5 becomes 80.
		int pagerMarginPixels = (int)(PAGER_MARGIN_DP * scale + 0.5f);
		mViewPager.setPageMargin(pagerMarginPixels);
		mViewPager.setPageMarginDrawable(new ColorDrawable(0xFF000000));

		// This first adapter runs over a still-null mImageList and so reports zero pages;
		// refreshView replaces it once the list is known.
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		setupOnTouchListeners(mViewPager);
		hideControls();
	}

	/**
	 * Keeps mPosition on the selected page and keeps mOnPagerScoll current; the touch listener
	 * reads that flag to hold back gestures while the pager moves.
	 */
	MyViewPager.OnPageChangeListener mPageChangeListener = new MyViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int position, int prePosition)
		{
			// prePosition is the page being left. It may be missing from views if that page was
			// already destroyed, hence the null check.
			ImageViewTouch view = mPagerAdapter.views.get(prePosition);
			if (view != null)
			{
				if (view.mBitmapDisplayed.getBitmap() != null)
				{
					bitmapsave = view.mBitmapDisplayed.getBitmap();
					// Re-applies the page's own bitmap through setImageBitmapResetBase with true
					// as the page is left; bitmapsave keeps a reference to that bitmap.
					view.setImageBitmapResetBase(bitmapsave, true);
				}
			}
			mPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels)
		{
			// Any scroll callback marks the pager as moving; only onPageScrollStateChanged clears
			// the flag.
			mOnPagerScoll = true;
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// Dragging sets the flag. Settling and idle both clear it, so gestures resume as soon
			// as the finger lifts.
			if (state == MyViewPager.SCROLL_STATE_DRAGGING)
			{
				// 正在拖动
				mOnPagerScoll = true;
			} else if (state == MyViewPager.SCROLL_STATE_SETTLING)
			{
				// 释放、惯性滑动、目标要去的页面
				mOnPagerScoll = false;
			} else
			{
				mOnPagerScoll = false;
			}
		}

	};

	/**
	 * Sets mControlsShow, which onSingleTapConfirmed reads to alternate between this method and
	 * hideControls.
	 */
	private void showControls()
	{
		AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 1.0f);
		alphaAni.setFillAfter(true);
		alphaAni.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mControlsShow = true;
	}

	private void hideControls()
	{
		AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
		alphaAni.setFillAfter(true);
		alphaAni.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mControlsShow = false;
	}

	/**
	 * 初始化 加载显示图片的事件 end
	 */

	private void setupOnTouchListeners(View rootView)
	{
		// The ScaleGestureDetector is created only on API level 7 and up. The same check guards
		// its use in onTouch, because below that level the field stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
		{
			mScaleGestureDetector = new ScaleGestureDetector(context,
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(context, new MyGestureListener());

		View.OnTouchListener rootListener = new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Taps, double taps and one-finger scrolls are detected only while neither a pinch
				// nor a page swipe is under way.
				if (!mOnScale && !mOnPagerScoll)
				{
					mGestureDetector.onTouchEvent(event);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
				{
					if (!mOnPagerScoll)
					{
						mScaleGestureDetector.onTouchEvent(event);
					}
				}
				// Decides whether the pager sees this event. Nothing reaches the pager while a
				// pinch is active or while the current page has no view.
				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null && !mOnScale)
				{
					Matrix m = imageView.getImageViewMatrix();
					Bitmap bitmap = imageView.mBitmapDisplayed.getBitmap();
					if (bitmap != null)
					{
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						RectF rect = new RectF(0, 0, w, h);
						m.mapRect(rect);

						// The bitmap's bounds are mapped through the view's matrix. When they
						// spill past both edges by more than 0.1 px, the image is wider than the
						// view and is not pinned at either edge, so the event is withheld from the
						// pager and the drag pans the image instead. Example: with view width
						// 1080, mapped left -200 and right 1500 give no paging, while left 0 lets
						// the pager take the swipe.
						if (rect.right > (imageView.getWidth() + 0.1)
								&& rect.left < -0.1)
						{
							// 图片比控件要宽
						} else
						{
							try
							{
								// An ArrayIndexOutOfBoundsException thrown by the pager's own
								// handling is swallowed so the touch stream continues.
								mViewPager.onTouchEvent(event);
							} catch (ArrayIndexOutOfBoundsException e)
							{
								// do nothing
							}

						}
					} else
					{
						// 没有图片
						mViewPager.onTouchEvent(event);
					}
				}

				// Every event is reported as consumed, so the pager receives only what this
				// listener passes to it explicitly.
				return true;
			}
		};

		rootView.setOnTouchListener(rootListener);
	}

	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			// GestureDetector gives distanceX and distanceY as the previous position minus the
			// current one, so negating them moves the image with the finger; center(true, true) is
			// applied after the pan.
			if (!mOnScale)// 不是正在缩放
			{
				if (mPaused)
				{
					return false;
				}
				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null)
				{
					imageView.panBy(-distanceX, -distanceY);
					imageView.center(true, true);
					imageView.center(true, true);
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			if (mControlsShow)
			{
				hideControls();
			} else
			{
				showControls();
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			if (mPaused)
			{
				return false;
			}
			ImageViewTouch imageView = PictureShowActivity.this
					.getCurrentImageView();
			if (imageView != null)
			{
				// There are two zoom cycles. When mBaseZoom is below 1, a scale above 2 snaps back
				// to 1 and any other scale zooms to 3 at the tap point. Otherwise, a scale above 1
				// snaps back to 1 and any other scale zooms to mMaxZoom at the tap point. Example:
				// mBaseZoom 0.5 with scale 1 gives zoomToPoint(3, x, y).
				if (imageView.mBaseZoom < 1.f)
				{
					if (imageView.getScale() > 2.f)
					{
						imageView.zoomTo(1.f);
					} else
					{
						imageView.zoomToPoint(3.f, e.getX(), e.getY());
					}
				} else
				{
					if (imageView.getScale() > 1.f)
					{

						imageView.zoomTo(1);
					} else
					{
						imageView.zoomToPoint(imageView.mMaxZoom, e.getX(),
								e.getY());
					}
				}
			}
			return true;
		}
	}

	/**
	 * Records the latest pinch scale and midpoint in onScale, then settles the scale between 1 and
	 * mMaxZoom in onScaleEnd.
	 */
	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			ImageViewTouch imageView = PictureShowActivity.this
					.getCurrentImageView();
			if (imageView != null)
			{
				// Clamps the final scale. Above mMaxZoom, it animates with the ratio currentScale
				// / mMaxZoom down to 1 and then sets mMaxZoom; with mMaxZoom 4 and currentScale 5,
				// that ratio is 1.25. Below 1, it animates from currentScale to 1 and sets 1.
				// Within range, the scale is applied as it is.
				if (currentScale > imageView.mMaxZoom)
				{

					imageView.zoomToNoCenterWithAni(
							currentScale / imageView.mMaxZoom, 1, currentMiddleX,
							currentMiddleY);

					currentScale = imageView.mMaxZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else if (currentScale < 1)
				{
					imageView.zoomToNoCenterWithAni(
							currentScale, 1, currentMiddleX,
							currentMiddleY);

					currentScale = 1f;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else
				{
					imageView.zoomToNoCenter(currentScale, currentMiddleX,
							currentMiddleY);
				}
				imageView.center(true, true);
				// 延时后允许接受滑动手势
				imageView.postDelayed(new Runnable()
				{
					public void run()
					{
						mOnScale = false;
					}
				}, 300);
			}

		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			mOnScale = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float mx, float my)
		{
			ImageViewTouch imageView = PictureShowActivity.this
					.getCurrentImageView();
			if (imageView != null)
			{
				// The new scale is the view's current scale times this step's factor; scale 2 with
				// factor 1.1 gives 2.2. The scale and the midpoint are stored for onScaleEnd even
				// when the zoom is not applied here.
				float ns = imageView.getScale() * detector.getScaleFactor();
				currentScale = ns;
				currentMiddleX = mx;
				currentMiddleY = my;
				if (detector.isInProgress())
				{
					imageView.zoomToNoCenter(ns, mx, my);
				}
			}
			return true;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter
	{

		/**
		 * Maps pager position to each page view currently instantiated. It is filled in
		 * instantiateItem, emptied in destroyItem, and read by getCurrentImageView and
		 * onPageSelected.
		 */
		public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

		public int getCount()
		{
			return mImageList == null ? 0 : mImageList.size();
		}

		@Override
		public Object instantiateItem(final View container, final int position)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.image_show_item, null);
			final ImageViewTouch imageView = (ImageViewTouch) view
					.findViewById(R.id.imageViewTouch);
			TextView t_comment = (TextView) view.findViewById(R.id.t_comment);
			final ProgressBar bar = (ProgressBar) view
					.findViewById(R.id.progressBar);
			LinearLayout layout_comment = (LinearLayout) view
					.findViewById(R.id.layout_comment);
			layout_comment.setVisibility(View.GONE);
			bar.setVisibility(View.VISIBLE);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setBackgroundColor(0xFF000000);
			imageView.setFocusableInTouchMode(true);

			// loadBitmap may return the bitmap at once, which is handled just below; otherwise the
			// callback supplies it later. The progress bar is hidden only once a non-null bitmap
			// arrives.
			Bitmap b = asyncBitmapLoader.loadBitmap(imageView,
					mImageList.get(position),
					new AsyncBitmapLoader2.ImageCallBack()
					{
						@Override
						public void imageLoad(ImageView imgView, Bitmap bitmap)
						{

							if (bitmap != null)
							{
								imageView.setImageBitmapResetBase(bitmap, true);
								bar.setVisibility(View.GONE);
							} else
							{
								imageView.setImageBitmapResetBase(null, true);
							}
						}
					});

			if (b != null)
			{
				imageView.setImageBitmapResetBase(b, true);
				bar.setVisibility(View.GONE);
			} else
			{
				imageView.setImageBitmapResetBase(null, true);
			}

			t_comment.setVisibility(View.GONE);

			((MyViewPager) container).addView(view);
			// Each view is registered only after it is attached, keyed by its pager position.
			views.put(position, imageView);
			// The returned object is the page's root view itself, which is why isViewFromObject
			// compares by identity.
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			View view = (View) object;
			ImageViewTouch imageView = (ImageViewTouch) view
					.findViewById(R.id.imageViewTouch);
			ProgressBar bar = (ProgressBar) view
					.findViewById(R.id.progressBar);
			// The bar is shown again and the bitmap is released before the view leaves the pager.
			// Once views loses the entry, getCurrentImageView returns null for this position until
			// the page is rebuilt.
			bar.setVisibility(View.VISIBLE);
			imageView.mBitmapDisplayed.recycle();
			imageView.clear();
			((MyViewPager) container).removeView(view);
			views.remove(position);
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Parcelable saveState()
		{
			// No adapter state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

	}

	/**
	 * Returns null when the current page has not been instantiated or has been destroyed; every
	 * caller checks for that.
	 */
	private ImageViewTouch getCurrentImageView()
	{
		return mPagerAdapter.views.get(mViewPager.getCurrentItem());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.leftBtn:
				// The left button behaves like the system back key.
				onBackPressed();
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Closes HttpUtil's progress dialog, if one is showing, before the base teardown.
		HttpUtil.disProgress();
		super.onDestroy();
	}
}
