/*
 * Shows the splash layout and, after two seconds, either opens LoginActivity when no password is
 * stored or logs in with the stored phone and password. A successful login stores the token, saves
 * the login result, records the attestation flag, configures the video SDK from that result and
 * opens HomeActivity. Any login error falls back to LoginActivity. The pending delayed callback is
 * removed in onDestroy, so a splash closed early does not navigate later.
 */
package com.ralnevel.craftsman.modules;

import android.os.Handler;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.google.gson.Gson;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.user.LoginActivity;
import com.ralnevel.craftsman.modules.web.SPUtils;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.bean.LoginResultBean;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.set.AppSet;
import com.ralnevel.tools.toolbox.FilesManager;
import com.ralnevel.tools.toolbox.PreferenceUtils;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private Gson gson;
    private String phone;
    private String pswd;
    /**
     * Created as the activity is built, so the delayed runnable runs on that thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    public void initView() {
        setContentView(R.layout.splash_layout);

    }

    @Override
    public void initData() {
        gson = new Gson();
        // Read here so both the delayed runnable and the listener can use them later.
        phone = SPUtils.getString(mContext, "phone");
        pswd = SPUtils.getString(mContext, "pswd");
    }

    @Override
    public void initListener() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the password is checked; if it is empty or null the user goes straight to
                // the login screen without a request.
                if (TextUtils.isEmpty(pswd)) {
                    startActivity(LoginActivity.class);
                    finish();
                } else {
                    netRequest.startBaseRequest("https://api.service.example/v1/staff/v1/login", 1, NetParams.login(phone, pswd), 0, listener);
                }
            }
        }, 2000);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, including the two-second
        // runnable.
        handler.removeCallbacksAndMessages(null);
    }

    private BaseRequestListener listener = new JsonRequestListener() {
        @Override
        public void onStart(int tag) {
        }

        @Override
        public void onError(int tag, int code, String msg) {
            // Every login failure sends the user to the login screen without showing a message.
            startActivity(LoginActivity.class);
            finish();
        }

        @Override
        public void onSuccess(int tag, String msg, JSONObject jsonResponse) {
            if (tag == 0) {
                // The phone number is written through PreferenceUtils, whereas it was read through
                // SPUtils in initData.
                PreferenceUtils.setPrefString(mContext, "phone", phone);
                LoginResultBean loginResultBean = gson.fromJson(jsonResponse.toString(), LoginResultBean.class);
                AppSet.token = loginResultBean.getToken();
                FilesManager.saveObject(mContext, loginResultBean, "loginResult");
                SPUtils.put(mContext, "attestationType", loginResultBean.isAttestationType());
                // The SDK configuration, key and IV are taken from the object just saved and read
                // back from the file.
                LoginResultBean loginResultBean1 = (LoginResultBean) FilesManager.readObject(mContext, "loginResult");
                PolyvSDKClient client = PolyvSDKClient.getInstance();
                //用登录返回的配置初始化视频SDK
                client.settingsWithConfigString(loginResultBean1.getSdkConfig(), loginResultBean1.getAesKey(), loginResultBean1.getIv());
                client.initSetting(getApplicationContext());
                client.setViewerId("YOUR_VIEWER_ID");
                // HomeActivity then finds AppSet.token set, so its requestUpdate skips a second
                // login.
                startActivity(HomeActivity.class);
                finish();
            }
        }
    };
}
