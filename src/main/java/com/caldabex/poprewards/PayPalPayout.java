/*
 * Payout confirmation screen that reads the payout amount from the launching intent and shows it
 * both divided by one million and as the raw integer. The button submits it through
 * PayoutService.PayoutPayPal.
 */
package com.caldabex.poprewards;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.startapp.sdk.adsbase.StartAppAd;

public class PayPalPayout extends AppCompatActivity {
    public static FragmentActivity _this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _this = this;

        setContentView(R.layout.payout_payout);


        // Needs the launching intent to carry extras; a missing payout key reads as 0.
        final int payout = getIntent().getExtras().getInt("payout");

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView payoutcount = findViewById(R.id.payoutcount);
        TextView payoutcountchip = findViewById(R.id.payoutcountchip);

        StartAppAd.showAd(_this);
        // Example: a payout of 2500000 shows 2.5 here and 2500000 in the chip.
        payoutcount.setText(Double.toString(payout / 1000000.0));
        payoutcountchip.setText(Integer.toString(payout));

        findViewById(R.id.paypal_sumbit).setOnClickListener(v -> {
            // Submits the same raw amount that the chip shows.
            PayoutService.PayoutPayPal(this,payout);
        });
    }
}
