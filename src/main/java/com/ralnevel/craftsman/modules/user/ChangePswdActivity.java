/*
 * Lets a logged-in user change their password: the action bar's confirm button reads the old
 * password and the new one typed twice, checks them, and sends them with request type 0. The
 * shared listener shows a progress dialog while the request runs. On failure it closes the dialog
 * and shows the error text. On a type-0 success it saves the new password under "pswd" and closes
 * the screen. newPswd is kept in a field so the callback, which runs later, can read the value
 * that was sent.
 */
package com.ralnevel.craftsman.modules.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralnevel.craftsman.R;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.toolbox.PreferenceUtils;
import com.ralnevel.tools.widgets.ActionBarManager;

import org.json.JSONObject;

/**
 * 修改密码页
 */

public class ChangePswdActivity extends BaseActivity {

    private EditText edit_old_pswd;
    private EditText edit_new_pswd;
    private EditText edit_new_pswd_again;

    private String oldPswd;
    private String newPswd;
    private String newPswdAgain;

    /**
     * Receives the callbacks for requests this screen starts; requestType is the last argument
     * given to startBaseRequest, so 0 here matches the profile request below.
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
            // Only the type-0 result saves the password and finishes; any other request type just
            // closes the dialog.
            if(requestType == 0) {
                showShortToast("密码修改成功");
                // newPswd was set by the click handler just before the request, so it holds the
                // trimmed value that was sent; keep that assignment ahead of the request.
                PreferenceUtils.setPrefString(mContext, "pswd", newPswd);
                finish();
            }
        }
    };

    @Override
    public void initView() {
        // The layout must be set before the fields are bound from its ids.
        setContentView(R.layout.activity_change_pswd);
        edit_old_pswd = bindId(R.id.edit_old_pswd);
        edit_new_pswd = bindId(R.id.edit_new_pswd);
        edit_new_pswd_again = bindId(R.id.edit_new_pswd_again);
    }

    @Override
    public void initData() {
        // The confirm button in the action bar carries the submit logic; checks stop at the first
        // empty field, so each tap shows at most one prompt.
        ActionBarManager.init(this, "修改密码", true, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so it gets the matching
                // prompt.
                oldPswd = edit_old_pswd.getText().toString().trim();
                newPswd = edit_new_pswd.getText().toString().trim();
                newPswdAgain = edit_new_pswd_again.getText().toString().trim();

                if (TextUtils.isEmpty(oldPswd)) {
                    showShortToast("请输入旧密码");
                    return;
                } else if (TextUtils.isEmpty(newPswd)) {
                    showShortToast("请输入新密码");
                    return;
                } else if (TextUtils.isEmpty(newPswdAgain)) {
                    showShortToast("请再次输入新密码");
                    return;
                } else {
                    // Runs only after all three fields are non-empty; the comparison is exact and
                    // case-sensitive, e.g. "abc" against "Abc" shows the mismatch toast.
                    if (newPswd.equals(newPswdAgain)) {
                        netRequest.startBaseRequest("https://app.api.example/user/profile", 1, NetParams.profile(oldPswd, newPswd), 0,listener);
                    } else {
                        showShortToast("两次输入密码不一致,请重新输入");
                    }
                }
            }
        });
    }

    /**
     * Empty because the only action is wired through ActionBarManager in initData.
     */
    @Override
    public void initListener() {

    }
}
