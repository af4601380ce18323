package net.rennelia.brac.bmfpoerptup.util;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of strings kept in the default shared preferences.
 */
public class PrefStore {
    private final Context context;

    public PrefStore(Context context) {
        this.context = context;
    }

    public void saveList(String key, List<String> list) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public List<String> loadList(String key) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        } catch (JSONException e) {
            // nothing stored in this form
        }
        return list;
    }
}
