/*
 * Runs a seven-step survey wizard for seasonal loans, in which pageIndex drives showPage to swap a
 * new fragment into FArea. Step 0 lists VOs, step 1 lists members, and steps 2 to 6 are survey
 * pages 1/5 to 5/5. The list fragments call onMemberSelected, which sets the shared SurveyRecord
 * instance and advances; the survey fragments read and write that instance. The static
 * answerScores map and the helper methods turn widget state into scores and back, and onCreate
 * must fill answerScores and voRows before any page is shown.
 */
package net.rennelia.brac.bmfpoerptup.sls;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.AppUtil;
import net.rennelia.brac.bmfpoerptup.BaseActivity;
import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.SurveyRecord;

public class SeasonalSurveyActivity extends BaseActivity implements MemberSelectionListener {
    /**
     * Scores a checkbox as 1 when checked and 0 otherwise, the same scale setCheckFromScore reads
     * back.
     */
    public static Integer getCheckScore(CheckBox chk)
    {
        return chk.isChecked() ? 1 : 0;
    }
    /**
     * Checks the box only for a score of exactly 1; 0 or any other value leaves it unchecked.
     */
    public static void setCheckFromScore(CheckBox chk, Integer score)
    {
        chk.setChecked(score == 1);
    }
    private Button nextButton;
    private TextView memberInfoView;
    TextView pageLabel;
    RadioButton rbMSI, rbUSI;
    Fragment currentFragment;
    /**
     * Current step, 0 to 6; showPage maps 0 to the VO list, 1 to the member list, and 2 to 6 to
     * survey pages 1/5 to 5/5.
     */
    Integer pageIndex = 0;
    /**
     * Static so the list fragments can re-mark the last chosen row when they are rebuilt; showPage
     * resets both to 0 on step 0.
     */
    static Integer selectedVoPosition =0;
    static Integer selectedMemberPosition = 0;
    String orgNo= null, orgMemNo,memberName=null;
    /**
     * Static data sources the list fragments give their adapters. memberRows is replaced in
     * onMemberSelected before step 1 is built, so each new member list sees the current rows.
     */
    static ArrayList<HashMap<String, String>> voRows;
    static ArrayList<HashMap<String, String>> memberRows;
    /**
     * Returns 0 when no button is checked (id -1), otherwise the score mapped to the checked
     * button's id; for example, rbEdu2 gives 2.
     */
    public static Integer getRadioScore(RadioGroup radioGroup)
    {
        Integer ret = 0;
        Integer id = radioGroup.getCheckedRadioButtonId();
        if (id != -1)
            ret = answerScores.get(id);
        return ret;
    }

    /**
     * Keyed by view id because several groups reuse scores 1 to 3. It is filled in onCreate and
     * must be filled before any survey fragment reads or restores a score.
     */
    static HashMap< Integer, Integer> answerScores = new HashMap<Integer, Integer>();

    /**
     * Checks each child whose mapped score equals score and unchecks the rest, so a score of 0,
     * which no button maps to, leaves the group blank. Every child must be a RadioButton.
     */
    public static void setRadioFromScore(RadioGroup radioGroup, int score)
    {
        for(int i=0;i<radioGroup.getChildCount();i++)
        {
            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
            if (answerScores.get(button.getId()) == score)
                button.setChecked(true);
            else
                button.setChecked(false);
        }
    }

    /**
     * Clears the selection before disabling, so a disabled group reports no checked id and adds
     * nothing to getChildrenScore.
     */
    public static void setRadioGroupEnabled(RadioGroup radioGroup, boolean enable)
    {
        if (!enable)
            radioGroup.clearCheck();
        for(int i=0;i<radioGroup.getChildCount();i++)
        {
            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
            button.setEnabled(enable);
        }
    }

