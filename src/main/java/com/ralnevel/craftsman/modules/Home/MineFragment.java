/*
 * Shows the signed-in staff member's profile and verification status, and sends the menu rows to
 * training, practice, tests, password change, verification and logout. initListener fills the text
 * fields from the login result stored in local files. onResume refreshes the verification badge
 * and avatar from shared preferences, falling back to that login result. onClick lets three rows
 * open only when the saved "attestationType" flag is true, while the verification row opens only
 * when it is false. Logout asks for confirmation, sends a logout request whose listener ignores
 * the reply, clears the saved password and icon, finishes the home activities and opens the login
 * screen.
 */
package com.ralnevel.craftsman.modules.Home;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.WuYeApplication;
import com.ralnevel.craftsman.modules.Home.activity.MyAttetActivity;
import com.ralnevel.craftsman.modules.Home.activity.MyPracticeActivity;
import com.ralnevel.craftsman.modules.Home.activity.MyTestActivity;
import com.ralnevel.craftsman.modules.Home.activity.MyTrainActivity;
import com.ralnevel.craftsman.modules.receiver.CreditReportDialog;
import com.ralnevel.craftsman.modules.user.ForgetPswdActivity;
import com.ralnevel.craftsman.modules.user.LoginActivity;
import com.ralnevel.craftsman.modules.web.SPUtils;
import com.ralnevel.tools.LazyLoadFragment;
import com.ralnevel.tools.bean.LoginResultBean;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.set.AppSet;
import com.ralnevel.tools.toolbox.FilesManager;
import com.ralnevel.tools.toolbox.system.DeviceAttribute;
import com.ralnevel.tools.widgets.CircleImageView;

import org.json.JSONObject;

public class MineFragment extends LazyLoadFragment implements View.OnClickListener {

    /**
     * Filled in initListener from the object saved under "loginResult"; onResume later uses its
     * staff picture as an avatar fallback.
     */
    private LoginResultBean loginResultBean;
    private RelativeLayout rl_test, rl_peixun, rl_change_psw, rl_logout, rl_lianxi;
    private LinearLayout ll_attent;
    private TextView tv_name, tv_idCard, tv_workTypes, tv_staffEducation, tv_phone,
            tv_enter, tv_attestationType;
    private ImageView iv_sex, iv_type;
    private CircleImageView iv_photo;
    private Picasso picasso;
    private int width = 0;

    @Override
    public int initLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView() {
        rl_peixun = bindId(R.id.rl_peixun);
        rl_test = bindId(R.id.rl_test);
        rl_lianxi = bindId(R.id.rl_lianxi);
        ll_attent = bindId(R.id.ll_attent);
        rl_change_psw = bindId(R.id.rl_change_psw);
        tv_name = bindId(R.id.tv_name);
        tv_idCard = bindId(R.id.tv_idCard);
        tv_workTypes = bindId(R.id.tv_workTypes);
        tv_staffEducation = bindId(R.id.tv_staffEducation);
        tv_phone = bindId(R.id.tv_phone);
        tv_enter = bindId(R.id.tv_enter);
        iv_type = bindId(R.id.iv_type);
        tv_attestationType = bindId(R.id.tv_attestationType);
        rl_logout = bindId(R.id.rl_logout);
        iv_photo = bindId(R.id.iv_photo);
        iv_sex = bindId(R.id.iv_sex);
    }

    @Override
    public void initListener() {
        // The profile is read from the object stored under "loginResult", not from the network.
        loginResultBean = (LoginResultBean) FilesManager.readObject(mContext, "loginResult");
        tv_name.setText(loginResultBean.getStaffName());
        tv_idCard.setText(loginResultBean.getStaffIdCard());
        tv_workTypes.setText(loginResultBean.getWorkTypes());
        tv_staffEducation.setText(loginResultBean.getStaffEducation());
        tv_phone.setText(loginResultBean.getStaffPhone());
        tv_enter.setText(loginResultBean.getEnterpriseName());
        // Sex code "0" picks the boy icon; any other value, null included, picks the girl icon.
        if ("0".equals(loginResultBean.getStaffSex())) {
            iv_sex.setBackgroundResource(R.drawable.boy);
        } else {
            iv_sex.setBackgroundResource(R.drawable.girl);
        }
        // The first badge uses the flag inside the login result; onResume overwrites it from the
        // saved preference.
        if (loginResultBean.isAttestationType()) {
            tv_attestationType.setText("已认证");
            tv_attestationType.setTextColor(mContext.getResources().getColor(R.color.state_lv));
            iv_type.setBackgroundResource(R.drawable.attent_ture);
        } else {
            tv_attestationType.setText("去认证");
            iv_type.setBackgroundResource(R.drawable.attent_false);
            tv_attestationType.setTextColor(mContext.getResources().getColor(R.color.state_fen));

        }

    }

