/*
 * Holds one movement record as filled in by ActionDataStore: its direction, info text, movie
 * reference, type and involved muscles, next to the id and name it gets through Entity.
 */
package com.ds410.learnmuscles.core;

import java.util.ArrayList;

public class Action extends Entity
{

	public Action()
	{
		super();
	}

	public String getDirection()
	{
		return mDirection;
	}

	public void setDirection(String value)
	{
		mDirection = value;
	}

	public String getInfo()
	{
		return mInfo;
	}

	public void setInfo(String value)
	{
		mInfo = value;
	}

	public String getMovie()
	{
		return mMovie;
	}

	public void setMovie(String value)
	{
		mMovie = value;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String value)
	{
		mType = value;
	}

	public ArrayList<String> getMusclesInvolved()
	{
		return mMusclesInvolved;
	}

	public void setMusclesInvolved(ArrayList<String> value)
	{
		mMusclesInvolved = value;
	}

	private String mDirection;

	private String mInfo;

	private String mMovie;

	private String mType;

	/**
	 * Filled from the MusclesInvolved attribute split on semicolons. The setter keeps the list it
	 * is given and the getter returns that same list, so every holder shares one list.
	 */
	private ArrayList<String> mMusclesInvolved;
}
