/*
 * Shows one exam photo: the image URL passed in the "examPic" intent extra is loaded into iv_icon
 * with Glide, center-cropped.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.ralnevel.craftsman.R;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.toolbox.system.DeviceAttribute;
import com.ralnevel.tools.widgets.ActionBarManager;

public class LookPhotoActivity extends BaseActivity{
   private ImageView iv_icon;
   private String examPic;
   private int width;
   private Picasso picasso;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_look);

    }

    @Override
    public void initData() {
        ActionBarManager.init(this, "测试照片", true, null, null);
        iv_icon=bindId(R.id.iv_icon);
        width= DeviceAttribute.getScreenWidth(mContext);
        picasso = Picasso.with(mContext);
    }

    @Override
    public void initListener() {
        examPic = getIntent().getStringExtra("examPic");
        // Loading happens in initListener and writes into iv_icon, which initData binds, so it
        // relies on initData having run first.
        Glide.with(mContext).load(examPic)
                .centerCrop()
                .into(iv_icon);
    }
}
