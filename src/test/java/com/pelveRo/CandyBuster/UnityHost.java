/*
 * report() idles the main looper and then prints only what changed since its last call: it keeps a
 * count of toasts and Unity messages already printed and the last dialog and banner state it saw.
 * run() calls report() once after setup and once after each event, so every output line follows
 * the event that caused it.
 */
package com.pelveRo.CandyBuster;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// Plays the Unity engine's part: launches CandyBuster, sends it the events of the system property
// "events" ("Name:parameter;Name;..."; "Back" presses the back key) and prints what the player sees
// or the game receives.
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private CandyBuster activity;
    /**
     * toasts and unityMessages count what is already printed; dialog and banner remember the last
     * dialog shown and the last banner text.
     */
    private int toasts;
    private AlertDialog dialog;
    private int unityMessages;
    private String banner = "";

    @Test
    public void run() {
        // The first report shows what launching alone produces, such as the banner's first
        // position.
        activity = Robolectric.buildActivity(CandyBuster.class).setup().get();
        report();
        // An unset property gives an empty string, which split turns into one empty item; empty
        // items from ;; are skipped the same way.
        for (String event : System.getProperty("events", "").split(";")) {
            if (event.isEmpty()) continue;
            if (event.equals("Back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                // Splits at the first colon only, so a parameter may itself hold colons; with no
                // colon the parameter is empty.
                int colon = event.indexOf(':');
                activity.onEvent(colon < 0 ? event : event.substring(0, colon), colon < 0 ? "" : event.substring(colon + 1));
            }
            report();
        }
    }

    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest toast text is printed, so if one event shows two toasts only the second
        // is seen.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Compared by identity, so a dialog is printed once however often report runs while it is
        // the latest.
        if (latest != null && latest != dialog) {
            dialog = latest;
            System.out.println("dialog: " + shadowOf(latest).getTitle() + " / " + shadowOf(latest).getMessage());
        }
        Intent intent;
        // Drains started intents newest first; a chooser prints the text it shares, any other
        // intent its data address.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            String what = shared != null ? shared.getStringExtra(Intent.EXTRA_TEXT) : intent.getDataString();
            System.out.println("open: " + intent.getAction() + (what != null ? " " + what : ""));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Continues from the count of Unity messages already printed, so each message appears
        // once.
        for (; unityMessages < logs.size(); unityMessages++) {
            System.out.println("unity: " + logs.get(unityMessages).msg);
        }
        View ad = findAd(R.id.topadlayout);
        // The place is decided before the fallback: no ad in the top layout means bottom, and with
        // neither layout holding an ad nothing is printed.
        String where = ad != null ? "top" : "bottom";
        if (ad == null) ad = findAd(R.id.butttonadlayout);
        if (ad == null) return;
        // isShown is true only while the view and all its ancestors are visible and it is attached
        // to a window.
        String now = where + (ad.isShown() ? " visible" : " hidden");
        if (!now.equals(banner)) {
            banner = now;
            System.out.println("banner: " + now);
        }
    }

    private View findAd(int layoutId) {
        ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
        // Returns null unless the layout's first child is an AdView.
        return layout.getChildCount() > 0 && layout.getChildAt(0) instanceof AdView ? layout.getChildAt(0) : null;
    }
}
