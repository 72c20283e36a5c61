/*
 * Inflates the notifications layout and wires its PayPal card to open PayPalSetup, passing the
 * current user's Diamonds as the payout amount.
 */
package com.caldabex.poprewards.ui.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caldabex.poprewards.PayPalSetup;
import com.caldabex.poprewards.R;
import com.caldabex.poprewards.UserService;

public class NotificationsFragment extends Fragment {

    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_notifications, container, false);

        root.findViewById(R.id.paypalcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), PayPalSetup.class);
                // Diamonds is read when the card is tapped, not when the view is built, so the
                // amount is the balance at the time of the tap. PayoutTest builds PayPalSetup with
                // the same "payout" extra.
                intent.putExtra("payout", UserService.GetUser().Diamonds);
                startActivity(intent);
            }
        });

        return root;
    }
}
