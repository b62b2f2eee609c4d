/*
 * Reads data for the stores and screens: raw asset streams, bitmaps decoded from assets or
 * resources at an optional downsampling scale, and text read from assets or read and written under
 * mPath. Failures are printed and turned into null or empty results instead of being thrown. The
 * public fields must be set before use, because the asset methods go through mAssetManager and the
 * file methods through mPath.
 */
package com.ds410.learnmuscles.core;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataStreamProvider implements IDataStreamProvider
{

	@Override
	public InputStream GetDataStreamAsset(String assetname)
	{
		InputStream in = null;

		try {
			in = mAssetManager.open(assetname);
		} catch (IOException e) {
			// a missing asset yields null
		}

		return in;

	}

	@SuppressWarnings("deprecation")
	@Override
	public Bitmap getBitmapFromDrawable(Resources res, int resid)
	{
		return this.getBitmapFromDrawable(res, resid, 1.0);
	}

	@Override
	public Bitmap getBitmapFromDrawable(Resources res, int resid, double scale)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inJustDecodeBounds = false;
		// The scale becomes an integer sample size: 0.5 gives 2 (half width and height), 0.3 gives
		// 3 because 3.33 truncates, and a scale above 1 gives 0, which BitmapFactory treats like
		// 1.
		options.inSampleSize = (int) (1.0 / scale);

		return BitmapFactory.decodeResource(res, resid, options);
	}

	@Override
	public Bitmap getBitmapFromAsset(String assetname)
	{
		return this.getBitmapFromAsset(assetname, 1.0);
	}

	@Override
	public Bitmap getBitmapFromAsset(String assetname, double scale)
	{

		Bitmap ret = null;

		try
		{
			InputStream is = this.mAssetManager.open(assetname);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inJustDecodeBounds = false;
			options.inSampleSize = (int) (1.0 / scale);

			// decodeStream returns null for data it cannot decode. The method also returns null
			// when the asset cannot be opened.
			ret = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;

	}

	@Override
	public String ReadTextFileAsset(String assetname)
	{
		String ret = "";

		try
		{
			InputStream is = this.mAssetManager.open(assetname);
			ret = convertStreamToString(is);
			is.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	private String convertStreamToString(InputStream is)
	{

		StringBuilder sb;
		try
		{
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null)
			{
				// readLine strips line endings and nothing adds them back, so a file holding
				// "a\nb" comes back as "ab".
				sb.append(line);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	@Override
	/**
	 * Read text file from data folder
	 */
	public String ReadTextFile(String path)
	{
		String ret = "";

		try
		{
			// The path is joined to mPath with no separator, so it has to begin with one for the
			// file to sit inside that folder. Line endings are dropped here as in
			// convertStreamToString, and any failure returns "".
			BufferedReader br = new BufferedReader(new FileReader(new File(mPath
					+ path)));
			String line;
			StringBuilder sb = new StringBuilder("");
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
			}
			br.close();
			ret = sb.toString();

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;

	}

	@Override
	/**
	 * Write text file to data folder
	 */
	public void WriteTextFile(String path, String data)
	{

		try
		{
			File mainDir = new File(this.mPath);
			if (!mainDir.exists())
			{
				mainDir.mkdirs();
			}
			// mkdirs above makes sure the folder exists. FileWriter then creates the file or
			// overwrites it.
			File file = new File(this.mPath + File.separator + path);

			BufferedWriter buf = new BufferedWriter(new FileWriter(file));
			buf.write(data);
			buf.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}


	public AssetManager mAssetManager;
	public File mFilesDir;
	public String mPath;
}
