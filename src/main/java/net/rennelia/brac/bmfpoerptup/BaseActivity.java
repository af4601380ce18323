package net.rennelia.brac.bmfpoerptup;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Screens with the platform action bar; Up/home returns to the previous screen.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.setContext(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
