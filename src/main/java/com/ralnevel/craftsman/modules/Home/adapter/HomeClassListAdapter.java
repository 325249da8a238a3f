/*
 * Binds each course bean into the shared picture row: its picUrl is loaded into the image, and its
 * package name and creation time fill the two text lines.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;
import android.view.View;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.bean.Home.MyHomeClassBean;

import java.util.List;

/**
 * Rows of the course list: cover, name and sign-up date.
 */
public class HomeClassListAdapter extends BeanListAdapter<MyHomeClassBean> {

    public HomeClassListAdapter(Context context, List<MyHomeClassBean> list) {
        super(context, list, R.layout.item_picture);
    }

    @Override
    protected void bind(View row, MyHomeClassBean item) {
        // Loaded on every bind, so a recycled row's old image is replaced.
        loadImage(row, R.id.iv_item_pic, item.getPicUrl());
        setText(row, R.id.tv_item_name, item.getPackageName());
        setText(row, R.id.tv_item_time, item.getCreateTime());
    }
}
