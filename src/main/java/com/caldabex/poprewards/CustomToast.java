/*
 * Builds and shows a short toast from the toast layout. It colors the background and picks the
 * icon by ToastState, then places the message text, so callers across the app get success, warning
 * and error feedback in one style.
 */
package com.caldabex.poprewards;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public class CustomToast {

    /**
     * Selects the icon and background color; a null state matches none of the branches and leaves
     * the layout's own defaults.
     */
    public enum ToastState{
        ERROR,
        GOOD,
        WARNING,
    }

    public static void ShowToast(final FragmentActivity activity, ToastState state, String message) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, activity.findViewById(R.id.toast_layout_root));
        LinearLayout linearLayout = layout.findViewById(R.id.LinearLayoutToast);
        ImageView toastimage = layout.findViewById(R.id.toastimage);

        if(state == ToastState.ERROR) {
            int errorColor = Color.parseColor("#c0392b");
            toastimage.setImageResource(R.drawable.ic_close_black_24dp);
            linearLayout.setBackgroundColor(errorColor);
        }
        else if(state == ToastState.GOOD) {
            int goodColor = Color.parseColor("#2ecc71");
            toastimage.setImageResource(R.drawable.ic_check_black_24dp);
            linearLayout.setBackgroundColor(goodColor);
        }
        else if(state == ToastState.WARNING) {
            int warningColor = Color.parseColor("#e67e22");
            toastimage.setImageResource(R.drawable.ic_info_outline_black_24dp);
            linearLayout.setBackgroundColor(warningColor);
        }

        TextView text = layout.findViewById(R.id.textToast);
        text.setText(message);

        // The toast uses the inflated layout as its whole view and stays for the short duration.
        Toast toast = new Toast(activity);
        // Anchors the toast to the bottom edge, lifted 175 pixels up with no horizontal shift.
        toast.setGravity(Gravity.BOTTOM, 0, 175);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
