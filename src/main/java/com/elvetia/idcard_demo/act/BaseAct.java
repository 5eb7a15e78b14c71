/*
 * Base activity that subclasses extend by supplying a layout id and overriding three setup hooks.
 * onCreate sets that layout, registers the activity with AppManagerUtil and calls initView,
 * setOnClick and bindData in that order. onDestroy dismisses the progress dialog and unregisters.
 * Navigation helpers build intents, optionally finishing this activity. Dialog helpers keep each
 * dialog in a field so the matching dismiss method can close it later.
 */
package com.elvetia.idcard_demo.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.callatro.pay.R;
import com.elvetia.idcard_demo.util.AppManagerUtil;
import com.elvetia.idcard_demo.util.DensityUtil;
import com.elvetia.idcard_demo.view.CustomProgressDialog;

public abstract class BaseAct extends Activity {
    private AlertDialog baseTipSmallDialog;
    protected Context mContext;
    /**
     * Null when no progress dialog is showing, because disMissProgressDialog clears it after a
     * dismiss.
     */
    private CustomProgressDialog mProgressDialog;
    private AlertDialog tipAttendanceOkDialog;

    /**
     * Layout resource that onCreate sets before any setup hook runs.
     */
    protected abstract int getContentViewLayoutId();

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView so that view lookups in subclasses find
        // their views.
        setContentView(getContentViewLayoutId());
        this.mContext = this;
        // Paired with removeAct in onDestroy.
        AppManagerUtil.getInstance().addAct(this);
        // The order of the hooks matters: views are found first, then listeners are attached, then
        // data is filled in.
        initView();
        setOnClick();
        bindData();
    }

    protected void initView() {
    }

    protected void setOnClick() {
    }

    protected void bindData() {
    }

    void startAct(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    void skip(Class<?> clazz, boolean isCloseSelf) {
        startAct(clazz);
        if (isCloseSelf) {
            ((Activity) this.mContext).finish();
        }
    }

    /**
     * Keys and values are paired by index, so strValues must be at least as long as keys. Pairs
     * with an empty or null key, or a null value, are skipped. For example, keys {"id", ""} with
     * values {"7", "x"} adds only id=7.
     */
    public void skip(String[] keys, String[] strValues, Class<?> clazz, boolean isCloseSelf) {
        Intent intent = new Intent();
        intent.setClass(this.mContext, clazz);
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            String key = keys[i];
            String obj = strValues[i];
            if (!TextUtils.isEmpty(key) && obj != null) {
                intent.putExtra(key, obj);
            }
        }
        // The activity is finished only after the new one has been started.
        startActivity(intent);
        if (isCloseSelf) {
            ((Activity) this.mContext).finish();
        }
    }

    private void initProgressDialog() {
        // Built on whichever activity AppManagerUtil reports as current, not necessarily this one.
        this.mProgressDialog = new CustomProgressDialog(AppManagerUtil.getInstance().currentAct(), R.style.custom_dialog_normal);
    }

    public void showProgressDialog() {
        // Any showing dialog is dismissed first; the new one then replaces the field, so the
        // isShowing check below always tests the new, unshown dialog, and the first branch is never taken.
        disMissProgressDialog();
        initProgressDialog();
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            disMissProgressDialog();
            this.mProgressDialog.show();
        } else if (this.mProgressDialog != null) {
            this.mProgressDialog.show();
        }
    }

    public void disMissProgressDialog() {
        // The field is cleared only when the dialog was showing, so a dialog that was created but
        // never shown stays referenced.
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        disMissProgressDialog();
        AppManagerUtil.getInstance().removeAct(this);
    }

    public void showTipDialog(String title, String msg, View.OnClickListener onClickListener) {
        // Each call replaces the field, so disTipDialog can reach only the latest tip dialog.
        this.baseTipSmallDialog = new AlertDialog.Builder(AppManagerUtil.getInstance().currentAct()).create();
        // show() is called before setContentView so that the inflated view replaces the content
        // the dialog sets up when it is shown.
        this.baseTipSmallDialog.show();
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.layout_dialog_small, null);
        this.baseTipSmallDialog.setContentView(view);
        // Back and outside touches do not close the dialog, so the caller must close it through
        // disTipDialog.
        this.baseTipSmallDialog.setCancelable(false);
        WindowManager.LayoutParams params = this.baseTipSmallDialog.getWindow().getAttributes();
        // Half the screen width plus 300 pixels: a width of 1080 gives 540 + 300 = 840.
        params.width = (DensityUtil.getScreenWidth() / 2) + 300;
        this.baseTipSmallDialog.getWindow().setAttributes(params);
        TextView layout_dialog_small_tv_title = (TextView) view.findViewById(R.id.layout_dialog_small_tv_title);
        TextView layout_dialog_small_tv_msg = (TextView) view.findViewById(R.id.layout_dialog_small_tv_msg);
        TextView layout_dialog_small_tv_ok = (TextView) view.findViewById(R.id.layout_dialog_small_tv_ok);
        TextView layout_dialog_small_tv_cancel = (TextView) view.findViewById(R.id.layout_dialog_small_tv_cancel);
        // One listener handles both buttons and receives the clicked view, so it can tell them
        // apart by id.
        layout_dialog_small_tv_ok.setOnClickListener(onClickListener);
        layout_dialog_small_tv_cancel.setOnClickListener(onClickListener);
        layout_dialog_small_tv_title.setText(title);
        layout_dialog_small_tv_msg.setText(msg);
    }

    /**
     * The parameter shadows the field, so this dialog is built on the context the caller passes
     * in.
     */
    public void showEnsureDialog(Context mContext, String title, String msg, View.OnClickListener onClickListener) {
        this.tipAttendanceOkDialog = new AlertDialog.Builder(mContext).create();
        this.tipAttendanceOkDialog.show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_verify_ok, null);
        this.tipAttendanceOkDialog.setContentView(view);
        this.tipAttendanceOkDialog.setCancelable(false);
        WindowManager.LayoutParams params = this.tipAttendanceOkDialog.getWindow().getAttributes();
        // Integer math: a width of 1080 gives 3240 / 4 = 810.
        params.width = (DensityUtil.getScreenWidth() * 3) / 4;
        this.tipAttendanceOkDialog.getWindow().setAttributes(params);
        TextView layout_dialog_verify_ok_tv_title = (TextView) view.findViewById(R.id.layout_dialog_verify_ok_tv_title);
        TextView layout_dialog_verify_ok_tv_msg = (TextView) view.findViewById(R.id.layout_dialog_verify_ok_tv_msg);
        TextView layout_dialog_verify_ok_tv_ok = (TextView) view.findViewById(R.id.layout_dialog_verify_ok_tv_ok);
        // Only the OK button has a listener, and the dialog cannot be cancelled, so that listener
        // or disEnsureDialog must close it.
        layout_dialog_verify_ok_tv_ok.setOnClickListener(onClickListener);
        layout_dialog_verify_ok_tv_title.setText(title);
        layout_dialog_verify_ok_tv_msg.setText(msg);
    }

    /**
     * Dismisses the dialog but keeps the reference, so a later call on a dismissed dialog does
     * nothing.
     */
    public void disEnsureDialog() {
        if (this.tipAttendanceOkDialog != null && this.tipAttendanceOkDialog.isShowing()) {
            this.tipAttendanceOkDialog.dismiss();
        }
    }

    public void disTipDialog() {
        if (this.baseTipSmallDialog != null && this.baseTipSmallDialog.isShowing()) {
            this.baseTipSmallDialog.dismiss();
        }
    }
}
