/*
 * Shows the app's modal dialogs: a blocking wait dialog kept in a static field so another call can
 * close it, a privacy policy dialog that loads a web page and records agreement in shared
 * preferences, and a dismissible dialog showing a page from the ad server. Each builds a
 * title-less Dialog from a layout and shows it at once.
 */
package com.caldabex.poprewards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.caldabex.poprewards.ui.Const;

public class Dialogs {
    /**
     * Holds only the most recently shown wait dialog; a second ShowPleaseWaitDialog replaces the
     * reference, so ClosePleaseWaitDialog dismisses just that latest one.
     */
    private static Dialog PleaseWaitDialog;
    private static FragmentActivity EnterRefDialogActivity;

    public static void ShowPleaseWaitDialog(Activity activity) {
        PleaseWaitDialog = new Dialog(activity);
        PleaseWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither back nor an outside tap closes it; only ClosePleaseWaitDialog does.
        PleaseWaitDialog.setCancelable(false);
        PleaseWaitDialog.setCanceledOnTouchOutside(false);
        PleaseWaitDialog.setContentView(R.layout.waitdialog);
        PleaseWaitDialog.show();
        // The window background is made transparent after show() so only the layout's own content
        // is visible.
        Window window = PleaseWaitDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static void ClosePleaseWaitDialog() {
        if (PleaseWaitDialog != null) {
            PleaseWaitDialog.dismiss();
            return;
        }
    }

    public static void ShowPolicy(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog stays until the agree button is pressed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layoutpolicy);

        final Button dialogButtonAgree = dialog.findViewById(R.id.AgreePolicyButton);
        WebView webView = dialog.findViewById(R.id.PrivacyPolicyWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://main.appserver.example:5005/Policy");

        // The agree button is enabled once the policy page finishes loading.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                dialogButtonAgree.setEnabled(true);
            }
        });

        dialogButtonAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the flag that MainActivity.CheckPrivacyPolicy reads to skip this dialog
                // next time; apply writes in the background.
                SharedPreferences.Editor editor = activity.getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE).edit();
                editor.putBoolean(Const.PRIVACYPOLICY, true);
                editor.apply();

                dialog.dismiss();
                return;
            }
        });
        dialog.show();
    }

    public static void ShowAdDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the other dialogs, back, an outside tap or the close image each dismiss this one.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.advertisement_dialog);

        ImageView ImageClose = dialog.findViewById(R.id.closebuttonads);
        ImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                dialog.dismiss();
            }
        });

        WebView webView = dialog.findViewById(R.id.webviewads);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://ad.appserver.example");

        dialog.show();
    }
}
