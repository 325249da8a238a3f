/*
 * Login screen: restores the saved phone, asks for the runtime permissions in MyConfig.login, and
 * handles clicks for logging in, clearing the phone field, showing or hiding the password, the
 * privacy checkbox and the privacy policy link. startLogin checks the phone, the password and the
 * agreement, then sends request type 0. On success the listener saves phone and pswd and parses
 * the result into a LoginResultBean with Gson. It keeps the token in AppSet.token, saves
 * attestationType and the whole bean, and configures PolyvSDKClient from the bean. It then opens
 * HomeActivity and finishes.
 */
package com.ralnevel.craftsman.modules.user;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.google.gson.Gson;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.HomeActivity;
import com.ralnevel.craftsman.modules.receiver.MyConfig;
import com.ralnevel.craftsman.modules.web.HtmlUI;
import com.ralnevel.craftsman.modules.web.SPUtils;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.bean.LoginResultBean;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.set.AppSet;
import com.ralnevel.tools.toolbox.FilesManager;

import java.util.Date;

import org.json.JSONObject;

/**
 * 登录页
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private EditText edit_phone;
    private EditText edit_pswd;
    private RelativeLayout button_login;
    private TextView text_forget;
    private ImageView image_delete;
    private ImageView image_see;
    private TextView tv_yins;
    private ImageView iv_agree;

    /**
     * Set by startLogin and read back in onSuccess, so what gets saved is exactly what was sent.
     */
    private String phone;
    private String pswd;
    /**
     * isCheck is true while the password is shown as plain text; isAgree is the checkbox state
     * that startLogin requires; iscall records whether all MyConfig.login permissions were
     * granted.
     */
    private boolean isCheck;
    private boolean isAgree;
    private boolean iscall;
    private PopupWindow popupWindow;

    private Gson gson = new Gson();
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
            if(requestType == 0) {
                //保存账号密码
                SPUtils.put(mContext, "phone", phone);
                SPUtils.put(mContext, "pswd",pswd);

                // result.toString() turns the JSONObject back into text so Gson can map it onto
                // LoginResultBean.
                LoginResultBean loginResultBean = gson.fromJson(result.toString(), LoginResultBean.class);
                // Kept in a static field so it can be read after this activity has finished.
                AppSet.token = loginResultBean.getToken();
                SPUtils.put(mContext, "attestationType", loginResultBean.isAttestationType());
                // The whole bean is stored under the key "loginResult".
                FilesManager.saveObject(mContext, loginResultBean, "loginResult");

                PolyvSDKClient client = PolyvSDKClient.getInstance();
                // The config string, key and iv come from the login response and are applied
                // before initSetting runs with the application context.
                client.settingsWithConfigString(loginResultBean.getSdkConfig(), loginResultBean.getAesKey(), loginResultBean.getIv());
                client.initSetting(getApplicationContext());
                client.setViewerId("YOUR_VIEWER_ID");

                // Home opens only after the token and SDK setup; finishing removes login from the
                // back stack.
                startActivity(HomeActivity.class);
                finish();
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_login);
        edit_phone = bindId(R.id.edit_phone);
        edit_pswd = bindId(R.id.edit_pswd);
        button_login = bindId(R.id.button_login);
        text_forget = bindId(R.id.text_forget);
        image_delete = bindId(R.id.image_delete);
        image_see = bindId(R.id.image_see);
        tv_yins = bindId(R.id.tv_yins);
        iv_agree = bindId(R.id.iv_agree);
    }

    @Override
    public void initData() {
        // Fills in the last saved phone; an empty or missing value leaves the field blank.
        phone = SPUtils.getString(mContext, "phone");
        if(!TextUtils.isEmpty(phone)) {
            edit_phone.setText(phone);
        }
        // The return value is ignored; the outcome is kept in iscall, here and in
        // onRequestPermissionsResult.
        isPowerRequest();
        // The delete icon is visible only while the phone field has focus.
        edit_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    image_delete.setVisibility(View.VISIBLE);
                } else {
                    image_delete.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 112 is the code passed by isPowerRequest; fewer than three results, or any of the first
        // three not granted, takes the denied branch.
        if (requestCode == 112) {
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                iscall = true;
            } else {
                iscall = false;
                showShortToast("没有开启权限");
            }
        } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 设置监听
     */
    @Override
    public void initListener() {
        button_login.setOnClickListener(this);
        text_forget.setOnClickListener(this);
        image_delete.setOnClickListener(this);
        image_see.setOnClickListener(this);
        tv_yins.setOnClickListener(this);
        iv_agree.setOnClickListener(this);

        //状态栏字体颜色设置为白色
        View decorView = getWindow().getDecorView();
        // AND-NOT clears only the light-status-bar flag and keeps every other visibility flag as
        // it was.
        int option = decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        decorView.setSystemUiVisibility(option);
    }

    //权限获取
    private boolean isPowerRequest() {
        // Below Android 6.0 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0才用动态权限
            return true;
        }
        // Stops at the first missing permission and requests the whole array at once; iscall ends
        // true only if every check passes.
        for (int i = 0; i < MyConfig.login.length; i++) {
            boolean isPower = ContextCompat.checkSelfPermission(mContext,
                    MyConfig.login[i]) == PackageManager.PERMISSION_GRANTED;
            if (!isPower) {
                iscall = false;
                ActivityCompat.requestPermissions(this, MyConfig.login, 112);
                return false;
            } else {
                iscall = true;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.button_login:
                //登陆
                startLogin();
                break;
            case R.id.image_delete:
                //删除手机号
                edit_phone.setText("");
                break;
            case R.id.image_see:
                //密码显示
                if(isCheck) {
                    isCheck = false;
                    edit_pswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edit_pswd.setSelection(edit_pswd.length());
                    image_see.setBackgroundResource(R.drawable.image_see_false);
                } else {
                    isCheck = true;
                    edit_pswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_pswd.setSelection(edit_pswd.length());
                    image_see.setBackgroundResource(R.drawable.image_see);
                }
                break;
            case R.id.iv_agree:
                // isAgree starts false, so the first tap sets the ck_1 background and allows
                // login.
                if(!isAgree) {
                    isAgree = true;
                    iv_agree.setBackgroundResource(R.drawable.ck_1);
                } else {
                    isAgree = false;
                    iv_agree.setBackgroundResource(R.drawable.ck_2);
                }
                break;
            case R.id.tv_yins:
                //隐私政策
                HtmlUI.openHtml(mContext,"http://base.nginx.example/ejt/privacy_agreements.html?"+new Date().getTime(),"隐私政策");
                break;
        }
    }

    /**
     * 登陆
     */
    private void startLogin() {
        // Checks run in the order phone, password, agreement; the first failure shows a toast and
        // stops.
        phone = edit_phone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)) {
            showShortToast("请输入身份证号");
            return;
        }

        pswd = edit_pswd.getText().toString().trim();
        if(TextUtils.isEmpty(pswd)) {
            showShortToast("请输入密码");
            return;
        }
        if(!isAgree) {
            showShortToast("请同意隐私政策");
            return;
        }
        // The final 0 is the requestType that onSuccess checks.
        netRequest.startBaseRequest("https://app.api.example/v1/staff/v1/login", 1, NetParams.login(phone, pswd), 0,listener);
    }
}
