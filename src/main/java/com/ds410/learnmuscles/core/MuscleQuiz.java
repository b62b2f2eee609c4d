package com.ds410.learnmuscles.core;

import com.ds410.learnmuscles.ApplicationSettings;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

//
// * Generates list of questions
public class MuscleQuiz extends QuizBase<Muscle>
{
    private Random rnd = new Random();
    private MuscleDataStore mDataStore;
    private String mQuizLocation;
    private QuizTopic mQuizTopic;
    private String mQuizNumberQuestion;
    
    /**
     * Topic is matched case-insensitively, and "name spell" also maps to Name. Any other topic
     * leaves mQuizTopic null, so getAnswer falls through to its last branch for every muscle.
     */
    public MuscleQuiz(MuscleDataStore dataStore, String quizTopic, String quizLocation, String numberQuestion)
    {
        mDataStore = dataStore;
        // Set quiz location
        mQuizLocation = quizLocation.toLowerCase(Locale.getDefault());

        // Set quiz topic
        if (quizTopic.toLowerCase(Locale.getDefault()).equals("name") || (quizTopic.toLowerCase().equals("name spell")))
            mQuizTopic = QuizTopic.Name;
        else if (quizTopic.toLowerCase(Locale.getDefault()).equals("action"))
            mQuizTopic = QuizTopic.Action;
        else if (quizTopic.toLowerCase(Locale.getDefault()).equals("origin"))
            mQuizTopic = QuizTopic.Origin;
        else if (quizTopic.toLowerCase(Locale.getDefault()).equals("insertion"))
            mQuizTopic = QuizTopic.Insertion;

        // Set quiz number of question
        mQuizNumberQuestion = numberQuestion.toLowerCase(Locale.getDefault());

        // Set quiz name
        setNameQuiz("Muscle Quiz");

        // Called last because OnInitialize reads the data store, location, topic and question
        // count assigned above.
        Initialize();
    }

    @Override
    protected void OnInitialize()
    {
        // Copy to temp muscle list for later usage
        ArrayList<Muscle> _muscleList = new ArrayList<Muscle>();

        // Collect quiz muscles by location
        Muscle m;
        // The location "all" takes every muscle and "favorites" reads saved IDs. Any other value
        // is passed to getByPage as a page name or id.
        if (mQuizLocation.equals("all"))
        {
            _muscleList = new ArrayList<Muscle>(mDataStore.getAll());
        }
        else
        {
            if (mQuizLocation.equals("favorites"))
            {
                // Get favorite IDs
                String[] listFavoriteId = ApplicationSettings.getFavorites().split(";", -1);

                // IDs that resolve to no muscle are skipped, and repeated IDs add the muscle only
                // once.
                for (int i = 0; i < listFavoriteId.length; i++)
                {
                    m = mDataStore.getById(listFavoriteId[i]);
                    if (m != null && !_muscleList.contains(m))
                        _muscleList.add(m);
                }
            }
            else
                // Get all muscles in a page by page name (page name or page id)
                _muscleList = new ArrayList<Muscle>(mDataStore.getByPage(mQuizLocation));
        }

        // Shuffle muscle
        ShuffleData(_muscleList);

        // Set question number, never more than the available muscles
        if (mQuizNumberQuestion.contains("all") == false && !mQuizLocation.contains("favorites"))
            setTotalQuestion(Math.min(Integer.parseInt(mQuizNumberQuestion), _muscleList.size()));
        else
            setTotalQuestion(_muscleList.size());

        // Init question list
        mQuestions = new ArrayList<QuizQuestion>();

        String _answer;
        ArrayList<String> _listAnswerString;
        // Distractors come from the whole store, not the location-filtered list. The pool is
        // reshuffled per question so wrong answers vary.
        ArrayList<Muscle> _listAnswerMuscle = new ArrayList<Muscle>(mDataStore.getAll());
        // getTotalQuestion is the muscle list size, or the parsed count capped by that size (e.g.
        // "10" with 6 muscles gives 6), so get(i) stays in range.
        for (int i = 0; i < getTotalQuestion(); i++)
        {
            // Get chosen muscle based on shuffle data and chosen muscle site
            m = _muscleList.get(i);

            // Get chosen answer based on muscle data and chosen topic
            _answer = getAnswer(m);

            // Generate shuffle answers
            ShuffleData(_listAnswerMuscle);
            // The store must yield at least four distinct answer strings for the chosen topic.
            // With fewer, BuildRandomListAnswer reads past the list end and throws
            // IndexOutOfBoundsException.
            _listAnswerString = BuildRandomListAnswer(_listAnswerMuscle, _answer, 4);

            // Create new question
            QuizQuestion q = new QuizQuestion();
            q.setId(m.getId());
            q.setQuestion(_answer); //question
            q.setImage(m.getImage());
            q.setAnswers(_listAnswerString);
            // There is exactly one correct answer, so QuizBase.isCorrect compares it ignoring
            // case.
            q.getCorrectAnswers().add(_answer);
            mQuestions.add(q);
        }
        return;
    }

    /**
     * Returns the muscle field that matches the quiz topic; an unset topic yields an empty string.
     */
    public String getAnswer(Muscle m)
    {
        if (mQuizTopic == QuizTopic.Name)
            return m.getName();
        else if (mQuizTopic == QuizTopic.Action)
            return m.getAction();
        else if (mQuizTopic == QuizTopic.Insertion)
            return m.getInsertion();
        else if (mQuizTopic == QuizTopic.Origin)
            return m.getOrigin();
        else
            return "";
    }

    // * Private Methods

    // * Shuffle muscle [i.e. data() list of question]
    private void ShuffleData(ArrayList<Muscle> list)
    {
        Muscle m;
        // Walks from the end and swaps each slot with an index drawn from the whole list. Lists of
        // size 0 or 1 are left unchanged.
        for (int i = list.size() - 1; i > 0; i--)
        {
            int j = rnd.nextInt(list.size());
            m = list.get(j);
            list.set(j, list.get(i));
            list.set(i, m);
        }
    }

    // * Shuffle string         [i.e. list of answers]
    private void ShuffleString(ArrayList<String> list)
    {
        String m;
        for (int i = list.size() - 1; i > 0; i--)
        {
            int j = rnd.nextInt(list.size());
            m = list.get(j);
            list.set(j, list.get(i));
            list.set(i, m);
        }
    }

    // * Build random answer list
    // * @param listMuscle answers list to collect
    // * @param trueAnswer identify true answer in a list of answers
    // * @param answerTotal total number of answers
    private ArrayList<String> BuildRandomListAnswer(ArrayList<Muscle> listMuscle, String trueAnswer, int answerTotal)
    {
        ArrayList<String> listAnswerString = new ArrayList<String>();
        // The true answer goes in first, so the contains check drops any muscle with the same
        // text, including the muscle being asked about.
        listAnswerString.add(trueAnswer);

        // Find false answers and add this to string list
        int i = 0;
        // Candidates are compared by string, so muscles sharing an answer text count once. i
        // advances even when a candidate is skipped.
        while (listAnswerString.size() < answerTotal)
        {
            String answer = getAnswer(listMuscle.get(i));
            if (!listAnswerString.contains(answer))
                listAnswerString.add(answer);
            i++;
        }

        // Add shuffle in string list
        ShuffleString(listAnswerString);

        // Return
        return listAnswerString;
    }

    // * Classes

    // * Identify quiz topic
    enum QuizTopic
    {
        Name, Action, Origin, Insertion
    }
}
