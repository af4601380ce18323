package net.rennelia.brac.bmfpoerptup.sls;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.SurveyRecord;

/**
 * Survey page 5/5: own assets (OA) and present loans from other lenders (PI).
 */
public class SurveyPage5Fragment extends Fragment {
    CheckBox chkLand, chkTv, chkMc, chkFr, chkNgo, chkBank, chkRel, chkWs, chkOs;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sls_fragment_pg6, container, false);
        chkLand = (CheckBox) rootView.findViewById(R.id.chkOALand);
        chkTv = (CheckBox) rootView.findViewById(R.id.chkOATv);
        chkMc = (CheckBox) rootView.findViewById(R.id.chkOAMc);
        chkFr = (CheckBox) rootView.findViewById(R.id.chkOAFr);
        chkNgo = (CheckBox) rootView.findViewById(R.id.chkPINgo);
        chkBank = (CheckBox) rootView.findViewById(R.id.chkPIBank);
        chkRel = (CheckBox) rootView.findViewById(R.id.chkPIRel);
        chkWs = (CheckBox) rootView.findViewById(R.id.chkPIWs);
        chkOs = (CheckBox) rootView.findViewById(R.id.chkPIOs);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        SurveyRecord r = SurveyRecord.getInstance();
        r.setOaLand(SeasonalSurveyActivity.getCheckScore(chkLand));
        r.setOaTv(SeasonalSurveyActivity.getCheckScore(chkTv));
        r.setOaMc(SeasonalSurveyActivity.getCheckScore(chkMc));
        r.setOaFr(SeasonalSurveyActivity.getCheckScore(chkFr));
        r.setPiNgo(SeasonalSurveyActivity.getCheckScore(chkNgo));
        r.setPiBank(SeasonalSurveyActivity.getCheckScore(chkBank));
        r.setPiRel(SeasonalSurveyActivity.getCheckScore(chkRel));
        r.setPiWs(SeasonalSurveyActivity.getCheckScore(chkWs));
        r.setPiOs(SeasonalSurveyActivity.getCheckScore(chkOs));
    }

    @Override
    public void onResume() {
        super.onResume();
        SurveyRecord r = SurveyRecord.getInstance();
        SeasonalSurveyActivity.setCheckFromScore(chkLand, r.getOaLand());
        SeasonalSurveyActivity.setCheckFromScore(chkTv, r.getOaTv());
        SeasonalSurveyActivity.setCheckFromScore(chkMc, r.getOaMc());
        SeasonalSurveyActivity.setCheckFromScore(chkFr, r.getOaFr());
        SeasonalSurveyActivity.setCheckFromScore(chkNgo, r.getPiNgo());
        SeasonalSurveyActivity.setCheckFromScore(chkBank, r.getPiBank());
        SeasonalSurveyActivity.setCheckFromScore(chkRel, r.getPiRel());
        SeasonalSurveyActivity.setCheckFromScore(chkWs, r.getPiWs());
        SeasonalSurveyActivity.setCheckFromScore(chkOs, r.getPiOs());
    }
}
