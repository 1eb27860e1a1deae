/*
 * Fetches bitmaps over HTTP and caches them in a caller-supplied map of soft references and in
 * files named by the MD5 hex of the URL. The two getBitmapFromUrl overloads download. The first
 * decodes at full size and may save a JPEG copy. The second always saves the raw bytes and decodes
 * downsampled. getBitmapFromMemory reads a file back under the same name with the same sampled
 * decode, and refills the map. All of them build paths from cachedDir, so changing it moves both
 * writes and reads.
 */
package com.veltevio.keyueapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class LoaderImpl{
	
	/**
	 * Shared with the caller by reference and keyed by the URL string; the garbage collector may
	 * clear the soft-referenced bitmaps under memory pressure, so a present key does not guarantee
	 * a live bitmap.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;
	public String cachedDir;
	/**
	 * Gates the JPEG copy in the first overload and the file read in getBitmapFromMemory; the
	 * byte-array overload writes its file without checking it.
	 */
	private boolean cache2FileFlag = true;
	
	public LoaderImpl(Map<String, SoftReference<Bitmap>> imageCache) {
		this.imageCache = imageCache;
		cachedDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ky/nomarl/";
		File localFile = new File(cachedDir);
		if (!localFile.exists()) 
			localFile.mkdirs();
	}
	
	public void setCache2File(boolean b){
		cache2FileFlag = b;
	}
	
	/**
	 * Only replaces the path; unlike the constructor it does not create the directory, so writes
	 * into a missing one fail with FileNotFoundException.
	 */
	public void setCachedDir(String cacheDir){
		cachedDir = cacheDir;
	}
	
	/**
	 * Decodes at full size. The memory entry needs cache2Memory and a decodable image, and the file
	 * copy also needs cache2FileFlag. Any IOException yields null.
	 */
	public Bitmap getBitmapFromUrl(String path, boolean cache2Memory) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// The inner try closes the stream before finally disconnects, so both are released
			// even when decoding or the file write throws.
			try (InputStream inputStream = connection.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(inputStream);
				// A null from decodeStream, for data that is not an image, skips both caches and
				// is returned as is.
				if(cache2Memory && bitmap != null){
					imageCache.put(path, new SoftReference<Bitmap>(bitmap));
					if(cache2FileFlag){
						String fileName = getMD5Str(path);
						String filePath = cachedDir + "/" + fileName;
						try (FileOutputStream fos = new FileOutputStream(filePath)) {
							// The file holds a re-encoded JPEG at quality 90 rather than the
							// downloaded bytes, so any transparency is lost when it is read back.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}
					}
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/* Loads the bitmap from the file cache and keeps it in the memory cache. */
	public Bitmap getBitmapFromMemory(String path) {
		Bitmap bitmap = null;
		// With the flag off the file is never read and the result is always null.
		if(cache2FileFlag){
			bitmap = getBitmapFromFile(path);
			if (bitmap != null) {
				imageCache.put(path, new SoftReference<Bitmap>(bitmap));   
			}
		}
		return bitmap;
	}
	
	/**
	 * Buffers the whole body so the same bytes can be saved and decoded twice; unlike the other
	 * overload it never touches imageCache.
	 */
	public Bitmap getBitmapFromUrl(String imageURL) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			URL url = new URL(imageURL); 
			byte[] bitmapByte;
			try (InputStream is=url.openStream()) {
				bitmapByte = PictureUtil.getBytes(is); 
			}
			String fileName = getMD5Str(imageURL);
			String filePath = cachedDir + "/" + fileName;
			// The raw bytes are written before any decoding, so the file exists even when they are
			// not a decodable image.
			try (OutputStream outStream = new FileOutputStream(filePath)) {
				outStream.write(bitmapByte);
			}
			// The bounds pass fills only outWidth and outHeight in opt; computeSampleSize turns
			// those, the width 720 and the pixel limit into inSampleSize for the real decode.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bitmapByte,0,bitmapByte.length,opt);
			int windowWidth = 720;
		
			opt.inSampleSize = PictureUtil.computeSampleSize(opt, windowWidth, 921600);
			opt.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(bitmapByte,0,bitmapByte.length,opt);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same bounds-then-sampled decode as the byte-array overload; a missing or unreadable file
	 * gives null.
	 */
	private Bitmap decodeFile(String filePath){
		BitmapFactory.Options opt = new BitmapFactory.Options();	
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);
		int windowWidth = 720;
		opt.inSampleSize = PictureUtil.computeSampleSize(opt, windowWidth, 921600);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opt);
	}
	
	private Bitmap getBitmapFromFile(String path) {
		
		String fileName = getMD5Str(path);
		if(fileName == null)
			return null;
		
		String filePath = cachedDir + "/" + fileName;
		return decodeFile(filePath);
	}
	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if MD5 or UTF-8
	 * is unavailable.
	 */
	private static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a" to
			// keep every byte two characters wide.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();

	}
}
