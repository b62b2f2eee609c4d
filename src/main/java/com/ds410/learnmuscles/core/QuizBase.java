/*
 * Holds shared quiz state for subclasses that fill the question list in OnInitialize: the
 * questions, the wrongly answered ones, the score, the current index and the total count.
 * Initialize resets the score, the wrong list and the index before it calls OnInitialize. A caller
 * then loops through getCurrentQuestion, solve with the chosen answer and nextQuestion until
 * getIsGameOver is true, and getScorePercent reports the result.
 */
package com.ds410.learnmuscles.core;

import java.util.ArrayList;
import java.util.Locale;

public abstract class QuizBase<T> implements IQuiz
{
    protected IDataStore<T> mDataStore;
    protected ArrayList<QuizQuestion> mQuestions;
    protected ArrayList<QuizQuestion> mWrongQuestions;
    protected String mNameQuiz;
    protected int mScore;
    protected int mCurrentQuestionIndex;
    protected int mTotalQuestion;
    protected boolean mIsSaveScore;
    
    @Override
    public ArrayList<QuizQuestion> getQuestions()
    {
        return mQuestions;
    }
    
    @Override
    public ArrayList<QuizQuestion> getWrongQuestions()
    {
        return mWrongQuestions;
    }
    
    @Override
    public String getNameQuiz()
    {
        return mNameQuiz;
    }
    
    @Override
    public void setNameQuiz(String nameQuiz)
    {
        mNameQuiz = nameQuiz;
    }
    
    @Override
    public int getTotalQuestion()
    {
        return mTotalQuestion;
    }
    
    @Override
    public void setTotalQuestion(int totalQuestion)
    {
        mTotalQuestion = totalQuestion;
    }
    
    @Override
    public float getScorePercent()
    {
        // The arithmetic is done in int before it becomes a float, so the percent truncates: 2 of
        // 3 gives 200/3 = 66, not 66.67. A total of zero throws ArithmeticException.
        return (mScore * 100) / mTotalQuestion;
    }
    
    @Override
    public boolean getIsSaveScore()
    {
        return mIsSaveScore;
    }
    
    @Override
    public void setIsSaveScore(boolean bl)
    {
        mIsSaveScore = bl;
    }
    
    @Override
    public int getScore()
    {
        return mScore;
    }
    
    @Override
    public void setScore(int v)
    {
        mScore = v;
    }
    
    @Override
    public int getCurrentQuestionIndex()
    {
        return mCurrentQuestionIndex;
    }
    
    @Override
    public QuizQuestion getCurrentQuestion()
    {
        // Modulo keeps the index in range even past the last question: with 4 questions, index 5
        // returns the second one.
        return mQuestions.get(mCurrentQuestionIndex % mQuestions.size());
    }
    
    @Override
    public boolean getIsGameOver()
    {
        // The quiz ends once the index passes the last question: with a total of 5, index 5 is
        // over.
        return (mCurrentQuestionIndex > mTotalQuestion - 1);
    }
    
    @Override
    public void Initialize()
    {
        setScore(0);
        mWrongQuestions = new ArrayList<>();
        mCurrentQuestionIndex = 0;
        // Runs after the reset so subclass setup sees score 0 and index 0.
        OnInitialize();
    }
    
    protected abstract void OnInitialize();
    
    @Override
    public boolean solve(String answer)
    {
        boolean isCorrect = isCorrect(answer);
        
        if (isCorrect)
            setScore(getScore() + 1);
        else
            getWrongQuestions().add(getCurrentQuestion());
        
        return isCorrect;
    }
    
    @Override
    public boolean isCorrect(String ans)
    {
        // With one stored answer the match ignores case; with several, contains needs the exact
        // case.
        ArrayList<String> list = getCurrentQuestion().getCorrectAnswers();
        if (list.size() > 1)
        {
            return getCurrentQuestion().getCorrectAnswers().contains(ans);
        }
        else if (list.size() == 1)
        {
            return getCurrentQuestion().getCorrectAnswers().get(0).toLowerCase(Locale.getDefault()).equals(ans.toLowerCase(Locale.getDefault()));
        }
        return false;
    }
    
    @Override
    public void nextQuestion()
    {
        mCurrentQuestionIndex++;
    }
    
}
