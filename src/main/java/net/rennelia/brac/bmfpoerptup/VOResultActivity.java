/*
 * Reuses the VO list as a picker that returns a result. A tap finishes with RESULT_OK and the
 * chosen VO number in the VONO extra, and cancel finishes with RESULT_CANCELED. The long press
 * that the base onCreate wires up is switched off afterwards.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class VOResultActivity extends VOActivity {


    @Override
    protected void openScreen(Integer id, Long no) {
        // Only a tap, id 2, returns a result. The long press id 1 is ignored.
        if(id != 2)
            return;

        Intent data = new Intent();
        data.putExtra("net.rennelia.brac.bmfpo.P8.VONO", no);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voList.setOnItemLongClickListener(null);
        voList.setLongClickable(false);
    }
}
