/*
 * Drives the home screen, keeps locally stored wallet collections in step with a remote validation
 * service, and sends SMS messages. On each resume, checkDataState reloads the branch/PO record
 * from DbHelper, shows or hides the cards and labels, and updateTitle builds the title from that
 * record. A connectivity receiver built in onCreate is registered in onResume and unregistered in
 * onPause; when the network is back it calls sendPendingPayments. That method re-sends every
 * "Pending" row through sendBkashPayment, whose callbacks hand status codes to recordTransaction,
 * which writes the outcome and posts savings or loan transactions. As the SmsCallback, sendSms
 * posts through Volley and tracks failures in SMSReportActivity.pendingByVo.
 */
package net.rennelia.brac.bmfpoerptup;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.rennelia.brac.bmfpoerptup.BkashColl.ApiClientProvider;
import net.rennelia.brac.bmfpoerptup.BkashColl.BkashCollList;
import net.rennelia.brac.bmfpoerptup.BkashColl.NetworkStatus;
import net.rennelia.brac.bmfpoerptup.BkashColl.BkashValidationService;
import net.rennelia.brac.bmfpoerptup.BkashColl.BkashResponse;
import net.rennelia.brac.bmfpoerptup.l.BkashCollItem;
import net.rennelia.brac.bmfpoerptup.l.BranchInfo;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.network.RequestManager;
import net.rennelia.brac.bmfpoerptup.network.SmsCallback;
import net.rennelia.brac.bmfpoerptup.sls.SeasonalSurveyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements SmsCallback {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Bound in onCreate and filled on every resume by checkDataState from the reloaded branch
     * record.
     */
    TextView syncInfoText;
    TextView collLabel;
    TextView branchLabel;
    TextView dlStatusLabel;
    TextView versionText;
    /**
     * Replaced on each checkDataState call; updateTitle reads it, so it must run after
     * checkDataState.
     */
    public BranchInfo poInfo;
    /**
     * Their enabled state is reset on every resume from the PO assignment and download status, so
     * any change made elsewhere only lasts until the next resume.
     */
    private CardView collCard, repoCard, bkashCard;

    /**
     * Read only by onPrepareOptionsMenu, which applies it to the first options-menu item by
     * position.
     */
    boolean menuEnabled = true;
    private int tapCount = 0;
    private long lastTapTime = 0;

    // bKash integration
    private BkashValidationService bkashService;
    /**
     * Written only by the connectivity receiver: false for status 0, true for statuses 1 and 2.
     */
    public boolean isOnline;
    /**
     * Overwritten with a fresh query result on every sendPendingPayments call.
     */
    private List<BkashCollItem> pendingPayments = new ArrayList<>();
    /**
     * Created once in onCreate; onResume registers it and onPause unregisters it, and the two
     * calls must stay paired.
     */
    private BroadcastReceiver connectivityReceiver;

    @SuppressLint("NewApi")
    private void checkDataState() {
        // One DbHelper serves the whole method and is closed at the end, after the optional
        // device-id update.
        final DbHelper db = new DbHelper(this);
        db.open();
        poInfo = db.getBranchInfo();

        App.setSyncDate(poInfo.getSyncDate());
        App.setLastDownloadDate(AppUtil.getCurrentDate());

        // A positive SMS status makes this activity App's current activity; ReportsCard later uses
        // App.hasCurrentActivity() to show or hide its sixth menu item.
        if (poInfo.getSmsStatus() > 0) {
            App.setCurrentActivity(this);
        } else {
            App.setCurrentActivity(null);
        }

        // show / hide bkash card
        if (BranchInfo.getCurrent().isBkashEnabled()) {
            bkashCard.setVisibility(View.VISIBLE);
            bkashCard.setEnabled(true);
        } else {
            bkashCard.setVisibility(View.GONE);
            bkashCard.setEnabled(false);
        }

        if (poInfo.isPO()) {
            // The stored device id is written only when it is empty and the API level is below 28
            // (P). The UPDATE has no WHERE clause, so it sets DeviceId on every POList row.
            if (poInfo.getDeviceId().isEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                String sql = "UPDATE POList SET DeviceId=?";
                String[] param = {App.getDeviceId()};
                db.execute(sql, param);
            }
            collLabel.setText(poInfo.toString());
            syncInfoText.setText(App.getLastDownloadAge());
            // Branch code "0000" leaves the label blank; otherwise it reads, for example, "1234 -
            // Name".
            branchLabel.setText(poInfo.getBranchCode().equals("0000") ? "" : (poInfo.getBranchCode() + " - " + poInfo.getBranchName()));
            branchLabel.setVisibility(View.VISIBLE);

            // A download status of zero hides the sync age, shows the download status label and
            // disables all three cards. Any other value enables them.
            if (poInfo.getDownloadStatus() != 0) {
                syncInfoText.setVisibility(View.VISIBLE);
                dlStatusLabel.setVisibility(View.INVISIBLE);
                collCard.setEnabled(true);
                repoCard.setEnabled(true);
                bkashCard.setEnabled(true);//bKash

                poInfo.refresh();
            } else {
                syncInfoText.setVisibility(View.INVISIBLE);
                dlStatusLabel.setVisibility(View.VISIBLE);
                collCard.setEnabled(false);
                repoCard.setEnabled(false);
                bkashCard.setEnabled(false);
            }
        } else {
            // With no PO assigned, every card is disabled whatever the download status.
            collLabel.setText("Device Not Assigned");
            branchLabel.setVisibility(View.INVISIBLE);
            dlStatusLabel.setVisibility(View.INVISIBLE);
            collCard.setEnabled(false);
            repoCard.setEnabled(false);
            bkashCard.setEnabled(false);
        }

        Log.d(TAG, "From CheckDataState - after if(isPO) block");

        db.close();
    }

    /**
     * The role is added to the title only for an assigned PO whose role is non-null and non-empty;
     * otherwise it adds an empty string, leaving a trailing space in the title.
     */
    private void updateTitle() {
        String role = "";
        ActionBar actionBar = getActionBar();
        if (poInfo.isPO()) {
            if (poInfo.getRole() != null && !poInfo.getRole().isEmpty()) {
                role = poInfo.getRole();
            }
        }
        // A base path of exactly "/testsc" switches both the version text and the action bar title
        // to their test labels.
        if (App.getBasePath().equals("/testsc")) {
            versionText.setText("BMFPO ERP UPG Test Version " + "1.2.10");
            actionBar.setTitle("BMFPOERP UPG " + role + " TEST");
        } else {
            versionText.setText("BMFPO ERP UPG Version " + "1.2.10");
            actionBar.setTitle("BMFPOERP UPG " + role);
        }

    }

    /**
     * Maps a Volley error subclass to a user message. NetworkError and AuthFailureError share the
     * connection message, and any other subclass falls back to the error's own toString().
     */
    public static String getErrorMessage(com.android.volley.VolleyError e) {
        String errorMessage = "Cannot connect to Internet...Please check your connection!";
        if (e instanceof NetworkError) {
            errorMessage = "Cannot connect to Internet...Please check your connection!";
        } else if (e instanceof ServerError) {
            errorMessage = "The server could not be found. Please try again after some time!!";
        } else if (e instanceof AuthFailureError) {
            errorMessage = "Cannot connect to Internet...Please check your connection!";
        } else if (e instanceof ParseError) {
            errorMessage = "Parsing error! Please try again after some time!!";
        } else if (e instanceof TimeoutError) {
            errorMessage = "Connection TimeOut! Please check your internet connection.";
        } else {
            errorMessage = e.toString();
        }
        // The response body is logged only for diagnostics. Errors with no networkResponse, such
        // as a timeout, throw inside the try, and catching Throwable keeps that from changing the
        // returned message.
        try {
            Log.e("myerror", "deal first", e);
            Log.e("myerror", "deal success" + new String(e.networkResponse.data, "utf-8"));
        } catch (Throwable e1) {
            Log.e("myerror", "deal fail", e1);
        }

        return errorMessage;

    }

    /**
     * Writes a payment outcome to the collection row with DbHelper.updateBkashCollection. Codes 1
     * and 307 also post the split transactions; codes 304, 305, 306, 101 and 503 only update the
     * row; any other code changes nothing.
     */
    private void recordTransaction(int id, long renneLiaId, int responseCode, String orgNo, String orgMemNo, String distribution, String status, String failReason, String trxId) {
        if (responseCode == 1 || responseCode == 307) {
            DbHelper db = new DbHelper(this);
            db.open();
            db.updateBkashCollection(id,
                    renneLiaId,
                    distribution,
                    status, failReason, trxId);

            db.close();

            // The row is already updated before parsing, so a malformed distribution string leaves
            // the new status saved with no posted transactions.
            JSONObject distributionObject;
            try {
                distributionObject = new JSONObject(distribution);
                JSONArray distributionArray = distributionObject.getJSONArray("Distribution");
                // Example:
                // {"Distribution":[{"loanNo":"Savings","amount":"200"},{"loanNo":"5678","amount":"500"}]}
                // posts a 200 savings trx for member (orgNo, orgMemNo) and a 500 loan trx for loan
                // 5678. Both carry type code 2 and the same trxId.
                for (int i = 0; i < distributionArray.length(); i++) {
                    // Each entry gets its own DbHelper that finally closes, so one bad entry, such
                    // as a non-numeric amount or orgNo, shows a message and the loop goes on with
                    // the rest.
                    try {
                        db = new DbHelper(this);
                        db.open();
                        if (distributionArray.getJSONObject(i).getString("loanNo").equals("Savings")) {
                            // Amounts must parse as whole numbers; zero or negative amounts are
                            // skipped. The isTrxExists check on trxId keeps a re-sent payment from
                            // posting the same savings amount twice.
                            if (Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")) > 0 && !db.isTrxExists("", "S", trxId)) {
                                db.addSavingsTrx(db.getMember(Long.valueOf(orgNo), Long.valueOf(orgMemNo)),
                                        "S",
                                        Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")),
                                        2, trxId);
                            }
                        } else {
                            // For loans, the loanNo string must be an int, both for the duplicate
                            // check and for the getLoan lookup.
                            if (Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")) > 0 && !db.isTrxExists(distributionArray.getJSONObject(i).getString("loanNo"), "L", trxId)) {
                                db.addLoanTrx(db.getLoan(Integer.parseInt(distributionArray.getJSONObject(i).getString("loanNo"))),
                                        "L",
                                        Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")),
                                        2, trxId);
                            }
                        }

                    } catch (Exception e) {
                        AppUtil.showMessage(MainActivity.this, e.toString());
                    } finally {
                        db.close();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else if (responseCode == 304 || responseCode == 305 || responseCode == 306 || responseCode == 101 || responseCode == 503) {
            DbHelper db = new DbHelper(this);
            db.open();
            db.updateBkashCollection(id,
                    renneLiaId,
                    distribution,
                    status, failReason, trxId);
            db.close();

        }
    }

    /**
     * Sends one stored collection for validation. The request carries the member's orgNo/orgMemNo
     * plus the current branch code and org number from BranchInfo.getCurrent(). The call is
     * asynchronous; the outcome arrives only through the Retrofit callback below.
     */
    private void sendBkashPayment(final int id,
                                  final long renneLiaId,
                                  final String orgNo,
                                  final String orgMemNo,
                                  final String walletNo,
                                  final int amount,
                                  final String distribution,
                                  final String trnDate,
                                  final String colcDate) {
        // The service field is rebuilt here on every call, replacing the instance created in
        // onCreate.
        bkashService = ApiClientProvider.getApiClient().create(BkashValidationService.class);
        bkashService.validateBkash(App.getApiKey(), App.getAppCode(), App.getVersionCode().toString(), renneLiaId, BranchInfo.getCurrent().getBranchCode(), BranchInfo.getCurrent().getOrgNo(), orgNo, orgMemNo, walletNo, amount, trnDate, colcDate).enqueue(
                new retrofit2.Callback<BkashResponse>() {

                    @Override
                    public void onFailure(retrofit2.Call<BkashResponse> call, Throwable t) {
                        // A transport failure goes through the 503 path, so the row stays
                        // "Pending" with no trxId and is retried on the next connectivity event.
                        recordTransaction(id, renneLiaId, 503, orgNo, orgMemNo, distribution, "Pending", "Service Unavailable", "");
                        System.out.println("bKashError: " + t.toString());
                    }

                    @Override
                    public void onResponse(retrofit2.Call<BkashResponse> call, retrofit2.Response<BkashResponse> response) {
                        Log.d(TAG, "onResponse: " + response.code());
                        if (response.isSuccessful()) {
                            String trxId = response.body().getTrxId();
                            // Status 101 is stored as Failed with an empty trxId, so it is never
                            // retried.
                            if (response.body().getStatus() == 101) {
                                recordTransaction(id, renneLiaId, response.body().getStatus(), orgNo, orgMemNo, distribution, "Failed", "Time Mismatch", "");
                            } else if (response.body().getStatus() == 1 || response.body().getStatus() == 307) {

                                DbHelper db = new DbHelper(MainActivity.this);
                                db.open();
                                // A success whose trxId is already recorded is dropped without
                                // updating the row, so that row keeps its previous status.
                                if (!db.isTrxExists("", "", trxId)) {
                                    recordTransaction(id, renneLiaId, response.body().getStatus(), orgNo, orgMemNo, distribution, "Done", "N/A", trxId);
                                }
                                db.close();
                            } else if (response.body().getStatus() == 304) {
                                recordTransaction(id, renneLiaId, response.body().getStatus(), orgNo, orgMemNo, distribution, "Failed", "Wallet not found", trxId);
                            } else if (response.body().getStatus() == 305) {
                                recordTransaction(id, renneLiaId, response.body().getStatus(), orgNo, orgMemNo, distribution, "Failed", "Amount not found", trxId);
                            } else if (response.body().getStatus() == 306) {
                                recordTransaction(id, renneLiaId, response.body().getStatus(), orgNo, orgMemNo, distribution, "Pending", "Con-current access", trxId);
                            } else {
                                recordTransaction(id, renneLiaId, 503, orgNo, orgMemNo, distribution, "Pending", "Service Unavailable", trxId);

                            }

                        } else if (response.code() == 500) {
                            recordTransaction(id, renneLiaId, 503, orgNo, orgMemNo, distribution, "Pending", "Internal Server Error", "");

                        }
                    }
                });
    }

    public void CollModule(View v) {
        Intent intent = new Intent(MainActivity.this, TTActivity.class);
        startActivity(intent);
    }

    /**
     * The sixth item by position is shown only while App has a current activity, which
     * checkDataState sets when the SMS status is positive.
     */
    public void ReportsCard(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.reports_menu, popupMenu.getMenu());
        popupMenu.getMenu().getItem(5).setVisible(App.hasCurrentActivity());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The overdue, VO loan-disbursement and good-loan reports first open
                // VOResultActivity, passing the menu item id as the request code. onActivityResult
                // maps that code back to the report screen.
                if (item.getItemId() == R.id.menu_rept_overdue) {
                    startActivityForResult(new Intent(App.getContext(), VOResultActivity.class), R.id.menu_rept_overdue);
                    return true;
                } else if (item.getItemId() == R.id.menu_rept_vo_loan_disb) {
                    startActivityForResult(new Intent(App.getContext(), VOResultActivity.class), R.id.menu_rept_vo_loan_disb);
                    return true;
                } else if (item.getItemId() == R.id.menu_rept_good_loan) {
                    startActivityForResult(new Intent(App.getContext(), VOResultActivity.class), R.id.menu_rept_good_loan);
                    return true;
                } else if (item.getItemId() == R.id.menu_rept_loan_target_vs_achive) {
                    startActivity(new Intent(App.getContext(), LRTAReportActivity.class));
                    return true;
                } else if (item.getItemId() == R.id.menu_colc_summary) {
                    startActivity(new Intent(App.getContext(), ColcSummaryActivity.class));
                    return true;
                }else if (item.getItemId() == R.id.menu_oprtns_smsstat) {
                    startActivity(new Intent(App.getContext(), SMSReportActivity.class));
                    return true;
                } else {

                    // Unhandled items still return true, so the click counts as consumed.
                    return true;
                }
            }
        });
        popupMenu.show();

    }

    public void SeasonalLoanSurvey(View view) {
        startActivity(new Intent(App.getContext(), SeasonalSurveyActivity.class));
    }

    @Override
    public void sendSms(final String branchCode, final String projectCode, final String poNo, final String orgNo, final String orgMemNo, final String toNo, final String msg, final String pendingId) {
        String smsUrl = App.getSmsUrl();

        final HashMap<String, String> postMap = new HashMap<>();
        postMap.put("mobile", toNo.trim());
        postMap.put("branch_code", branchCode);
        postMap.put("orgno", orgNo);
        postMap.put("orgmemno", orgMemNo);
        postMap.put("message", msg);
        postMap.put("po_no", poNo);
        postMap.put("project_code", projectCode);
        postMap.put("api_key", "YOUR_API_KEY");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, smsUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is stripped of HTML and split on commas; a first field of "200" counts
                // as sent. For example, "200,OK" succeeds, while "500,err" records a failure and
                // shows the whole text.
                String sms_status = Html.fromHtml(response).toString().trim();
                String[] sms_status_list = sms_status.split(",");
                if (sms_status_list[0].trim().equals("200")) {
                    // A blank pendingId means the message did not come from the pending-SMS table,
                    // so there is no row to delete.
                    if (pendingId.trim().length() > 0) {
                        DbHelper db = new DbHelper(MainActivity.this);
                        db.open();
                        db.deletePendingSms(pendingId);
                        db.close();
                    }
                    // Entries are keyed as "orgNo-orgMemNo", for example "12-345". Success removes
                    // the key, and each failure puts an entry whose value holds orgNo, orgMemNo
                    // and the number.
                    SMSReportActivity.pendingByVo.remove(orgNo + "-" + orgMemNo);
                } else {
                    SMSReportActivity.pendingByVo.put(orgNo + "-" + orgMemNo, new String[]{orgNo, orgMemNo, toNo});
                    AppUtil.showMessage(MainActivity.this,sms_status);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Transport errors are tracked the same way as server rejections, and
                // getErrorMessage supplies the text shown.
                SMSReportActivity.pendingByVo.put(orgNo + "-" + orgMemNo, new String[]{orgNo, orgMemNo, toNo});
                AppUtil.showMessage(MainActivity.this,MainActivity.getErrorMessage(error));
            }
        }
        ) {
            @Override
            public HashMap<String, String> getParams() {
                return postMap;
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Each pair is requested only when neither permission in it is granted; having either one, for
     * example coarse location alone, skips the request. Both requests use code 101, and this runs
     * on every onStart.
     */
    public void requestPermissions() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(this, new String[]{
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"}, 101);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(this, new String[]{
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
        }
    }

    public void confirmExit() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Closing Activity")
                .setMessage("Are you sure you want to close application")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starting the HOME intent sends the app to the background; this
                                // activity is not finished.
                                final Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("No",
                        null).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        // Request codes are the menu item ids set in ReportsCard. A cancelled result or any other
        // code returns before data is read.
        switch (requestCode) {
            case R.id.menu_rept_overdue:
                if (resultCode == RESULT_OK) {
                    intent = new Intent(MainActivity.this, ODReportActivity.class);
                } else {
                    return;
                }
                break;
            case R.id.menu_rept_vo_loan_disb:
                if (resultCode == RESULT_OK) {
                    intent = new Intent(MainActivity.this, VLDReportActivity.class);
                } else {
                    return;
                }
                break;
            case R.id.menu_rept_good_loan:
                if (resultCode == RESULT_OK) {
                    intent = new Intent(MainActivity.this, GoodLoanListActivity.class);
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        // The chosen VO number is forwarded under the same extra key it arrived with, defaulting
        // to 0 when it is absent.
        intent.putExtra("net.rennelia.brac.bmfpo.P8.VONO", data.getLongExtra("net.rennelia.brac.bmfpo.P8.VONO", 0L));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the Exit menu item instead of the default
        // back handling.
        confirmExit();
    }

    public void onBkashColl(View view) {
        Intent intent = new Intent(MainActivity.this, BkashCollList.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Builds the validation service on creation; sendBkashPayment replaces it on each send.
        bkashService = ApiClientProvider.
                getApiClient().
                create(BkashValidationService.class);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Status 0 marks the device offline. Statuses 1 and 2 mark it online and resend
                // all pending payments. Any other value changes nothing.
                int status = NetworkStatus.getStatus(context);
                if (status == 0) {
                    isOnline = false;
                } else if (status == 2 || status == 1) {
                    isOnline = true;
                    sendPendingPayments();
                }
            }
        };
        collCard = findViewById(R.id.collcardId);
        repoCard = findViewById(R.id.repoCardId);
        bkashCard = findViewById(R.id.bkashCardId);


        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(false);
        if (actionBar != null) actionBar.setHomeButtonEnabled(false);

        syncInfoText = findViewById(R.id.textSyncInfo);
        collLabel = findViewById(R.id.collLabel);
        branchLabel = findViewById(R.id.branchLabel);
        dlStatusLabel = findViewById(R.id.dlStatuslabel);
        versionText = findViewById(R.id.textVersion);

        TextView copyrightText = findViewById(R.id.textCopyright);
        // five taps within three seconds open the configuration screen
        copyrightText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    // The window is measured from the first tap, because lastTapTime is reset only
                    // when a series starts. Example: taps at 0, 0.8, 1.5, 2.2 and 2.9 s open the
                    // screen on the fifth. A sixth tap before 3 s makes the count 6 and does not
                    // reopen it.
                    if (lastTapTime == 0 || (currentTime - lastTapTime) > 3000) {
                        lastTapTime = currentTime;
                        tapCount = 1;
                    } else {
                        tapCount++;
                    }
                    if (tapCount == 5) {
                        Intent i = new Intent(MainActivity.this, ConfigActivity.class);
                        startActivity(i);
                    }
                    // Consuming ACTION_DOWN keeps the touch gesture with this listener; other
                    // actions return false.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_syncronize) {
            // Sync opens only when App has a non-empty session; otherwise a toast says the device
            // is not assigned.
            if (!App.getSession().isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), SyncDataActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            } else {
                Toast.makeText(this, "Device not assigned...", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_settings) {
            Intent i = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            startActivity(i);
            return true;
        }
        if (item.getItemId() == R.id.menu_device_id) {
            showDeviceId();
            return true;
        }
        if (item.getItemId() == R.id.menu_registration) {
            Intent intent = new Intent(App.getContext(), LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            return true;
        }
        if (item.getItemId() == R.id.menu_video) {
            Intent intent = new Intent(MainActivity.this, ShowVideoActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            return true;
        }
        if (item.getItemId() == R.id.menu_datetime) {
            Intent i = new Intent(Settings.ACTION_DATE_SETTINGS);
            startActivity(i);
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            return true;
        }
        if (item.getItemId() == R.id.menu_exit) {
            confirmExit();
            return true;
        }
        if (item.getItemId() == R.id.menu_power) {
            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here balances the registration made in every onResume.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item is chosen by position 0, not by id, so reordering the menu resource changes
        // which item this flag controls.
        MenuItem syncMenu = menu.getItem(0);
        syncMenu.setEnabled(menuEnabled);
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Invalidating the menu re-runs onPrepareOptionsMenu so the sync item reflects menuEnabled
        // after each return to this screen.
        invalidateOptionsMenu();
        // checkDataState must run before updateTitle, which reads the poInfo it loads, and before
        // the receiver registration, which can trigger payment sends.
        checkDataState();
        updateTitle();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs before onResume each time the activity becomes visible, so the permission checks
        // repeat on every return.
        requestPermissions();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showDeviceId() {
        // Shows App's session value as the device id; the same value gates the sync menu item.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_perm_device_information_black_24dp)
                .setTitle("Device ID")
                .setMessage(App.getSession())
                .setNegativeButton("Ok", null)
                .show();
    }

    //======================== bkash integration ====================================

    public void sendPendingPayments() {
        // The DB is closed before the sends start; each send then opens its own helpers inside the
        // asynchronous callbacks.
        DbHelper db = new DbHelper(this);
        db.open();
        pendingPayments = db.getBkashCollList("Pending");
        db.close();
        // Every row still "Pending" is sent again on each connectivity event. A send that has not
        // answered yet can therefore go out twice, and only the trxId checks in the callback and
        // in recordTransaction stop a double posting.
        for (int i = 0; i < pendingPayments.size(); i++) {
            BkashCollItem item = pendingPayments.get(i);
            sendBkashPayment(
                    item.getId(),
                    item.getRenneLiaId(),
                    item.getVoNo(),
                    item.getMemNo(),
                    item.getWalletNo(),
                    item.getAmount(),
                    item.getDetailsJson(),
                    item.getTrnDate(),
                    item.getColcDate());
        }
    }

}
