/*
 * A ListView adapter with one row layout: each row keeps a BindViewHolder in its tag and reuses
 * it, and onBind is called for each row shown.
 */
package com.timmy.tdialog.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.timmy.tdialog.TDialog;

import java.util.List;

/**
 * Stand-in for TDialog's list adapter, not the vendor's code: one row layout, bound by onBind.
 */
public abstract class TBaseAdapter<T> extends BaseAdapter {
    private final int layoutRes;
    private final List<T> items;

    public TBaseAdapter(int layoutRes, List<T> items) {
        this.layoutRes = layoutRes;
        this.items = items;
    }

    protected abstract void onBind(BindViewHolder viewHolder, int position, T item);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            convertView.setTag(new BindViewHolder(convertView));
        }
        onBind((BindViewHolder) convertView.getTag(), position, getItem(position));
        return convertView;
    }

    public interface OnAdapterItemClickListener<T> {
        void onItemClick(BindViewHolder viewHolder, int position, T item, TDialog dialog);
    }
}
