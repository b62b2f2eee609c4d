/*
 * Separates how stores get data: asset streams, bitmaps from assets or resources at an optional
 * scale, and text read from assets or read and written as files.
 */
package com.ds410.learnmuscles.core;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

public interface IDataStreamProvider
{
	/**
	 * Interface fields are implicitly static and final, so these two are always null.
	 * DataStreamProvider declares its own fields with the same names.
	 */
	AssetManager mAssetManager = null;
	File mFilesDir = null;

	public InputStream GetDataStreamAsset(String assetname);

	public Bitmap getBitmapFromDrawable(Resources res, int resid);

	public Bitmap getBitmapFromDrawable(Resources res, int resid, double scale);

	public Bitmap getBitmapFromAsset(String assetname);

	public Bitmap getBitmapFromAsset(String assetname, double scale);

	public String ReadTextFileAsset(String assetname);

	public String ReadTextFile(String filename);

	public void WriteTextFile(String filename, String data);
}
