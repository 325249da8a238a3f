/*
 * Password reset form with old, new and repeated new password fields: button_login submits and
 * ll_diss closes the screen. startSubmit reads and checks each field in turn, then sends request
 * type 1. On a type-1 success the listener finishes AppSet.activity if one is set, clears the
 * stored "pswd", asks the application to destroy "HomeActivity", opens LoginActivity and finishes
 * itself. The next login therefore starts without a saved password.
 */
package com.ralnevel.craftsman.modules.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.WuYeApplication;
import com.ralnevel.craftsman.modules.web.SPUtils;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.set.AppSet;
import com.ralnevel.tools.widgets.ActionBarManager;

import org.json.JSONObject;

/**
 * 忘记密码页
 */

public class ForgetPswdActivity extends BaseActivity implements View.OnClickListener{

    private EditText ed_oldPassword;
    private EditText edit_newPassword;
    private EditText edit_newPassword_again;
    private LinearLayout button_login;
    private LinearLayout ll_diss;

    private String oldPassword;
    private String newPassword;
    private String newPassword_again;

    /**
     * requestType is the last argument to startBaseRequest; 1 matches the call in startSubmit.
     */
    private BaseRequestListener listener = new JsonRequestListener() {
        @Override
        public void onStart(int requestType) {
            showDialog();
        }

        @Override
        public void onError(int requestType, int statusCode, String strErrorMsg) {
            disMissDialog();
            showShortToast(strErrorMsg);
        }

        @Override
        public void onSuccess(int requestType, String status, JSONObject result) {
            disMissDialog();
            if(requestType == 1) {
                showShortToast("密码修改成功");
                // AppSet.activity is a static reference that can be null, so it is checked before
                // being finished.
                if (AppSet.activity != null) {
                    AppSet.activity.finish();
                }
                // Overwrites the saved password with an empty string so the old one is not reused
                // after the change.
                SPUtils.put(mContext, "pswd", "");
                WuYeApplication.getInstance().destroyActivity("HomeActivity");
                // The login screen is started and then this one finished, so the flow ends on
                // LoginActivity.
                startActivity(LoginActivity.class);
                finish();
            }
        }
    };

    @Override
    public void initView() {
        // The layout must be set before the views are bound from its ids.
        setContentView(R.layout.activity_forget_pswd);
        ed_oldPassword = bindId(R.id.ed_oldPassword);
        edit_newPassword = bindId(R.id.edit_newPassword);
        edit_newPassword_again = bindId(R.id.edit_newPassword_again);
        button_login = bindId(R.id.button_login);
        ll_diss = bindId(R.id.ll_diss);
    }

    @Override
    public void initData() {
        // No right-hand action or click handler here, unlike the change-password screen;
        // submitting goes through button_login instead.
        ActionBarManager.init(this, "忘记密码", true,null,null);
    }

    @Override
    public void initListener() {
        // Both clicks go to this activity's onClick, which tells them apart by view id.
        button_login.setOnClickListener(this);
        ll_diss.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other id fall through with no action.
        switch (v.getId()) {
            case R.id.ll_diss:
                finish();
                break;
            case R.id.button_login:
                startSubmit();
                break;
        }
    }

    private void startSubmit() {
        // Each field is read just before its own check, so an empty earlier field returns before
        // later fields are read.
        oldPassword = ed_oldPassword.getText().toString().trim();
        if(TextUtils.isEmpty(oldPassword)){
            showShortToast("请输入旧密码");
            return;
        }
        newPassword = edit_newPassword.getText().toString().trim();
        if(TextUtils.isEmpty(newPassword)){
            showShortToast("请输入新密码");
            return;
        }
        newPassword_again = edit_newPassword_again.getText().toString().trim();
        if(TextUtils.isEmpty(newPassword_again)){
            showShortToast("请再次输入新密码");
            return;
        }
        // Compared after trimming, e.g. "a1" and "a1 " both become "a1" and count as equal.
        if (!newPassword.equals(newPassword_again)) {
            showShortToast("两次密码不一致,请重新输入");
            return;
        }
        // newPassword_again equals newPassword at this point; the final 1 is the requestType the
        // listener checks.
        netRequest.startBaseRequest("https://app.api.example/v1/staff/v1/updatePassword",1,NetParams.findPassword(oldPassword,newPassword_again),1,listener);
    }
}
