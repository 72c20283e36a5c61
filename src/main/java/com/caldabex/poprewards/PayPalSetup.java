/*
 * Collects a payout email entered twice and stores it in shared preferences once both entries
 * match and are non-empty. It then opens PayPalPayout with the payout amount received from the
 * launching intent. Mismatched entries show a warning toast, and matching empty entries an error
 * toast.
 */
package com.caldabex.poprewards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.caldabex.poprewards.ui.Const;
import com.google.android.material.textfield.TextInputEditText;
import com.startapp.sdk.adsbase.StartAppAd;

public class PayPalSetup extends AppCompatActivity {

    public static FragmentActivity _this;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        _this = this;
        // Read before the click handler so the same amount is forwarded to PayPalPayout.
        final int payout = getIntent().getExtras().getInt("payout");

        setContentView(R.layout.payout_setup);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        StartAppAd.showAd(_this);
        findViewById(R.id.angry_btn).setOnClickListener(v -> {
            TextInputEditText email1 = findViewById(R.id.EMailInput1);
            TextInputEditText email2 = findViewById(R.id.EMailInput2);

            // Equality is checked first, so one empty and one filled field gives the mismatch
            // warning, while two empty fields reach the invalid branch. The comparison is exact,
            // so differing case or spaces count as a mismatch.
            if (email1.getText().toString().equals(email2.getText().toString())) {
                if(!email1.getText().toString().equals("") && !email2.getText().toString().equals("")) {
                    SharedPreferences.Editor editor = getSharedPreferences(Const.PREFERENCES, MODE_PRIVATE).edit();
                    editor.putString(Const.PAYPALMAIL, email1.getText().toString());
                    // commit writes synchronously, so the address is stored before the next screen
                    // starts.
                    editor.commit();

                    Toast toast = Toast.makeText(getBaseContext(), email1.getText().toString(), Toast.LENGTH_SHORT);
                    toast.show();

                    Intent intent = new Intent(this, PayPalPayout.class);
                    // Passes the amount under the same payout key this screen read it from.
                    intent.putExtra("payout", payout);
                    startActivity(intent);
                }
                else{
                    CustomToast.ShowToast(this, CustomToast.ToastState.ERROR,"E-Mail is invalid.");
                }
            } else {
                CustomToast.ShowToast(this, CustomToast.ToastState.WARNING,"E-Mail are not equal.");
            }
        });
    }
}
