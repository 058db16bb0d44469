/*
 * Hosts a Unity game view in a portrait Android activity and bridges it to banner and interstitial
 * ads, Google Play Games sign-in with one leaderboard, store and share links, and a scrambled
 * local save of star and score strings. Unity calls onEvent with a command name and a parameter;
 * onEvent cleans the name and posts a numbered Message to myHandler, whose handleMessage runs the
 * matching action on the main thread. Results go back to Unity through UnitySendMessage to an
 * "AndroidManager" object. A launch counter in shared preferences gates the exit-time
 * interstitial, and a two-second timer started in the constructor reopens interstitial eligibility
 * while the game runs. Leaderboard features need a non-"empty" app id and available Play services,
 * and sign-in begins from a repeating timer whose first tick cancels it.
 */
package com.pelveRo.CandyBuster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CandyBuster extends AppCompatActivity {

    /**
     * Opened by FeedBack as an ACTION_VIEW intent.
     */
    public static String FeedBack_url = "http://www.studio.example/contact.html";

    /**
     * Chooses the store links that initPath builds; any value other than "Amazon" falls through to
     * the Google Play paths.
     */
    public static String ChannelName = "GooglePlay";

    /**
     * Opened by twitterHandle and faceBookHandle, and only when localunPubish returns false.
     */
    public static String twitter_url = "https://twitter.com/examplestudio";
    public static String Facebook_url = "http://www.facebook.com/examplestudio";
    /**
     * Base paths that initPath extends with the package name or the developer_id resource.
     */
    public static String amazonStorePath = "http://www.amazon.com/gp/mas/dl/android";
    public static String googleStorePath = "https://play.google.com/store";


    private UnityPlayer mUnityPlayer;
    private LinearLayout topAdLayout;
    private LinearLayout bottomAdLayout;
    private LinearLayout gameLayout;

    /**
     * Both stay empty until initPath runs in onCreate; shareHandle appends detail_url to its text.
     */
    public static String showAll_url = "";
    public static String detail_url = "";

    /**
     * The constructor reassigns this to "CandyBuster", and the value is part of the save-file
     * names, so changing it makes ReadGameData look for different files than earlier saves used.
     */
    private  static  String TAG="PipeConnect";
    /**
     * Key for jiaMi and jieMi; data saved under one key decodes to different characters under
     * another.
     */
    public static  String KeyStr ="Fish";
    /**
     * Static handle set in onCreate and used as the context for the sign-in client and the task
     * listeners.
     */
    private static  CandyBuster activity;
    /**
     * Set by checkGoogleSeviceAvailability; score submits are dropped and the leaderboard request
     * turns into a toast while it is false.
     */
    private boolean  googleserviceFlag = false;
    private Context mcontext;
    private TimerTask task;
    /**
     * Drives only the delayed sign-in task; handleMessage cancels it on the first tick, and a
     * cancelled java.util.Timer rejects any later schedule call.
     */
    private final Timer timer = new Timer();
    private boolean enableLeaderBoard=false;
    /**
     * Once a leaderboard score has loaded, later silent sign-ins skip fetching it again for this
     * activity instance.
     */
    private boolean loadScoreSuccess = false;
    private LeaderboardsClient mLeaderboardsClient;
    private GoogleSignInClient mGoogleSignInClient;
    private final AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();
    /**
     * RC_UNUSED tags the leaderboard screen, whose result onActivityResult ignores; RC_SIGN_IN is
     * the only code it handles.
     */
    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;
    /**
     * showExitWindows rolls 1 to 100 and shows the ad only when the roll is below this, so rolls 1
     * through 29 qualify, a 29% chance.
     */
    private static final int exitAdPercent = 30;
    private void initPath(){
        if(ChannelName.equals("Amazon")){
            showAll_url = amazonStorePath + "?p=" + getPackageName()+ "&showAll=1";
            detail_url  = amazonStorePath + "?p=" + getPackageName();
        }
        else{
            showAll_url = googleStorePath + "/search?q=pub:"+getString(R.string.developer_id);
            detail_url  = googleStorePath + "/apps/details?id=" + getPackageName();
        }
    }

    /**
     * Order matters: CheackGoogleAppId must set enableLeaderBoard before
     * checkGoogleSeviceAvailability and delayCheckGoogleService read it, and googleserviceFlag
     * must be set before delayCheckGoogleService tests it. The view lookups must follow
     * setContentView, and the ad views need bottomAdLayout already found.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mcontext=this;
        activity=this;
        initPath();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in pixels is stored on TApplication for other code to read.
        TApplication.stageWidth =dm.widthPixels;
        TApplication.stageHeight=dm.heightPixels;
		setContentView(R.layout.mainlayout);
        gameLayout = (LinearLayout) findViewById(R.id.gamelayout);
        topAdLayout =  (LinearLayout)findViewById(R.id.topadlayout);
		bottomAdLayout =(LinearLayout)findViewById(R.id.butttonadlayout);
        mUnityPlayer = new UnityPlayer(this);
        // With no such setting the default true applies and the window goes fullscreen.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View playerView = mUnityPlayer.getView();
        gameLayout.addView(playerView);
        mUnityPlayer.requestFocus();
        CheackGoogleAppId();
        CreatAdsView();
        CreateInterstitialAd();
        // Bumps the stored launch count once per onCreate, so on the second launch readLogTime
        // returns 2 and the exit interstitial becomes possible.
        saveLogTime();
        checkGoogleSeviceAvailability();
        delayCheckGoogleService();
	}

	@Override
    protected void onResume() {

        super.onResume();
        if (adsView != null) {adsView.resume();}
        if (mUnityPlayer != null)mUnityPlayer.resume();
        GamePaused=false;
        // Does nothing until createGoogleServiceHandle has built the client; after the interactive
        // sign-in activity returns, this resume is what creates the leaderboard client.
        signInSilently();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null)mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) mUnityPlayer.windowFocusChanged(hasFocus);
        // The banner hides whenever the window loses focus, for example under the quit dialog, and
        // comes back on refocus only if Unity's last request (adCanShow) was to show it.
        if (hasFocus) {
            if (adCanShow == true) {
                ShowAds();
            }
        } else {
            HideAds();
        }
    }
    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        // The banner is destroyed before RemoveAds drops the reference, because RemoveAds returns
        // early once adsView is null.
        if(adsView != null){adsView.destroy();}
        RemoveAds();
        if (mUnityPlayer != null)mUnityPlayer.quit();
        GamePaused=true;
	}
    @Override
    protected void onPause() {
        super.onPause();
        if(adsView != null){adsView.pause();}
        if (mUnityPlayer != null)mUnityPlayer.pause();
        GamePaused=true;
        // Only a finishing activity detaches the banner; an ordinary pause keeps it for onResume.
        if(this.isFinishing()){
            if(adsView != null)RemoveAds();
        }
    }
	@Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE key events are injected here; other keys go through normal dispatch
        // into onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (mUnityPlayer != null) return mUnityPlayer.onKeyUp(keyCode, event);
        else return false;
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			  // Back opens the exit flow instead of finishing; Menu is swallowed without reaching
			  // Unity; every other key goes to the player.
			  if (keyCode ==  KeyEvent.KEYCODE_BACK) {
                  showExitWindows();
				  return false;
			  }
            else if (keyCode ==  KeyEvent.KEYCODE_MENU)
                return false;
            else if (mUnityPlayer != null) return mUnityPlayer.onKeyDown(keyCode, event);
            else return false;
	}
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mUnityPlayer != null)return mUnityPlayer.injectEvent(event);
        else return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        if(mUnityPlayer != null) return mUnityPlayer.injectEvent(event);
        else  return false;
    }



    // From the second launch on, the first back press may show an interstitial before the quit dialog
    void showExitWindows() {
            // exitAdBool is set before the roll, so at most one exit ad is tried per activity
            // instance. When the ad shows, showExit makes its close listener post message 22,
            // which calls this method again and now falls through to NormalExit.
            if (exitAdBool == false) {
                if (readLogTime() >= 2) {
                    exitAdBool = true;
                    int roll = (int) (Math.random() * 100) + 1;
                    if (roll < exitAdPercent && mInterstitial != null && mInterstitial.isLoaded()) {
                        showExit = true;
                        mInterstitial.show();
                    } else {
                        NormalExit();
                    }
                } else {
                    NormalExit();
                }

            } else {
                NormalExit();
        }
    }
    /**
     * Confirm finishes the activity; Cancel closes the dialog with no other effect.
     */
    void NormalExit() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("Are you sure Quit Program?")
                .setNeutralButton(
                        "Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                finish();
                            }

                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichbutton) {

                            } }).create().show();
    }

    void showMoreNor() {
        Uri uri = Uri.parse(showAll_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    void ShowMore() {
        showMoreNor();
    }

    void FeedBack() {
        Uri uri = Uri.parse(FeedBack_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    /**
     * Skipped entirely when localunPubish reports the default locale's country as "CN".
     */
    void faceBookHandle(){
        if(!localunPubish()) {
            Uri uri = Uri.parse(Facebook_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    void twitterHandle(){
        if(!localunPubish()) {
            Uri uri = Uri.parse(twitter_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Sends plain text through a chooser titled with the activity title, with the store detail
     * link appended to the message text.
     */
    void shareHandle(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share - 2131427371");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Game #2131427371#"+detail_url);
        startActivity(Intent.createChooser(shareIntent, getTitle()));
    }

    /**
     * The name is stripped of every non-alphanumeric character first, so " Submit-Score " matches
     * "SubmitScore". Numeric parameters go through Integer.valueOf, which throws
     * NumberFormatException on input such as "12a" or "". Except VerifyPackageId, which answers at
     * once, every command becomes a Message for myHandler, whose what codes must match the cases
     * there.
     */
    protected void onEvent(String eventStr,String parameter){
        String eventval=stringFilter(eventStr);
        if(isDebug) Log.w(TAG,"unity===" + eventval+"=="+parameter);
        if(eventval.equals("SubmitScore")){
            int score= Integer.valueOf(parameter);
            Message msg =new Message();
            msg.what = 2;
            Bundle data = new Bundle();
            data.putInt("Score", score);
            msg.setData(data);
            myHandler.sendMessage(msg);
        }else if (eventval.equals("ShowLeaderBoard")) {
            Message message1 = new Message();
            message1.what = 3;
            myHandler.sendMessage(message1);
        }else if (eventval.equals("TostMessage")) {
            Message msg1=new Message();
            msg1.what = 4;
            Bundle b1 =new Bundle();
            b1.putString("Message", parameter);
            msg1.setData(b1);
            myHandler.sendMessage(msg1);
        }
        else if(eventval.equals("MoreGame")){
            Message msg = new Message();
            msg.what = 5;
            myHandler.sendMessage(msg);
        }
        else if(eventval.equals("FeedBack")){
            Message msg = new Message();
            msg.what = 6;
            myHandler.sendMessage(msg);
        }
        else if(eventval.equals("FaceBook")){
            Message msg = new Message();
            msg.what = 7;
            myHandler.sendMessage(msg);
        }
        else if(eventval.equals("Twitter")){
            Message msg = new Message();
            msg.what = 8;
            myHandler.sendMessage(msg);
        }
        else if(eventval.equals("Share")){
            Message msg = new Message();
            msg.what = 9;
            myHandler.sendMessage(msg);
        }
        else if(eventval.equals("Interstitial")){
            // The actual show is still limited by canShowInterstitial and by whether an ad has
            // loaded.
            if(readLogTime() >= 0){
                  Message msg = new Message();
                  msg.what = 10;
                  myHandler.sendMessage(msg);
                }
        }
        else if(eventval.equals("HideAds")){
            Message msg = new Message();
            msg.what = 11;
            myHandler.sendMessage(msg);
        }
        else if(eventval.equals("ShowAds")){
            Message msg = new Message();
            msg.what = 12;
            myHandler.sendMessage(msg);
        }
        else if(eventval.equals("showAdPostion")){
            int postion = Integer.valueOf(parameter);
            Message message2 = new Message();
            message2.what = 13;
            Bundle b2 =new Bundle();
            b2.putInt("postion", postion);
            message2.setData(b2);
            myHandler.sendMessage(message2);
        }
        else if (eventval.equals("SubmitScoreAuto")) {
            int score = Integer.valueOf(parameter);
            Message message0 = new Message();
            message0.what = 14;
            Bundle b0 =new Bundle();
            b0.putInt("Score", score);
            message0.setData(b0);
            myHandler.sendMessage(message0);
        }
        else if(eventval.equals("SaveStarString")){
            Message msg1=new Message();
            msg1.what = 15;
            Bundle b1 =new Bundle();
            b1.putString("StarString", parameter);
            msg1.setData(b1);
            myHandler.sendMessage(msg1);
        }
        else if(eventval.equals("SaveScoreString")){
            Message msg1=new Message();
            msg1.what = 18;
            Bundle b1 =new Bundle();
            b1.putString("ScoreString", parameter);
            msg1.setData(b1);
            myHandler.sendMessage(msg1);
        }
        else if(eventval.equals("RequestGameData")){
            Message msg = new Message();
            msg.what = 20;
            myHandler.sendMessage(msg);
        }
        else if(eventval.equals("MyInterstitial")){
            Message msg = new Message();
            msg.what = 23;
            myHandler.sendMessage(msg);
        }
        else if(eventval.equals("VerifyPackageId")){
            SendPackInfo();
        }
        else if(eventval.equals("OpenGooglePlay")){
            Message msg = new Message();
            msg.what = 24;
            Bundle b1 =new Bundle();
            b1.putString("PackID", parameter);
            msg.setData(b1);
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Runs each command on the main thread. Code 1 comes from the sign-in timer, 22 from the exit
     * interstitial closing, and the rest from onEvent.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Cancelled before building the client so later timer ticks cannot start
                    // sign-in again.
                    timer.cancel();
                    createGoogleServiceHandle();
                    break;
                case 2:
                    if(googleserviceFlag) {
                        SubmitScore(msg.getData().getInt("Score"));
                    }
                    break;
                case 3:
                    // Without Play services this shows the account_noexist toast rather than the
                    // leaderboard.
                    if (googleserviceFlag)
                        showLeaderboard(getString(R.string.leaderboard_easy));
                    else
                        ShowTostMessage(getString(R.string.account_noexist));
                    break;
                case 4:
                    String msgStr = msg.getData().getString("Message");
                    ShowTostMessage(msgStr);
                    break;
                case 5:
                    ShowMore();
                    break;
                case 6:
                    FeedBack();
                    break;
                case 7:
                    faceBookHandle();
                    break;
                case 8:
                    twitterHandle();
                    break;
                case 9:
                    shareHandle();
                    break;
                case 10:
                    showInterstitial();
                    break;
                case 11:
                    // adCanShow records Unity's choice so that onWindowFocusChanged and the
                    // banner's onAdLoaded respect it later.
                    adCanShow = false;
                    HideAds();
                    break;
                case 12:
                    adCanShow = true;
                    ShowAds();
                    break;
                case 13:
                    int position = msg.getData().getInt("postion");
                    showAdPostion(position);
                    break;
                case 14:
                    if(googleserviceFlag) {
                        int score = msg.getData().getInt("Score");
                        SubmitScore(score);
                    }
                    break;
                case 15:
                    String StarString = msg.getData().getString("StarString");
                    SaveStarStringHandle(StarString);
                    break;
                case 18:
                    String ScoreString = msg.getData().getString("ScoreString");
                    SaveScoreStringHandle(ScoreString);
                    break;
                case 20:
                    ReadGameData();
                    break;
                case 22:
                    showExitWindows();
                    break;
                case 24:
                    String packId = msg.getData().getString("PackID");
                    OpenGooglePlay(packId);
                    break;
                case 25:
                    String userInfo = msg.getData().getString("UserInfo");
                    ShowTostMessage(userInfo);
                    break;
            }
        }
    };
    /**
     * Null when ad_unit_id is "empty" or after RemoveAds, and each banner method checks for that
     * before touching it.
     */
    private  AdView adsView = null;
    /**
     * Position 2 shows the bottom strip; any other value shows the top one and hides the other.
     */
    private void  resetAdView(){
        if (ad_postion == 2){
            bottomAdLayout.setVisibility(View.VISIBLE);
            topAdLayout.setVisibility(View.INVISIBLE);
        }
        else{
            topAdLayout.setVisibility(View.VISIBLE);
            bottomAdLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Builds the banner only once and parks it in the bottom layout, setting ad_postion to 2 to
     * match. A resource value of "empty" turns banners off for good, since every later call finds
     * adsView still null.
     */
    public void CreatAdsView(){
        if(adsView == null){
            String adUnitId  =  getResources().getString(R.string.ad_unit_id);
            if(adUnitId.equals("empty")){
                if(isDebug) Log.w("ad_unit_id=", "empty");
                return;}
            adsView =new AdView(this);
            adsView.setAdUnitId(adUnitId);
            adsView.setAdSize(AdSize.BANNER);
            adsView.setAdListener(new AdEventListener(this){
                @Override
                public void onAdLoaded() {
                    if(isDebug)Log.w("message", "onAdLoaded()======2222");
                    // A banner that finishes loading after Unity asked to hide ads stays hidden.
                    if(adCanShow == true){
                        ShowAds();
                    }

                }
            });
            bottomAdLayout.addView(adsView);
            adsView.loadAd(new AdRequest.Builder().build());
            ad_postion=2;
            resetAdView();
        }
    }
    private InterstitialAd mInterstitial;
    boolean mInterstitialLoad = false;
    /**
     * Built and loaded once; each later load happens from onAdClosed.
     */
    public void  CreateInterstitialAd(){

        if(mInterstitial == null)
        {
            String adUnitId = getResources().getString(R.string.ad_Interstitial_id);
            if(adUnitId.equals("empty")){
                if(isDebug) Log.w("ad_unit_id=", "empty");
                return;}
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(adUnitId);

            mInterstitial.setAdListener(new AdEventListener(this) {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mInterstitialLoad=true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdClosed() {
                    if(isDebug)Log.w("message", "onAdClosed()");
                    // After the exit ad closes, the quit dialog is opened instead of loading a new
                    // ad.
                    if(showExit){
                        showExit=false;
                        Message msg1=new Message();
                        msg1.what = 22;
                        myHandler.sendMessage(msg1);
                    }
                    else
                        mInterstitial.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLeftApplication() {
                    if(isDebug)Log.w("message", "onAdLeftApplication()");
                }
            });
            mInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }
    /**
     * Cleared when an interstitial shows and set again by adTask, so Unity's requests between
     * those points are ignored.
     */
    private boolean canShowInterstitial = true;
    void showInterstitial() {
        if (canShowInterstitial) {
            if (mInterstitial != null) {
                if (mInterstitial.isLoaded()) {
                    canShowInterstitial = false;
                    // Resets the wait counter so the next cooldown starts from this show.
                    InterWaitNum = 0;
                    mInterstitial.show();
                }
                else {
                    if (isDebug) Log.d("message", "Interstitial ad was not ready to be shown.");
                }
            }
        }
    }

    /**
     * Gates every Log call in this class.
     */
    private  boolean isDebug=true;
    private  boolean adCanShow = true;
    private  boolean showExit =false;
    void ShowAds() {
		if(adsView != null) adsView.setVisibility(View.VISIBLE);

    }
  void HideAds()
  {
      if(adsView != null) adsView.setVisibility(View.INVISIBLE);
  }
  /**
   * Detaching from both layouts covers either position, and clearing the reference makes Show,
   * Hide and position calls no-ops until CreatAdsView builds a new banner.
   */
  void RemoveAds()
  {
      if(adsView == null)return;
      topAdLayout.removeAllViews();
      bottomAdLayout.removeAllViews();
      adsView = null;
  }
  /**
   * 1 means top, 2 means bottom; CreatAdsView sets 2 as soon as a banner exists.
   */
  private int ad_postion=1;
  /**
   * Always marks ads as allowed, even when no banner exists. A request for the current position
   * just makes it visible; otherwise the banner is moved, and any value other than 1 counts as
   * bottom, so 3 is stored as 3 and lands in the bottom strip.
   */
  void showAdPostion(int postion) {
      adCanShow = true;
      if(adsView==null) return;
      if(postion == ad_postion){
      ShowAds();
          return;
      }
          ad_postion =  postion;
          ShowAds();
          if (ad_postion == 1) {
              resetAdView();
              bottomAdLayout.removeAllViews();
              topAdLayout.removeAllViews();
              topAdLayout.addView(adsView);
          } else {
              resetAdView();
              bottomAdLayout.removeAllViews();
              topAdLayout.removeAllViews();
              bottomAdLayout.addView(adsView);
          }
  }

    /**
     * Without a previously signed-in account it starts the interactive sign-in activity, otherwise
     * it tries a silent sign-in.
     */
    public void createGoogleServiceHandle() {
        if (enableLeaderBoard) {
            mGoogleSignInClient = GoogleSignIn.getClient(activity,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
            if(!isSignedIn())
            startSignInIntent();
            else
            signInSilently();
        }
    }

    private void startSignInIntent() {
        if (mGoogleSignInClient != null)
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * On RC_SIGN_IN the account task is read from the returned intent; other request codes,
     * including the leaderboard's RC_UNUSED, are passed by.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                handleSignInResult(task);
            }

    }
    /**
     * Only a failure is acted on, by logging its status code; the leaderboard client is created
     * later by signInSilently when onResume runs.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
        } catch (ApiException e) {
            if (isDebug)Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Success builds the leaderboard client and, once per instance, pulls the saved score; failure
     * clears the client so leaderboard calls fall back to the wait toast.
     */
    private void signInSilently() {
        if(mGoogleSignInClient == null) return;
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            if (isDebug) Log.d(TAG, "signInSilently(): success");
                            GoogleSignInAccount account = task.getResult();
                            onConnected(account);
                            if (!loadScoreSuccess)
                                getScoreFromLeaderboard(getString(R.string.leaderboard_easy));
                        } else {
                            if (isDebug) Log.d(TAG, "signInSilently(): failure" + task.toString(), task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        if (isDebug) Log.d(TAG, "onConnected(): connected to Google APIs");
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
    }

    private void onDisconnected() {
        if (isDebug) Log.d(TAG, "onDisconnected()");
        mLeaderboardsClient = null;
    }

    /**
     * Goes by the last account cached by GoogleSignIn, so it can be true before any silent sign-in
     * in this run has built mLeaderboardsClient.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Keeps only the highest score: with 120 stored, submitting 90 leaves 120, and 120 is pushed
     * again.
     */
    public void SubmitScore(int score) {
        if (mOutbox.mEasyModeScore < score)
            mOutbox.mEasyModeScore = score;
        pushAccomplishments();
    }

    /**
     * Signed out, or still without a client, this posts message 4 to show the wait1_msg toast and
     * returns.
     */
    public void showLeaderboard(String leaderboardId) {
        if (!isSignedIn() || mLeaderboardsClient == null) {
            Message msg1 = new Message();
            msg1.what = 4;
            Bundle b1 = new Bundle();
            b1.putString("Message", getString(R.string.wait1_msg));
            msg1.setData(b1);
            myHandler.sendMessage(msg1);
            return;
        } else {
            mLeaderboardsClient
                    .getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, RC_UNUSED);
                        }
                    });

        }
    }

    /**
     * -1 marks no score yet, and pushAccomplishments skips negative values.
     */
    private class AccomplishmentsOutbox {

        int mEasyModeScore = -1;
    }

    /**
     * Quietly drops the submit when signed out or when the leaderboard client is still null; the
     * best score stays in mOutbox.
     */
    private void pushAccomplishments() {
        if (!isSignedIn()) {
            return;
        }
        if (mOutbox.mEasyModeScore >= 0) {
            if (mLeaderboardsClient != null)
                mLeaderboardsClient.submitScore(getString(R.string.leaderboard_easy),
                        mOutbox.mEasyModeScore);
        }

    }

    /**
     * Loads the player's all-time public score, takes the larger of it and the outbox value, and
     * hands the loaded score to Unity. The raw score is a long cast to int, so values above
     * Integer.MAX_VALUE wrap.
     */
    public void getScoreFromLeaderboard(String strLeaderboard) {
        if(mLeaderboardsClient == null)return;
        mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(strLeaderboard, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(activity, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null){
                            if(leaderboardScoreAnnotatedData.get() != null){
                                loadScoreSuccess = true;
                                int easyscore = (int) leaderboardScoreAnnotatedData.get().getRawScore();
                                if (mOutbox.mEasyModeScore < easyscore)
                                    mOutbox.mEasyModeScore = easyscore;
                                if(isDebug) Log.d(TAG,"score_tmp"+easyscore);
                                UnityPlayer.UnitySendMessage("AndroidManager", "LeaderBoardScoreCallback", String.valueOf(easyscore));
                            }
                        }
                    }
                });
    }

    // While the game runs, re-allows an interstitial after a wait that grows each time
    private TimerTask adTask = new TimerTask(){
        @Override
        public void run() {
            if(GamePaused == false){
                InterWaitNum = InterWaitNum +1;
                if(InterWaitNum>(20*InterWaitSpeed)){
                    InterWaitSpeed = InterWaitSpeed + 1;
                    canShowInterstitial = true;
                    InterWaitNum = 0;
                }
            }
        }
    };

    /**
     * Started from the constructor, so it runs for the whole life of the process, not only while
     * the activity is visible.
     */
    private final Timer adTimer = new Timer();
    /**
     * Starts true so the cooldown waits for the first onResume.
     */
    private boolean GamePaused = true;
    private boolean exitAdBool = false;
    private int InterWaitNum = 0;
    private int InterWaitSpeed = 1;
    /**
     * Runs before onCreate; the timer starts here, and the static TAG change applies to every
     * instance.
     */
    public CandyBuster(){
        TAG = "CandyBuster";
        adTimer.schedule(adTask, 1*1000, 2*1000);
    }
    /**
     * The count is stored as text; a missing, empty or non-digit value reads as 0.
     */
    public int readLogTime(){
        SharedPreferences prefs = getSharedPreferences("logTime", Context.MODE_PRIVATE);
        String timeS =  prefs.getString("Times", "");
        int Timenum = 0;
        if(timeS == null || (timeS != null && timeS.equals("") )){

                }
                else{
            if(isNumeric(timeS)){
                Timenum = Integer.parseInt(timeS);
            }
        }
        return Timenum;
    }
    /**
     * commit writes synchronously, so the new count is on disk before onCreate continues.
     */
    public  void saveLogTime(){
        int Timenum = readLogTime() + 1;
        SharedPreferences prefs = getSharedPreferences("logTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Times", String.valueOf(Timenum));
        editor.commit();
    }

    /**
     * Accepts only non-empty strings of digits, so "-3" and "" are rejected and readLogTime falls
     * back to 0 for them.
     */
    public static boolean isNumeric(String str){
        if (str == null )  return false;
        if (str != null && (str.equals("") ||  str.length()== 0))
            return false;
        for (int i = str.length();--i>=0;){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }
    boolean localunPubish() {
                String country = Locale.getDefault().getCountry();
                if ("CN".equals(country)) {
                    return true;
                } else {
                    return false;
                }
    }
    /**
     * Null and empty messages are ignored.
     */
    void ShowTostMessage(String msg){
        if(msg == null)return;
        if(msg.equals(""))return;
        Toast t = Toast.makeText(this,
                msg, Toast.LENGTH_LONG);
        t.show();
    }
    /**
     * The package id from Unity is appended as given, with no check.
     */
    public void OpenGooglePlay(String packId){
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    /**
     * A null or empty string is ignored, leaving the previous file in place. The file name is the
     * MD5 of developer_id, TAG and "Star", so ReadGameData finds it only with the same TAG.
     */
    public void SaveStarStringHandle(String data){
        if(isDebug) Log.w(TAG,"SaveStarStringHandle: "+data);
        if(data==null)return;
        if(data.equals(""))return;
        data=jiaMi(data, KeyStr);
        saveFile(data, TApplication.FilePath + "/" + MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Star"));
    }

    /**
     * Same scheme as the star data, with "Score" in the hashed file name.
     */
    public void SaveScoreStringHandle(String data){
        if(isDebug) Log.w(TAG,"SaveScoreStringHandle====================="+ data);
        if(data==null)return;
        if(data.equals(""))return;
        data=jiaMi(data, KeyStr);
        saveFile(data, TApplication.FilePath + "/" + MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Score"));
    }


    // Shifts each character up by the matching key character, wrapping at 65535
    public String jiaMi(String str, String key) {
        // With key "Fish", "AB" becomes 65+70=135 and 66+105=171; the key index wraps, so a fifth
        // character uses 'F' again.
        if (key.length() == 0)
            return str;
        if(str.equals(null))return "";
        String rts = "";
        int m = 0;
        int n = 0;
        int vLen = 65535;
        for (int i = 0; i < str.length(); i++) {
            if (m > key.length() - 1) {
                m = m%key.length();
            }
            n = str.codePointAt(i) + key.codePointAt(m);
            if (n > vLen) {
                n = n%vLen;
            }
            rts = rts + (char) (n);
            m = m + 1;
        }
        return rts;
    }

    // Reverses jiaMi
    public String jieMi(String str, String key) {
        // Adding 65535 before subtracting keeps the sum positive; 135 with 'F' gives
        // 135+65535-70=65600, and 65600 % 65535 = 65, back to 'A'. An empty input from a failed
        // readFile yields an empty result.
        if (key.length() == 0)
            return str;
        if(str.equals(key))return "";
        String rts = "";
        int m = 0;
        int n = 0;
        int vLen = 65535;
        for (int i = 0; i < str.length(); i++) {
            if (m > key.length() - 1) {
                m = m%key.length();
            }
            n = str.codePointAt(i) + vLen  - key.codePointAt(m);
            if (n > vLen) {
                n = n%vLen;
            }
            rts = rts + (char) (n);
            m = m + 1;
        }
        return rts;
    }
    /**
     * Overwrites any existing file and encodes with the platform default charset; errors are
     * printed and swallowed, so a failed save leaves no trace for the caller.
     */
    private void saveFile(String info, String path)
    {
        try {
            FileOutputStream fos = new FileOutputStream(path, false);
            fos.write(info.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each decoded string is sent to Unity only if it contains "|"; a missing file decodes to ""
     * and sends nothing.
     */
    public void ReadGameData(){
        String fileName = MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Star");
        String data = jieMi(readFile(TApplication.FilePath + "/" + fileName),KeyStr);
        if (data != null && !data.equals("")){
            if(data.indexOf("|")!=-1){
                UnityPlayer.UnitySendMessage("AndroidManager", "LoadStarDataCallBack", data);
            }
        }
        fileName = MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Score");
        data = jieMi(readFile(TApplication.FilePath + "/" + fileName),KeyStr);
        if (data != null && !data.equals(""))
        {
            if(data.indexOf("|")!=-1){
                UnityPlayer.UnitySendMessage("AndroidManager", "LoadScoreDataCallBack", data);
            }
        }
    }

    /**
     * Reads in 1024-byte chunks and decodes with the same default charset saveFile used; any error
     * yields "".
     */
    private String readFile(String path)
    {
        try {
            FileInputStream fis = new FileInputStream(path);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            byte[] b = bos.toByteArray();
            bos.close();
            fis.close();
            return new String(b);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Sends the running package name back to Unity at once, without going through the handler.
     */
    public void SendPackInfo(){
        UnityPlayer.UnitySendMessage("AndroidManager", "LoadVerifyInfo", getPackageName());
    }

    /**
     * Only a SUCCESS status counts; any other status, or leaderboards being off, leaves the flag
     * false.
     */
    public void checkGoogleSeviceAvailability() {
        if (enableLeaderBoard == true) {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mcontext);
            if (status == ConnectionResult.SUCCESS){
                googleserviceFlag = true;
            }
            else
                googleserviceFlag = false;
        }
        else
            googleserviceFlag = false;

    }

    /**
     * A resource value of "empty" turns off all Play Games features for this activity.
     */
    public  void CheackGoogleAppId(){
        String AppId  =  getResources().getString(R.string.app_id);
        if(AppId.equals("empty")){
          enableLeaderBoard =false;}
        else{
            enableLeaderBoard=true;
        }
    }

    /**
     * First tick after 1 s, then every 1.5 s until handled. With no network at launch nothing is
     * scheduled, so sign-in is never attempted for this activity instance.
     */
    private void delayCheckGoogleService(){
        if(!enableLeaderBoard) return;
        if(googleserviceFlag){
            if(isNetworkAvailable(mcontext)){
                task=new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        myHandler.sendMessage(message);
                    }
                };
                timer.schedule(task, 1000*1, 1500*1);
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
            // Needs an active network that reports both connected and the CONNECTED state.
            if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }

    /**
     * Removes every character outside ASCII letters and digits, so " Show-Ads\n" becomes
     * "ShowAds".
     */
    public static String stringFilter(String str)
    {
        try {
            String regEx="[^a-zA-Z0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            str=m.replaceAll("");
            return str.trim();
        }
        catch (PatternSyntaxException e) {
            return "";
        }
    }

}
