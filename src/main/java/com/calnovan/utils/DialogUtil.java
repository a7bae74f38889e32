package com.calnovan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

public class DialogUtil {

    /** The one loading dialog; dlgLoading replaces it and hideLoading closes it. */
    private static ProgressDialog sLoadingDialog;

    /**
     * A cancelable dialog whose buttons close it; an empty cancel text shows no cancel button.
     */
    public static void dlgConfirmText(Activity activity, String title, String content, String sure, String cancel,
                                      View.OnClickListener sureListener) {
        // This form is cancelable, closes on any button click and has no cancel listener.
        dlgConfirmText(activity, title, content, sure, cancel, true, true, sureListener, null);
    }

    /**
     * cancelable: back and touches outside close the dialog; clickDismiss: a button click closes it
     * before the button's listener runs (when false the dialog stays up). An empty cancel text
     * shows no cancel button.
     */
    public static void dlgConfirmText(Activity activity, String title, String content, String sure, String cancel,
                                      boolean cancelable, boolean clickDismiss,
                                      View.OnClickListener sureListener, View.OnClickListener cancelListener) {
        // Nothing is shown for a null or finishing activity, because a dialog needs a live window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Both buttons are added with no listener. bindButton sets the real ones after show.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(sure, null);
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        // The buttons' own listeners replace the dialog's, which would always close it.
        bindButton(dialog, AlertDialog.BUTTON_POSITIVE, clickDismiss, sureListener);
        bindButton(dialog, AlertDialog.BUTTON_NEGATIVE, clickDismiss, cancelListener);
    }

    private static void bindButton(AlertDialog dialog, int which, boolean clickDismiss, View.OnClickListener listener) {
        Button button = dialog.getButton(which);
        // getButton gives null before show and for a button never added, so bindButton must follow
        // show. With an empty cancel text the negative button is skipped here.
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener can open another
            // dialog.
            if (clickDismiss) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public static void dlgLoading(Activity activity) {
        // Any earlier loading dialog is closed first, so at most one is tracked. It is also closed
        // when the new activity cannot show one.
        hideLoading();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sLoadingDialog = new ProgressDialog(activity);
        // The user cannot close this dialog; only hideLoading does.
        sLoadingDialog.setCancelable(false);
        sLoadingDialog.setCanceledOnTouchOutside(false);
        sLoadingDialog.setMessage("加载中...");
        sLoadingDialog.show();
    }

    /**
     * This does nothing when no dialog is showing. The static field keeps the activity reachable
     * until this runs.
     */
    public static void hideLoading() {
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            sLoadingDialog.dismiss();
        }
        sLoadingDialog = null;
    }
}
