/*
 * Saves a savings entry through DbHelper.saveWPSavings, using the session, transaction_mode and
 * amount state inherited from GSaveActivity. Afterwards it returns to the W.P. transaction list.
 * onCreate only replaces the title after the base setup.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;

public class WPGSaveActivity extends GSaveActivity {
    private static final String logTag = WPGSaveActivity.class.getSimpleName();

    @Override
    protected boolean saveTransaction() {
        Log.d(logTag, "In update transaction");
        // The screen goes back to WPTransActivity and finishes whether the save succeeds or
        // throws. A failure shows an error dialog, and the returned flag is the only other signal
        // of it.
        boolean saveSuccess = false;
        DbHelper db = null;
        try {
            db = new DbHelper(this);
            db.open();
            db.saveWPSavings(session, transaction_mode, amount);

            AppUtil.playSuccessSound(this);
            saveSuccess = true;
        } catch (Exception e) {
            AppUtil.showErrorDialog(this, e.toString());
        } finally {
            if(db != null)
                db.close();
        }

        Intent intent = new Intent(this, WPTransActivity.class);
        // CLEAR_TOP brings an existing WPTransActivity forward and closes the activities stacked
        // above it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        return saveSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.description_save_wp));
    }

}
