package net.rennelia.brac.bmfpoerptup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;

import net.rennelia.brac.bmfpoerptup.l.BranchInfo;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.util.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationSyncTest extends AppTestBase {

    /**
     * The latest alert dialog right after sign-in is tapped; tests wait for it to stop showing
     * before reading the dialog or toast that follows.
     */
    android.app.AlertDialog loading;

    /**
     * Builds LoginActivity from the intent the registration menu started, then fills the PIN and
     * password and taps sign-in; callers wait for the outcome with waitFor rather than asserting
     * at once.
     */
    private LoginActivity login(MainActivity main, String pin, String password) {
        shadowOf(main).clickMenuItem(R.id.menu_registration);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main)).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(pin);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        loading = ShadowAlertDialog.getLatestAlertDialog();
        return login;
    }

    @Test
    public void registersSyncsAndShowsThePo() {
        MainActivity main = start(MainActivity.class, null);
        // Sync is refused until a device is registered: only a toast appears and no
        // SyncDataActivity is started.
        shadowOf(main).clickMenuItem(R.id.menu_syncronize);
        assertEquals("Device not assigned...", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));

        LoginActivity login = login(main, "00123", "secret");
        // A successful login finishes the activity, so waiting on isFinishing keeps the toast from
        // being read before the response has been handled.
        waitFor(login::isFinishing);
        assertEquals("PO Data Updated!", ShadowToast.getTextOfLatestToast());

        // A fresh MainActivity is started so its labels are built from the PO just stored, not
        // from the instance created before login.
        main = start(MainActivity.class, null);
        assertEquals("PO: 00123 - Rahima Akter", ((TextView) main.findViewById(R.id.collLabel)).getText().toString());
        assertEquals("1234 - Mirpur", ((TextView) main.findViewById(R.id.branchLabel)).getText().toString());
        // Registration alone keeps the collection card disabled; it is enabled only after the
        // first sync below.
        assertFalse(main.findViewById(R.id.collcardId).isEnabled());

        shadowOf(main).clickMenuItem(R.id.menu_syncronize);
        // Once a PO is registered, the same menu item starts SyncDataActivity instead of showing
        // the toast.
        Intent syncIntent = next(main);
        assertEquals(SyncDataActivity.class.getName(), syncIntent.getComponent().getClassName());
        SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class, syncIntent).setup().get();
        waitFor(sync::isFinishing);

        main = start(MainActivity.class, null);
        assertTrue(main.findViewById(R.id.collcardId).isEnabled());
        assertTrue(main.findViewById(R.id.repoCardId).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bkashCardId).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textSyncInfo).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.textSyncInfo)).getText().toString().startsWith("Last sync: "));
        assertEquals("BMFPOERP UPG PO", main.getActionBar().getTitle().toString());

        // The device-ID menu shows, in an alert dialog, the ID this setup expects for PIN 00123.
        shadowOf(main).clickMenuItem(R.id.menu_device_id);
        assertEquals("DEV-00123", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        DbHelper db = new DbHelper(main);
        db.open();
        // The assertion holds when getVOList returns two entries, the VOs 101 and 102 that the
        // other tests use.
        assertEquals(3, db.getVOList().size() + 1);
        assertEquals(1500, (int) db.getLoan(5001).getBalance());
        assertEquals(2200, (int) db.getMember(101L, 1L).getSavingsBalance());
        db.close();
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = login(start(MainActivity.class, null), "00123", "wrong");
        // A rejected login leaves an error on the PIN field instead of finishing, so the wait
        // polls for that error.
        waitFor(() -> ((EditText) login.findViewById(R.id.email)).getError() != null);
        assertEquals("Invalid PIN or password", ((EditText) login.findViewById(R.id.email)).getError().toString());
        // A rejected login stores no PO, so the current branch info still reports no PO role.
        assertFalse(BranchInfo.getCurrent().isPO());
    }

    @Test
    public void unreachableServerShowsTheConnectionMessage() {
        MainActivity main = start(MainActivity.class, null);
        // Port 1 on loopback sends the login request to an address where nothing is expected to
        // listen, so the connection fails; commit() writes synchronously, so the URL is in place
        // before login reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("baseUrl", "http://127.0.0.1:1").commit();
        login(main, "00123", "secret");
        waitFor(() -> !loading.isShowing());
        assertEquals("Cannot connect to Internet...Please check your connection!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anotherPoReplacesTheStoredOneOnlyWhenConfirmed() {
        // With a PO already stored and synced, a second login reaches a confirmation dialog before
        // anything is replaced.
        registerAndSync();
        MainActivity main = start(MainActivity.class, null);
        LoginActivity login = login(main, "00123", "secret");
        waitFor(() -> !loading.isShowing());
        // The positive button lets the replacement go ahead, and login finishes at once.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
        main = start(MainActivity.class, null);
        assertFalse("the new PO's data is downloaded again", main.findViewById(R.id.collcardId).isEnabled());
    }

    @Test
    public void fiveTapsOpenTheConfigurationWhereTheServerIsChosenAndAdded() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        View copyright = main.findViewById(R.id.textCopyright);
        // Four taps must open nothing and the fifth must open the configuration, so the count is
        // tested on both sides of the threshold.
        for (int i = 0; i < 4; i++)
            copyright.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(next(main));
        copyright.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, next(main)).setup().get();
        android.preference.ListPreference baseUrl = (android.preference.ListPreference) config.findPreference("baseUrl");
        // One server is listed before SetActivity adds a second.
        assertEquals(1, baseUrl.getEntries().length);

        SetActivity set = start(SetActivity.class, null);
        EditText url = set.findViewById(R.id.baseUrlEditText);
        // An empty URL is rejected first, then a one-character URL as too short.
        url.setText("");
        set.findViewById(R.id.urlSubmitButton).performClick();
        assertEquals("Please enter your base URL", ShadowToast.getTextOfLatestToast());
        url.setText("h");
        set.findViewById(R.id.urlSubmitButton).performClick();
        assertEquals("URL too short", ShadowToast.getTextOfLatestToast());
        url.setText("http://10.0.2.2:8080");
        set.findViewById(R.id.urlSubmitButton).performClick();
        // The accepted URL is appended to the stored list, taking it from 1 entry to 2.
        assertEquals(2, new PrefStore(set).loadList("baseUrlList").size());
        set.onBackPressed();
        // Back from SetActivity returns to ConfigActivity through a new intent.
        assertEquals(ConfigActivity.class.getName(), next(set).getComponent().getClassName());

        baseUrl.setValue("http://10.0.2.2:8080");
        assertEquals("http://10.0.2.2:8080/sc", App.getServerUrl());
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        registerAndSync();
        // A small help.mp4 is placed in the test data directory before the video screen opens;
        // only the URI passed to the VideoView is checked.
        Files.write(dataDir.resolve("help.mp4"), new byte[]{0, 0, 0, 24});
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.menu_video);
        ShowVideoActivity video = Robolectric.buildActivity(ShowVideoActivity.class, next(main)).setup().get();
        assertEquals(App.getServerUrl() + "/help.mp4", shadowOf((android.widget.VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, next(main).getAction());
        shadowOf(main).clickMenuItem(R.id.menu_datetime);
        assertEquals(Settings.ACTION_DATE_SETTINGS, next(main).getAction());
        shadowOf(main).clickMenuItem(R.id.menu_power);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, next(main).getAction());
        shadowOf(main).clickMenuItem(R.id.menu_exit);
        // Exit asks for confirmation; the positive button leaves through an intent in the HOME
        // category.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(next(main).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void syncSendsUnsentCollectionsAndSurveysOnce() throws Exception {
        registerAndSync();
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.open();
        // Adds a 100 savings deposit for member 1 of VO 101 as an unsent collection on top of the
        // synced balance of 2200.
        db.addSavingsTrx(db.getMember(101L, 1L), "S", 100, 1, null);
        db.close();
        // A survey for member 2 of VO 101 with age 2 is saved, so the upload must carry it as
        // well.
        net.rennelia.brac.bmfpoerptup.l.SurveyRecord survey = new net.rennelia.brac.bmfpoerptup.l.SurveyRecord("101", "2");
        survey.setAge(2);
        survey.save();
        Files.deleteIfExists(dataDir.resolve("00123/uploads.jsonl"));

        SyncDataActivity sync = start(SyncDataActivity.class, null);
        waitFor(sync::isFinishing);
        String uploaded = new String(Files.readAllBytes(dataDir.resolve("00123/uploads.jsonl")), java.nio.charset.StandardCharsets.UTF_8);
        // Values travel as JSON strings, so the amount 100 appears as "100".
        assertTrue(uploaded.contains("\"ColcAmt\":\"100\""));
        assertTrue(uploaded.contains("\"OrgMemNo\":\"2\",\"Age\":\"2\""));
        assertFalse("sending stamps no update time", new net.rennelia.brac.bmfpoerptup.l.SurveyRecord("101", "2").hasUpdateAt());
        assertEquals("the collection stays in today's list", "Total Collection: 100",
                ((TextView) start(TTActivity.class, null).findViewById(R.id.textTotal)).getText().toString());

        sync = start(SyncDataActivity.class, null);
        waitFor(sync::isFinishing);
        String again = new String(Files.readAllBytes(dataDir.resolve("00123/uploads.jsonl")), java.nio.charset.StandardCharsets.UTF_8);
        // The regex pulls the collections array out of the second upload line; for a line
        // containing "collections":[] it yields [], meaning the deposit was not sent again.
        assertEquals("nothing is sent twice", "[]", again.split("\n")[1].replaceAll(".*\"collections\":(\\[[^]]*]).*", "$1"));
        db.open();
        // 2300 is the synced 2200 plus the 100 deposit, so the deposit is counted once after two
        // syncs.
        assertEquals(2300, (int) db.getMember(101L, 1L).getSavingsBalance());
        db.close();
    }
}
