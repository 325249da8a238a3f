/*
 * Binds photo beans into a RecyclerView, one row each: the picture is loaded with Glide, the title
 * is set, and the pass flag becomes a coloured 通过 or 未通过 label. Only failed rows show the retake
 * button, and a tap on it goes to the CheckListener set through setDataChangedListener. setData
 * swaps the whole list and redraws every row.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.bean.Home.HomeStudyBean;

import java.util.List;

/**
 * The review list of a chapter's photos: photo, title and pass or fail. A failed photo has a
 * retake button, reported to the listener with its position.
 */
public class MyNewActivityAdapter extends RecyclerView.Adapter<MyNewActivityAdapter.ViewHolder> {

    public interface CheckListener {
        void onListChanged(int position);
    }

    private final Context context;
    /**
     * Kept by reference and read on each bind, so changes to the caller's list show only after
     * setData or a notify call.
     */
    private List<HomeStudyBean> list;
    private CheckListener listener;

    public MyNewActivityAdapter(Context context, List<HomeStudyBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<HomeStudyBean> list) {
        this.list = list;
        // Rebinds every row, since no finer change is known.
        notifyDataSetChanged();
    }

    public void setDataChangedListener(CheckListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_study_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        HomeStudyBean bean = list.get(position);
        // Loading into the holder's view replaces any earlier load for this recycled row.
        Glide.with(context).load(bean.getPicUrl()).centerCrop().into(holder.iv_pic);
        holder.tv_title.setText(bean.getTitlename());
        holder.tv_state.setText(bean.isIsPass() ? "通过" : "未通过");
        holder.tv_state.setTextColor(context.getResources().getColor(bean.isIsPass() ? R.color.item_right : R.color.item_wrong));
        // Visibility is set both ways on every bind, so a row recycled from a failed photo does
        // not keep its button when it now shows a passed one.
        holder.tv_retake.setVisibility(bean.isIsPass() ? View.GONE : View.VISIBLE);
        // A new listener on each bind replaces the one left from the row's last use.
        holder.tv_retake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it stays right if rows move after
                    // binding; it is NO_POSITION, -1, while the adapter is recomputing.
                    listener.onListChanged(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding does no findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_pic;
        final TextView tv_title;
        final TextView tv_state;
        final TextView tv_retake;

        ViewHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_item_pic);
            tv_title = itemView.findViewById(R.id.tv_item_title);
            tv_state = itemView.findViewById(R.id.tv_item_state);
            tv_retake = itemView.findViewById(R.id.tv_item_retake);
        }
    }
}
