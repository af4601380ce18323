/*
 * Opens each report from the popup on the main screen's Reports card and checks the rows held by
 * the list adapters, using the data loaded by registerAndSync plus any collections a test adds.
 * Reports that need a VO go through VOResultActivity first; its result is handed back to
 * MainActivity by hand before the report itself is started. Rows are read as the HashMaps the
 * adapters return, mostly keyed by bracketed column names such as [No] or [Amount].
 */
package net.rennelia.brac.bmfpoerptup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.report.CSMissedBorrowerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestBase {

    /**
     * Calls the card's click handler directly, then invokes the popup's item listener with the
     * item found by id instead of tapping a shown menu.
     */
    static void chooseReport(MainActivity main, int id) {
        main.ReportsCard(main.findViewById(R.id.repoCardId));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /**
     * A report that first asks for a VO: picks VO 101 and returns the report started.
     */
    static <T extends Activity> T reportForVo(MainActivity main, int id, Class<T> report) {
        chooseReport(main, id);
        // The request intent is kept before startNext, so the picker's result can later be
        // delivered against it.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        VOResultActivity picker = startNext(main, VOResultActivity.class);
        // Row 2 is the position of VO 101 in the picker's list.
        tapRow(picker.findViewById(R.id.lstView), 2);
        // Robolectric does not pass results between these activities by itself, so the picker's
        // code and intent are delivered to MainActivity, which then starts the report.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return startNext(main, report);
    }

    static HashMap<String, String> row(Activity a, int listId, int position) {
        // Unchecked cast: report adapters are expected to return HashMap rows, and any other item
        // type fails here with ClassCastException.
        return (HashMap<String, String>) ((ListView) a.findViewById(listId)).getAdapter().getItem(position);
    }

    static int count(Activity a, int listId) {
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    /**
     * When loanNo is 0, posts a savings deposit for the member; any other value is taken as a loan
     * number and posts a repayment to that loan, and vo and member are then ignored.
     */
    static void collect(long vo, long member, int amount, int loanNo) {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.open();
        if (loanNo == 0) db.addSavingsTrx(db.getMember(vo, member), "S", amount, 1, null);
        else db.addLoanTrx(db.getLoan(loanNo), "L", amount, 2, null);
        db.close();
    }

    @Test
    public void overdueReportListsTheVosOverdueLoansAndCancelOpensNothing() {
        registerAndSync();
        MainActivity main = start(MainActivity.class, null);
        ODReportActivity od = reportForVo(main, R.id.menu_rept_overdue, ODReportActivity.class);
        assertEquals("101 - Shapla VO", ((TextView) od.findViewById(R.id.textVOName)).getText().toString());
        // VO 101 has two overdue loans of 500 each, and loan 5001 comes first.
        assertEquals(2, count(od, R.id.listViewORD));
        assertEquals("5001", row(od, R.id.listViewORD, 0).get("[No]"));
        assertEquals("500", row(od, R.id.listViewORD, 0).get("[Amount]"));
        assertEquals("500", row(od, R.id.listViewORD, 1).get("[Amount]"));

        chooseReport(main, R.id.menu_rept_overdue);
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        VOResultActivity picker = startNext(main, VOResultActivity.class);
        // Cancelling returns no result intent, and MainActivity must then start no report.
        picker.onCancel(null);
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), null);
        assertNull(next(main));
    }

    @Test
    public void disbursementReportGroupsByDateAndOpensTheDaysLoans() {
        registerAndSync();
        VLDReportActivity vld = reportForVo(start(MainActivity.class, null), R.id.menu_rept_vo_loan_disb, VLDReportActivity.class);
        // Both of VO 101's disbursements fall on one date, so a single row sums them: 2 loans,
        // 15000 in all.
        assertEquals(1, count(vld, R.id.listVLD));
        assertEquals("2", row(vld, R.id.listVLD, 0).get("[LoanCount]"));
        assertEquals("15000", row(vld, R.id.listVLD, 0).get("[DisbAmount]"));
        // Tapping the date row opens that day's loans, and Amena Begum's 10000 loan is listed
        // first.
        tapRow(vld.findViewById(R.id.listVLD), 0);
        VLDReportDetailsActivity details = startNext(vld, VLDReportDetailsActivity.class);
        assertEquals(2, count(details, R.id.listVLDRD));
        assertEquals("Amena Begum", row(details, R.id.listVLDRD, 0).get("[MemberName]"));
        assertEquals("10000", row(details, R.id.listVLDRD, 0).get("[PrincipalAmt]"));
    }

    @Test
    public void goodLoanListShowsTheVosMembersLimits() {
        registerAndSync();
        GoodLoanListActivity good = reportForVo(start(MainActivity.class, null), R.id.menu_rept_good_loan, GoodLoanListActivity.class);
        assertEquals(2, count(good, R.id.listViewGLL));
        // This adapter's keys have no brackets, unlike the other reports.
        assertEquals("30000", row(good, R.id.listViewGLL, 0).get("MaxAmt"));
        assertEquals("10000", row(good, R.id.listViewGLL, 0).get("Taken"));
    }

    @Test
    public void targetVsAchievementAddsTodaysRepaymentsPerVo() {
        registerAndSync();
        // Setting VO 101's ColcDate to today makes it due today; VO 102 keeps its synced date,
        // which is why its target below is 0.
        DbHelper.execSql("UPDATE VOList SET ColcDate=? WHERE OrgNo=101", new Object[]{AppUtil.todayString()});
        // Repayments of 250 on loan 5001 in VO 101 and 400 on loan 5003 in VO 102.
        collect(101, 1, 250, 5001);
        collect(102, 1, 400, 5003);
        MainActivity main = start(MainActivity.class, null);
        chooseReport(main, R.id.menu_rept_loan_target_vs_achive);
        LRTAReportActivity lrta = startNext(main, LRTAReportActivity.class);
        assertEquals("375", row(lrta, R.id.listViewLRTA, 0).get("[Target]"));
        assertEquals("250", row(lrta, R.id.listViewLRTA, 0).get("[Amount]"));
        assertEquals("VO 102 collects on another day", "0", row(lrta, R.id.listViewLRTA, 1).get("[Target]"));
        // With two VOs, row 2 is the total: target 375 comes only from VO 101, while the amount
        // 250 + 400 = 650 still includes VO 102's repayment.
        assertEquals("375", row(lrta, R.id.listViewLRTA, 2).get("[Target]"));
        assertEquals("650", row(lrta, R.id.listViewLRTA, 2).get("[Amount]"));
    }

    @Test
    public void collectionSummaryGroupsTodaysCollectionsByVo() {
        registerAndSync();
        // Three collections today: 100 savings and 125 on loan 5002 in VO 101, plus 400 on 5003 in
        // VO 102, for a total of 625.
        collect(101, 1, 100, 0);
        collect(101, 2, 125, 5002);
        collect(102, 1, 400, 5003);
        MainActivity main = start(MainActivity.class, null);
        chooseReport(main, R.id.menu_colc_summary);
        ColcSummaryActivity summary = startNext(main, ColcSummaryActivity.class);
        ListView list = summary.findViewById(R.id.listViewCS);
        assertEquals(3, list.getAdapter().getCount());
        // getView gets no convertView, so each row is inflated fresh and its heading visibility
        // depends only on its position.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("101 - Shapla VO", ((TextView) first.findViewById(R.id.textGPHead)).getText().toString());
        // The VO heading shows only on the first row of a group; row 1 is VO 101's second
        // collection, so its heading is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.textGPHead).getVisibility());
        assertEquals("bKash", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.textColcMethod)).getText().toString());
        assertEquals("Total: 625", ((TextView) summary.findViewById(R.id.textTotal)).getText().toString());
    }

    @Test
    public void missedBorrowerScreenOpensWithItsLayout() {
        CSMissedBorrowerActivity screen = start(CSMissedBorrowerActivity.class, null);
        assertEquals(View.GONE, screen.findViewById(R.id.okButton).getVisibility());
    }
}
