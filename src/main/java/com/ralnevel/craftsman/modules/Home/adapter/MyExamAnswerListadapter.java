/*
 * Draws one row per question group: bind sets the group title, and getView then rebuilds the
 * group's grid of numbered circles on every call. Each circle shows the group's beginIndex plus
 * the question's place in the group, so numbering runs on across groups. A circle is filled by
 * answeredColor when its question has a stored answer, or white otherwise, and the one equal to
 * current gets a thicker blue ring. Taps leave the adapter only as an EventBus post carrying msg.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.bean.Home.LianxiBean;
import com.ralnevel.craftsman.modules.bean.Home.LianxiBean.DataBean.SubjectBean;
import com.ralnevel.craftsman.modules.bean.Home.LianxiBean.DataBean.SubjectBean.AnswersBean;
import com.ralnevel.craftsman.modules.receiver.TabUIEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The practice's answer sheet: a row per question group with the numbers of its questions, green
 * when answered right, red when answered wrong. A tapped number posts "answerChoose" with the group
 * index and the question's number in the group, from 1. current is the 1-based number now shown.
 */
public class MyExamAnswerListadapter extends BeanListAdapter<LianxiBean.DataBean> {
    /**
     * Circles per line; for example, a group's eighth question lands in the second line's third
     * cell.
     */
    private static final int COLUMNS = 5;
    private final int current;
    /**
     * The EventBus message name; the public constructor passes "answerChoose", and the package
     * constructor lets a subclass choose another.
     */
    private final String msg;

    public MyExamAnswerListadapter(Context context, int current, List<LianxiBean.DataBean> list) {
        this(context, current, list, "answerChoose");
    }

    MyExamAnswerListadapter(Context context, int current, List<LianxiBean.DataBean> list, String msg) {
        super(context, list, R.layout.item_group);
        this.current = current;
        this.msg = msg;
    }

    /** The colour of an answered question's number. */
    protected int answeredColor(SubjectBean subject) {
        // A question is wrong as soon as any option's answerSign differs from its staffAnswers
        // flag, so on a multiple-choice question one missed option or one extra option is enough
        // to turn it red.
        for (AnswersBean answer : subject.getAnswers()) {
            if (answer.isAnswerSign() != answer.isStaffAnswers()) {
                return context.getResources().getColor(R.color.item_wrong);
            }
        }
        return context.getResources().getColor(R.color.item_right);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        LianxiBean.DataBean group = getItem(position);
        LinearLayout grid = row.findViewById(R.id.ll_item_list);
        // Recycled rows still hold the previous group's circles, so those are cleared before
        // rebuilding.
        grid.removeAllViews();
        // The density is truncated to an int, so 1.5 becomes 1 and 3.0 gives 3; it sets the ring
        // width in pixels.
        int dp = (int) context.getResources().getDisplayMetrics().density;
        LinearLayout line = null;
        for (int i = 0; i < group.getSubject().size(); i++) {
            // A new line starts at every fifth question, so 12 questions give lines of 5, 5 and 2.
            if (i % COLUMNS == 0) {
                line = new LinearLayout(context);
                grid.addView(line);
            }
            // Final so the click listener can capture it; it is 1-based within the group, while
            // flat is the number shown across groups.
            final int number = i + 1;
            TextView cell = (TextView) LayoutInflater.from(context).inflate(R.layout.item_answer_number, line, false);
            // For example, beginIndex 10 and the group's third question give 13.
            int flat = group.getBeginIndex() + number;
            cell.setText(String.valueOf(flat));
            SubjectBean subject = group.getSubject().get(i);
            // Answered means a non-empty staffAnswers string; null counts as unanswered.
            boolean answered = !TextUtils.isEmpty(subject.getStaffAnswers());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(answered ? answeredColor(subject) : Color.WHITE);
            // The current question gets a 2dp blue ring and the others a 1dp light grey one; on
            // density 3 that is 6 and 3 pixels.
            circle.setStroke(flat == current ? 2 * dp : dp, flat == current
                    ? context.getResources().getColor(R.color.item_blue) : Color.LTGRAY);
            cell.setBackground(circle);
            cell.setTextColor(answered ? Color.WHITE : Color.DKGRAY);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the group index, captured as final when this row was drawn.
                    EventBus.getDefault().post(new TabUIEvent(msg, position, number));
                }
            });
            line.addView(cell);
        }
        return row;
    }

    @Override
    protected void bind(View row, LianxiBean.DataBean item) {
        setText(row, R.id.tv_item_title, item.getSubjectTypeName());
    }
}
