/*
 * Robolectric tests that drive the bKash collection flow from the main screen to the stub server
 * and back. Each test registers and syncs the sample PO, walks the screens to a member's portfolio
 * with openPortfolio, types a wallet, a total and its split, and submits with fill. Before each
 * submission, control(...) sets the stub's bKash answer; AppTestBase resets it to status 304
 * before every test. Results are read from the local database through DbHelper (collections,
 * savingsBalance) and from the dialogs and started intents. waitFor polls these reads while the
 * replies arrive on other threads.
 */
package net.rennelia.brac.bmfpoerptup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.rennelia.brac.bmfpoerptup.BkashColl.ApiClientProvider;
import net.rennelia.brac.bmfpoerptup.BkashColl.BkashCollList;
import net.rennelia.brac.bmfpoerptup.BkashColl.CollMethodSelection;
import net.rennelia.brac.bmfpoerptup.BkashColl.MemberPortfolio;
import net.rennelia.brac.bmfpoerptup.l.BkashAlertItem;
import net.rennelia.brac.bmfpoerptup.l.BkashCollItem;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BkashCollectionTest extends AppTestBase {

    static MemberPortfolio openPortfolio(MainActivity main) {
        return openPortfolio(main, 0);
    }

    /**
     * Each startNext checks the class of the intent the previous screen started, so a changed
     * navigation path fails here rather than later. VO row 2 is the row that CashCollectionTest's
     * openMember asserts shows "101 - Shapla VO"; member picks a row of that VO's member list.
     */
    static MemberPortfolio openPortfolio(MainActivity main, int member) {
        main.findViewById(R.id.collcardId).performClick();
        TTActivity tt = startNext(main, TTActivity.class);
        tt.findViewById(R.id.okButton).performClick();
        VOActivity vos = startNext(tt, VOActivity.class);
        tapRow(vos.findViewById(R.id.lstView), 2);
        ClrMemberActivity members = startNext(vos, ClrMemberActivity.class);
        tapRow(members.findViewById(R.id.lstView), member);
        CollMethodSelection method = startNext(members, CollMethodSelection.class);
        method.findViewById(R.id.bkashBtnId).performClick();
        return startNext(method, MemberPortfolio.class);
    }

    /**
     * Row 0 of the loan list takes the savings part and row 1 the loan part; getChildAt only
     * returns rows already laid out as views, so the portfolio must have been set up first. The
     * wallet and total are typed before submitting.
     */
    static void fill(MemberPortfolio p, String wallet, String amount, String savings, String loan) {
        ((EditText) p.findViewById(R.id.bkashWalletId)).setText(wallet);
        ((EditText) p.findViewById(R.id.bkashAmountId)).setText(amount);
        ListView rows = p.findViewById(R.id.loanListViewId);
        ((EditText) rows.getChildAt(0).findViewById(R.id.loanAmountId)).setText(savings);
        ((EditText) rows.getChildAt(1).findViewById(R.id.loanAmountId)).setText(loan);
        p.findViewById(R.id.submitBtnId).performClick();
    }

    /**
     * A new DbHelper is opened and closed on each call, so every poll inside waitFor reads the
     * database as it is now.
     */
    static List<BkashCollItem> collections() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.open();
        List<BkashCollItem> items = db.getAllBkashCollections();
        db.close();
        return items;
    }

    /**
     * Reads the savings balance of the member keyed 101, 1; the tests compare it with the starting
     * 2200 to see what was posted.
     */
    static int savingsBalance() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.open();
        int balance = db.getMember(101L, 1L).getSavingsBalance();
        db.close();
        return balance;
    }

    @Test
    public void submitRefusesBadInputOnItsField() {
        // Each fill below breaks one rule, and the error must land on that field. The first wallet
        // has ten digits and the valid one has eleven. Then the total is empty, then zero. Last, a
        // total of 300 against 100 + 250 = 350 puts "Amount Not Matched!" on the loan row.
        registerAndSync();
        MemberPortfolio p = openPortfolio(start(MainActivity.class, null));
        assertEquals("Amena Begum", ((TextView) p.findViewById(R.id.textMemName)).getText().toString());
        fill(p, "0171100000", "350", "100", "250");
        assertEquals("Type a valid wallet Number.", ((EditText) p.findViewById(R.id.bkashWalletId)).getError().toString());
        fill(p, "01711000001", "", "100", "250");
        assertEquals("Amount Can't Empty!", ((EditText) p.findViewById(R.id.bkashAmountId)).getError().toString());
        fill(p, "01711000001", "0", "100", "250");
        assertEquals("Amount Should be greater than 0!", ((EditText) p.findViewById(R.id.bkashAmountId)).getError().toString());
        fill(p, "01711000001", "300", "100", "250");
        ListView rows = p.findViewById(R.id.loanListViewId);
        assertEquals("Amount Not Matched!", ((EditText) rows.getChildAt(1).findViewById(R.id.loanAmountId)).getError().toString());
        // None of the refused submissions may leave a row in the database.
        assertTrue(collections().isEmpty());
    }

    @Test
    public void verifiedCollectionIsDoneAndPostedOnceToSavingsAndLoan() throws Exception {
        registerAndSync();
        // Status 1 is the stub's verified answer. The collection row is written at once with
        // reason "Not Verified", and a progress dialog shows while the request is out.
        control("/stub/bkash?status=1");
        MemberPortfolio p = openPortfolio(start(MainActivity.class, null));
        fill(p, "01711000001", "350", "100", "250");
        assertEquals("Not Verified", collections().get(0).getReason());
        assertTrue(ShadowDialog.getLatestDialog() instanceof cc.cloudist.acplibrary.ACProgressFlower);
        waitFor(() -> "Done".equals(collections().get(0).getStatus()));
        // 2200 before the collection, plus the 100 savings part, gives 2300.
        assertEquals(2300, savingsBalance());
        assertEquals("the typed wallet is sent", "Amount 350.0 found from the number 01711000001",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent bangla = next(p);
        ArrayList<BkashAlertItem> alerts = bangla.getParcelableArrayListExtra("bkash_bangla_Alert");
        assertEquals(2300, alerts.get(0).getBalValue());
        // Alert 0 carries the savings balance and alert 1 the loan figure: 250 repaid brings it to
        // 9750.
        assertEquals("total repaid after this repayment", 9750, alerts.get(1).getBalValue());

        MemberPortfolio again = openPortfolio(start(MainActivity.class, null));
        // A second collection of 50, all to savings. The wait for a fifth alert lets every reply
        // from this round finish before the balance is read. 2300 + 50 = 2350 holds only if the
        // first 100 was not posted a second time.
        fill(again, "01711000001", "50", "50", "");
        waitFor(() -> collections().size() == 2 && "Done".equals(collections().get(1).getStatus()));
        waitFor(() -> ShadowAlertDialog.getShownDialogs().size() == 5);
        assertEquals("the first collection, sent again, is not posted twice", 2350, savingsBalance());
    }

    @Test
    public void anotherMembersCollectionSentAgainAlertsWithThatMembersFiguresAndListsItsOwnAmounts() throws Exception {
        // Member row 1 (Bilkis Khatun) is collected while the stub still answers 304, so that
        // record ends Failed. After status 1 is set, member row 0's collection must bring both
        // records to Done.
        registerAndSync();
        fill(openPortfolio(start(MainActivity.class, null), 1), "01711000002", "100", "100", "");
        waitFor(() -> "Failed".equals(collections().get(0).getStatus()));
        control("/stub/bkash?status=1");
        MemberPortfolio p = openPortfolio(start(MainActivity.class, null));
        fill(p, "01711000001", "350", "100", "250");
        waitFor(() -> collections().size() == 2 && collections().stream().allMatch(c -> "Done".equals(c.getStatus())));
        press(DialogInterface.BUTTON_POSITIVE);
        ArrayList<BkashAlertItem> alerts = next(p).getParcelableArrayListExtra("bkash_bangla_Alert");
        // Bilkis Khatun's alert must carry her own balance, 1100, not the figures of the member
        // just collected.
        BkashAlertItem other = alerts.stream().filter(a -> a.getName().equals("101  2  Bilkis Khatun")).findFirst().get();
        assertEquals(1100, other.getBalValue());

        RecyclerView recycler = start(BkashCollList.class, null).findViewById(R.id.bkashRecyclerId);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // Two items are bound into the same holder in turn. A loan field left over from the first
        // bind would still show after the second.
        RecyclerView.ViewHolder row = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 0);
        assertEquals("a recycled row shows no other item's loan", "", ((TextView) row.itemView.findViewById(R.id.loanAmntId)).getText().toString());
    }

    @Test
    public void unpaidAndServerErrorAnswersAreStoredFailedAndPending() throws Exception {
        registerAndSync();
        MemberPortfolio p = openPortfolio(start(MainActivity.class, null));
        // Under the default 304 answer, the record is stored Failed with "Wallet not found", and
        // the alert title repeats the status code.
        fill(p, "01711000001", "100", "100", "");
        waitFor(() -> "Failed".equals(collections().get(0).getStatus()));
        assertEquals("Wallet not found", collections().get(0).getReason());
        assertEquals("304, Failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        control("/stub/bkash?status=500");
        p = openPortfolio(start(MainActivity.class, null));
        fill(p, "01711000001", "100", "100", "");
        // A 500 answer keeps the record Pending with the stub's reason. The balance stays at 2200
        // because neither the failed nor the pending collection was posted.
        waitFor(() -> collections().size() == 2 && "Pending".equals(collections().get(1).getStatus()) && "Service Unavailable".equals(collections().get(1).getReason()));
        assertEquals(2200, savingsBalance());
    }

    @Test
    public void offlineCollectionIsPendingAndTheReceiverSettlesItOnceWhenOnline() throws Exception {
        registerAndSync();
        String url = App.getBaseUrl();
        // Removing the saved base URL and clearing the static API client through reflection puts
        // the app back where it starts with no server chosen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("baseUrl").commit();
        java.lang.reflect.Field client = ApiClientProvider.class.getDeclaredField("apiClient");
        client.setAccessible(true);
        client.set(null, null); // a new process holds no API client yet
        MainActivity main = start(MainActivity.class, null);
        // the server is chosen after the app started, as a new user does
        View copyright = main.findViewById(R.id.textCopyright);
        for (int i = 0; i < 5; i++)
            copyright.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((ListPreference) startNext(main, ConfigActivity.class).findPreference("baseUrl")).setValue(url);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app reports offline. Nothing is stored until the "No
        // Internet!" alert is confirmed; then the record is saved with reason "No Internet" and
        // the bKash list opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        MemberPortfolio p = openPortfolio(main);
        fill(p, "01711000001", "350", "100", "250");
        assertEquals("No Internet!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(collections().isEmpty());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No Internet", collections().get(0).getReason());
        assertEquals(BkashCollList.class.getName(), next(p).getComponent().getClassName());

        control("/stub/bkash?status=500");
        // Restoring the network and sending the connectivity broadcast makes the app resend the
        // pending record. Under status 500 it stays Pending with the new reason.
        shadowOf(cm).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> "Internal Server Error".equals(collections().get(0).getReason()));
        assertEquals("Pending", collections().get(0).getStatus());
        control("/stub/bkash?status=307");
        // Two broadcasts in a row under status 307 must still post the collection only once.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> "Done".equals(collections().get(0).getStatus()));
        // The sleep and the extra looper pass let any late duplicate post land before the totals
        // are checked. 2300 savings and 9750 repaid are the single-post figures.
        Thread.sleep(500);
        waitFor(() -> true);
        assertTrue(main.isOnline);
        assertEquals(2300, savingsBalance());
        DbHelper db = new DbHelper(main);
        db.open();
        assertEquals(9750, (int) db.getLoan(5001).getTotalRepaid());
        db.close();
    }

    @Test
    public void bkashReportListsTodaysCollectionsWithSearchStatusAndDetails() throws Exception {
        registerAndSync();
        MainActivity main = start(MainActivity.class, null);
        fill(openPortfolio(main), "01711000001", "100", "100", "");
        // Status 304 leaves one Failed collection for the report to list.
        waitFor(() -> "Failed".equals(collections().get(0).getStatus()));
        main.onBkashColl(null);
        BkashCollList list = startNext(main, BkashCollList.class);
        RecyclerView recycler = list.findViewById(R.id.bkashRecyclerId);
        assertEquals(1, recycler.getAdapter().getItemCount());
        list.findViewById(R.id.toDateId).performClick();
        DatePickerDialog to = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so (2026, 0, 1) is 1 January 2026; with that end
        // date the list shows no items.
        to.updateDate(2026, 0, 1);
        to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("To: 01-01-2026", ((TextView) list.findViewById(R.id.toDateId)).getText().toString());
        assertEquals(0, recycler.getAdapter().getItemCount());
        // A fresh list resets the date range. The search "zzz" matches nothing; clearing it
        // restores the list for the status filter.
        list = start(BkashCollList.class, null);
        recycler = list.findViewById(R.id.bkashRecyclerId);
        ((EditText) list.findViewById(R.id.searchId)).setText("zzz");
        assertEquals(0, recycler.getAdapter().getItemCount());
        ((EditText) list.findViewById(R.id.searchId)).setText("");
        Spinner status = list.findViewById(R.id.statusSpinnerId);
        // Spinner position 2 shows none of the records and position 3 shows the one Failed record;
        // the looper must run for the selection to reach the adapter.
        status.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, recycler.getAdapter().getItemCount());
        status.setSelection(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, recycler.getAdapter().getItemCount());
        list.onItemClick(0);
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Collection's: Savings: 100", ((TextView) details.findViewById(R.id.collectionsId)).getText().toString());
        assertEquals("Status: Failed", ((TextView) details.findViewById(R.id.statusId)).getText().toString());
    }

    @Test
    public void reportButtonsOpenTheStatementsAndTheBalanceOnADate() {
        registerAndSync();
        MemberPortfolio p = openPortfolio(start(MainActivity.class, null));
        p.findViewById(R.id.saveBehaviourReportId).performClick();
        Intent savings = next(p);
        assertEquals(MSCReportActivity.class.getName(), savings.getComponent().getClassName());
        // The savings statement gets the member number, 1, as a long extra.
        assertEquals(1L, savings.getLongExtra("net.rennelia.brac.bmfpo.P8.MEMNO", 0));

        p.findViewById(R.id.loanBehaviourReportId).performClick();
        ListView loans = ShadowDialog.getLatestDialog().findViewById(R.id.loanListViewId);
        // Row 1 of the loan picker dialog opens the statement of loan 5001.
        tapRow(loans, 1);
        Intent loan = next(p);
        assertEquals(MLCReportActivity.class.getName(), loan.getComponent().getClassName());
        assertEquals(5001, loan.getIntExtra("net.rennelia.brac.bmfpo.P8.LOANNO", 0));

        p.findViewById(R.id.loanBalanceOnDateId).performClick();
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.loanListViewId), 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 10 is November, so the balance is asked for 30 November 2026; the message must end
        // with the formatted balance 11,000.
        picker.updateDate(2026, 10, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("==>  11,000"));
    }

    @Test
    public void okPrintsTheMiniStatementWithTheBkashCollection() throws Exception {
        registerAndSync();
        control("/stub/bkash?status=1");
        // The printer must be paired before the portfolio opens so the screen can connect to it.
        // The private printer field is read through reflection to reach that connection.
        CashCollectionTest.pairPrinter();
        MemberPortfolio p = openPortfolio(start(MainActivity.class, null));
        fill(p, "01711000001", "100", "100", "");
        waitFor(() -> "Done".equals(collections().get(0).getStatus()));
        java.lang.reflect.Field printer = MemberPortfolio.class.getDeclaredField("printer");
        printer.setAccessible(true);
        String text = CashCollectionTest.printed((net.rennelia.brac.bmfpoerptup.util.PrinterConnection) printer.get(p), () -> p.onOk(null));
        assertTrue(text.contains("MINI STATEMENT\n"));
        assertTrue(text.contains("VO: 101  "));
        // The printed text must hold the statement header, the VO line and the control sequence
        // that printed() captured from the socket.
        assertTrue(text.contains("\u001dv0"));
    }
}
