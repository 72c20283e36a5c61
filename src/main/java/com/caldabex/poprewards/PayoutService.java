/*
 * Sends a PayPal payout request for the current user to the backend and reacts to the reply on the
 * activity that started it. The saved PayPal address comes from the app's private preferences. The
 * user's ID and API key come from the shared user returned by UserService. The request goes onto
 * the static queue held by MainActivity, so that queue must exist before a call.
 */
package com.caldabex.poprewards;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldabex.poprewards.ui.Const;
import com.caldabex.poprewards.ui.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayoutService {

    public static void PayoutPayPal(FragmentActivity currentActivity, int Amount) {

        SharedPreferences sharedPref = currentActivity.getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to an empty string when no address has been saved, and that value is sent
        // unchanged.
        String paypalEmail = sharedPref.getString(Const.PAYPALMAIL, "");

        User currentUser = UserService.GetUser();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ID", currentUser.ID);
        params.put("API_Key", currentUser.API_Key);
        params.put("Amount", Amount);
        params.put("EMail", paypalEmail);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Const.BACKENDBASEURL + "Payout/PayPal", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On success the local coin balance drops by the requested amount before the
                    // screen closes. On a refusal only a toast shows before closing, so the
                    // balance is untouched. Both toasts show the text the server sends back.
                    if (response.getBoolean("success")) {
                        CustomToast.ShowToast(currentActivity, CustomToast.ToastState.GOOD, response.getString("additonalText"));
                        currentUser.Diamonds -= Amount;
                        currentActivity.finish();
                    } else {
                        CustomToast.ShowToast(currentActivity, CustomToast.ToastState.ERROR, response.getString("additonalText"));
                        currentActivity.finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show a generic toast and, unlike both JSON replies,
                // leave the activity open for another try.
                CustomToast.ShowToast(currentActivity, CustomToast.ToastState.ERROR, "Something went wrong. Please try again later.");
            }

        });
        // Allows 30000 ms per attempt instead of the library default, keeping the default retry
        // count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainActivity.queue.add(request);

    }
}
