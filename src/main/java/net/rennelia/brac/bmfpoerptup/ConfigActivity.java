package net.rennelia.brac.bmfpoerptup;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.List;

import net.rennelia.brac.bmfpoerptup.util.PrefStore;

/**
 * Configuration: the print module, the server base URL chosen among the stored "baseUrlList",
 * and a way to add a URL (SetActivity).
 */
public class ConfigActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_data_sync);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> urls = new PrefStore(this).loadList("baseUrlList");
        ListPreference baseUrl = (ListPreference) findPreference("baseUrl");
        String[] entries = urls.toArray(new String[0]);
        baseUrl.setEntries(entries);
        baseUrl.setEntryValues(entries);
        baseUrl.setSummary(App.getBaseUrl());
    }
}
