/*
 * Page 1/5 of the survey: three radio groups whose answers live in the shared SurveyRecord
 * instance, not in the fragment. onResume sets the buttons from the stored scores and onPause
 * writes the current scores back. This lets answers survive when showPage replaces this fragment
 * with a new one, and relies on the activity having filled answerScores.
 */
package net.rennelia.brac.bmfpoerptup.sls;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.SurveyRecord;

public class DemographicFragment extends Fragment {
    RadioGroup ageGroup;
    RadioGroup educationGroup;
    RadioGroup homeGroup;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.sls_fragment_pg2, container, false);
        ageGroup = (RadioGroup) rootView.findViewById(R.id.radioAge);
        educationGroup = (RadioGroup) rootView.findViewById(R.id.radioEducation);
        homeGroup = (RadioGroup) rootView.findViewById(R.id.radioHome);

        return rootView;
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // A group with nothing checked stores 0, and a stored 0 restores as no selection because
        // no button maps to 0.
        SurveyRecord surveyRecord =  SurveyRecord.getInstance();
        surveyRecord.setAge(SeasonalSurveyActivity.getRadioScore(ageGroup));
        surveyRecord.setEducation(SeasonalSurveyActivity.getRadioScore(educationGroup));
        surveyRecord.setHome(SeasonalSurveyActivity.getRadioScore(homeGroup));
    }
    @Override
    public void onResume()
    {
        super.onResume();
        SurveyRecord surveyRecord =  SurveyRecord.getInstance();
        SeasonalSurveyActivity.setRadioFromScore(ageGroup, surveyRecord.getAge());
        SeasonalSurveyActivity.setRadioFromScore(educationGroup, surveyRecord.getEducation());
        SeasonalSurveyActivity.setRadioFromScore(homeGroup, surveyRecord.getHome());

    }
}
