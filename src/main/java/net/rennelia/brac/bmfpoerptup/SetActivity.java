/*
 * Lets the user add a base URL to a stored list. The edit box starts with App.getBaseUrl(). On
 * submit, the trimmed text is checked, and an accepted entry is appended to the list kept under
 * "baseUrlList" in PrefStore. Going back always opens ConfigActivity and closes this screen.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.rennelia.brac.bmfpoerptup.util.PrefStore;

public class SetActivity extends AppCompatActivity {

    private void saveUrlList(ArrayList<String> list) {
        PrefStore store = new PrefStore(SetActivity.this);
        store.saveList("baseUrlList", list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setupView();
    }

    private void setupView() {
        EditText etUrl = (EditText) findViewById(R.id.baseUrlEditText);
        etUrl.setText(App.getBaseUrl());
        findViewById(R.id.urlSubmitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String baseurl = etUrl.getText().toString().trim();
                // Trimming first means input of only spaces counts as empty. A single character
                // such as "x" passes this check but fails the length check below.
                if (baseurl.isEmpty()) {
                    Toast.makeText(SetActivity.this, "Please enter your base URL", Toast.LENGTH_SHORT).show();
                } else if (baseurl.length() < 2) {
                    Toast.makeText(SetActivity.this, "URL too short", Toast.LENGTH_SHORT).show();
                } else {
                    PrefStore store = new PrefStore(SetActivity.this);
                    // The loaded list is copied before the append. There is no duplicate check, so
                    // submitting the same URL twice stores it twice.
                    ArrayList<String> oldUrlList = new ArrayList<>(store.loadList("baseUrlList"));
                    oldUrlList.add(baseurl);
                    saveUrlList(oldUrlList);
                    Toast.makeText(SetActivity.this, "URL Saved Successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The default back handling runs first, then ConfigActivity is started, so back never returns
     * to whatever screen opened this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent configActivity = new Intent(this, ConfigActivity.class);
        startActivity(configActivity);
        finish();
    }
}
