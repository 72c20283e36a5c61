/*
 * Lets the user enter a referral code, checks its format on the device and posts it to the
 * backend. onCreate stores the activity in the static _this, styles the action bar, shows an ad
 * and wires the button. SendRefRequest is static and reaches the screen only through _this, so
 * onCreate must have run first. A successful reply credits the shared user, sets HasRef, refreshes
 * MainActivity's toolbar, logs an analytics event and closes the screen.
 */
package com.caldabex.poprewards.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldabex.poprewards.CustomToast;
import com.caldabex.poprewards.MainActivity;
import com.caldabex.poprewards.R;
import com.caldabex.poprewards.UserService;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterRefActivity  extends AppCompatActivity {
    public static FragmentActivity _this;
@Override
    protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_enter_ref);
    _this = this;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    Button b = findViewById(R.id.enterrefcode);
    StartAppAd.showAd(_this);

    b.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {
                EditText et = findViewById(R.id.refcodeenter);
                // Uppercasing makes the prefix check case-insensitive: input "pr12ab" becomes
                // "PR12AB", passes the check, and only "12AB" is sent after the two-character
                // prefix is cut off.
                String code = et.getText().toString().toUpperCase();
                if (code.equals("") || !code.startsWith("PR")) {
                    CustomToast.ShowToast(_this, CustomToast.ToastState.WARNING, "Incorrect format");
                } else {
                    String refCode = code.substring(2);
                    SendRefRequest(refCode);
                }


            }
        }
    );

}

    /**
     * Posts the stripped code together with the user's ID and API key. A refused code or a network
     * error shows a toast but keeps the screen open so the user can retry.
     */
    private static void SendRefRequest(String code) {
        final User currentUser = UserService.GetUser();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ID", currentUser.ID);
        params.put("API_Key", currentUser.API_Key);
        params.put("RefCode", code);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Const.BACKENDBASEURL + "Ref/EnterRef", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        // The amount from the reply is both shown in the toast and added to
                        // Diamonds before the toolbar refresh.
                        int scratchAmount = response.getInt("scratchAmount");
                        CustomToast.ShowToast(_this, CustomToast.ToastState.GOOD, "You got " + Integer.toString(scratchAmount) +  " extra Coins.");
                        UserService.GetUser().Diamonds += scratchAmount;
                        UserService.GetUser().HasRef = true;
                        ((MainActivity) MainActivity._this).RefreshToolBar();
                        Bundle bundle = new Bundle();
                        // The user ID goes into the event bundle as a string.
                        bundle.putString("ID", Integer.toString(UserService.GetUser().ID));
                        MainActivity.Analytics.logEvent("RefEnteredSuccessfully", bundle);
                        _this.finish();
                    } else {
                        CustomToast.ShowToast(_this, CustomToast.ToastState.ERROR, "Please check your REF-Code. Something went wrong.");
                    }
                } catch (JSONException e) {
                    // A reply missing the expected fields shows nothing to the user; only an
                    // analytics event without parameters is logged.
                    Bundle bundle = new Bundle();
                    MainActivity.Analytics.logEvent("backenderrorRef", bundle);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.ShowToast(_this, CustomToast.ToastState.ERROR, "Something went wrong. Please try again later.");
            }

        });

        MainActivity.queue.add(request);


    }
}
