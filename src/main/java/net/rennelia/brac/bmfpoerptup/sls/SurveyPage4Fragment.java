package net.rennelia.brac.bmfpoerptup.sls;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.SurveyRecord;

/**
 * Survey page 4/5: the four yes/no questions on the planned loan (PL).
 */
public class SurveyPage4Fragment extends Fragment {
    RadioGroup ooGroup, opGroup, loGroup, lpGroup;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sls_fragment_pg5, container, false);
        ooGroup = (RadioGroup) rootView.findViewById(R.id.radioPLOO);
        opGroup = (RadioGroup) rootView.findViewById(R.id.radioPLOP);
        loGroup = (RadioGroup) rootView.findViewById(R.id.radioPLLO);
        lpGroup = (RadioGroup) rootView.findViewById(R.id.radioPLLP);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        SurveyRecord surveyRecord = SurveyRecord.getInstance();
        surveyRecord.setPlOo(SeasonalSurveyActivity.getRadioScore(ooGroup));
        surveyRecord.setPlOp(SeasonalSurveyActivity.getRadioScore(opGroup));
        surveyRecord.setPlLo(SeasonalSurveyActivity.getRadioScore(loGroup));
        surveyRecord.setPlLp(SeasonalSurveyActivity.getRadioScore(lpGroup));
    }

    @Override
    public void onResume() {
        super.onResume();
        SurveyRecord surveyRecord = SurveyRecord.getInstance();
        SeasonalSurveyActivity.setRadioFromScore(ooGroup, surveyRecord.getPlOo());
        SeasonalSurveyActivity.setRadioFromScore(opGroup, surveyRecord.getPlOp());
        SeasonalSurveyActivity.setRadioFromScore(loGroup, surveyRecord.getPlLo());
        SeasonalSurveyActivity.setRadioFromScore(lpGroup, surveyRecord.getPlLp());
    }
}
