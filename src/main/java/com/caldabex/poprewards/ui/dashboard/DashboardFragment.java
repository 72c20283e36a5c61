/*
 * Runs the dashboard screen where the user earns Scratches by watching an hourly or a daily
 * rewarded video, each on its own countdown. Each video is loaded through a chain of ad networks:
 * Facebook first, then AdColony if Facebook reports an error, then StartApp if AdColony has no
 * fill. A tap on a card shows whichever ad is ready. Any completed view calls a Sent…Reward
 * method, which resets the user's counter and posts the claim to the backend through
 * GetVideoCoins. A one-second Timer repaints both countdowns and progress bars on the UI thread
 * from the same User object the reward code resets.
 */
package com.caldabex.poprewards.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldabex.poprewards.CustomToast;
import com.caldabex.poprewards.InviteFriends;
import com.caldabex.poprewards.MainActivity;
import com.caldabex.poprewards.R;
import com.caldabex.poprewards.UserService;
import com.caldabex.poprewards.ui.Const;
import com.caldabex.poprewards.ui.EnterRefActivity;
import com.caldabex.poprewards.ui.HashHelper;
import com.caldabex.poprewards.ui.User;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.material.card.MaterialCardView;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {


    private RewardedVideoAd interstatialHourlyFacebook;
    private RewardedVideoAd interstatialDailyFacebook;
    private StartAppAd interstatialHourlyStartApp;
    private StartAppAd interstatialDailyStartApp;
    /**
     * Set to true when the user taps a card, so ad callbacks that finish loading later show the ad
     * at once instead of only caching it.
     */
    private Boolean haveAlreadyclickedHourly;
    private Boolean havealreadyclickedDaily;
    /**
     * Filled AdColony ads are kept here so a later tap can show them without a new request.
     */
    private AdColonyInterstitial interstitialHourlyAdcolony;
    private AdColonyInterstitial interstitialDailyAdcolony;
    /**
     * Guard so the full progress bar is set only once each time a countdown passes zero; the
     * counting branch clears it again.
     */
    private Boolean startedHourlyVideoAnimation;
    private Boolean startedDailyLoginAnimation;


    /**
     * Shared by every callback: the ticker reads LastLogin/LastVideo, reward methods reset them to
     * 0, and the ID goes into analytics and the reward request.
     */
    private User _currentUser;


    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // The user must already be available here; every later step dereferences _currentUser
        // without a null check.
        _currentUser = UserService.GetUser();

        // A user who already entered a referral has the referral card hidden but still laid out,
        // so the layout does not shift.
        if (_currentUser.HasRef) {
            final MaterialCardView enterref = root.findViewById(R.id.enterref);
            if (enterref != null) {
                enterref.setVisibility(View.INVISIBLE);
            }
        }


        // Cleared on each new view, so an ad that loads before the next tap is cached rather than
        // shown automatically.
        havealreadyclickedDaily = false;
        haveAlreadyclickedHourly = false;

        // Preloads only when less than 6 * 60 = 360 units remain (the countdown formats these as
        // seconds, so six minutes) or the video is already due; e.g. interval 3600 and LastLogin
        // 3300 leaves 300, so loading starts.
        if (Const.LOGIN_INTERVAL - _currentUser.LastLogin < 6 * 60) {
            LoadDailyVideo();
        }

        if (Const.VIDEO_INTERVAL - _currentUser.LastVideo < 6 * 60) {
            LoadHourlyVideo();
        }
        // Card listeners need the fields above already reset, so they are attached after the
        // preload decision.
        SetupOnclickListener(root);

        root.findViewById(R.id.invitebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), InviteFriends.class);
                startActivity(intent);

            }
        });

        return root;
    }

    /**
     * Builds the hourly fallback chain. StartApp is created first so its completion listener
     * exists before Facebook or AdColony can fall through to it, then the Facebook load starts the
     * chain.
     */
    private void LoadHourlyVideo() {

        interstatialHourlyStartApp = new StartAppAd(getContext());
        interstatialHourlyStartApp.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                SentHourlyReward();
            }
        });


        interstatialHourlyFacebook = new RewardedVideoAd(getActivity(), "YOUR_FACEBOOK_HOURLY_PLACEMENT_ID");
        RewardedVideoAdListener listener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                AdColony.requestInterstitial("YOUR_ADCOLONY_HOURLY_ZONE_ID",
                        new AdColonyInterstitialListener() {
                            @Override
                            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                                // getActivity() is null once the fragment is detached; a missing
                                // progress bar also means the view is gone, so the ad is only
                                // cached.
                                final ProgressBar progress = getActivity() == null ? null : getActivity().findViewById(R.id.ProgressHourlyNew);
                                if (progress != null && haveAlreadyclickedHourly) {
                                    adColonyInterstitial.show();
                                }
                                //Ad passed availability/suitability checks and is ready to show.
                                interstitialHourlyAdcolony = adColonyInterstitial;
                            }

                            @Override
                            public void onOpened(AdColonyInterstitial adColonyInterstitial) {
                                // AdColony rewards on open, not on completion, so the claim is
                                // sent as soon as the ad appears.
                                SentHourlyReward();
                            }

                            @Override
                            public void onRequestNotFilled(AdColonyZone zone) {

                                // Last network in the chain; the ad is shown on receipt only if
                                // the user already tapped, otherwise the tap handler finds it
                                // through isReady().
                                interstatialHourlyStartApp.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
                                    @Override
                                    public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                                        try {
                                            final ProgressBar progress = getActivity().findViewById(R.id.ProgressHourlyNew);
                                            if (progress != null && haveAlreadyclickedHourly) {
                                                interstatialHourlyStartApp.showAd();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                                        Bundle params = new Bundle();
                                        // Only a failure event is logged when StartApp also fails;
                                        // the card stays without a loaded ad.
                                        params.putString("ID", Integer.toString(_currentUser.ID));
                                        MainActivity.Analytics.logEvent("StartAppFailedHourly", params);
                                    }
                                });

                            }
                        });

                Bundle params = new Bundle();

                params.putString("ID", Integer.toString(_currentUser.ID));
                MainActivity.Analytics.logEvent("FacebookFailedHourly", params);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Any exception here, such as a null activity after the fragment is detached, is
                // caught and printed so the ad callback cannot crash the app.
                try {
                    final ProgressBar progress = getActivity().findViewById(R.id.ProgressHourlyNew);
                    if (progress != null && haveAlreadyclickedHourly) {
                        interstatialHourlyFacebook.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            // The reward is granted on completion; closing early goes to onRewardedVideoClosed,
            // which does nothing.
            @Override
            public void onRewardedVideoCompleted() {
                SentHourlyReward();
            }

            @Override
            public void onRewardedVideoClosed() {
            }
        };
        interstatialHourlyFacebook.setAdListener(listener);
        interstatialHourlyFacebook.loadAd();
    }

    /**
     * Shared end point for every hourly reward path: it restarts the countdown locally, asks the
     * backend for coins and stops the spinner.
     */
    private void SentHourlyReward() {
        try {
            Log.d("DashboardFragment", "Rewarded video completed!");
            // LastVideo works as time elapsed since the last video, so 0 makes timeLeft equal the
            // full interval and the card ignores taps until it counts down again.
            _currentUser.LastVideo = 0;
            // The task string is appended to Const.BACKENDBASEURL to form the endpoint.
            GetVideoCoins("Video/HourlyVideo");
            ProgressBar progress = getActivity().findViewById(R.id.ProgressHourlyNew);
            if (progress != null) {
                progress.setIndeterminate(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Daily twin of SentHourlyReward, resetting LastLogin and calling the daily endpoint.
     */
    private void SentDailyReward() {

        try {
            Log.d("DashboardFragment", "Rewarded video completed!");
            _currentUser.LastLogin = 0;
            GetVideoCoins("Video/DailyLoginVideo");
            ProgressBar progress = getActivity().findViewById(R.id.ProgressDaily);
            if (progress != null) {
                progress.setIndeterminate(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same network order and callbacks as LoadHourlyVideo, but for the daily slot with the daily
     * flag and progress bar.
     */
    private void LoadDailyVideo() {

        interstatialDailyStartApp = new StartAppAd(getContext());
        interstatialDailyStartApp.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                SentDailyReward();
            }
        });

        interstatialDailyFacebook = new RewardedVideoAd(getActivity(), "YOUR_FACEBOOK_DAILY_PLACEMENT_ID");
        final RewardedVideoAdListener listener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Unlike the hourly path, the Facebook failure is logged before AdColony is
                // requested.
                Bundle params = new Bundle();

                params.putString("ID", Integer.toString(_currentUser.ID));
                MainActivity.Analytics.logEvent("FacebookFailedDaily", params);

                AdColony.requestInterstitial("YOUR_ADCOLONY_DAILY_ZONE_ID",
                        new AdColonyInterstitialListener() {
                            @Override
                            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                                // Shown immediately only if the daily card was already tapped and
                                // its progress bar still exists.
                                final ProgressBar progress = getActivity() == null ? null : getActivity().findViewById(R.id.ProgressDaily);
                                if (progress != null && havealreadyclickedDaily) {
                                    adColonyInterstitial.show();
                                }
                                //Ad passed availability/suitability checks and is ready to show.
                                interstitialDailyAdcolony = adColonyInterstitial;
                            }

                            @Override
                            public void onOpened(AdColonyInterstitial adColonyInterstitial) {
                                SentDailyReward();
                            }

                            @Override
                            public void onRequestNotFilled(AdColonyZone zone) {
                                // Reached when AdColony has no fill; StartApp is tried last for
                                // the daily slot.
                                interstatialDailyStartApp.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
                                    @Override
                                    public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                                        try {
                                            final ProgressBar progress = getActivity().findViewById(R.id.ProgressDaily);
                                            if (progress != null && havealreadyclickedDaily) {
                                                interstatialDailyStartApp.showAd();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                                        Bundle params = new Bundle();

                                        params.putString("ID", Integer.toString(_currentUser.ID));
                                        MainActivity.Analytics.logEvent("StartAppFailedDaily", params);
                                    }
                                });
                            }
                        });
            }

            // Fires after loadAd; shows only when the tap came before the load finished, otherwise
            // the tap handler shows it through isAdLoaded().
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    final ProgressBar progress = getActivity().findViewById(R.id.ProgressDaily);
                    if (progress != null && havealreadyclickedDaily) {
                        interstatialDailyFacebook.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            // Completion, not a click or impression, is what grants the daily reward.
            @Override
            public void onRewardedVideoCompleted() {
                SentDailyReward();
            }

            @Override
            public void onRewardedVideoClosed() {
            }
        };
        interstatialDailyFacebook.setAdListener(listener);
        interstatialDailyFacebook.loadAd();
    }


    /**
     * Wires the two video cards and the referral card on the inflated root.
     */
    private void SetupOnclickListener(View root) {
        root.findViewById(R.id.HourlyVideoCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();

                params.putString("ID", Integer.toString(_currentUser.ID));
                MainActivity.Analytics.logEvent("HourlyVideoClicked", params);

                // With LastVideo as elapsed time, a positive remainder means the video is not due;
                // e.g. interval 3600 and LastVideo 1200 leaves 2400, so the tap only counts in
                // analytics.
                double timeLeft = Const.VIDEO_INTERVAL - _currentUser.LastVideo;
                if (timeLeft > 0) return;

                // The spinner runs until a reward method sets it back to determinate.
                final ProgressBar progressHourly = getActivity().findViewById(R.id.ProgressHourlyNew);
                progressHourly.setIndeterminate(true);

                // Set before trying to show, so an ad that loads after this tap will show itself
                // from its load callback.
                haveAlreadyclickedHourly = true;
                // Tries Facebook, then a cached AdColony ad, then a ready StartApp ad, which
                // matches the order the loaders fall back in.
                if (interstatialHourlyFacebook != null && interstatialHourlyFacebook.isAdLoaded()) {
                    interstatialHourlyFacebook.show();
                } else if (interstitialHourlyAdcolony != null) {
                    interstitialHourlyAdcolony.show();
                } else {
                    if (interstatialHourlyStartApp != null && interstatialHourlyStartApp.isReady()) {
                        interstatialHourlyStartApp.showAd();
                    } else {
                        // When no network has a loaded ad, StartApp's static showAd is called and
                        // the hourly reward is sent right away.
                        StartAppAd.showAd(getActivity());
                        SentHourlyReward();
                    }
                }
            }
        });

        root.findViewById(R.id.DailyVideoCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();

                params.putString("ID", Integer.toString(_currentUser.ID));
                MainActivity.Analytics.logEvent("DailyVideoClicked", params);

                // Same due check as the hourly card, using the daily interval and LastLogin.
                double timeLeft = Const.LOGIN_INTERVAL - _currentUser.LastLogin;
                if (timeLeft > 0) return;

                final ProgressBar progressDaily = getActivity().findViewById(R.id.ProgressDaily);
                progressDaily.setIndeterminate(true);

                // Lets a daily ad that is still loading show itself when its load callback fires.
                havealreadyclickedDaily = true;
                if (interstatialDailyFacebook != null && interstatialDailyFacebook.isAdLoaded()) {
                    interstatialDailyFacebook.show();
                } else if (interstitialDailyAdcolony != null) {
                    interstitialDailyAdcolony.show();
                } else {
                    if (interstatialDailyStartApp != null && interstatialDailyStartApp.isReady()) {
                        interstatialDailyStartApp.showAd();
                    } else {
                        // With nothing loaded, StartApp's static showAd is used and the daily
                        // reward is sent at once.
                        StartAppAd.showAd(getActivity());
                        SentDailyReward();
                    }
                }
            }
        });

        // Opens referral entry; for users with HasRef the card is invisible and takes no taps.
        root.findViewById(R.id.enterref).

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Intent intent = new Intent(getActivity(), EnterRefActivity.class);
                        startActivity(intent);

                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Cleared so the first tick sets a due bar to 100 once again.
        startedHourlyVideoAnimation = startedDailyLoginAnimation = false;
        StartTimer();
    }


    @Override
    public void onDestroyView() {
        // Stops the ticker before the view goes away; TimerMethod also checks for a null activity
        // for ticks already queued.
        myTimer.cancel();
        super.onDestroyView();
    }

    private Timer myTimer;

    /**
     * Ticks every 1000 ms from a zero delay, so the countdown appears at once and then updates
     * each second.
     */
    private void StartTimer() {
        myTimer = new Timer();
        try {
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }

            }, 0, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the Timer's background thread and hands the tick to the UI thread, since views may
     * only be touched there.
     */
    private void TimerMethod() {
        final FragmentActivity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(Timer_Tick);
    }

    /**
     * Repaints both cards from the user's counters; any view lookup failure is caught so the
     * repeating task keeps running.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            // LastLogin is cast to int, so a fractional elapsed value is truncated before
            // subtraction.
            int timeLeftDaily = Const.LOGIN_INTERVAL - (int) _currentUser.LastLogin;
            int timeLeftHourly = Const.VIDEO_INTERVAL - (int) _currentUser.LastVideo;

            try {

                TextView DailyTextView = getActivity().findViewById(R.id.DailyLoginTextView);
                TextView HourlyTextView = getActivity().findViewById(R.id.HourlyVideoTextView);
                ProgressBar ProgressHourly = getActivity().findViewById(R.id.ProgressHourlyNew);
                ProgressBar ProgressDaily = getActivity().findViewById(R.id.ProgressDaily);

                if (DailyTextView != null) {

                    // Below zero means the reward is due: the label asks for a tap and the bar is
                    // filled once.
                    if (timeLeftDaily < 0) {
                        DailyTextView.setText("Click");
                        if (!startedDailyLoginAnimation) {
                            ProgressDaily.setProgress(100);
                            startedDailyLoginAnimation = true;
                        }
                    } else {
                        // Progress is the elapsed share of the interval; e.g. interval 3600 and
                        // 900 left gives (3600-900)/3600*100 = 75.
                        ProgressDaily.setProgress((int) (((double) Const.LOGIN_INTERVAL - timeLeftDaily) / Const.LOGIN_INTERVAL * 100));
                        startedDailyLoginAnimation = false;
                        // Splits seconds into hours and minutes; e.g. 3725 gives 3725/3600 = 1 and
                        // 3725%3600/60 = 2, shown as "01:02".
                        DailyTextView.setText(String.format("%02d:%02d", timeLeftDaily / 3600, timeLeftDaily % 3600 / 60, timeLeftDaily % 60));
                    }


                }

                if (HourlyTextView != null) {
                    if (timeLeftHourly < 0) {
                        HourlyTextView.setText("Click");

                        if (!startedHourlyVideoAnimation) {
                            ProgressHourly.setProgress(100);
                            startedHourlyVideoAnimation = true;
                        }

                    } else {
                        startedHourlyVideoAnimation = false;
                        ProgressHourly.setProgress((int) (((double) Const.VIDEO_INTERVAL - timeLeftHourly) / Const.VIDEO_INTERVAL * 100));
                        HourlyTextView.setText(String.format("%02d:%02d", timeLeftHourly / 3600, timeLeftHourly % 3600 / 60, timeLeftHourly % 60));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Posts a reward claim for the given task path and adds the returned amount to the local
     * Scratches count.
     */
    public void GetVideoCoins(String task) {

        Map<String, Object> data = new HashMap<>();
        data.put("ID", _currentUser.ID);
        data.put("API_Key", _currentUser.API_Key);

        try {
            User user = UserService.GetUser();
            // The validation hash is the MD5 of the decimal string of Diamonds + ID + 5; e.g.
            // Diamonds 10 and ID 7 hash "22". It uses the user UserService returns now, not
            // _currentUser.
            data.put("Validation", HashHelper.md5(Integer.toString(user.Diamonds + user.ID + 5)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map becomes the JSON body; if hashing threw, the body is sent without Validation.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Const.BACKENDBASEURL + task, new JSONObject(data), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response without an integer "amount" throws JSONException and changes nothing.
                if (response == null) return;

                try {
                    int amount = response.getInt("amount");
                    // Scratches change locally first; the toast and toolbar refresh happen only
                    // while the fragment is still attached.
                    _currentUser.Scratches = _currentUser.Scratches + amount;
                    final MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        CustomToast.ShowToast(activity, CustomToast.ToastState.GOOD, "You got " + Integer.toString(amount) + " extra Scratches.");
                        activity.RefreshToolBar();
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    CustomToast.ShowToast(getActivity(), CustomToast.ToastState.ERROR, "Something went wrong. Please try again later.");
            }
        });
        // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent through the queue shared on MainActivity; callbacks arrive on the main thread.
        MainActivity.queue.add(request);
    }
}
