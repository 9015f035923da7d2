/*
 * Builds a LoadingDialog whose visible caption comes from title; a null or empty title leaves the
 * caption hidden. message goes to ProgressDialog.setMessage, separately from the caption. Back
 * cancels the dialog, but a touch outside it does not.
 */
package com.cmcm.cn.loginsdk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class LoadingDialogs {
    public static ProgressDialog create(Context context, String title, String message, DialogInterface.OnCancelListener onCancelListener) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        if (!TextUtils.isEmpty(title)) {
            loadingDialog.message = title;
        }
        loadingDialog.setMessage(message);
        if (onCancelListener != null) {
            loadingDialog.setOnCancelListener(onCancelListener);
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        return loadingDialog;
    }
}
