/*
 * Starts the main screen with no registered PO and checks that its labels, action bar title and
 * options menu match the unassigned state, with all three module cards disabled.
 */
package net.rennelia.brac.bmfpoerptup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startsUnassignedWithCardsDisabled() {
        MainActivity main = start(MainActivity.class, null);
        assertEquals("Device Not Assigned", ((TextView) main.findViewById(R.id.collLabel)).getText().toString());
        assertFalse(main.findViewById(R.id.collcardId).isEnabled());
        assertFalse(main.findViewById(R.id.repoCardId).isEnabled());
        assertFalse(main.findViewById(R.id.bkashCardId).isEnabled());
        // The trailing space is part of the expected title: nothing follows the fixed prefix until
        // a PO is registered and synced, when the title ends in PO.
        assertEquals("BMFPOERP UPG ", main.getActionBar().getTitle().toString());
        RoboMenu menu = new RoboMenu(main);
        // Both calls are made in the framework's order, so the menu is checked as it would appear;
        // with no PO, sync is the first item.
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertEquals(R.id.menu_syncronize, menu.getItem(0).getItemId());
    }
}