    /**
     * Chooses what to do from which strings are non-empty: a member number means a member row, an
     * org number alone means a VO row, and all empty means the show-data button.
     */
    @Override
    public void onMemberSelected(Integer position, String orgNo, String orgMemNo, String memberName)
    {
        this.orgNo = orgNo;
        this.orgMemNo = orgMemNo;
        this.memberName = memberName;

        if (orgMemNo.trim().length()>0)
        {
            selectedMemberPosition = position;
            // Makes this member's record the shared instance the survey pages use, and the header
            // shows its display date.
            SurveyRecord surveyRecord = new SurveyRecord(this.orgNo, this.orgMemNo);
            SurveyRecord.setInstance(surveyRecord);
            memberInfoView.setText("Member: "+this.orgNo+" - "+this.orgMemNo+" "+this.memberName+"\nDate: "+surveyRecord.formatDisplayDate());
            nextButton.setEnabled(true);

            // For an existing record the dialog decides how to go on, so the method returns early
            // and the step advances in the button handler. Dismissing the dialog with back or an
            // outside touch calls no handler, so the view stays on the member list.
            if (surveyRecord.getFound())
            {
                DialogInterface.OnClickListener pressListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Add New swaps in a blank record that carries only the org and member
                        // numbers; the positive button keeps the loaded record.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            SurveyRecord newRecord = new SurveyRecord();
                            newRecord.setOrgNo(SeasonalSurveyActivity.this.orgNo);
                            newRecord.setOrgMemNo(SeasonalSurveyActivity.this.orgMemNo);
                            SurveyRecord.setInstance(newRecord);
                            memberInfoView.setText("Member: "+SeasonalSurveyActivity.this.orgNo+" - "+SeasonalSurveyActivity.this.orgMemNo+" "+SeasonalSurveyActivity.this.memberName+"\nDate: "+newRecord.formatDisplayDate());
                        }
                        dialog.dismiss();
                        pageIndex++;
                        showPage();
                    }
                };

