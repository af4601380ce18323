package net.rennelia.brac.bmfpoerptup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers, Bengali digits, input checks, dialogs and sounds shared by the screens.
 */
public class AppUtil {
    private static long lastId = 0;

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Re-formats a "yyyy-MM-dd..." string, e.g. "2026-12-16 10:00:00" to "16-12-2026"; "" when it
     * is not a date.
     */
    public static String reformatDate(String value, String pattern) {
        Date date = parseDate(value, "yyyy-MM-dd");
        return date == null ? "" : formatDate(date, pattern);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when it is neither.
     */
    public static Date parseDate(String value) {
        Date date = parseDate(value, "yyyy-MM-dd HH:mm:ss");
        return date != null ? date : parseDate(value, "yyyy-MM-dd");
    }

    public static Date parseDate(String value, String pattern) {
        if (value == null)
            return null;
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date todayMidnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static String todayString() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    public static String nowDateTimeString() {
        return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String localDateString() {
        return formatDate(new Date(), "dd MMM yyyy");
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static Date minDate() {
        return new Date(0);
    }

    public static String toBengaliDigits(Integer number) {
        StringBuilder out = new StringBuilder();
        for (char ch : String.valueOf(number).toCharArray())
            out.append(Character.isDigit(ch) ? (char) ('\u09e6' + (ch - '0')) : ch);
        return out.toString();
    }

    /**
     * A new id for a bKash collection: the last three digits of the PO number followed by the
     * time to the millisecond, raised past the last id given so that no two are equal.
     */
    public static synchronized long buildId(String orgNo) {
        String digits = "000" + orgNo.replaceAll("\\D", "");
        long id = Long.parseLong(digits.substring(digits.length() - 3) + formatDate(new Date(), "yyMMddHHmmssSSS"));
        lastId = Math.max(id, lastId + 1);
        return lastId;
    }

    /**
     * True when the field holds a whole number of zero or more; otherwise marks the field.
     */
    public static boolean validatePositiveNumber(Activity activity, EditText field) {
        String text = field.getText().toString().trim();
        String error = null;
        if (text.isEmpty())
            error = "Amount is required";
        else if (!text.matches("\\d{1,9}"))
            error = "Type a positive whole number";
        if (error == null)
            return true;
        playErrorSound(activity);
        field.setError(error);
        field.requestFocus();
        return false;
    }

    public static void showErrorDialog(Context context, String message) {
        showAlert(context, message, "Error", android.R.drawable.ic_dialog_alert);
    }

    public static void showMessage(Context context, String message) {
        showAlert(context, message, "Message", android.R.drawable.ic_dialog_info);
    }

    public static void showAlert(Context context, String message, String title, int icon) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(icon)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void playErrorSound(Context context) {
        playTone(ToneGenerator.TONE_PROP_NACK);
    }

    public static void playSuccessSound(Context context) {
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

    private static void playTone(int tone) {
        try {
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(tone, 200);
        } catch (RuntimeException e) {
            // no audio output on this device
        }
    }

    /**
     * Sizes a list inside a scrolling screen to show all its rows at once.
     */
    public static void fixListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
