/*
 * Gives every screen a fixed setup order, a shared network helper, toast and navigation shortcuts,
 * and one reusable progress dialog that showDialog and disMissDialog drive and onDestroy closes.
 */
package com.ralnevel.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ralnevel.tools.net.request.NetRequest;

/**
 * Base of every screen: onCreate runs initView, initData and initListener in that order. The
 * progress dialog may be shown and dismissed from any thread.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context mContext;
    protected NetRequest netRequest;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the init hooks run, so subclasses can use mContext and netRequest inside
        // them.
        mContext = this;
        netRequest = new NetRequest();
        initView();
        initData();
        initListener();
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    @SuppressWarnings("unchecked")
    public <T extends View> T bindId(int id) {
        // Unchecked: asking for the wrong view type fails with ClassCastException where the result
        // is assigned.
        return (T) findViewById(id);
    }

    /**
     * Not generic, so that the screens' popupWindow.showAtLocation(findViewById(..), ..) picks the
     * View overload instead of being ambiguous with the IBinder one.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showDialog() {
        showDialog("加载中...");
    }

    public void showDialog(final String message) {
        // Posted to the UI thread because dialogs must be touched there; a finishing activity gets
        // no dialog, since showing one over a closing window fails.
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            // Created once and reused; later calls only change the message, and back still cancels
            // it because only outside touches are blocked.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        });
    }

    public void disMissDialog() {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window is not leaked when the activity goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
