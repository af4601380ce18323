package net.rennelia.brac.bmfpoerptup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.util.PrefStore;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Starts the server stand-in once (on a copy of its sample data) and points the app at it through
 * its own base-URL setting, as ConfigActivity would.
 */
public abstract class AppTestBase {
    static StubServer server;
    static Path dataDir;

    @Before
    public void pointAppAtStubServer() throws IOException {
        if (server == null) {
            dataDir = Files.createTempDirectory("stubdata");
            try (Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path target = dataDir.resolve(Paths.get("stubs/server/data").relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(target);
                    else Files.copy(p, target);
                }
            }
            server = new StubServer(0, dataDir);
        }
        String url = "http://127.0.0.1:" + server.getPort();
        new PrefStore(RuntimeEnvironment.getApplication()).saveList("baseUrlList", Arrays.asList(url));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("baseUrl", url).commit();
        App.setContext(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH_CONNECT");
        SMSReportActivity.pendingByVo.clear();
        // Retrofit picks its Android platform (replies on the main thread) by the VM's name
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new retrofit2.Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        control("/stub/bkash?status=304");
        control("/stub/sms?fail=0");
    }

    static void control(String path) throws IOException {
        new java.net.URL("http://127.0.0.1:" + server.getPort() + path).openStream().close();
    }

    /**
     * Runs the main looper until the condition holds (network replies arrive on other threads).
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button of the newest dialog and lets its handler run.
     */
    static void press(int which) {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent);
        return controller.setup().get();
    }

    /**
     * The started activity the given one asked for last.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Taps a row of a list as a person does.
     */
    static void tapRow(android.widget.AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = next(from);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Registers the sample PO and syncs its data, as the PO's first day does.
     */
    static void registerAndSync() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.savePoInfo("00123", "Rahima Akter", "1234", "Mirpur", "2020-01-01", " ", "015", 1, "DEV-00123", 1, "Dabi");
        db.close();
        SyncDataActivity sync = start(SyncDataActivity.class, null);
        waitFor(sync::isFinishing);
    }
}
