package com.oblerix.sanrenxing.dialog;

import android.app.ProgressDialog;

/**
 * Each showWaitDialog variant returns its ProgressDialog. hideWaitDialog takes no argument, so
 * implementers must keep track of the dialog to hide.
 */
public interface DialogControl {
    public ProgressDialog showWaitDialog();

    public ProgressDialog showWaitDialog(int resid);

    public ProgressDialog showWaitDialog(String text);

    public void hideWaitDialog();
}
