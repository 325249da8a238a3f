/*
 * Runs the main screen, where four radio buttons switch a pager among four fragments held by an
 * inner adapter. At setup it fires network requests that all report to one shared listener, which
 * tells them apart by tag. Tag 1 is a re-login that fills AppSet.token and saves the login result
 * to a file. Tag 0 is a version query whose parsed bean drives checkUpdate, which offers an
 * optional download or forces one, starting UpdataService with the download URL either way. Back
 * must be pressed twice within three seconds to finish the activity.
 */
package com.ralnevel.craftsman.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.WuYeApplication;
import com.ralnevel.craftsman.modules.Home.ExerciseFragment;
import com.ralnevel.craftsman.modules.Home.HomeMessageFragment;
import com.ralnevel.craftsman.modules.Home.MineFragment;
import com.ralnevel.craftsman.modules.Home.TextExamineFragment;
import com.ralnevel.craftsman.modules.bean.VersionBean;
import com.ralnevel.craftsman.modules.receiver.AgainLoginDialog;
import com.ralnevel.craftsman.modules.receiver.UpdataService;
import com.ralnevel.craftsman.modules.web.SPUtils;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.bean.LoginResultBean;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.set.AppSet;
import com.ralnevel.tools.toolbox.FilesManager;
import com.ralnevel.tools.widgets.MyViewPager;
import com.ralnevel.tools.widgets.dialog.CommonDialog;

import org.json.JSONObject;

