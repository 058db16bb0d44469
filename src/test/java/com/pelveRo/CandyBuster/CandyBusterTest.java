/*
 * Robolectric tests that drive the CandyBuster activity the way the Unity side and the player
 * would: events through onEvent, key and touch input, and lifecycle steps through the controller.
 * Each test then checks what became visible: toasts, dialogs, started intents, where the banner
 * sits, saved files, and messages read back from ShadowLog under the tags Unity, UnityPlayer,
 * message and CandyBuster. The controller and activity fields follow the latest start(), and the
 * started list lets the teardown cancel the timers of every activity a test made. Tests that need
 * a signed-in player wait for the sign-in screen, then hand back a result while the activity is
 * paused.
 */
package com.pelveRo.CandyBuster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class CandyBusterTest {

    /**
     * Both fields are replaced by each start(), so after a second start every helper acts on the
     * newest activity only.
     */
    private ActivityController<CandyBuster> controller;
    private CandyBuster activity;

    /**
     * Keeps every activity started in a test, not just the last, so stopTimers can cancel the
     * timers of earlier ones too.
     */
    private final List<CandyBuster> started = new ArrayList<>();

    /**
     * setup() runs create, start, postCreate, resume and visible, so launch work such as the ads
     * and the launch count is already done when this returns.
     */
    private CandyBuster start() {
        controller = Robolectric.buildActivity(CandyBuster.class).setup();
        activity = controller.get();
        started.add(activity);
        return activity;
    }

    // Each activity's timers would otherwise post into later tests
    @After
    public void stopTimers() throws Exception {
        // The timers are read by reflection, so renaming timer or adTask's companion adTimer in
        // CandyBuster breaks the teardown of every test here.
        for (CandyBuster game : started) {
            ((Timer) field("timer").get(game)).cancel();
            ((Timer) field("adTimer").get(game)).cancel();
        }
    }

    private void send(String name, String parameter) {
        activity.onEvent(name, parameter);
        // Idling the main looper runs whatever the event posted to the UI thread, so checks after
        // send see its toasts, views and started intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages come back in log order; ShadowLog keeps adding to them during a test, which is
        // why some tests clear it first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    private View banner() {
        ViewGroup top = (ViewGroup) activity.findViewById(R.id.topadlayout);
        // The banner is taken as the first child of the top layout when that layout has any child,
        // else as the first child of the bottom layout, which is null if it is empty too.
        return top.getChildCount() > 0 ? top.getChildAt(0) : ((ViewGroup) activity.findViewById(R.id.butttonadlayout)).getChildAt(0);
    }

    private List<String> opened() {
        List<String> urls = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) urls.add(0, intent.getDataString());
        return urls;
    }

    private static Field field(String name) throws Exception {
        // getDeclaredField finds fields of any access level declared on CandyBuster itself, but
        // not inherited ones.
        Field field = CandyBuster.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private Intent waitForSignInScreen() throws InterruptedException {
        ShadowActivity.IntentForResult screen = null;
        // The sign-in screen is not expected at once after setup, so this polls up to 50 times,
        // 100 ms apart (about 5 seconds), idling the looper each time; this call also pops the
        // screen from the queue.
        for (int wait = 0; wait < 50 && screen == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            screen = shadowOf(activity).getNextStartedActivityForResult();
        }
        // 9001 is the request code these tests expect the activity to use for the sign-in screen.
        assertEquals(9001, screen.requestCode);
        return screen.intent;
    }

    // The sign-in screen covers the game, then hands back its result
    private void returnFromSignIn(int resultCode, Intent result) throws InterruptedException {
        Intent screen = waitForSignInScreen();
        controller.pause();
        // receiveResult calls onActivityResult with the request code that was used to start this
        // same intent.
        shadowOf(activity).receiveResult(screen, resultCode, result);
        controller.resume();
    }

    private void signIn() throws InterruptedException {
        // With the sign-in stub in this project any non-null result intent signs the player in,
        // while a null one fails with status 4.
        returnFromSignIn(Activity.RESULT_OK, new Intent());
    }

    /**
     * Reads the easy leaderboard straight from the leaderboard client's preferences, past the
     * activity; -1 means nothing is kept yet.
     */
    private long leaderboardScore() {
        final long[] score = {-1};
        Games.getLeaderboardsClient(activity, null).loadCurrentPlayerLeaderboardScore(activity.getString(R.string.leaderboard_easy),
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(data -> { if (data.get() != null) score[0] = data.get().getRawScore(); });
        // The listener has already run here only because the project's Task calls listeners at
        // once; with a task that completes later this would still return -1.
        return score[0];
    }

    // Job 1
    @Test
    public void startShowsTheGameWithAdsAndOpensSignIn() throws Exception {
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // A nonzero result of the mask means the fullscreen window flag is set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(((ViewGroup) activity.findViewById(R.id.gamelayout)).getChildAt(0) instanceof UnityPlayer);
        assertEquals("https://play.google.com/store/search?q=pub:PelveRo", CandyBuster.showAll_url);
        assertEquals("https://play.google.com/store/apps/details?id=com.pelveRo.CandyBuster", CandyBuster.detail_url);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, TApplication.stageWidth);
        assertEquals(dm.heightPixels, TApplication.stageHeight);
        assertTrue(banner() instanceof AdView);
        // A fresh start is expected to place the banner in the bottom layout.
        assertSame(activity.findViewById(R.id.butttonadlayout), banner().getParent());
        assertTrue(banner().isShown());
        // The launch count is stored as a string under Times in the logTime preferences, so the
        // first launch reads "1".
        assertEquals("1", activity.getSharedPreferences("logTime", 0).getString("Times", ""));
        // Kept last because waiting takes the sign-in request out of the started-activity queue.
        assertEquals("com.google.android.gms.auth.SIGN_IN", waitForSignInScreen().getAction());
    }

    // Job 2
    @Test
    public void lifecycleAndInputReachTheUnityPlayer() {
        start();
        // A touch and a hover event, both expected to reach the player as injectEvent MotionEvent,
        // hence the count of 2 below.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        // This constructor builds an ACTION_MULTIPLE event carrying text, expected as injectEvent
        // KeyEvent, while the plain down and up of KEYCODE_A (29) arrive as onKeyDown 29 and
        // onKeyUp 29.
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Losing window focus hides the banner and regaining it shows it again, but after HideAds
        // a focus round trip must leave it hidden.
        controller.windowFocusChanged(false);
        assertFalse(banner().isShown());
        controller.windowFocusChanged(true);
        assertTrue(banner().isShown());
        send("HideAds", "");
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertFalse(banner().isShown());
        controller.pause().stop().destroy();
        List<String> player = logs("UnityPlayer");
        // containsAll ignores order and repeats, so only the presence of each player call is
        // checked.
        assertTrue(player.containsAll(Arrays.asList("resume", "injectEvent KeyEvent", "onKeyDown 29", "onKeyUp 29",
                "configurationChanged", "windowFocusChanged false", "windowFocusChanged true", "pause", "quit")));
        assertEquals(2, player.stream().filter("injectEvent MotionEvent"::equals).count());
    }

    // Job 3
    @Test
    public void backKeyAsksBeforeQuitting() {
        start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Candy Buster", shadowOf(dialog).getTitle().toString());
        assertEquals("Are you sure Quit Program?", shadowOf(dialog).getMessage().toString());
        // The negative button keeps the game running, and no onAdOpened() in the message log means
        // no interstitial opened before the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(logs("message").contains("onAdOpened()"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The neutral button, not the positive one, is the one expected to quit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromTheSecondLaunchBackMayShowAnInterstitialBeforeTheDialog() {
        // A single launch may not show the interstitial, so the test starts the game up to 78
        // times, each start adding to the launch count kept in the same preferences, until one
        // back press logs onAdOpened().
        boolean interstitialShown = false;
        for (int launch = 2; launch < 80 && !interstitialShown; launch++) {
            ShadowLog.clear();
            start().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            interstitialShown = logs("message").contains("onAdOpened()");
            // With or without the ad, the quit dialog must be showing; it is dismissed so the next
            // launch's dialog is the one checked.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        assertTrue(interstitialShown);
    }

    // Job 6
    @Test
    public void tostMessageShowsItsText() {
        start();
        send("TostMessage", "Level clear");
        assertEquals("Level clear", ShadowToast.getTextOfLatestToast());
        // An empty text shows no toast, so the count stays at 1.
        send("TostMessage", "");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // Job 7
    @Test
    public void moreGameFeedBackAndOpenGooglePlayOpenTheirPages() {
        start();
        send("MoreGame", "");
        send("FeedBack", "");
        send("OpenGooglePlay", "com.example.other");
        // The expected order is the order the three events were sent; OpenGooglePlay builds a
        // details page from its parameter.
        assertEquals(Arrays.asList(CandyBuster.showAll_url, CandyBuster.FeedBack_url,
                "https://play.google.com/store/apps/details?id=com.example.other"), opened());
    }

    // Job 8
    @Test
    public void faceBookAndTwitterOpenTheStudioPagesExceptInChina() {
        Locale locale = Locale.getDefault();
        start();
        send("FaceBook", "");
        send("Twitter", "");
        assertEquals(Arrays.asList(CandyBuster.Facebook_url, CandyBuster.twitter_url), opened());
        try {
            // Locale.setDefault is JVM-wide, hence the finally restoring it; with the China locale
            // neither event is expected to open anything.
            Locale.setDefault(Locale.CHINA);
            send("FaceBook", "");
            send("Twitter", "");
            assertTrue(opened().isEmpty());
        } finally {
            Locale.setDefault(locale);
        }
    }

    // Job 9
    @Test
    public void shareOffersTheGamePage() {
        start();
        send("Share", "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is expected to end with the game's details page address.
        assertEquals("Game #2131427371#" + CandyBuster.detail_url, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 10
    @Test
    public void interstitialWaitsForTheAdTimerBeforeShowingAgain() throws Exception {
        start();
        // A second request straight after the first must not show another ad, so only one
        // onAdOpened() is counted.
        send("Interstitial", "");
        send("Interstitial", "");
        assertEquals(1, logs("message").stream().filter("onAdOpened()"::equals).count());
        Runnable adTask = (Runnable) field("adTask").get(activity);
        // Running adTask by hand 21 times takes the place of the ad timer's ticks; after that a
        // third request is expected to show the ad again.
        for (int tick = 0; tick <= 20; tick++) adTask.run();
        send("Interstitial", "");
        assertEquals(2, logs("message").stream().filter("onAdOpened()"::equals).count());
    }

    // Job 11
    @Test
    public void bannerHidesShowsAndMoves() {
        start();
        send("HideAds", "");
        assertFalse(banner().isShown());
        send("ShowAds", "");
        assertTrue(banner().isShown());
        // showAdPostion "1" moves the banner to the top layout and "2" back to the bottom one, and
        // it stays visible in both.
        send("showAdPostion", "1");
        assertSame(activity.findViewById(R.id.topadlayout), banner().getParent());
        assertTrue(banner().isShown());
        send("showAdPostion", "2");
        assertSame(activity.findViewById(R.id.butttonadlayout), banner().getParent());
        assertTrue(banner().isShown());
    }

    // Jobs 12 and 13
    @Test
    public void savedGameDataIsEncryptedAndSentBackToUnity() throws Exception {
        start();
        send("SaveStarString", "1|3|2");
        send("SaveScoreString", "900|450");
        send("SaveStarString", "");
        // Each kind of save goes to its own file with a fixed hex name under FilePath, holding
        // jiaMi of the text with KeyStr; the empty SaveStarString must leave the earlier stars in
        // the file.
        File star = new File(TApplication.FilePath, "98f3ff198277786fb39567c570d15070");
        assertEquals(activity.jiaMi("1|3|2", CandyBuster.KeyStr), new String(Files.readAllBytes(star.toPath())));
        assertTrue(new File(TApplication.FilePath, "e0cebf80ee748ee10d0e7e3ede0383db").exists());
        send("RequestGameData", "");
        // RequestGameData answers with two Unity messages, stars before scores, each carrying the
        // decrypted text.
        assertEquals(Arrays.asList("AndroidManager.LoadStarDataCallBack(1|3|2)", "AndroidManager.LoadScoreDataCallBack(900|450)"), logs("Unity"));
    }

    @Test
    public void gameDataWithoutSeparatorIsNotSentBack() {
        start();
        // With only a score of 900 saved, which has no | in it, nothing is expected to reach
        // Unity.
        send("SaveScoreString", "900");
        send("RequestGameData", "");
        assertTrue(logs("Unity").isEmpty());
    }

    // Job 14
    @Test
    public void verifyPackageIdSendsThePackageName() {
        start();
        send("VerifyPackageId", "");
        // The package name is sent back to Unity as the verify info.
        assertEquals(Arrays.asList("AndroidManager.LoadVerifyInfo(com.pelveRo.CandyBuster)"), logs("Unity"));
    }

    // Job 16
    @Test
    public void adLoadFailuresAreLoggedWithTheirReason() {
        AdEventListener listener = new AdEventListener(start());
        // Cleared after start so only the four failures below are compared.
        ShadowLog.clear();
        // Each failure code is expected to log one fixed reason text under the message tag, in
        // call order.
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals(Arrays.asList("onAdFailedToLoad=Internal error", "onAdFailedToLoad=Invalid request",
                "onAdFailedToLoad=Network Error", "onAdFailedToLoad=No fill"), logs("message"));
    }

    // The rules the events rest on
    @Test
    public void eventNamesAreStrippedToLettersAndDigits() {
        // Here stringFilter drops the spaces, the underscore, the exclamation mark and the
        // newline, so a name with such characters still reaches its handler.
        assertEquals("TostMessage", CandyBuster.stringFilter(" Tost_Message!\n"));
        start();
        send("Tost Message;", "Hi");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jieMiReversesJiaMi() {
        CandyBuster game = start();
        // Mixes ASCII, an accented letter and a Chinese character, so the round trip is checked
        // for text outside ASCII too.
        String data = "12|7|0|\u00e9\u4e2d";
        String secret = game.jiaMi(data, CandyBuster.KeyStr);
        assertNotEquals(data, secret);
        assertEquals(data, game.jieMi(secret, CandyBuster.KeyStr));
    }

    @Test
    public void launchesAreCountedAndABadCountStartsAgain() {
        start();
        assertEquals(1, activity.readLogTime());
        start();
        // The second start in the same test reads 2, since the count lives in preferences kept
        // across starts.
        assertEquals(2, activity.readLogTime());
        activity.getSharedPreferences("logTime", 0).edit().putString("Times", "2x").commit();
        // A value that is not all digits reads as 0, and saveLogTime then starts the count again
        // at 1.
        assertEquals(0, activity.readLogTime());
        activity.saveLogTime();
        assertEquals(1, activity.readLogTime());
        // isNumeric accepts digit strings, a leading zero included, and rejects a minus sign, the
        // empty string and null.
        assertTrue(CandyBuster.isNumeric("0123"));
        assertFalse(CandyBuster.isNumeric("-1"));
        assertFalse(CandyBuster.isNumeric(""));
        assertFalse(CandyBuster.isNumeric(null));
    }

    // Job 4
    @Test
    public void bestScoreIsKeptAndSubmittedOnceSignedIn() throws Exception {
        start();
        // Sent before sign-in, the score is kept but nothing reaches the leaderboard, hence -1
        // after signing in.
        send("SubmitScore", "70");
        signIn();
        assertEquals(-1, leaderboardScore());
        // The leaderboard then holds 70, the kept best, and not the lower 40 sent here; a higher
        // SubmitScore goes straight through.
        send("SubmitScoreAuto", "40");
        assertEquals(70, leaderboardScore());
        send("SubmitScore", "95");
        assertEquals(95, leaderboardScore());
    }

    // Job 5
    @Test
    public void leaderBoardOpensOnlyWhenSignedIn() throws Exception {
        start();
        send("ShowLeaderBoard", "");
        // Before sign-in the leaderboard asks the player to wait with a toast instead of opening.
        assertEquals(activity.getString(R.string.wait1_msg), ShadowToast.getTextOfLatestToast());
        signIn();
        send("ShowLeaderBoard", "");
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // 5001 is the request code these tests expect for the leaderboard screen.
        assertEquals(5001, screen.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", screen.intent.getAction());
        // A game started with the player already signed in connects once its sign-in check has run
        start();
        // Polls up to 50 times, 100 ms apart, for mGoogleSignInClient to become non-null, idling
        // the looper so posted work can finish before the leaderboard is asked for.
        for (int wait = 0; wait < 50 && field("mGoogleSignInClient").get(activity) == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        send("ShowLeaderBoard", "");
        assertEquals(5001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leaderBoardWithoutPlayServicesSaysSo() throws Exception {
        start();
        // Set false by reflection because the availability check in this project always reports
        // success.
        field("googleserviceFlag").set(activity, false);
        send("ShowLeaderBoard", "");
        assertEquals(activity.getString(R.string.account_noexist), ShadowToast.getTextOfLatestToast());
    }

    // Job 15
    @Test
    public void signedInPlayerGetsTheBestScoreOnce() throws Exception {
        start();
        signIn();
        send("SubmitScore", "300");
        // Two pause and resume rounds after sign-in must not resend the best score: Unity gets
        // exactly one callback with 300.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(Arrays.asList("AndroidManager.LeaderBoardScoreCallback(300)"), logs("Unity"));
    }

    @Test
    public void failedSignInIsLoggedAndLeavesThePlayerSignedOut() throws Exception {
        start();
        // A canceled result with no intent fails with status 4, which the activity logs under its
        // own tag; the player stays signed out, so the leaderboard gives the wait toast.
        returnFromSignIn(Activity.RESULT_CANCELED, null);
        assertTrue(logs("CandyBuster").contains("signInResult:failed code=4"));
        send("ShowLeaderBoard", "");
        assertEquals(activity.getString(R.string.wait1_msg), ShadowToast.getTextOfLatestToast());
    }
}
