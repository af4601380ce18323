/*
 * Logs a user in with a PIN and password against the server's /Login endpoint and stores the
 * returned officer and branch details in the local database. onCreate wires both the keyboard
 * action and the sign-in button to attemptLogin. attemptLogin shows a spinner and posts the
 * credentials through Volley. If the response status is "A", the first data entry is saved
 * directly, or, when PO data already exists, only after the user confirms in confirmNewPo. Each
 * completed save, and the "No" answer, finishes the activity. Contacts-loader callbacks query the
 * profile's email addresses once the READ_CONTACTS permission is granted.
 */
package net.rennelia.brac.bmfpoerptup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.m.JsonRequest;
import net.rennelia.brac.bmfpoerptup.network.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via PIN/password.
 */
public class LoginActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id to identity READ_CONTACTS permission request.
     */
    private static final int REQUEST_READ_CONTACTS = 0;

    // UI references.
    private EditText pinInput;
    private EditText passwordInput;
    /**
     * The URL is built from App.getServerUrl() when the field initializes and built again in
     * onCreate.
     */
    private String loginUrl = App.getServerUrl() + "/Login";

    //##############################################################################################
    //region Online handshake

    private boolean checkContactsPermission() {
        // Before API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            //# permission already granted
            return true;
        }

        // When a rationale is due, the request waits until the user taps OK on an indefinite
        // Snackbar. Either way the method returns false, and the loader starts later from
        // onRequestPermissionsResult.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            Snackbar.make(pinInput, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void onClick(View v) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                }
            });
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        return false;
    }

    private void startContactsLoader() {
        if (!checkContactsPermission()) {
            return;
        }

        // Loader id 0 with this activity as its callbacks leads to onCreateLoader, and then
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Order matters here: ADDRESS is column 0, which is the column onLoadFinished reads.
     */
    private interface EmailQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
        };
    }

    private void attemptLogin() {
        // Both the success listener and the error listener dismiss this spinner first, so it
        // closes whichever way the request ends.
        final AlertDialog dialog = new SpotsDialog.Builder().setContext(this).setTheme(R.style.PDialogLoading).build();
        dialog.show();

        // Input is only trimmed. Empty values are not blocked here and are sent to the server as
        // they are.
        String pin = pinInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // The credentials go in the request body, never in the URL, where servers and logs keep them
        HashMap<String, String> credentials = new HashMap<>();
        credentials.put("PIN", pin);
        credentials.put("Password", password);

        // The map becomes a body such as {"PIN":"1234","Password":"..."}. The headers come from
        // getHeaders below.
        JsonRequest jsObjRequest = new JsonRequest(Request.Method.POST, loginUrl, new JSONObject(credentials),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        DbHelper dbHelper = new DbHelper(LoginActivity.this);
                        dbHelper.open();

                        try {
                            // A missing "status", "data" or user field makes getString,
                            // getJSONArray or getInt throw a JSONException. That exception is
                            // shown in an error dialog.
                            String statusStr = response.getString("status");
                            // "A" is the only status accepted. Any other status plays the error
                            // sound and puts the server's "message" on the PIN field.
                            if (statusStr.equals("A")) {
                                JSONArray array = response.getJSONArray("data");
                                // Only the first element of "data" is used. An empty array throws
                                // a JSONException.
                                JSONObject jObjUserInfo = array.getJSONObject(0);
                                // When PO data already exists, nothing is saved yet. The
                                // confirmation dialog decides, and this activity stays open until
                                // the user answers.
                                if(dbHelper.getBranchInfo().hasPoData()){
                                    confirmNewPo(jObjUserInfo.getString("cono"),
                                            jObjUserInfo.getString("coname"),
                                            jObjUserInfo.getString("branchcode"),
                                            jObjUserInfo.getString("branchname"),
                                            jObjUserInfo.getString("opendate"),
                                            " ",
                                            jObjUserInfo.getString("projectcode"),
                                            jObjUserInfo.getInt("SLno"),
                                            jObjUserInfo.getString("deviceid"),
                                            jObjUserInfo.getInt("BkashTrxSl"),
                                            jObjUserInfo.getString("ProgramName")
                                    );
                                }
                                else {
                                    // With no existing PO data, the details are saved at once with
                                    // the same arguments confirmNewPo would pass, including the "
                                    // " sixth argument.
                                    dbHelper.savePoInfo(jObjUserInfo.getString("cono"),
                                            jObjUserInfo.getString("coname"),
                                            jObjUserInfo.getString("branchcode"),
                                            jObjUserInfo.getString("branchname"),
                                            jObjUserInfo.getString("opendate"),
                                            " ",
                                            jObjUserInfo.getString("projectcode"),
                                            jObjUserInfo.getInt("SLno"),
                                            jObjUserInfo.getString("deviceid"),
                                            jObjUserInfo.getInt("BkashTrxSl"),
                                            jObjUserInfo.getString("ProgramName")
                                    );
                                    Toast.makeText(getApplicationContext(),
                                            "PO Data Updated!", Toast.LENGTH_LONG).show();
                                    finish();
                                }

                            } else {
                                AppUtil.playErrorSound(LoginActivity.this);
                                pinInput.setError(response.get("message").toString());
                            }
                        } catch (JSONException e) {
                            AppUtil.showErrorDialog(LoginActivity.this, e.getMessage());
                        } catch (Exception e) {
                            // Other failures, for example from the database save, are also shown
                            // in a dialog, and the activity stays open.
                            e.printStackTrace();
                            AppUtil.showErrorDialog(LoginActivity.this, e.getMessage());
                        } finally {
                            // The helper opened for this response is closed on every path.
                            // confirmNewPo later opens its own.
                            dbHelper.close();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();

                        String message = "";
                        // Each Volley error subclass is mapped to a fixed user message. Anything
                        // unmatched falls back to error.toString().
                        if (error instanceof NetworkError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ServerError) {
                            message = "The server could not be found. Please try again after some time!!";
                        } else if (error instanceof AuthFailureError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ParseError) {
                            message = "Parsing error! Please try again after some time!!";
                        } else if (error instanceof NoConnectionError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof TimeoutError) {
                            message = "Connection TimeOut! Please check your internet connection.";
                        } else {
                            message = error.toString();
                        }

                        AppUtil.showErrorDialog(LoginActivity.this, message);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // These headers go with this request: the API key, app id, version code and name,
                // and the OS with its SDK level.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("ApiKey", App.getApiKey());
                headers.put("AppId", App.getAppCode());
                headers.put("AppVersionCode", App.getVersionCode().toString());
                headers.put("AppVersionName", App.getVersionName());
                headers.put("OS", "Android");
                headers.put("OSVersion", String.valueOf(Build.VERSION.SDK_INT));

                return headers;
            }
        };

        // Adding request to request queue
        RequestManager.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * The arguments are final so the button listeners can use them. The dialog is not cancelable,
     * so only "Yes" or "No" closes it. "Yes" overwrites the stored PO data, and "No" finishes
     * without saving.
     */
    public void confirmNewPo(final String cono,
                             final String coname,
                             final String branchCode,
                             final String branchName,
                             final String openDate,
                             final String spacer,
                             final String projectCode,
                             final int slNo,
                             final String deviceId,
                             final int bkashTrxSl,
                             final String programName) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setTitle("Attention !").setMessage("Are you sure you want to assign as new PO? If you want to assign this PO your previous data will be lost!")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The helper is built from App.getContext() and closed in finally, whether
                        // or not the save throws.
                        DbHelper dbHelper = new DbHelper(App.getContext());
                        dbHelper.open();
                        try {
                            dbHelper.savePoInfo(cono,
                                    coname, branchCode,
                                    branchName,
                                    openDate,
                                    spacer,
                                    projectCode,
                                    slNo,
                                    deviceId,
                                    bkashTrxSl,
                                    programName
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtil.showErrorDialog(LoginActivity.this, e.getMessage());
                            // On a failed save this return skips the toast and finish(), so the
                            // activity stays on screen behind the error dialog.
                            return;
                        } finally {
                            dbHelper.close();
                        }

                        Toast.makeText(getApplicationContext(), "PO Data Updated!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // "No" closes the login screen and leaves the stored PO data untouched.
                finish();
            }
        }).show();
    }

    //endregion
    //##############################################################################################

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<String> emails = new ArrayList<>();
        // The loop collects column 0 of each row. On an empty cursor, isAfterLast is already true
        // after moveToFirst, so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(0));
            cursor.moveToNext();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set up the login form.
        pinInput = (EditText) findViewById(R.id.email);
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the custom login action id or IME_ACTION_GO starts the login and consumes
                // the event. Any other action falls through to the default handling.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        passwordInput = (EditText) findViewById(R.id.password);

        Button signInButton = (Button) findViewById(R.id.email_sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        loginUrl = App.getServerUrl() + "/Login";

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The query reads data rows of the device owner's profile contact, keeps only email-type
        // rows, and orders primary addresses first.
        return new CursorLoader(this,
                // Retrieve data rows for the device user's 'profile' contact.
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY), EmailQuery.PROJECTION,

                // Select only email addresses.
                ContactsContract.Contacts.Data.MIMETYPE +
                        " = ?", new String[]{ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE},

                // Show primary email addresses first.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // The loader starts only if exactly one result came back and it is a grant. A denial
            // does nothing further.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startContactsLoader();
            }
        }
    }
}
