/*
 * Collects four verification photos for the signed-in staff member and uploads them in one
 * request. Tapping a slot opens a popup offering the camera or the gallery, and the slot number is
 * kept in type until the crop screen returns. On that return the cropped file is previewed, the
 * slot's check icon is hidden, its flag is set and a PhotoItem carrying the slot's upload field
 * name is put in photoList. Pressing ll_butty runs check, which needs all four flags, then shows a
 * dialog and sends photoList. uploadListener closes the dialog and, on code 200, saves the
 * returned picture and a verified flag before finishing.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.web.SPUtils;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.bean.LoginResultBean;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.UploadRequest;
import com.ralnevel.tools.net.request.interfa.LoadListener;
import com.ralnevel.tools.set.AppSet;
import com.ralnevel.tools.toolbox.FilesManager;
import com.ralnevel.tools.widgets.ActionBarManager;
import com.ralnevel.tools.widgets.ImageUtils;
import com.ralnevel.tools.widgets.photo.bean.PhotoItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 校验资格
* */

public class MyAttetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_photo_1, iv_photo_2, iv_photo_3, iv_photo_4;
    private LoginResultBean loginResultBean;
    private TextView tv_name, tv_icard, tv_paizhao_1, tv_paizhao_2, tv_title;
    /**
     * File shared by the popup, the permission callback and onActivityResult: first the camera's
     * output target, then replaced by the crop output, which the crop branch decodes.
     */
    private File imageFile;
    private Uri uri;
    private boolean isCheck1, isCheck2, isCheck3, isCheck4;// 图片是否选择
    private ImageView iv_check_1, iv_check_2, iv_check_3, iv_check_4;
    private LinearLayout ll_butty;
    /**
     * Holds one PhotoItem per filled slot, named by its upload field; removePhoto runs before each
     * add so a re-picked slot replaces its old photo.
     */
    private ArrayList<PhotoItem> photoList = new ArrayList<>();
    /**
     * Used only for the camera permission request; onRequestPermissionsResult passes every other
     * code to super.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 5;
    /**
     * Slot number 1–4 set by the last initPop call and read only when the crop result arrives, so
     * it must not change between picking and cropping.
     */
    private int type;

    @Override
    public void initView() {
        setContentView(R.layout.activity_attent);
    }

    @Override
    public void initData() {
        ActionBarManager.init(this, "实名认证", true, null, null);
        iv_photo_1 = bindId(R.id.iv_photo_1);
        iv_photo_2 = bindId(R.id.iv_photo_2);
        iv_photo_3 = bindId(R.id.iv_photo_3);
        iv_photo_4 = bindId(R.id.iv_photo_4);
        iv_check_1 = bindId(R.id.iv_check_1);
        iv_check_2 = bindId(R.id.iv_check_2);
        iv_check_3 = bindId(R.id.iv_check_3);
        iv_check_4 = bindId(R.id.iv_check_4);
        ll_butty = bindId(R.id.ll_butty);
        tv_name = bindId(R.id.tv_name);
        tv_icard = bindId(R.id.tv_icard);
        tv_paizhao_1 = bindId(R.id.tv_paizhao_1);
        tv_paizhao_2 = bindId(R.id.tv_paizhao_2);
        tv_title = bindId(R.id.tv_title);

    }

    @Override
    public void initListener() {
        ll_butty.setOnClickListener(this);
        iv_photo_1.setOnClickListener(this);
        iv_photo_2.setOnClickListener(this);
        iv_photo_3.setOnClickListener(this);
        iv_photo_4.setOnClickListener(this);
        iv_check_1.setOnClickListener(this);
        iv_check_2.setOnClickListener(this);
        iv_check_3.setOnClickListener(this);
        iv_check_4.setOnClickListener(this);

        // Fills the name and ID-number fields from the login result saved to file under
        // "loginResult".
        loginResultBean = (LoginResultBean) FilesManager.readObject(mContext, "loginResult");
        tv_name.setText(loginResultBean.getStaffName());
        tv_icard.setText(loginResultBean.getStaffIdCard());
        // Renders the upload requirements with the label in red through HTML font markup.
        tv_title.setText(Html.fromHtml("<html><body>" +
                "<font color=\"#E74828\">上传要求:</font>" +
                "本人近期正面、免冠、彩色白底照片；照片类型为jpg、png格式，大小不超过80K。" +
                "</body></html>"));


    }

    @Override
    public void onClick(View v) {
        // Submit goes ahead only when check finds all four slots filled; otherwise check has
        // already shown a toast.
        if (v.getId() == R.id.ll_butty) {
            if (check()) {
                getList();
            }
        }
        // Slot numbers are 1 = attestationImage, 2 = staffPic, 3 = staffIdCardFront, 4 =
        // staffIdCardNegative. onActivityResult and removePhoto must use the same mapping.
        if ((v.getId() == R.id.iv_photo_1) || (v.getId() == R.id.iv_check_1)) {
            initPop(1);
        }
        if ((v.getId() == R.id.iv_photo_2) || (v.getId() == R.id.iv_check_2)) {
            initPop(2);
        }
        if ((v.getId() == R.id.iv_photo_3) || (v.getId() == R.id.iv_check_3)) {
            initPop(3);
        }
        if ((v.getId() == R.id.iv_photo_4) || (v.getId() == R.id.iv_check_4)) {
            initPop(4);
        }

    }

    /**
     * The progress dialog shown here is closed only by uploadListener, in onSuccess or onError.
     */
    private void getList() {
        showDialog();
        getPic();
    }

    /**
     * Checks slot 2 first, then 1, 3 and 4; the first empty slot shows its own toast and stops the
     * check, so only one message appears at a time.
     */
    private boolean check() {
        if (!isCheck2) {
            showShortToast("请上传证件照");
            return false;
        }

        if (!isCheck1) {
            showShortToast("请上传自拍照片");
            return false;
        }
        if (!isCheck3) {
            showShortToast("请上传身份证正面照");
            return false;
        }
        if (!isCheck4) {
            showShortToast("请上传身份证国徽面");
            return false;
        }
        return true;

    }

    /**
     * Saves the slot number before the popup opens so the crop result lands in the right slot;
     * opening another slot before cropping finishes sends the photo there instead.
     */
    private void initPop(int type) {
        this.type = type;
        View popview = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.pop_mine_change_photo, null);
        final PopupWindow popupWindow = new PopupWindow(popview,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView btn_camera_pop_Pic = popview
                .findViewById(R.id.btn_camera_pop_album);
        TextView btn_camera_pop_back = popview
                .findViewById(R.id.btn_camera_pop_camera);

        btn_camera_pop_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the camera permission is missing, the request is made and the popup stays
                // open; onRequestPermissionsResult starts the camera once access is granted.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyAttetActivity.this, new String[]{Manifest.permission.CAMERA},
                            REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    // 自动授权申请通过,显示UI相关
                    imageFile = ImageUtils.createFile(mContext, "/img", System.currentTimeMillis() + ".jpg");
                    // The camera writes into the timestamp-named file just created, and the
                    // camera-return branch of onActivityResult then crops from that same file.
                    ImageUtils.selectPicFromCamera(mContext, imageFile, "img");
                    popupWindow.dismiss();
                }
            }
        });
        btn_camera_pop_Pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtils.selectPicFromLocal(mContext);
                popupWindow.dismiss();
            }
        });

        // A focusable popup with a background and outside touches enabled closes when the user
        // taps outside it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity to half opacity while the popup shows; the dismiss listener sets it
        // back to 1, so every way of closing the popup restores the screen.
        backgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.PopupAnimaFade);
        popupWindow.showAtLocation(findViewById(R.id.ll_attestation_message), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * Changes the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showShortToast("没有开启拍照权限");
            } else {
                // 自动授权申请通过,显示UI相关
                imageFile = ImageUtils.createFile(mContext, "/img", System.currentTimeMillis() + ".jpg");
                // Same camera launch as the popup's granted branch; the popup was left open when
                // the request started.
                ImageUtils.selectPicFromCamera(mContext, imageFile, "img");
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the slot keeps its earlier photo and flag.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 2) { // 拍照返回
                // goCrop returns the file the crop will write, and it replaces imageFile so the
                // crop branch decodes the cropped image.
                imageFile = ImageUtils.goCrop(this, "/img", System.currentTimeMillis() + ".jpg", Uri.fromFile(imageFile));
            } else if (requestCode == 4) { // 相册返回
                if (data == null) {
                    return;
                }
                uri = data.getData();
                // The gallery item's Uri is passed to the crop step; a null Intent is dropped
                // before this, as there is no Uri to read.
                imageFile = ImageUtils.goCrop(this, "/img", System.currentTimeMillis() + ".jpg", uri);
            } else if (requestCode == 3) { // 裁剪返回
                if (data != null) {
                    Log.i("onActivityResult", "" + Uri.fromFile(imageFile).getPath());
                    // Each branch previews the cropped file, hides the slot's check icon, drops
                    // the slot's earlier PhotoItem and adds the new one under the slot's field
                    // name.
                    if (type == 1) {
                        iv_photo_1.setImageBitmap(BitmapFactory.decodeFile(Uri.fromFile(imageFile).getPath()));
                        iv_check_1.setVisibility(View.GONE);
                        removePhoto(1);
                        isCheck1 = true;
                        photoList.add(new PhotoItem(Uri.fromFile(imageFile).getPath(), "attestationImage"));
                    } else if (type == 2) {
                        iv_check_2.setVisibility(View.GONE);
                        iv_photo_2.setImageBitmap(BitmapFactory.decodeFile(Uri.fromFile(imageFile).getPath()));
                        removePhoto(2);
                        isCheck2 = true;
                        photoList.add(new PhotoItem(Uri.fromFile(imageFile).getPath(), "staffPic"));
                    } else if (type == 3) {
                        iv_check_3.setVisibility(View.GONE);
                        iv_photo_3.setImageBitmap(BitmapFactory.decodeFile(Uri.fromFile(imageFile).getPath()));
                        removePhoto(3);
                        isCheck3 = true;
                        photoList.add(new PhotoItem(Uri.fromFile(imageFile).getPath(), "staffIdCardFront"));
                    } else if (type == 4) {
                        iv_check_4.setVisibility(View.GONE);
                        iv_photo_4.setImageBitmap(BitmapFactory.decodeFile(Uri.fromFile(imageFile).getPath()));
                        removePhoto(4);
                        isCheck4 = true;
                        photoList.add(new PhotoItem(Uri.fromFile(imageFile).getPath(), "staffIdCardNegative"));
                    }

                }
            }
        }
    }

    /**
     * Maps the slot number to its field name and removes list entries with that name; numbers
     * outside 1–4 remove nothing.
     */
    private void removePhoto(int photoType) {
        for (int i = 0; i < photoList.size(); i++) {
            if (photoType == 1) {
                if (photoList.get(i).getName().equals("attestationImage")) {
                    photoList.remove(i);
                }
            } else if (photoType == 2) {
                if (photoList.get(i).getName().equals("staffPic")) {
                    photoList.remove(i);
                }
            } else if (photoType == 3) {
                if (photoList.get(i).getName().equals("staffIdCardFront")) {
                    photoList.remove(i);
                }
            } else if (photoType == 4) {
                if (photoList.get(i).getName().equals("staffIdCardNegative")) {
                    photoList.remove(i);
                }
            }
        }
    }

    /**
     * Sends every PhotoItem in photoList, each under its own field name, in one upload whose
     * parameters are built from AppSet.token.
     */
    private void getPic() {
        UploadRequest.getInstance(mContext).startUploadList("https://api.example/v1/staff/v1/attestation", 0, NetParams.updateUser(AppSet.token)
                , "", photoList, uploadListener);
    }

    private LoadListener uploadListener = new LoadListener() {
        @Override
        public void onStart(int enumHttpCode) {
        }

        @Override
        public void onSuccess(int enumHttpCode, String code_msg, String data) {
            // Closing the dialog first means it closes whatever the result is.
            disMissDialog();

            // Only enumHttpCode 0 is parsed; any other value just closes the dialog without a
            // message.
            if (enumHttpCode == 0) {
                try {
                    JSONObject j_result = new JSONObject(data);
                    // A body code of 200 means the verification was accepted; any other code shows
                    // the server's msg text.
                    if (j_result.optInt("code") == 200) {

                        JSONObject j_pic_data = j_result.optJSONObject("data");

                        // Saves the staffPic field of the returned data under "icon" and sets
                        // attestationType to true before closing the screen.
                        SPUtils.put(mContext, "icon", j_pic_data.optString("staffPic"));
                        SPUtils.put(mContext, "attestationType", true);
                        showShortToast("认证成功");
                        finish();
                    } else {
                        showShortToast(j_result.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON shows a parse-failure toast and leaves the
                    // screen open.
                    showShortToast("数据解析失败");
                }
            }
        }

        @Override
        public void onError(int enumHttpCode, int errorCode, String strMsg) {
            disMissDialog();
            // Transport errors show the listener's message, and the user can submit again because
            // photoList is kept.
            showShortToast(strMsg);
        }

        @Override
        public void onLoading(long count, long current) {
            // Logs upload progress as total and current byte counts.
            Log.e("count,current", "count=" + count + ",current=" + current);
        }

    };
}