/**
 * 主界面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private MyViewPager mvp_tab;
    private RadioButton button_wait;
    private RadioButton button_daily;
    private RadioButton button_contact;
    private RadioButton button_mine;
    /**
     * Time in milliseconds of the last back press that did not exit; it starts at 0, so the first
     * press always shows the toast.
     */
    private long firstTime;
    private VersionBean versionBean;
    private CommonDialog commonDialog;

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 stores 10000, and a press at 12000 gives 2000 < 3000 and
        // finishes; a press at 14000 instead gives 4000, so it toasts and restarts the window.
        if (System.currentTimeMillis() - firstTime < 3000) {
            finish();
        } else {
            firstTime = System.currentTimeMillis();
            showShortToast(R.string.text_press_again_exit);
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_home);
        button_wait = bindId(R.id.button_wait);
        button_daily = bindId(R.id.button_daily);
        button_contact = bindId(R.id.button_contact);
        button_mine = bindId(R.id.button_mine);
        mvp_tab = bindId(R.id.mvp_tab);

    }

    @Override
    public void initData() {

        // Relies on initView having bound these views, otherwise these calls throw a
        // NullPointerException.
        button_wait.setOnClickListener(this);
        button_daily.setOnClickListener(this);
        button_contact.setOnClickListener(this);
        button_mine.setOnClickListener(this);

        // Adapter positions 0–3 are the same indexes that onClick passes to setCurrentItem.
        mvp_tab.setAdapter(new SimpleFragmentPagerAdapter(getSupportFragmentManager()));
        mvp_tab.setOffscreenPageLimit(1);

    }

    @Override
    public void initListener() {
        // Gson is created here because the listener parses both responses with it.
        gson = new Gson();
        commonDialog = new CommonDialog(mContext);
        requestUpdate();
        WuYeApplication.getInstance().addDestroyActivity(HomeActivity.this, "HomeActivity");
    }

    private Gson gson;

    /**
     * Serves both requests started in requestUpdate; the tag argument given there (1 for login, 0
     * for version) is what onSuccess branches on.
     */
    private BaseRequestListener listener = new JsonRequestListener() {
        @Override
        public void onStart(int tag) {
        }

        @Override
        public void onError(int tag, int code, String msg) {
            // A failure of either request only shows the server message; nothing is retried.
            showShortToast(msg);
        }

        @Override
        public void onSuccess(int tag, String msg, JSONObject jsonResponse) {
            if (tag == 0) {
                // Kept in a field because the dialog click handlers read the download URL later,
                // after this callback has returned.
                versionBean = gson.fromJson(jsonResponse.toString(), VersionBean.class);
                checkUpdate();
            }
            if (tag == 1) {
                LoginResultBean loginResultBean = gson.fromJson(jsonResponse.toString(), LoginResultBean.class);
                // Once the token is set, a later requestUpdate sees it non-empty and skips the
                // login request.
                AppSet.token = loginResultBean.getToken();
                FilesManager.saveObject(mContext, loginResultBean, "loginResult");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_wait:
                // Passing false switches pages without the smooth-scroll animation.
                mvp_tab.setCurrentItem(0, false);
                break;
            case R.id.button_daily:
                mvp_tab.setCurrentItem(1, false);
                break;
            case R.id.button_contact:
                mvp_tab.setCurrentItem(2, false);
                break;
            case R.id.button_mine:
                mvp_tab.setCurrentItem(3, false);
                break;
            default:
                break;
        }
    }

    private class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments are created once with the adapter and reused; array order defines tab order.
         */
        private Fragment[] mFragment = {
                new HomeMessageFragment(),
                new ExerciseFragment(),
                new TextExamineFragment(),
                new MineFragment()
        };

        private SimpleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0–3 would throw ArrayIndexOutOfBoundsException, but onClick only
            // passes 0 to 3.
            return mFragment[position];
        }

        @Override
        public int getCount() {
            return mFragment.length;
        }

    }

    private void requestUpdate() {
        String phone = SPUtils.getString(mContext, "phone");
        String pswd = SPUtils.getString(mContext, "pswd");
        // Logs in again with the saved phone and password only when no token is held in memory;
        // the version request below is sent either way, so the update check does not wait for the
        // login.
        if (TextUtils.isEmpty(AppSet.token)) {
            netRequest.startBaseRequest("https://api.service.example/v1/staff/v1/login", 1, NetParams.login(phone, pswd), 1, listener);
        }
        // The version query carries its parameters in the URL, sends an empty body and uses tag 0.
        netRequest.startBaseRequest("https://api.service.example/v1/common/v1/getAppVersion?" + NetParams.queryLastVersion(), 1, "", 0, listener);
    }

    private String msg;

    private void checkUpdate() {
        // An equal code counts as current. Example: server 5 against installed 5 returns here,
        // while server 6 against installed 5 goes on.
        if (versionBean.getVersionCode() <= AppSet.getVersionCode(mContext)) {
            return;
        }
        // With an empty download URL no dialog is shown at all.
        if (!TextUtils.isEmpty(versionBean.getVersionUrl())) {
            // isMust 0 means an optional update with a confirm dialog; any other value takes the
            // forced-update branch.
            if (versionBean.getIsMust() == 0) {
                // The toast only warns; the dialog below is shown whether or not install
                // permission is granted.
                if (!mContext.getPackageManager().canRequestPackageInstalls()) {
                    Toast.makeText(mContext, "请先打开应用内安装权限,否则无法自动安装", Toast.LENGTH_LONG).show();
                }
                commonDialog.showDialog("发现新版本" + versionBean.getVersion() + "，是否下载？", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismissDialog();
                        Intent intent = new Intent(HomeActivity.this, UpdataService.class);
                        intent.putExtra("url", versionBean.getVersionUrl());
                        startService(intent);
                    }
                });
            } else {
                if (!mContext.getPackageManager().canRequestPackageInstalls()) {
                    Toast.makeText(mContext, "请先打开应用内安装权限,否则无法自动安装", Toast.LENGTH_LONG).show();
                }

                // The forced dialog is built with only a positive button, so confirming and
                // downloading is the one action offered.
                AgainLoginDialog.Builder builder = new AgainLoginDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("版本需要强制更新");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        commonDialog.dismissDialog();
                        // A progress dialog stays up while UpdataService downloads from the stored
                        // URL.
                        showDialog("正在更新...");
                        Intent intent = new Intent(HomeActivity.this, UpdataService.class);
                        intent.putExtra("url", versionBean.getVersionUrl());
                        startService(intent);
                    }
                });
                builder.creates().show();
            }
        }
    }
}
