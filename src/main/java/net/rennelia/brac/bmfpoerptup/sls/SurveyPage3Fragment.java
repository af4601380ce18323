package net.rennelia.brac.bmfpoerptup.sls;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.SurveyRecord;

/**
 * Survey page 3/5: the children by age group ("no children" locks the groups) and their total,
 * and the mobile account questions.
 */
public class SurveyPage3Fragment extends Fragment {
    CheckBox chkNoChild, chkCC, chkOC, chkCR;
    RadioGroup age0to5, age5to10, age10up;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sls_fragment_pg4, container, false);
        chkNoChild = (CheckBox) rootView.findViewById(R.id.chkNoChild);
        age0to5 = (RadioGroup) rootView.findViewById(R.id.radioCAge0_5);
        age5to10 = (RadioGroup) rootView.findViewById(R.id.radioCAge5_10);
        age10up = (RadioGroup) rootView.findViewById(R.id.radioCAge10Up);
        chkCC = (CheckBox) rootView.findViewById(R.id.chkMACC);
        chkOC = (CheckBox) rootView.findViewById(R.id.chkMAOC);
        chkCR = (CheckBox) rootView.findViewById(R.id.chkMACR);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        SurveyRecord surveyRecord = SurveyRecord.getInstance();
        surveyRecord.setCiNo(SeasonalSurveyActivity.getCheckScore(chkNoChild));
        surveyRecord.setCi05(SeasonalSurveyActivity.getRadioScore(age0to5));
        surveyRecord.setCi510(SeasonalSurveyActivity.getRadioScore(age5to10));
        surveyRecord.setCi10Plus(SeasonalSurveyActivity.getRadioScore(age10up));
        surveyRecord.setMaCc(SeasonalSurveyActivity.getCheckScore(chkCC));
        surveyRecord.setMaOc(SeasonalSurveyActivity.getCheckScore(chkOC));
        surveyRecord.setMaCr(SeasonalSurveyActivity.getCheckScore(chkCR));
    }

    @Override
    public void onResume() {
        super.onResume();
        SurveyRecord surveyRecord = SurveyRecord.getInstance();
        SeasonalSurveyActivity.setCheckFromScore(chkNoChild, surveyRecord.getCiNo());
        SeasonalSurveyActivity.setRadioFromScore(age0to5, surveyRecord.getCi05());
        SeasonalSurveyActivity.setRadioFromScore(age5to10, surveyRecord.getCi510());
        SeasonalSurveyActivity.setRadioFromScore(age10up, surveyRecord.getCi10Plus());
        for (RadioGroup group : new RadioGroup[]{age0to5, age5to10, age10up})
            SeasonalSurveyActivity.setRadioGroupEnabled(group, !chkNoChild.isChecked());
        SeasonalSurveyActivity.setCheckFromScore(chkCC, surveyRecord.getMaCc());
        SeasonalSurveyActivity.setCheckFromScore(chkOC, surveyRecord.getMaOc());
        SeasonalSurveyActivity.setCheckFromScore(chkCR, surveyRecord.getMaCr());
        ((SeasonalSurveyActivity) getActivity()).totalChilldren(null);
    }
}
