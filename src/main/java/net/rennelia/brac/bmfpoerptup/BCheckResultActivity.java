package net.rennelia.brac.bmfpoerptup;

/**
 * The passbook balance check for a caller that waits for its result: RESULT_OK on a match.
 */
public class BCheckResultActivity extends BCheckActivity {

    @Override
    protected void onMatch() {
        setResult(RESULT_OK);
        finish();
    }
}
