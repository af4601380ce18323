/*
 * Runs one sync as a chain of two server calls started from onCreate: upload posts the unsent
 * rows, only an accepted reply starts download, and an accepted download reply is stored before
 * the screen closes. Each step opens and closes its own DbHelper. A network error, a status other
 * than "A" or a JSON error stops the chain in fail, which leaves the screen open showing the
 * message. The PO number read in onCreate goes as PIN in both calls.
 */
package net.rennelia.brac.bmfpoerptup;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import net.rennelia.brac.bmfpoerptup.l.BranchInfo;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.m.JsonRequest;
import net.rennelia.brac.bmfpoerptup.network.RequestManager;

/**
 * Sends the collections and survey records not yet sent, then downloads the PO's data in place of
 * the old, and stamps the PO's sync date and download status.
 */
public class SyncDataActivity extends BaseActivity {
    /**
     * Reply array, table and the columns its objects carry.
     */
    static final String[][] TABLES = {
            {"vos", "VOList", "OrgNo, OrgName, ColcDate"},
            {"members", "CMembers", "OrgNo, OrgMemNo, MemberName, PhoneNo, SavingsOB, TargetAmtSav"},
            {"loans", "LoanList", "LoanNo, OrgNo, OrgMemNo, ProductSymbol, ProductName, LoanSlNo, DisbDate, PrincipalAmt, TotalPayable, InstlAmt, InstlPassed"},
            {"collections", "Transact", "OrgNo, OrgMemNo, LoanNo, ProductType, ColcAmt, WithdrawAmt, ColcDate, ColcMethod"},
            {"goodloans", "GoodLoans", "OrgNo, OrgMemNo, MaxAmt, Taken"},
            {"slsvos", "SLSVOList", "OrgNo, OrgName"},
            {"slsmembers", "SLSMemList", "OrgNo, OrgMemNo, MemberName"}};

    TextView statusView;
    String poNo;

    /**
     * Every call is a POST to the server URL plus path with the same identity headers; a network
     * or HTTP error goes straight to fail, and the listener runs only on a reply.
     */
    private void post(String path, JSONObject body, Response.Listener<JSONObject> listener) {
        JsonRequest request = new JsonRequest(Request.Method.POST, App.getServerUrl() + path, body, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fail(MainActivity.getErrorMessage(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("ApiKey", App.getApiKey());
                headers.put("AppId", App.getAppCode());
                headers.put("AppVersionCode", App.getVersionCode().toString());
                headers.put("OS", "Android");
                headers.put("OSVersion", String.valueOf(Build.VERSION.SDK_INT));
                return headers;
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    private void fail(String message) {
        statusView.setText("Sync failed: " + message);
        AppUtil.showErrorDialog(this, message);
    }

    /**
     * Turns each cursor row into a JSON object keyed by column name, with each value as a string
     * or JSON null, so the server gets the local columns without a fixed mapping; the cursor is
     * closed even when put throws.
     */
    static JSONArray rows(DbHelper db, String sql) throws JSONException {
        JSONArray rows = new JSONArray();
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++)
                    row.put(c.getColumnName(i), c.isNull(i) ? JSONObject.NULL : c.getString(i));
                rows.put(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    private void upload() throws JSONException {
        DbHelper db = new DbHelper(this);
        db.open();
        JSONObject body = new JSONObject();
        body.put("PIN", poNo);
        // Only collections still at Sent=0 and surveys with no SentAt are sent, so rows already
        // sent do not go again.
        body.put("collections", rows(db, "SELECT _id, OrgNo, OrgMemNo, LoanNo, ProductType, ColcAmt, ColcDate, ColcMethod, TrxId FROM Transact WHERE Sent=0"));
        body.put("surveys", rows(db, "SELECT * FROM SurveySL WHERE SentAt IS NULL"));
        db.close();
        statusView.setText("Sending collections...");
        post("/Upload", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing status reads as empty and counts as a refusal.
                if (!response.optString("status").equals("A")) {
                    fail(response.optString("message"));
                    return;
                }
                DbHelper db = new DbHelper(SyncDataActivity.this);
                db.open();
                // Rows are marked sent only after the server has accepted them; a failed upload
                // leaves them at 0, to be sent on the next sync.
                db.execute("UPDATE Transact SET Sent=1 WHERE Sent=0", null);
                db.execute("UPDATE SurveySL SET SentAt=? WHERE SentAt IS NULL", new Object[]{AppUtil.nowDateTimeString()});
                db.close();
                download();
            }
        });
    }

    private void download() {
        statusView.setText("Downloading data...");
        JSONObject body = new JSONObject();
        try {
            body.put("PIN", poNo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post("/Download", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Here a missing status throws and ends in fail through the catch below.
                    if (!response.getString("status").equals("A")) {
                        fail(response.optString("message"));
                        return;
                    }
                    store(response);
                    statusView.setText("Sync complete");
                    AppUtil.playSuccessSound(SyncDataActivity.this);
                    finish();
                } catch (JSONException e) {
                    fail(e.getMessage());
                }
            }
        });
    }

    /**
     * Replaces the downloaded tables inside one database transaction: if any array or field is
     * missing, the exception skips setTransactionSuccessful and endTransaction rolls everything
     * back, so the old data stays whole.
     */
    private void store(JSONObject data) throws JSONException {
        DbHelper db = new DbHelper(this);
        db.open();
        db.getWritableDatabase().beginTransaction();
        try {
            for (String[] table : TABLES)
                db.execute(table[1].equals("Transact") ? "DELETE FROM Transact WHERE Sent=2" : "DELETE FROM " + table[1], null);
            for (String[] table : TABLES) {
                String[] columns = table[2].split(", ");
                // One question mark per column name: "OrgNo, OrgName" becomes "?, ?", matching the
                // column list used in the INSERT.
                String marks = table[2].replaceAll("\\w+", "?");
                JSONArray rows = data.getJSONArray(table[0]);
                for (int i = 0; i < rows.length(); i++) {
                    Object[] values = new Object[columns.length];
                    for (int j = 0; j < columns.length; j++)
                        values[j] = rows.getJSONObject(i).isNull(columns[j]) ? null : rows.getJSONObject(i).get(columns[j]).toString();
                    db.execute("INSERT INTO " + table[1] + "(" + table[2] + ") VALUES(" + marks + ")", values);
                }
            }
            // Rows still at Sent=0 here are moved to 2, so the next store deletes them; rows
            // marked 1 by the upload are not touched.
            db.execute("UPDATE Transact SET Sent=2, SMSStatus=1 WHERE Sent=0", null);
            JSONObject po = data.getJSONObject("po");
            // With no WHERE clause, this stamps every POList row with the server's role and flags,
            // the sync time and DownloadStatus 1.
            db.execute("UPDATE POList SET Role=?, SMSStatus=?, BkashStatus=?, SyncDate=?, DownloadStatus=1",
                    new Object[]{po.getString("Role"), po.getInt("SMSStatus"), po.getInt("BkashStatus"), AppUtil.nowDateTimeString()});
            db.getWritableDatabase().setTransactionSuccessful();
        } finally {
            db.getWritableDatabase().endTransaction();
            db.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        statusView = (TextView) findViewById(R.id.textStatus);
        DbHelper db = new DbHelper(this);
        db.open();
        BranchInfo po = db.getBranchInfo();
        db.close();
        poNo = po.getOrgNo();
        try {
            upload();
        } catch (JSONException e) {
            fail(e.getMessage());
        }
    }
}
