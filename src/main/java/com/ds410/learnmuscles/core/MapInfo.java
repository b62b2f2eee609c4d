package com.ds410.learnmuscles.core;

/**
 * A rectangle of a map page, in percent of the view or image; MapInfoDataStore reads the fields
 * directly.
 */
public class MapInfo
{

	public String getId()
	{
		return mId;
	}

	public void setId(String value)
	{
		mId = value;
	}

	public String getPage()
	{
		return mPage;
	}

	public void setPage(String value)
	{
		mPage = value;
	}

	public void setAction(String value)
	{
		mAction = value;
	}

	public void setX(double value)
	{
		mX = value;
	}

	public void setY(double value)
	{
		mY = value;
	}

	public void setWidth(double value)
	{
		mWidth = value;
	}

	public void setHeight(double value)
	{
		mHeight = value;
	}

	String mId;

	String mPage;

	String mAction;

	double mX;

	double mY;

	double mWidth;

	double mHeight;
}
