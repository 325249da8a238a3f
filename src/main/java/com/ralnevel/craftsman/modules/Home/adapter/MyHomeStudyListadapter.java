/*
 * Draws one row per course section: bind sets the section title, and getView rebuilds under it one
 * line per chapter with its name and a done or not-done label. Selection follows each chapter's
 * ischeck flag, so marking another chapter means updating the beans and redrawing.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.bean.Home.ClassBean;
import com.ralnevel.craftsman.modules.receiver.TabUIEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * A course's chapters by group. The chapter now playing is selected; a tapped chapter posts
 * "StudyVideoActivity" with the group index and the chapter index.
 */
public class MyHomeStudyListadapter extends BeanListAdapter<ClassBean> {

    public MyHomeStudyListadapter(Context context, List<ClassBean> list) {
        super(context, list, R.layout.item_group);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        List<ClassBean.ChapterListBean> chapters = getItem(position).getChapterList();
        LinearLayout list = row.findViewById(R.id.ll_item_list);
        // Recycled rows still hold the last section's chapter lines, so those are removed before
        // rebuilding.
        list.removeAllViews();
        for (int i = 0; i < chapters.size(); i++) {
            // Copied into a final local so each click listener keeps its own 0-based chapter index
            // beside the section's position.
            final int chapter = i;
            View item = LayoutInflater.from(context).inflate(R.layout.item_chapter, list, false);
            setText(item, R.id.tv_item_name, chapters.get(i).getChapterName());
            setText(item, R.id.tv_item_state, chapters.get(i).isOverStatus() ? "已完成" : "未完成");
            item.setSelected(chapters.get(i).isIscheck());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new TabUIEvent("StudyVideoActivity", position, chapter));
                }
            });
            list.addView(item);
        }
        return row;
    }

    @Override
    protected void bind(View row, ClassBean item) {
        setText(row, R.id.tv_item_title, item.getSectionName());
    }
}
