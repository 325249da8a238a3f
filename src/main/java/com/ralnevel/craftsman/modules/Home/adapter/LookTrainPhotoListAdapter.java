/*
 * Binds each training photo bean into the same picture row the course list uses, showing the
 * photo, its chapter name and its creation time.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;
import android.view.View;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.bean.Home.TrainPicBean;

import java.util.List;

/**
 * Rows of a course's training photos.
 */
public class LookTrainPhotoListAdapter extends BeanListAdapter<TrainPicBean> {

    public LookTrainPhotoListAdapter(Context context, List<TrainPicBean> list) {
        super(context, list, R.layout.item_picture);
    }

    @Override
    protected void bind(View row, TrainPicBean item) {
        loadImage(row, R.id.iv_item_pic, item.getPicUrl());
        setText(row, R.id.tv_item_name, item.getChapterName());
        setText(row, R.id.tv_item_time, item.getCreateTime());
    }
}
