/*
 * Robolectric tests of cash collection against the stub server. openMember filters one member by
 * name in the VO's member list and takes the cash path to the member's accounts (MempfActivity).
 * From there the tests pass the passbook balance check, save deposits and repayments through
 * confirm dialogs, and read the totals back from statements and summary screens. Other tests check
 * that the summary SMS sent on leaving a member can be resent after the stub fails it, and they
 * capture what is printed over a shadow Bluetooth socket. pairPrinter and printed are static
 * helpers that BkashCollectionTest also uses.
 */
package net.rennelia.brac.bmfpoerptup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.BkashColl.CollMethodSelection;
import net.rennelia.brac.bmfpoerptup.l.BkashAlertItem;
import net.rennelia.brac.bmfpoerptup.util.PrinterConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class CashCollectionTest extends AppTestBase {

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Main screen → collection module → New... → VO → member (searched) → Cash → the member's
     * accounts.
     */
    static MempfActivity openMember(MainActivity main, String search) {
        main.findViewById(R.id.collcardId).performClick();
        TTActivity tt = startNext(main, TTActivity.class);
        tt.findViewById(R.id.okButton).performClick();
        VOActivity vos = startNext(tt, VOActivity.class);
        ListView voList = vos.findViewById(R.id.lstView);
        // The third VO row must be VO 101, the VO whose members hold the sample data.
        assertEquals("101 - Shapla VO", ((TextView) voList.getAdapter().getView(2, null, voList)).getText().toString());
        tapRow(voList, 2);
        ClrMemberActivity members = startNext(vos, ClrMemberActivity.class);
        ((EditText) members.findViewById(R.id.inputSearch)).setText(search);
        // The search filter applies only after the looper runs, and it must leave exactly one
        // member to tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView memberList = members.findViewById(R.id.lstView);
        assertEquals(1, memberList.getAdapter().getCount());
        tapRow(memberList, 0);
        CollMethodSelection method = startNext(members, CollMethodSelection.class);
        method.findViewById(R.id.cashBtnId).performClick();
        return startNext(method, MempfActivity.class);
    }

    static HashMap<String, String> row(MempfActivity mempf, int position) {
        // List items are HashMaps keyed by bracketed column names such as "[LoanNo]" or "[ODAmt]".
        return (HashMap<String, String>) ((ListView) mempf.findViewById(R.id.lstView)).getAdapter().getItem(position);
    }

    @Test
    public void depositAfterThePassbookCheckIsSavedAndShownEverywhere() {
        registerAndSync();
        MainActivity main = start(MainActivity.class, null);
        MempfActivity mempf = openMember(main, "Amena");
        assertEquals("Amena Begum", text(mempf, R.id.textMemName));
        // Row 0 is the savings account and row 1 loan 5001, with 500 in "[ODAmt]".
        assertEquals("Savings", row(mempf, 0).get("[LoanNo]"));
        assertEquals("5001", row(mempf, 1).get("[LoanNo]"));
        assertEquals("500", row(mempf, 1).get("[ODAmt]"));

        tapRow(mempf.findViewById(R.id.lstView), 0);
        BCheckActivity check = startNext(mempf, BCheckActivity.class);
        EditText balance = check.findViewById(R.id.balanceField);
        // A balance of 2000 does not match the record's 2200: the field shows an error and no next
        // screen is started.
        balance.setText("2000");
        check.onOk(null);
        assertEquals("Balance does not match the record!", balance.getError().toString());
        assertNull(next(check));
        balance.setText("2200");
        check.onOk(null);
        GSaveActivity save = startNext(check, GSaveActivity.class);
        assertEquals("Savings bal: 2200", text(save, R.id.dispLabel));

        EditText amount = save.findViewById(R.id.amountField);
        amount.setText("");
        save.onOk(null);
        assertEquals("Amount is required", amount.getError().toString());
        amount.setText("0");
        save.onOk(null);
        assertEquals(save.getString(R.string.error_zero_number), amount.getError().toString());
        // A deposit equal to the 2200 balance asks for confirmation first; the negative button
        // cancels it without saving.
        amount.setText("2200");
        save.onOk(null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("equals the Savings Deposit balance"));
        press(DialogInterface.BUTTON_NEGATIVE);
        amount.setText("100");
        save.onOk(null);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent bangla = next(save);
        ArrayList<BkashAlertItem> alerts = bangla.getParcelableArrayListExtra("bkash_bangla_Alert");
        // The confirmed 100 appears in the alert as the transaction, with 2200 + 100 = 2300 as the
        // new balance, and the deposit screen finishes.
        assertEquals(100, alerts.get(0).getTransValue());
        assertEquals(2300, alerts.get(0).getBalValue());
        assertTrue(save.isFinishing());

        mempf = startMempfAgain(mempf);
        assertEquals("100", row(mempf, 0).get("[ReceAmt]"));
        save.onReport(null);
        MSCReportActivity statement = startNext(save, MSCReportActivity.class);
        ListView rows = statement.findViewById(R.id.listViewMLR);
        // The last statement row is the total and the one before it is this deposit; the total of
        // 600 includes the new 100.
        HashMap<String, String> last = (HashMap<String, String>) rows.getAdapter().getItem(rows.getAdapter().getCount() - 2);
        assertEquals("100", last.get("[ColcAmt]"));
        assertEquals("Total: 600", ((HashMap<String, String>) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).get("[ColcAmt]"));

        TTActivity tt = start(TTActivity.class, null);
        assertEquals("Total Collection: 100", text(tt, R.id.textTotal));
        VOActivity vos = start(VOActivity.class, null);
        ListView voList = vos.findViewById(R.id.lstView);
        // A long press on row 3, a VO other than 101, opens the summary for that VO alone, so its
        // total stays 0.
        voList.getOnItemLongClickListener().onItemLongClick(voList, null, 3, 3);
        assertEquals("another VO's collections only", "Total Collection: 0", text(startNext(vos, TTActivity.class), R.id.textTotal));
    }

    static MempfActivity startMempfAgain(MempfActivity old) {
        // Rebuilding from the old intent makes the screen reload its rows, which shows what was
        // saved.
        return org.robolectric.Robolectric.buildActivity(MempfActivity.class, old.getIntent()).setup().get();
    }

    @Test
    public void repaymentOverTheBalanceIsWarnedAndTheRepaymentShowsInTheLoanStatement() {
        registerAndSync();
        MempfActivity mempf = openMember(start(MainActivity.class, null), "Amena");
        tapRow(mempf.findViewById(R.id.lstView), 1);
        BCheckActivity check = startNext(mempf, BCheckActivity.class);
        ((EditText) check.findViewById(R.id.balanceField)).setText("1500");
        check.onOk(null);
        GRepayActivity repay = startNext(check, GRepayActivity.class);
        // The repayment screen shows the loan balance of 1500 and 40 installments passed.
        assertEquals("Loan bal: 1500", text(repay, R.id.dispLabel));
        assertEquals("Inst. passed: 40", text(repay, R.id.instLabel));

        ((EditText) repay.findViewById(R.id.amountField)).setText("2000");
        repay.onOk(null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("more than the loan balance 1500"));
        // The positive press accepts the over-balance warning. The negative press then refuses the
        // next dialog, so nothing is saved and no screen is started.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(repay));

        ((EditText) repay.findViewById(R.id.amountField)).setText("250");
        repay.onOk(null);
        press(DialogInterface.BUTTON_POSITIVE);
        ArrayList<BkashAlertItem> alerts = next(repay).getParcelableArrayListExtra("bkash_bangla_Alert");
        // Repaying 250 gives 9750 as alert 0's balance figure, the same number BkashCollectionTest
        // reads as the total repaid.
        assertEquals(9750, alerts.get(0).getBalValue());

        repay.onReport(null);
        MLCReportActivity statement = startNext(repay, MLCReportActivity.class);
        ListView rows = statement.findViewById(R.id.listViewMLR);
        assertEquals("Total: 9750", ((HashMap<String, String>) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).get("[ColcAmt]"));
        // The loan row's "[ODAmt]" falls from 500 to 250 after the 250 repayment.
        assertEquals("250", row(startMempfAgain(mempf), 1).get("[ODAmt]"));
    }

    static void deposit(MempfActivity mempf, int amount) {
        tapRow(mempf.findViewById(R.id.lstView), 0);
        BCheckActivity check = startNext(mempf, BCheckActivity.class);
        ((EditText) check.findViewById(R.id.balanceField)).setText(String.valueOf(check.balance));
        check.onOk(null);
        GSaveActivity save = startNext(check, GSaveActivity.class);
        ((EditText) save.findViewById(R.id.amountField)).setText(String.valueOf(amount));
        save.onOk(null);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static ListView smsReport(MainActivity main) {
        main.ReportsCard(main.findViewById(R.id.repoCardId));
        // Item 5 of the reports popup must be visible; clicking it opens the SMS report.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().getItem(5).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(5));
        return startNext(main, SMSReportActivity.class).findViewById(R.id.listViewSMS);
    }

    @Test
    public void leavingTheMemberSendsTheSummarySmsAndAFailureStaysPendingUntilResent() throws Exception {
        registerAndSync();
        MainActivity main = start(MainActivity.class, null);
        MempfActivity mempf = openMember(main, "Amena");
        deposit(mempf, 100);
        // The SMS stub is set to fail before the member screen finishes, since finishing sends the
        // summary SMS. The failed message is kept in pendingByVo.
        control("/stub/sms?fail=1");
        mempf.finish();
        waitFor(() -> SMSReportActivity.pendingByVo.size() == 1);
        ListView report = smsReport(main);
        assertEquals("Pending", ((HashMap<String, String>) report.getAdapter().getItem(0)).get("[SMSStatus]"));
        SMSReportActivity sms = (SMSReportActivity) report.getContext();
        assertEquals(View.VISIBLE, sms.findViewById(R.id.okButton).getVisibility());

        control("/stub/sms?fail=0");
        // With the stub working again, OK and confirm resend the pending message, and pendingByVo
        // empties. The stub writes what it received to sms.log in the copied data folder.
        sms.onOk(null);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(SMSReportActivity.pendingByVo::isEmpty);
        String log = new String(Files.readAllBytes(dataDir.resolve("sms.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("01711000001\t\u09b8\u099e\u09cd\u099a\u09df \u09ac\u09be\u09ac\u09a6 \u09f3\u09e7\u09e6\u09e6 \u09b8\u0982\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09be \u09b9\u09b2"));
        report = smsReport(main);
        assertEquals("Sent", ((HashMap<String, String>) report.getAdapter().getItem(0)).get("[SMSStatus]"));

        // An entry for member 2 of VO 101 is put straight into pendingByVo. Resending it must
        // answer "No Pending SMS !!!" and leave the screen open.
        SMSReportActivity.pendingByVo.put("101-2", new String[]{"101", "2", "01711000002"});
        sms = (SMSReportActivity) smsReport(main).getContext();
        sms.onOk(null);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No Pending SMS !!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse("the screen stays under its error", sms.isFinishing());
    }

    @Test
    public void okPrintsTheMiniStatementOnThePairedPrinter() throws Exception {
        registerAndSync();
        pairPrinter();
        MempfActivity mempf = openMember(start(MainActivity.class, null), "Amena");
        String text = printed(mempf.printer, () -> mempf.onOk(null));
        // The printed text begins with the printer's start sequence and contains the statement
        // header and the member line.
        assertTrue(text.startsWith("\u001b@"));
        assertTrue(text.contains("MINI STATEMENT\n"));
        assertTrue(text.contains("Member: 1      "));
        assertTrue(text.contains("\u001dv0"));

        // A second screen gets its own connection. Once it is connected, recreate() rebuilds the
        // screen, and the first connection must be back to STATE_NONE.
        ActivityController<MempfActivity> screen = Robolectric.buildActivity(MempfActivity.class, mempf.getIntent()).setup();
        PrinterConnection first = screen.get().printer;
        waitFor(() -> first.getState() == PrinterConnection.STATE_CONNECTED);
        screen.recreate();
        assertEquals("a screen rebuilt on rotation releases its old connection", PrinterConnection.STATE_NONE, first.getState());
    }

    /**
     * Turns the print module on and pairs a Bluetooth printer.
     */
    static void pairPrinter() {
        // Printing runs only with this preference on, an enabled adapter and one bonded device.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_has_print_module", true).commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
    }

    /**
     * What the printer received while the print ran, once it is connected.
     */
    static String printed(PrinterConnection printer, Runnable print) throws Exception {
        // The socket exists only once the connection is made, so the reflection waits for
        // STATE_CONNECTED.
        waitFor(() -> printer.getState() == PrinterConnection.STATE_CONNECTED);
        Field socketField = PrinterConnection.class.getDeclaredField("socket");
        socketField.setAccessible(true);
        InputStream sink = shadowOf((BluetoothSocket) socketField.get(printer)).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Reads from the socket block until bytes arrive or the stream ends, so a separate thread
        // drains the sink while print runs on this thread. An IOException ends the loop when the
        // socket closes.
        Thread reader = new Thread(() -> {
            try {
                for (int b; (b = sink.read()) != -1; ) received.write(b);
            } catch (java.io.IOException e) {
                // printer closed
            }
        });
        reader.start();
        print.run();
        // The wait ends once more than 1000 bytes have arrived, and the sleep lets the tail of the
        // job come in. ISO-8859-1 maps each byte to one char, so control bytes match the test
        // strings unchanged.
        waitFor(() -> received.size() > 1000);
        Thread.sleep(200);
        return new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
