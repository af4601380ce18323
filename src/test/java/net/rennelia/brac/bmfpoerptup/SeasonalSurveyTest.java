/*
 * Walks the five-page seasonal loan survey in SeasonalSurveyActivity: search for VO 101, pick a
 * member, answer each page and confirm the save, then read the stored SurveyRecord or the SurveySL
 * table back. The survey field holds the activity that openSurvey started, and each helper reads
 * its views. Both click and the search step idle the main looper, so UI work posted by an action
 * has run before the next assertion. Other cases edit a saved survey in place, reopen it
 * read-only, and walk back through pages and screens.
 */
package net.rennelia.brac.bmfpoerptup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.SurveyRecord;
import net.rennelia.brac.bmfpoerptup.sls.SeasonalSurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeasonalSurveyTest extends AppTestBase {
    SeasonalSurveyActivity survey;

    /**
     * Idling the main looper after each click lets the page changes and dialogs posted by the
     * click run before the test reads the screen.
     */
    void click(int id) {
        survey.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean checked(int id) {
        return ((CompoundButton) survey.findViewById(id)).isChecked();
    }

    String page() {
        return ((TextView) survey.findViewById(R.id.txtPage)).getText().toString();
    }

    ListView list() {
        return survey.findViewById(R.id.lstView);
    }

    /**
     * Typing Shap filters the VO list down to VO 101; tapping it switches the same list to that
     * VO's two members.
     */
    void openSurvey() {
        registerAndSync();
        MainActivity main = start(MainActivity.class, null);
        main.SeasonalLoanSurvey(null);
        survey = startNext(main, SeasonalSurveyActivity.class);
        ((EditText) survey.findViewById(R.id.inputSearch)).setText("Shap");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list().getAdapter().getCount());
        tapRow(list(), 0);
        assertEquals("VO: 101", ((TextView) survey.findViewById(R.id.txtMember)).getText().toString());
        assertEquals(2, list().getAdapter().getCount());
    }

    /**
     * bPg1 moves to the next page; on page 5 it asks for confirmation, and the positive button
     * saves.
     */
    void answerEveryPage() {
        assertEquals("Page 1/5", page());
        click(R.id.rbAge2);
        click(R.id.rbEdu3);
        click(R.id.rbH1);
        click(R.id.bPg1);
        assertEquals("Page 2/5", page());
        // The no-other-income box changes other controls on the same page, as the next two
        // assertions check.
        click(R.id.chkNoOI);
        assertTrue(checked(R.id.rbUSI));
        assertFalse(survey.findViewById(R.id.chkDL).isEnabled());
        click(R.id.bPg1);
        // The ID suffixes match the stored values: rbCAge0_52 saves Ci05 = 2 and rbCAge5_101 saves
        // Ci510 = 1.
        click(R.id.rbCAge0_52);
        click(R.id.rbCAge5_101);
        // The total-children label is recomputed as soon as the child-count choices are clicked.
        assertEquals("\u09ae\u09cb\u099f \u09b8\u09a8\u09cd\u09a4\u09be\u09a8 \u09b8\u0982\u0996\u09cd\u09af\u09be\u0983 \u09e9", ((TextView) survey.findViewById(R.id.textTotalChildren)).getText().toString());
        click(R.id.chkMACC);
        click(R.id.bPg1);
        click(R.id.rbPLOO1);
        click(R.id.rbPLLP2);
        click(R.id.bPg1);
        assertEquals("Page 5/5", page());
        click(R.id.chkOALand);
        click(R.id.chkPIBank);
        click(R.id.bPg1);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newSurveyIsSavedWithEveryPagesAnswers() {
        openSurvey();
        tapRow(list(), 0);
        answerEveryPage();
        // After the save the page label is empty, which is how the test sees that the form has
        // closed.
        assertEquals("", page());
        // Saving the same record again must update the row rather than insert one, so only one
        // surveyed member is listed.
        SurveyRecord.getInstance().save();
        assertEquals("a second save of the new record updates it", 1, SurveyRecord.listSurveyedMembers().size());
        // Reloading by VO 101 and member 1 reads back what the form stored, for example rbAge2 as
        // 2 and rbEdu3 as 3.
        SurveyRecord saved = new SurveyRecord("101", "1");
        assertTrue(saved.getFound());
        assertEquals(2, (int) saved.getAge());
        assertEquals(3, (int) saved.getEducation());
        assertEquals(1, (int) saved.getOiNo());
        assertEquals(1, (int) saved.getOiSource());
        assertEquals(2, (int) saved.getCi05());
        assertEquals(1, (int) saved.getCi510());
        assertEquals(1, (int) saved.getMaCc());
        assertEquals(1, (int) saved.getPlOo());
        assertEquals(2, (int) saved.getPlLp());
        assertEquals(1, (int) saved.getOaLand());
        assertEquals(1, (int) saved.getPiBank());
    }

    @Test
    public void editedSurveyIsUpdatedInPlaceAndThenViewOnly() {
        openSurvey();
        tapRow(list(), 0);
        answerEveryPage();
        // A surveyed row gets a PowderBlue ColorDrawable background, read from a freshly inflated
        // row.
        assertEquals("a surveyed member is shaded", survey.getColor(R.color.PowderBlue),
                ((android.graphics.drawable.ColorDrawable) list().getAdapter().getView(0, null, list()).getBackground()).getColor());
        // The first reopen of a saved survey answers the dialog with positive and opens the
        // answers for editing.
        tapRow(list(), 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue("the saved answers are shown again", checked(R.id.rbAge2));
        click(R.id.rbAge3);
        // Four clicks on next reach page 5, where the saved bank answer is still ticked.
        for (int i = 0; i < 4; i++) click(R.id.bPg1);
        assertTrue(checked(R.id.chkPIBank));
        click(R.id.bPg1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, (int) new SurveyRecord("101", "1").getAge());
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.open();
        // A COUNT(*) of 1 shows that no second row was inserted; MAX(UpdateAt) IS NOT NULL gives 1
        // once the edit has stamped an update time.
        android.database.Cursor c = db.rawQuery("SELECT COUNT(*), MAX(UpdateAt) IS NOT NULL FROM SurveySL", null);
        c.moveToFirst();
        assertEquals("updated in place", 1, c.getInt(0));
        assertEquals(1, c.getInt(1));
        c.close();
        db.close();

        // After the edit, the same tap offers Add New or View; positive opens a read-only view
        // whose next button is disabled on the last page.
        tapRow(list(), 0);
        assertEquals("Do you want to Add New or View this record?", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 4; i++) click(R.id.bPg1);
        assertFalse(survey.findViewById(R.id.bPg1).isEnabled());
    }

    @Test
    public void backAndPreviousWalkThePagesAndShowDataListsSurveyedMembers() {
        openSurvey();
        // Opens member row 1 without answering; bPg2 steps back one page.
        tapRow(list(), 1);
        click(R.id.bPg1);
        assertEquals("Page 2/5", page());
        click(R.id.bPg2);
        assertEquals("Page 1/5", page());
        // Two back presses leave the form and then the member list, returning to VO selection.
        survey.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        survey.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select a VO", ((TextView) survey.findViewById(R.id.txtMember)).getText().toString());
        // No survey was saved in this test, so the data view counts 0.
        click(R.id.btnShowData);
        assertEquals("Survey data count: 0", ((TextView) survey.findViewById(R.id.txtMember)).getText().toString());
        // Two presses of bPg2 from the data view finish the activity.
        click(R.id.bPg2);
        click(R.id.bPg2);
        assertTrue(survey.isFinishing());
    }
}
