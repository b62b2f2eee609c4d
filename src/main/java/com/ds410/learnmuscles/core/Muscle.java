/*
 * Carries one muscle's text fields as read by MuscleDataStore: action, comments, image, insertion,
 * nerve, origin, pages and referral. The id and name are set through Entity.
 */
package com.ds410.learnmuscles.core;

public class Muscle extends Entity
{

	public Muscle()
	{
		super();
	}

	public String getAction()
	{
		return mAction;
	}

	public void setAction(String value)
	{
		mAction = value;
	}

	public String getComments()
	{
		return mComments;
	}

	public void setComments(String value)
	{
		mComments = value;
	}

	public String getImage()
	{
		return mImage;
	}

	public void setImage(String value)
	{
		mImage = value;
	}

	public String getInsertion()
	{
		return mInsertion;
	}

	public void setInsertion(String value)
	{
		mInsertion = value;
	}

	public String getNerve()
	{
		return mNerve;
	}

	public void setNerve(String value)
	{
		mNerve = value;
	}

	public String getOrigin()
	{
		return mOrigin;
	}

	public void setOrigin(String value)
	{
		mOrigin = value;
	}

	public String getPages()
	{
		return mPages;
	}

	public void setPages(String value)
	{
		mPages = value;
	}

	public String getReferral()
	{
		return mReferral;
	}

	public void setReferral(String value)
	{
		mReferral = value;
	}

	private String mAction;

	private String mComments;

	private String mImage;

	private String mInsertion;

	private String mNerve;

	private String mOrigin;

	/**
	 * Free text that MuscleDataStore.getByPage searches without regard to case. A page name
	 * appearing anywhere in it selects this muscle.
	 */
	private String mPages;

	private String mReferral;

}
