/*
 * Keeps the host from onAttach, has its own network helper and finds views only inside its own
 * inflated layout. The host must be a FragmentActivity to attach and a BaseActivity for the dialog
 * calls.
 */
package com.ralnevel.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralnevel.tools.net.request.NetRequest;

/**
 * Base of the tab and question pages: inflates initLayoutId() and runs initView, initData and
 * initListener once the view exists, so all three have run before onResume. The progress dialog
 * is the host BaseActivity's.
 */
public abstract class LazyLoadFragment extends Fragment {
    protected Context mContext;
    protected FragmentActivity parentActivity;
    protected NetRequest netRequest = new NetRequest();

    public abstract int initLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        parentActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(initLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initListener();
    }

    public <T extends View> T bindId(int id) {
        // getView is null before onCreateView returns and after the view is destroyed, so call
        // this only from initView onward.
        return getView().findViewById(id);
    }

    public void showShortToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    public void showDialog() {
        ((BaseActivity) parentActivity).showDialog();
    }

    public void disMissDialog() {
        ((BaseActivity) parentActivity).disMissDialog();
    }

    public void startActivity(Class<?> cls) {
        // The Intent is built from the attached context, so this needs the fragment to be
        // attached.
        startActivity(new Intent(mContext, cls));
    }
}
