/*
 * Covers W.P. entries: amounts saved against a member's accounts into a pending list that becomes
 * a collection only after a passbook balance check matches. saveWP goes from the main screen's
 * collection card through TTActivity, WPTransActivity and the VO, member and account pickers to
 * the amount screen. It then returns a fresh WPTransActivity built from the intent the amount
 * screen starts. Totals are read from textTotal on both the W.P. list and TTActivity, to tell
 * pending entries from posted collections.
 */
package net.rennelia.brac.bmfpoerptup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WPCollectionTest extends AppTestBase {

    /**
     * Collection module → W.P. → New... → VO → member → the account row → amount → OK; returns the
     * W.P. list shown again.
     */
    static WPTransActivity saveWP(MainActivity main, int accountRow, int amount) {
        main.findViewById(R.id.collcardId).performClick();
        TTActivity tt = startNext(main, TTActivity.class);
        tt.findViewById(R.id.wpButton).performClick();
        WPTransActivity wp = startNext(tt, WPTransActivity.class);
        wp.onOk(null);
        WPVOActivity vos = startNext(wp, WPVOActivity.class);
        // Row 2 of the VO list and row 0 of the member list lead to VO 101's Amena Begum.
        tapRow(vos.findViewById(R.id.lstView), 2);
        WPMemberActivity members = startNext(vos, WPMemberActivity.class);
        tapRow(members.findViewById(R.id.lstView), 0);
        WPMempfActivity mempf = startNext(members, WPMempfActivity.class);
        assertEquals("Amena Begum", ((TextView) mempf.findViewById(R.id.textMemName)).getText().toString());
        tapRow(mempf.findViewById(R.id.lstView), accountRow);
        // Account row 0 is savings and opens WPGSaveActivity; any other row opens
        // WPGRepayActivity, so entry is null for loans and screen then holds the repayment screen.
        GSaveActivity entry = (GSaveActivity) (accountRow == 0 ? startNext(mempf, WPGSaveActivity.class) : null);
        TBaseActivity screen = entry != null ? entry : startNext(mempf, WPGRepayActivity.class);
        ((EditText) screen.findViewById(R.id.amountField)).setText(String.valueOf(amount));
        // onOk is called through the concrete type of the screen; the positive button that follows
        // confirms the save.
        if (entry != null) entry.onOk(null);
        else ((GRepayActivity) screen).onOk(null);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent back = next(screen);
        assertEquals(WPTransActivity.class.getName(), back.getComponent().getClassName());
        return start(WPTransActivity.class, back);
    }

    static String total(Activity a) {
        return ((TextView) a.findViewById(R.id.textTotal)).getText().toString();
    }

    @Test
    public void depositAndRepaymentAreSavedAsWPEntries() {
        registerAndSync();
        MainActivity main = start(MainActivity.class, null);
        saveWP(main, 0, 100);
        // Row 1 of Amena Begum's accounts is loan 5001, so the list shows Savings at 100 and 5001
        // at 250, a total of 350.
        WPTransActivity wp = saveWP(main, 1, 250);
        ListView list = wp.findViewById(R.id.lstView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Savings", ((HashMap<String, String>) list.getAdapter().getItem(0)).get("[LoanNo]"));
        assertEquals("5001", ((HashMap<String, String>) list.getAdapter().getItem(1)).get("[LoanNo]"));
        assertEquals("Total W.P. Amount: 350", total(wp));
        assertEquals("W.P. entries are not collections yet", "Total Collection: 0", total(start(TTActivity.class, null)));
    }

    @Test
    public void matchingPassbookCheckPostsTheEntryAndAWrongOnePostsNothing() {
        registerAndSync();
        WPTransActivity wp = saveWP(start(MainActivity.class, null), 0, 100);
        ListView list = wp.findViewById(R.id.lstView);

        tapRow(list, 0);
        BCheckResultActivity check = startNext(wp, BCheckResultActivity.class);
        // The expected passbook balance is 2200, the synced savings before the pending 100 is
        // posted.
        assertEquals(2200, check.balance);
        ((EditText) check.findViewById(R.id.balanceField)).setText("2100");
        check.onOk(null);
        assertFalse(check.isFinishing());

        tapRow(list, 0);
        // The request intent is kept so the OK result can be fed back to WPTransActivity by hand.
        Intent checkIntent = shadowOf(wp).peekNextStartedActivityForResult().intent;
        check = startNext(wp, BCheckResultActivity.class);
        ((EditText) check.findViewById(R.id.balanceField)).setText("2200");
        check.onOk(null);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        shadowOf(wp).receiveResult(checkIntent, Activity.RESULT_OK, null);
        // After a matching check, the entry leaves the W.P. list (total 0) and counts as a
        // collection of 100.
        wp = start(WPTransActivity.class, null);
        assertEquals("Total W.P. Amount: 0", total(wp));
        assertEquals("Total Collection: 100", total(start(TTActivity.class, null)));
    }

    @Test
    public void longTapDeletesTheEntryOnYes() {
        registerAndSync();
        WPTransActivity wp = saveWP(start(MainActivity.class, null), 0, 100);
        ListView list = wp.findViewById(R.id.lstView);
        // The long-click listener is invoked directly with a null view at position 0; No keeps the
        // entry, while Yes deletes it and refreshes the total on the same screen.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Total W.P. Amount: 100", total(wp));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Total W.P. Amount: 0", total(wp));
    }
}
