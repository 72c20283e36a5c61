/*
 * Screen for inviting friends: it shows the user's referral code, copies it to the clipboard or
 * shares it through a plain-text send intent, and logs each share to analytics. The code is built
 * the same way in all three places, as PR followed by the user's numeric ID in uppercase
 * hexadecimal.
 */
package com.caldabex.poprewards;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.caldabex.poprewards.ui.User;
import com.startapp.sdk.adsbase.StartAppAd;

public class InviteFriends extends AppCompatActivity {

    /**
     * Static reference to the latest created instance, used as the activity argument for the ad
     * and toast calls.
     */
    public static FragmentActivity _this;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        _this = this;
        setContentView(R.layout.invite_friends);
        // All three handlers read user.ID from the object UserService.GetUser returns at creation
        // time.
        final User user = UserService.GetUser();

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setTitle("Invite Friends");

        StartAppAd.showAd(_this);

        TextView RefCode = findViewById(R.id.refcodenew);
        if(RefCode != null)
        {
            // Example: ID 255 gives PRFF and ID 4096 gives PR1000.
            RefCode.setText("PR" + Integer.toString(user.ID, 16).toUpperCase());
        }

        findViewById(R.id.copycode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip text is built exactly like the displayed code, so the pasted value
                // matches what the user sees.
                ClipData clip = ClipData.newPlainText("RefCode", "PR" + Integer.toString(user.ID, 16).toUpperCase());
                clipboard.setPrimaryClip(clip);
                CustomToast.ShowToast(_this, CustomToast.ToastState.GOOD,"Your Referral-Code was sucessfully copy in your clipboard.");
            }
        });

        findViewById(R.id.sharerefcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Enter my code on POP!Rewards and get free Coins. My Code is: PR" + Integer.toString(user.ID, 16).toUpperCase() + " . Download Now for free and get real cash! https://play.google.com/store/apps/details?id=com.caldabex.poprewards");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

                Bundle bundle = new Bundle();
                // The analytics event carries the ID in decimal, not the hex form in the code;
                // MainActivity.Analytics must already have been set by MainActivity.onCreate.
                bundle.putString("ID", Integer.toString(user.ID));

                MainActivity.Analytics.logEvent("SharedRefLink", bundle);
            }
        });
    }
}