    @Override
    public void initData() {
        rl_peixun.setOnClickListener(this);
        rl_test.setOnClickListener(this);
        rl_change_psw.setOnClickListener(this);
        rl_lianxi.setOnClickListener(this);
        ll_attent.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
        picasso = Picasso.with(parentActivity);
        // Converts 80 dp to pixels for the current device.
        width = DeviceAttribute.dip2px(parentActivity, 80);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Here the preference decides the badge rather than the login result, so a change to the
        // saved flag shows whenever the screen resumes.
        if (SPUtils.getBoolean(mContext, "attestationType")) {
            tv_attestationType.setText("已认证");
            tv_attestationType.setTextColor(mContext.getResources().getColor(R.color.state_lv));
            iv_type.setBackgroundResource(R.drawable.attent_ture);
        } else {
            tv_attestationType.setText("去认证");
            iv_type.setBackgroundResource(R.drawable.attent_false);
            tv_attestationType.setTextColor(mContext.getResources().getColor(R.color.state_fen));
        }
        // Avatar source order is the saved "icon" preference, then the login result's staff
        // picture, then the launcher icon; each load is center-cropped and falls back to the
        // launcher icon on error.
        if (!TextUtils.isEmpty(SPUtils.getString(mContext, "icon"))) {
            Glide.with(mContext).load(SPUtils.getString(mContext, "icon")).error(R.drawable.ic_launcher).centerCrop().into(iv_photo);
        } else {
            if (!TextUtils.isEmpty(loginResultBean.getStaffPic())) {
                Glide.with(mContext).load(loginResultBean.getStaffPic()).error(R.drawable.ic_launcher).centerCrop().into(iv_photo);
            } else {
                Glide.with(mContext).load(R.drawable.ic_launcher).error(R.drawable.ic_launcher).centerCrop().into(iv_photo);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The branches are separate if statements rather than else-if; a return inside one ends
        // the whole handler.
        if (view.getId() == R.id.rl_peixun) {
            // Training, practice and test need the saved attestationType flag; without it a toast
            // asks for real-name verification and nothing opens.
            if (!SPUtils.getBoolean(mContext, "attestationType")) {
                showShortToast("请先去实名认证");
                return;
            }
            Intent train = new Intent(mContext, MyTrainActivity.class);
            startActivity(train);
        }
        if (view.getId() == R.id.rl_lianxi) {
            if (!SPUtils.getBoolean(mContext, "attestationType")) {
                showShortToast("请先去实名认证");
                return;
            }
            Intent pra = new Intent(mContext, MyPracticeActivity.class);
            startActivity(pra);
        }
        if (view.getId() == R.id.rl_test) {
            if (!SPUtils.getBoolean(mContext, "attestationType")) {
                showShortToast("请先去实名认证");
                return;
            }
            Intent pra = new Intent(mContext, MyTestActivity.class);
            startActivity(pra);
        }
        if (view.getId() == R.id.rl_change_psw) {
            startActivity(ForgetPswdActivity.class);
        }
        // The check is reversed here: a verified user only gets a toast, and the verification
        // screen opens only while the flag is false.
        if (view.getId() == R.id.ll_attent) {
            if (SPUtils.getBoolean(mContext, "attestationType")) {
                showShortToast("已实名认证");
                return;
            }
            Intent pra = new Intent(mContext, MyAttetActivity.class);
            startActivity(pra);
        }
        if (view.getId() == R.id.rl_logout) {
            CreditReportDialog.Builder builder = new CreditReportDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("确认退出登录吗？");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sends the logout request without waiting for it; every callback of its
                    // listener is empty, so local logout continues whatever the reply.
                    getList();
                    // AppSet.activity is a static handle shared across the app; it is finished
                    // only when it is set.
                    if (AppSet.activity != null) {
                        AppSet.activity.finish();
                    }
                    // Clears the saved password and avatar URL by writing empty strings; the empty
                    // icon makes onResume skip to the login result's picture next time.
                    SPUtils.put(mContext, "pswd", "");
                    SPUtils.put(mContext, "icon", "");
                    // Removes the activity registered in the application under "HomeActivity"
                    // before the login screen opens.
                    WuYeApplication.getInstance().destroyActivity("HomeActivity");
                    startActivity(LoginActivity.class);
                    dialog.dismiss();
                }
            });
            // creates() builds the dialog from the title, message and confirm button set above.
            builder.creates().show();
        }
    }

    private void getList() {
        // Requests the staff logout endpoint and reports to the listener below.
        netRequest.startBaseRequest("https://app.api.example/v1/staff/v1/logout", 1, "", 1,
                listener);
    }

    /**
     * All three callbacks are empty, so no dialog, error toast or result handling follows the
     * logout request.
     */
    private BaseRequestListener listener = new JsonRequestListener() {


        @Override
        public void onStart(int what) {

        }

        @Override
        public void onError(int what, int responseCode, String errorMsg) {

        }

        @Override
        public void onSuccess(int what, String log, JSONObject jsonObject) {
        }
    };

}
