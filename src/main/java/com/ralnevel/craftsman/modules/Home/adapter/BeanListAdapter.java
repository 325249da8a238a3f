/*
 * Keeps its own copy of the rows, which addAll extends before telling the list to redraw. It
 * inflates the row layout only when no recycled row is offered. getView hands each row and its
 * bean to bind, so a subclass fills the row's views. The helpers setText and loadImage find a
 * child by id and set its text, or load a URL into it with Glide, centre-cropped.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of beans, one row layout each; the subclasses fill a row from its bean.
 */
public abstract class BeanListAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * A private copy, so later changes to the caller's list do not show here.
     */
    private final List<T> list = new ArrayList<>();
    private final int layoutId;

    protected BeanListAdapter(Context context, List<? extends T> list, int layoutId) {
        this.context = context;
        this.list.addAll(list);
        this.layoutId = layoutId;
    }

    public void addAll(List<? extends T> more) {
        list.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching it, so the row gets the parent's layout
            // params while the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // bind runs on new and recycled rows alike, so it must set every view it uses.
        bind(convertView, getItem(position));
        return convertView;
    }

    protected abstract void bind(View row, T item);

    protected static void setText(View row, int id, CharSequence text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    protected void loadImage(View row, int id, String url) {
        Glide.with(context).load(url).centerCrop().into((ImageView) row.findViewById(id));
    }
}
