/*
 * Holds one quiz question: the asked item's id, the question text, an image name, the answer
 * choices and the correct answers. Both lists start empty rather than null. getCorrectAnswers has
 * no setter, so callers fill the list returned by the getter.
 */
package com.ds410.learnmuscles.core;

import java.util.ArrayList;

/**
 * One quiz question: the asked item's id, the question text, its image and the answer choices.
 */
public class QuizQuestion
{

	public String getId()
	{
		return mId;
	}

	public void setId(String value)
	{
		mId = value;
	}

	public String getQuestion()
	{
		return mQuestion;
	}

	public void setQuestion(String value)
	{
		mQuestion = value;
	}

	public String getImage()
	{
		return mImage;
	}

	public void setImage(String value)
	{
		mImage = value;
	}

	public ArrayList<String> getAnswers()
	{
		return mAnswers;
	}

	public void setAnswers(ArrayList<String> value)
	{
		mAnswers = value;
	}

	public ArrayList<String> getCorrectAnswers()
	{
		return mCorrectAnswers;
	}

	private String mId;

	private String mQuestion;

	private String mImage;

	/**
	 * Starts as an empty list, so getAnswers never returns null unless setAnswers is given null.
	 */
	private ArrayList<String> mAnswers = new ArrayList<String>();

	/**
	 * Has no setter: the list created here is the only one, and callers add to the list that
	 * getCorrectAnswers returns.
	 */
	private ArrayList<String> mCorrectAnswers = new ArrayList<String>();
}
