/*
 * Contract for a quiz run. After Initialize, callers read the current question, submit answer ids
 * and advance. They can then ask whether the game is over and read the score, the percentage and
 * the questions answered wrongly. A name and a save-score flag are stored with the quiz.
 */
package com.ds410.learnmuscles.core;

import java.util.ArrayList;

/**
 * Interface for a concrete quiz implementation
 */
public interface IQuiz
{
	/**
	 * Called to initialize or reinitialize a quiz.
	 */
	public void Initialize();

	public QuizQuestion getCurrentQuestion();

	public boolean solve(String answerId);

	public void nextQuestion();

	public boolean getIsGameOver();

	public int getCurrentQuestionIndex();
	
	public boolean isCorrect(String answerId);

	public int getTotalQuestion();

	public int getScore();
	
	public ArrayList<QuizQuestion> getQuestions();
	
	public ArrayList<QuizQuestion> getWrongQuestions();
	
	public boolean getIsSaveScore();
	
	public void setIsSaveScore(boolean value);
	
	public String getNameQuiz();
	
	public void setNameQuiz(String value);
	
	public void setScore(int value);
	
	public void setTotalQuestion(int value);
	
	public float getScorePercent();
	
}
