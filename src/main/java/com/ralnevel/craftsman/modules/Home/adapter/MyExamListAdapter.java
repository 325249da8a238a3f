/*
 * Shows one question's options, binding each option's number and text. How an option is marked as
 * chosen depends on subjectTypeName: on a multiple-choice question each option's own staffAnswers
 * flag decides, and on any other type only the option whose position equals the staffAnswers
 * string is chosen. A tap goes to the listener as the option's position, and notifying stores a
 * new answer string and redraws.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.bean.Home.LianxiBean.DataBean.SubjectBean.AnswersBean;

import java.util.List;

/**
 * The options of one question. A tapped option is reported to the listener; chosen options are
 * shown activated (ListView resets each row's selected state when it lays the rows out).
 */
public class MyExamListAdapter extends BeanListAdapter<AnswersBean> {

    public interface addTaskListener {
        void onListChanged(int position);
    }

    /**
     * For single-answer types, the chosen option's 0-based position as a string, such as "2" for
     * the third option; null or empty matches no option.
     */
    private String staffAnswers;
    private final String subjectTypeName;
    private addTaskListener listener;

    public MyExamListAdapter(Context context, List<AnswersBean> answers, String staffAnswers, String subjectTypeName) {
        super(context, answers, R.layout.item_exam_answer);
        this.staffAnswers = staffAnswers;
        this.subjectTypeName = subjectTypeName;
    }

    public void setDataChangedListener(addTaskListener listener) {
        this.listener = listener;
    }

    /** Redraws the options after the question's answer became staffAnswers. */
    public void notifying(String staffAnswers) {
        this.staffAnswers = staffAnswers;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // On a multiple-choice question the string is ignored and each bean's flag is read, so the
        // beans themselves must change before a redraw shows a new choice.
        boolean chosen = "多选题".equals(subjectTypeName) ? getItem(position).isStaffAnswers()
                : String.valueOf(position).equals(staffAnswers);
        row.setActivated(chosen);
        ((TextView) row.findViewById(R.id.tv_item_no)).setTextColor(chosen ? Color.WHITE : Color.DKGRAY);
        // Set on every getView, so a recycled row reports its current position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing.
                if (listener != null) {
                    listener.onListChanged(position);
                }
            }
        });
        return row;
    }

    @Override
    protected void bind(View row, AnswersBean item) {
        setText(row, R.id.tv_item_no, item.getAnswerNo());
        setText(row, R.id.tv_item_content, item.getContent());
    }
}
