/*
 * Entry activity that either shows Google sign-in or, for a user already stored in shared
 * preferences, loads the main navigation screen. On first sign-in the Google ID token is posted to
 * the backend, the returned user ID and API key are saved, and the activity restarts itself. On
 * later starts the stored credentials fetch the user's balances, which fill the shared user
 * object, refresh the action bar count and then open the policy or extra dialog. A failed backend
 * call switches the static base URL to the backup once and restarts, and a one-second timer
 * advances the local login and video counters.
 */
package com.caldabex.poprewards;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.caldabex.poprewards.ui.Const;
import com.caldabex.poprewards.ui.User;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Public static so other code can add requests; it is only created at the top of this
     * activity's onCreate.
     */
    public static RequestQueue queue;
    /**
     * Points to the latest created instance; the Google sign-in client is built against it.
     */
    public static Activity _this;
    /**
     * True while the login layout is shown; onResume then skips the ad and the balance animation.
     */
    private boolean loginWindow = false;
    /**
     * Stays false until the first successful GetUserInfo response, so the onResume that directly
     * follows onCreate never animates; only later resumes do.
     */
    private boolean EnableOnResumeAnimation;

    public static FirebaseAnalytics Analytics;
    /**
     * Filled asynchronously by ObtainFireBaseToken and may still be null when a request or error
     * event reads it.
     */
    private String FireBaseToken;

    private User user;

    /**
     * Started only for a stored user and cancelled in onDestroy.
     */
    private Timer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The queue must exist before FillUserInfos adds its request later in this method.
        queue = Volley.newRequestQueue(this);
        super.onCreate(savedInstanceState);
        _this = this;

        //FIREBASE
        Analytics = FirebaseAnalytics.getInstance(this);

        getApplication().setTheme(R.style.SplashScreen);
        ObtainFireBaseToken();

        EnableOnResumeAnimation = false;
        // GetUserData returns false when no user ID is stored, which selects the login screen.
        if(!GetUserData())
        {
            //onResume() bypass
            loginWindow = true;

            getApplication().setTheme(R.style.SplashTheme);
            setContentView(R.layout.login_layout);
            getSupportActionBar().hide();
            LoginButtons();
        }
        else
        {
            setTheme(R.style.AppTheme);

            //LOAD ADVERTISING
            LoadAdvertisings();

            //onResume() bypass
            loginWindow = false;

            // The request is sent before the layout is set, but Volley delivers its response on
            // the main thread only after onCreate returns, so the custom action bar is in place
            // when RefreshToolBar runs.
            FillUserInfos();
            StartTimer();

            setContentView(R.layout.activity_main);
            BottomNavigationView navView = findViewById(R.id.nav_view);

            AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                    R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                    .build();

            final NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
            NavigationUI.setupWithNavController(navView, navController);

            // Replaces the standard title with the custom action bar layout.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        }
    }

    private void LoadAdvertisings(){
        // Ad SDK consent and setup run only in the stored-user branch, before onResume shows any
        // ad.
        StartAppSDK.setUserConsent(this,"pas",System.currentTimeMillis(),true);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();

        AudienceNetworkAds.initialize(this);

        AdColonyAppOptions app_options = new AdColonyAppOptions()
                .setGDPRConsentString("1")
                .setGDPRRequired(true);
        AdColony.configure(
                this,
                app_options,
                "YOUR_ADCOLONY_APP_ID",
                "YOUR_ADCOLONY_ZONE_ID_1",
                "YOUR_ADCOLONY_ZONE_ID_2",
                "YOUR_ADCOLONY_ZONE_ID_3",
                "YOUR_ADCOLONY_ZONE_ID_4");
    }

    /**
     * Each click builds sign-in options asking for email and an ID token, signs the client out
     * first and launches the sign-in intent with request code 200, which onActivityResult matches.
     */
    private void LoginButtons(){
        findViewById(R.id.SignInWithGoogleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleSignInOptions gso = new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID")
                        .build();

                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(MainActivity._this, gso);
                mGoogleSignInClient.signOut();
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, 200);
            }
        });
    }

    private void ObtainFireBaseToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the token simply stays unset; nothing retries.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        FireBaseToken = task.getResult().getToken();
                    }
                });
    }

    public void RefreshToolBar()
    {
        try
        {
            TextView Diamonds = findViewById(R.id.Diamonds);
            if(Diamonds != null) {
                // Locale.GERMANY groups thousands with dots, so 1234567 displays as 1.234.567; any
                // exception is only printed, leaving the old text.
                Diamonds.setText(NumberFormat.getIntegerInstance(Locale.GERMANY).format(user.Diamonds));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void FillUserInfos(){
        try{
            // A failure to show the wait dialog is ignored so the request still goes out.
            Dialogs.ShowPleaseWaitDialog(this);
        }catch(Exception e){}

        Map<String, Object> jsonParams = new HashMap<>();
        // Both values come from GetUserData, so this must only run after it returned true.
        jsonParams.put("ID", user.ID);
        jsonParams.put("API_Key", user.API_Key);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                Const.BACKENDBASEURL + "User/GetUserInfo",
                new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response == null)
                            return;
                        try
                        {
                            // Any missing or mistyped key throws JSONException, which is handled
                            // like a network error and falls back to the backup backend.
                            user.Diamonds = response.getInt("diamonds");
                            user.Scratches = response.getInt("scratches");
                            user.LastLogin = response.getDouble("lastLogin");
                            user.LastVideo = response.getDouble("lastVideo");
                            user.HasRef = response.getBoolean("hasRef");
                            user.ExtraDialog = response.getBoolean("extraDialog");

                            try {
                                int newVersionCode = response.getInt("appVersion");
                                PackageInfo pInfo = _this.getBaseContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                                int version = pInfo.versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // From now on, returning to this activity replays the ad and the
                            // balance animation.
                            EnableOnResumeAnimation = true;
                            RefreshToolBar();
                            Dialogs.ClosePleaseWaitDialog();

                            // Runs only after a complete response, so the policy or extra dialog
                            // appears after the wait dialog has closed.
                            CheckPrivacyPolicy();
                        }
                        catch (JSONException e){
                            Bundle bundle = new Bundle();
                            bundle.putString("FirebaseToken", FireBaseToken);
                            bundle.putString("Error", e.toString());

                            Analytics.logEvent("errorBackend", bundle);

                            ReloadWithBackupBackend();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FirebaseToken", FireBaseToken);
                        Analytics.logEvent("errorBackend", bundle);

                        ReloadWithBackupBackend();
                    }
                });

        // 7000 ms initial timeout with Volley's default retry count and backoff multiplier before
        // the error listener fires.
        request.setRetryPolicy(new DefaultRetryPolicy(
                7000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    // Switches to the backup backend and reloads; when the backup fails too, says so instead of reloading again
    private void ReloadWithBackupBackend(){
        // The static base URL survives the restart, so after one switch this equality holds and
        // any further failure ends at the toast.
        if (Const.BACKENDBASEURL.equals(Const.BACKENDBASEURLBACKUP)) {
            Dialogs.ClosePleaseWaitDialog();
            CustomToast.ShowToast(this, CustomToast.ToastState.ERROR, "Server not reachable. Please try again later.");
            return;
        }
        // Static assignment, so requests built after the restart use the backup URL.
        Const.BACKENDBASEURL = Const.BACKENDBASEURLBACKUP;
        Reload();
    }

    private void Reload(){
        // Restarts the activity with its original intent and no transition animation, so onCreate
        // re-reads stored credentials and the current base URL.
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the request code LoginButtons passes to startActivityForResult.
        if (requestCode == 200) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled; that case is
            // ignored and the login screen stays.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            RequestGoogleSignUpToBackend(account.getIdToken());
        } catch (ApiException e) {}
    }

    private void RequestGoogleSignUpToBackend(String token){
        Map<String, Object> jsonParams = new HashMap<>();
        // The Google ID token is sent together with the Firebase token.
        jsonParams.put("Token", token);
        jsonParams.put("FirebaseToken", FireBaseToken);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                Const.BACKENDBASEURL + "Login/SignUpWithGoogle",
                new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response == null)
                            return;
                        try {
                            if(response.getBoolean("success")){
                                int ID = response.getInt("userID");
                                String API_Key = response.getString("apiToken");

                                // Saved before Reload, so the restarted onCreate finds a stored ID
                                // and takes the main-screen branch.
                                SaveUserPersistent(ID,API_Key);
                                Reload();
                            } else {
                                // A response with success false, or one missing fields, only shows
                                // an error toast; unlike a network error it does not switch
                                // backends.
                                CustomToast.ShowToast(MainActivity.this, CustomToast.ToastState.ERROR, "Sign in failed. Please try again.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast.ShowToast(MainActivity.this, CustomToast.ToastState.ERROR, "Sign in failed. Please try again.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FirebaseToken", FireBaseToken);
                        Analytics.logEvent("errorBackend", bundle);

                        ReloadWithBackupBackend();
                    }
                });
        // Uses a longer 9000 ms initial timeout than the user info request.
        request.setRetryPolicy(new DefaultRetryPolicy(
                9000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private Boolean GetUserData()
    {
        SharedPreferences prefs = getSharedPreferences(Const.PREFERENCES, MODE_PRIVATE);
        // -1 marks no stored user; a stored ID with a missing key still counts as signed in, with
        // an empty API key.
        int ID = prefs.getInt(Const.USERID, -1);
        String API_Key = prefs.getString(Const.APIKEY, "");

        if(ID == -1) {
            return false;
        }
        // Fills the user field that FillUserInfos, TimerMethod and CheckPrivacyPolicy rely on.
        user = UserService.GetUser();
        user.API_Key = API_Key;
        user.ID = ID;
        return true;
    }

    @Override
    protected void onDestroy(){
        // Stops the timer thread so it does not keep advancing counters after the activity is
        // gone.
        if (myTimer != null) {
            myTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        try{
            if(!loginWindow)
            {
                if(EnableOnResumeAnimation)
                {
                    // Shows an ad and counts the balance up from 0 on every resume after user info
                    // has loaded.
                    StartAppAd.showAd(this);
                    int newDiamonds = UserService.GetUser().Diamonds;
                    ValueAnimator AnimatorDiamonds = new ValueAnimator();
                    // Animates from 0 to the balance held by UserService over 1000 ms.
                    AnimatorDiamonds.setObjectValues(0,newDiamonds);
                    final TextView Diamonds = findViewById(R.id.Diamonds);

                    AnimatorDiamonds.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Uses plain String.valueOf, so the animated count shows without the
                            // thousands separators RefreshToolBar applies.
                            Diamonds.setText(String.valueOf(animation.getAnimatedValue()));
                        }
                    });

                    AnimatorDiamonds.setEvaluator(new TypeEvaluator<Integer>() {
                        public Integer evaluate(float fraction, Integer startValue, Integer EndValue) {
                            // Linear interpolation rounded to the nearest integer; for an end
                            // value of 1234 at fraction 0.5 this yields 617.
                            return Math.round(startValue + (EndValue - startValue) * fraction);
                        }
                    });

                    AnimatorDiamonds.setDuration(1000);
                    AnimatorDiamonds.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    private void StartTimer(){
        myTimer = new Timer();
        // Fires immediately, then every 1000 ms on the Timer's own background thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 1000);
    }

    // Runs once per second and advances the local login/video counters
    private void TimerMethod() {
        try {
            // Each tick adds 1 to both values loaded from the backend, so they grow by one per
            // second between fetches.
            user.LastLogin += 1;
            user.LastVideo += 1;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void SaveUserPersistent(Integer id, String API_Key)
    {
        SharedPreferences.Editor editor = getSharedPreferences(Const.PREFERENCES, MODE_PRIVATE).edit();
        editor.putString(Const.APIKEY,API_Key);
        editor.putInt(Const.USERID,id);
        // commit writes synchronously rather than in the background.
        editor.commit();
    }

    /**
     * Only called after a successful GetUserInfo response.
     */
    private void CheckPrivacyPolicy(){
        SharedPreferences prefs = getSharedPreferences(Const.PREFERENCES, MODE_PRIVATE);
        boolean result = prefs.getBoolean(Const.PRIVACYPOLICY, false);

        // The policy dialog comes first; the extra ad dialog opens only once the policy was agreed
        // earlier, so at most one dialog opens per load.
        if(!result){
            Dialogs.ShowPolicy(this);
        }
        else{
            if(user.ExtraDialog){
                Dialogs.ShowAdDialog(this);
            }
        }
    }
}