                String message = "Do you want to Add New or Edit this record?", positive="Edit";
                // A record with an update time is offered as View instead of Edit, and showPage
                // later withholds Save for it on step 6.
                if (surveyRecord.hasUpdateAt())
                {
                    message = "Do you want to Add New or View this record?";
                    positive = "View";
                }
                new AlertDialog.Builder(this).setTitle("Record Exists").setMessage(message)
                        .setIcon(R.drawable.ic_launcher).setCancelable(true)
                        .setPositiveButton(positive, pressListener)
                        .setNegativeButton("Add New", pressListener).show();
                return;
            }
        }
        else if (this.orgNo.length() > 0)
        {
            // VO branch: loads that VO's members into memberRows so the member list built next
            // shows them.
            selectedVoPosition = position;
            this.orgNo = orgNo;
            memberInfoView.setText("VO: "+this.orgNo);
            memberRows = SurveyRecord.listMembersOfOrg(this.orgNo);
        }
        else
        {
            // Show-data branch: lists the members that already have survey data and reports how
            // many there are.
            this.orgNo = "";
            memberRows = SurveyRecord.listSurveyedMembers();
            memberInfoView.setText("Survey data count: "+memberRows.size());
        }
        pageIndex++;
        showPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sls);

        Button previousButton = (Button)findViewById(R.id.bPg2);
        nextButton = (Button)findViewById(R.id.bPg1);

        memberInfoView = (TextView) findViewById(R.id.txtMember);
        pageLabel = (TextView) findViewById(R.id.txtPage);

        // Next stays disabled until a member is chosen in onMemberSelected.
        nextButton.setEnabled(false);
        setTitle(R.string.product_seasonal_loan);
        // Answer scores per button id, read by the fragments through getRadioScore and
        // setRadioFromScore and by getChildrenScore.
        answerScores.put(R.id.rbAge1, 1);
        answerScores.put(R.id.rbAge2, 2);
        answerScores.put(R.id.rbAge3, 3);

        answerScores.put(R.id.rbEdu1, 1);
        answerScores.put(R.id.rbEdu2, 2);
        answerScores.put(R.id.rbEdu3, 3);

        answerScores.put(R.id.rbH1, 1);
        answerScores.put(R.id.rbH2, 2);
        answerScores.put(R.id.rbH3, 3);

        answerScores.put(R.id.rbCAge0_51, 1);
        answerScores.put(R.id.rbCAge0_52, 2);
        answerScores.put(R.id.rbCAge0_53, 3);

        answerScores.put(R.id.rbCAge5_101, 1);
        answerScores.put(R.id.rbCAge5_102, 2);
        answerScores.put(R.id.rbCAge5_103, 3);

        answerScores.put(R.id.rbCAge10Up1, 1);
        answerScores.put(R.id.rbCAge10Up2, 2);
        answerScores.put(R.id.rbCAge10Up3, 3);

        answerScores.put(R.id.rbPLOO1, 1);
        answerScores.put(R.id.rbPLOO2, 2);
        answerScores.put(R.id.rbPLOP1, 1);
        answerScores.put(R.id.rbPLOP2, 2);
        answerScores.put(R.id.rbPLLO1, 1);
        answerScores.put(R.id.rbPLLO2, 2);
        answerScores.put(R.id.rbPLLP1, 1);
        answerScores.put(R.id.rbPLLP2, 2);

        // pg3checkBoxListener also sets these two directly, giving 1 for rbUSI and 2 for rbMSI.
        answerScores.put(R.id.rbUSI, 1);
        answerScores.put(R.id.rbMSI, 2);

        // voRows must exist before showPage builds step 0, whose adapter reads it.
        voRows = SurveyRecord.listOrganizations();
        showPage();
    }
    public void onBackPressed()
    {
        // Back steps one page like the previous button and closes the activity only from step 0.
        if (pageIndex > 0)
        {
            pageIndex--;
            showPage();
        }
        else
            finish();
    }
    /**
     * Click handler for both navigation buttons, told apart by view id: bPg1 is next and bPg2 is
     * previous. Any other view is ignored.
     */
    public void ChangeFragment(View v)
    {
        if (v.getId() == R.id.bPg1)
        {
            // Before the last step, next only advances; on step 6 it asks whether to save.
            if (pageIndex<6)
                pageIndex++;
            else
            {
                DialogInterface.OnClickListener pressListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This runs after the decrement below has already set pageIndex to 5 and
                        // shown that page. No therefore returns to 6 and page 5/5, and Yes jumps
                        // to the member list at 1. Because saveSurvey catches its own errors, Yes
                        // reaches step 1 even when the save fails.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            saveSurvey();
                            pageIndex = 1;
                        }
                        else
                            pageIndex++;
                        dialog.dismiss();
                        showPage();
                    }
                };
                new AlertDialog.Builder(this).setTitle("Save Data").setMessage("Do you want to save?")
                        .setIcon(R.drawable.ic_launcher).setCancelable(false)
                        .setPositiveButton(R.string.yes, pressListener)
                        .setNegativeButton(R.string.no, pressListener).show();

                // step back one page while the dialog is open
                pageIndex--;
            }
        }
        else if (v.getId() == R.id.bPg2)
        {
            if (pageIndex>0)
                pageIndex--;
            else
            {
                finish();
                return;
            }
        }
        else
            return;
        showPage();
    }

    /**
     * Saves the shared record and shows any exception's message in an error dialog instead of
     * throwing.
     */
    void saveSurvey()
    {
        try {
            SurveyRecord surveyRecord = SurveyRecord.getInstance();
            surveyRecord.save();
        }
        catch(Exception error)
        {
            AppUtil.showErrorDialog(this, error.getMessage());
        }
    }

    /**
     * Builds a fresh fragment for pageIndex and replaces whatever is in FArea. The outgoing
     * fragment's onPause is where survey pages store their answers.
     */
    void showPage()
    {
        // Step 0 clears the selection so the next pass starts from choosing a VO.
        if (pageIndex == 0) {
            nextButton.setEnabled(false);
            orgNo = "";
            orgMemNo = "";
            memberName = "";
            selectedVoPosition = selectedMemberPosition = 0;
            memberInfoView.setText("Select a VO");
            currentFragment = new VoListFragment();
            pageLabel.setText("");
        }
        else if (pageIndex == 1) {
            currentFragment = new MemberListFragment();
            pageLabel.setText("");
        }
        else if (pageIndex==2)
        {
            currentFragment = new DemographicFragment();
            pageLabel.setText("Page 1/5");
        }
        else if (pageIndex==3)
        {
            currentFragment = new SurveyPage2Fragment();
            pageLabel.setText("Page 2/5");
        }
        else if (pageIndex==4)
        {
            currentFragment = new SurveyPage3Fragment();
            pageLabel.setText("Page 3/5");
        }
        else if (pageIndex==5)
        {
            // Restores Next, which step 6 may have relabelled Save or disabled.
            nextButton.setText("Next");
            nextButton.setEnabled(true);
            currentFragment = new SurveyPage4Fragment();
            pageLabel.setText("Page 4/5");
        }
        else if (pageIndex==6) {
            // A record with an update time is view-only, so Save is not offered.
            if (SurveyRecord.getInstance().hasUpdateAt())
                nextButton.setEnabled(false);
            else
                nextButton.setText("Save");
            currentFragment = new SurveyPage5Fragment();
            pageLabel.setText("Page 5/5");
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.FArea, currentFragment);
        ft.commit();

    }

    /**
     * Checking the box marks rbUSI (score 1) and unticks and locks the other four checkboxes.
     * Unchecking marks rbMSI (score 2) and unlocks them without restoring their ticks. The views
     * are found on the activity, so the layout holding these ids must be showing.
     */
    public void pg3checkBoxListener(View view)
    {

        CheckBox cb = (CheckBox)view;
        CheckBox chkDL = (CheckBox)findViewById(R.id.chkDL);
        CheckBox chkOB = (CheckBox)findViewById(R.id.chkOB);
        CheckBox chkPB = (CheckBox)findViewById(R.id.chkPB);
        CheckBox chkOS = (CheckBox)findViewById(R.id.chkOS);

        rbMSI = (RadioButton)findViewById(R.id.rbMSI);
        rbUSI = (RadioButton)findViewById(R.id.rbUSI);

        if(cb.isChecked())
        {
            rbUSI.setChecked(true);
            rbMSI.setChecked(false);
            chkDL.setChecked(false);
            chkDL.setEnabled(false);
            chkOB.setChecked(false);
            chkOB.setEnabled(false);
            chkPB.setChecked(false);
            chkPB.setEnabled(false);
            chkOS.setChecked(false);
            chkOS.setEnabled(false);
        }
        else
        {
            rbUSI.setChecked(false);
            rbMSI.setChecked(true);
            chkDL.setEnabled(true);
            chkOB.setEnabled(true);
            chkPB.setEnabled(true);
            chkOS.setEnabled(true);
        }
    }

    /**
     * Checking the box clears and disables the three child-age groups, unchecking re-enables them,
     * and then the total is refreshed.
     */
    public void pg4checkBoxListener(View view)
    {

        CheckBox cb = (CheckBox)view;
        RadioGroup rd1 = (RadioGroup)findViewById(R.id.radioCAge0_5);
        RadioGroup rd2 = (RadioGroup)findViewById(R.id.radioCAge5_10);
        RadioGroup rd3 = (RadioGroup)findViewById(R.id.radioCAge10Up);
        
        setRadioGroupEnabled(rd1,!cb.isChecked());
        setRadioGroupEnabled(rd2, !cb.isChecked());
        setRadioGroupEnabled(rd3, !cb.isChecked());
        totalChilldren(null);
    }
    
    /**
     * Adds the mapped score of each group's checked button and skips groups with no selection (id
     * -1). For example, 0 to 5 on rbCAge0_52 (2) and 5 to 10 on rbCAge5_101 (1), with nothing in
     * 10 and up, gives 3.
     */
    Integer getChildrenScore(RadioGroup rgCA0_5, RadioGroup rgCA5_10, RadioGroup rgCA10Up)
    {
        Integer totalScore = 0;
        if (rgCA0_5.getCheckedRadioButtonId()>0)
            totalScore += answerScores.get(rgCA0_5.getCheckedRadioButtonId());
        if (rgCA5_10.getCheckedRadioButtonId()>0)
            totalScore += answerScores.get(rgCA5_10.getCheckedRadioButtonId());
        if (rgCA10Up.getCheckedRadioButtonId()>0)
            totalScore += answerScores.get(rgCA10Up.getCheckedRadioButtonId());
        return totalScore;
    }

    /**
     * Shows getChildrenScore in Bengali digits after a label. The view argument is not read, so it
     * can serve as a click handler and be called with null.
     */
    public void totalChilldren(View view)
    {
        RadioGroup rgCA0_5 = (RadioGroup)findViewById(R.id.radioCAge0_5);
        RadioGroup rgCA5_10 = (RadioGroup)findViewById(R.id.radioCAge5_10);
        RadioGroup rgCA10Up = (RadioGroup)findViewById(R.id.radioCAge10Up);
        ((TextView)findViewById(R.id.textTotalChildren)).setText("মোট সন্তান সংখ্যাঃ "+ AppUtil.toBengaliDigits(getChildrenScore(rgCA0_5, rgCA5_10, rgCA10Up)));
    }
}
