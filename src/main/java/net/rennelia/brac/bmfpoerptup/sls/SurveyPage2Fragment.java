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
 * Survey page 2/5: other income. "No other income" (single source, USI) locks the four sources;
 * otherwise the sources are ticked and the income counts as multiple (MSI).
 */
public class SurveyPage2Fragment extends Fragment {
    CheckBox chkNo, chkDL, chkOB, chkPB, chkOS;
    RadioGroup sourceGroup;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sls_fragment_pg3, container, false);
        chkNo = (CheckBox) rootView.findViewById(R.id.chkNoOI);
        chkDL = (CheckBox) rootView.findViewById(R.id.chkDL);
        chkOB = (CheckBox) rootView.findViewById(R.id.chkOB);
        chkPB = (CheckBox) rootView.findViewById(R.id.chkPB);
        chkOS = (CheckBox) rootView.findViewById(R.id.chkOS);
        sourceGroup = (RadioGroup) rootView.findViewById(R.id.radioISource);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        SurveyRecord surveyRecord = SurveyRecord.getInstance();
        surveyRecord.setOiNo(SeasonalSurveyActivity.getCheckScore(chkNo));
        surveyRecord.setOiDl(SeasonalSurveyActivity.getCheckScore(chkDL));
        surveyRecord.setOiOb(SeasonalSurveyActivity.getCheckScore(chkOB));
        surveyRecord.setOiPb(SeasonalSurveyActivity.getCheckScore(chkPB));
        surveyRecord.setOiOthers(SeasonalSurveyActivity.getCheckScore(chkOS));
        surveyRecord.setOiSource(SeasonalSurveyActivity.getRadioScore(sourceGroup));
    }

    @Override
    public void onResume() {
        super.onResume();
        SurveyRecord surveyRecord = SurveyRecord.getInstance();
        SeasonalSurveyActivity.setCheckFromScore(chkNo, surveyRecord.getOiNo());
        SeasonalSurveyActivity.setCheckFromScore(chkDL, surveyRecord.getOiDl());
        SeasonalSurveyActivity.setCheckFromScore(chkOB, surveyRecord.getOiOb());
        SeasonalSurveyActivity.setCheckFromScore(chkPB, surveyRecord.getOiPb());
        SeasonalSurveyActivity.setCheckFromScore(chkOS, surveyRecord.getOiOthers());
        SeasonalSurveyActivity.setRadioFromScore(sourceGroup, surveyRecord.getOiSource());
        for (CheckBox source : new CheckBox[]{chkDL, chkOB, chkPB, chkOS})
            source.setEnabled(!chkNo.isChecked());
    }
}
