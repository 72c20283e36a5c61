/*
 * Checks that the invite screen shows the user's referral code, copies it to the clipboard and
 * offers it through a send intent.
 */
package com.caldabex.poprewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

public class InviteFriendsTest extends AppTest {

    @Test
    public void inviteShowsCopiesAndSharesReferralCode() throws InterruptedException {
        // The expected code is PR plus the user ID in uppercase hex; for example, ID 26 gives
        // PR1A.
        String code = "PR" + Integer.toHexString(signedIn("google-token-of-dan").id).toUpperCase();
        MainActivity main = mainScreen();
        main.findViewById(R.id.invitebutton).performClick();
        InviteFriends invite = next(main, InviteFriends.class);
        assertEquals(code, text(invite, R.id.refcodenew));

        invite.findViewById(R.id.copycode).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Your Referral-Code was sucessfully copy in your clipboard.", lastToast());

        invite.findViewById(R.id.sharerefcode).performClick();
        // Sharing is checked through the started intent, so no chooser or receiving app is needed.
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("My Code is: " + code + " ."));
    }
}
