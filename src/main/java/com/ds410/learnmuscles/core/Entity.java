package com.ds410.learnmuscles.core;

/**
 * Base of the data store items: an id and a display name.
 */
public class Entity
{

	public Entity()
	{
	}

	public String getId()
	{
		return mId;
	}

	public void setId(String value)
	{
		mId = value;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String value)
	{
		mName = value;
	}

	private String mId;

	private String mName;
}
