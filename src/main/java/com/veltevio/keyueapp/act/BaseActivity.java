/*
 * Gives every screen two shared services: swapping v4 fragments inside R.id.body and picking a
 * photo from the gallery. showFragment remembers the current fragment in shown and hides it rather
 * than removing it, so each fragment is added once and keeps its views between switches.
 * selectPhoto stores the caller's callback and starts the picker. onActivityResult later matches
 * SELECT_PHOTO, decodes the image at a reduced size and hands it to that stored callback, so
 * selectPhoto must run before the result arrives.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.util.GetBitmapCallBack;
import com.veltevio.keyueapp.util.PictureUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Superclass of all activities: a support FragmentActivity, so the tab screens can host v4
 * fragments in R.id.body, plus picking a photo from the system gallery.
 */
public class BaseActivity extends FragmentActivity {
	private static final int SELECT_PHOTO = 10001;
	/**
	 * Callback of the latest selectPhoto call; a second call before the result comes back replaces
	 * it.
	 */
	private GetBitmapCallBack bitmapCallBack;
	private Fragment shown;

	/**
	 * Shows fragment in R.id.body in place of the one shown before; false if it is shown already.
	 */
	protected boolean showFragment(Fragment fragment) {
		// The same instance as shown returns false without a transaction, and MainActivity relies
		// on that to avoid reloading a tab that is already on screen.
		if (fragment == shown) {
			return false;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (shown != null) {
			ft.hide(shown);
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.body, fragment);
		}
		ft.commit();
		// Runs the commit now instead of later on the main thread, so the fragment is already
		// added and visible when this method returns.
		getSupportFragmentManager().executePendingTransactions();
		shown = fragment;
		return true;
	}

	/**
	 * Opens the system image picker; the picked image goes to callBack.
	 */
	public void selectPhoto(Context context, GetBitmapCallBack callBack) {
		bitmapCallBack = callBack;
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			Uri uri = data.getData();
			try {
				InputStream is = getContentResolver().openInputStream(uri);
				// Read fully into memory because the image is decoded twice below, and a stream
				// cannot be read a second time.
				byte[] bytes = PictureUtil.getBytes(is);
				is.close();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Bounds-only pass: fills outWidth and outHeight without allocating pixels, which
				// computeSampleSize needs.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
				opt.inSampleSize = PictureUtil.computeSampleSize(opt, -1, 921600);
				opt.inJustDecodeBounds = false;
				// With inSampleSize n, each side is decoded at 1/n, e.g. 4000x3000 with 4 gives
				// 1000x750; the result is null when the bytes are not an image, and then no
				// callback is made.
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
				if (bitmap != null) {
					bitmapCallBack.onGetBitmap(bitmap, uri.toString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
