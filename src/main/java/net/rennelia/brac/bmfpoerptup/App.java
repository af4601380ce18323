package net.rennelia.brac.bmfpoerptup;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.rennelia.brac.bmfpoerptup.l.BranchInfo;

/**
 * Application-wide state: the context, the app's identity sent to the server, the server
 * addresses built from the configured base URL, and the sync dates shown on the main screen.
 */
public class App {
    public static final String DEFAULT_BASE_URL = "https://collection.example";
    private static final String API_KEY = "bmfpoerp-upg-android";
    private static final String APP_CODE = "bmfpoerptup";
    private static final Integer VERSION_CODE = 12;
    private static final String VERSION_NAME = "1.2.10";

    private static Context context;
    private static Activity currentActivity;
    private static Date syncDate;
    private static Date lastDownloadDate;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getApiKey() {
        return API_KEY;
    }

    public static String getAppCode() {
        return APP_CODE;
    }

    public static Integer getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * The server chosen in ConfigActivity among the stored "baseUrlList", or the default one.
     */
    public static String getBaseUrl() {
        if (context == null)
            return DEFAULT_BASE_URL;
        return PreferenceManager.getDefaultSharedPreferences(context).getString("baseUrl", DEFAULT_BASE_URL);
    }

    public static String getBasePath() {
        return "/sc";
    }

    public static String getServerUrl() {
        return getBaseUrl() + getBasePath();
    }

    public static String getSmsUrl() {
        return getServerUrl() + "/SendSMS";
    }

    /**
     * The registered device id of the PO, empty until the device is registered.
     */
    public static String getSession() {
        BranchInfo po = BranchInfo.getCurrent();
        return (po == null || !po.isPO()) ? "" : po.getDeviceId();
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setSyncDate(Date date) {
        syncDate = date;
    }

    public static void setLastDownloadDate(Date date) {
        lastDownloadDate = date;
    }

    /**
     * How long ago the data was synced, e.g. "Last sync: 16-12-2026 10:15 (2 days ago)".
     */
    public static String getLastDownloadAge() {
        if (syncDate == null)
            return "Data not synced yet";
        long days = TimeUnit.MILLISECONDS.toDays(lastDownloadDate.getTime() - syncDate.getTime());
        return "Last sync: " + AppUtil.formatDate(syncDate, "dd-MM-yyyy HH:mm") + " (" + days + " days ago)";
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static boolean hasCurrentActivity() {
        return currentActivity != null;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
