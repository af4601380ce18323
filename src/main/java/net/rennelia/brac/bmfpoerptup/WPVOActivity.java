/*
 * Reuses the VO list to start a new W.P. entry. A tap opens WPMemberActivity with the MEMBERS item
 * key and the VO number. The long press, id 1, does nothing, and onCreate adds nothing to the base
 * setup.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;

public class WPVOActivity extends VOActivity {
    @Override
    protected void openScreen(Integer id, Long no) {
        // Any id other than 2 starts nothing.
        if (id == 2) {
            Intent imIntent = new Intent(this,WPMemberActivity.class);
            imIntent.putExtra("net.rennelia.brac.bmfpo.P8.DBITEMS", DbHelper.DbItem.MEMBERS.name());
            imIntent.putExtra("net.rennelia.brac.bmfpo.P8.VONO", no);

            startActivity(imIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
