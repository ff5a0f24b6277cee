/*
 * Backs a ListView with a list of items and a set of marked row positions: subclasses fill each
 * row through bind, getView reuses or inflates the row layout and colours it by the marks, and
 * setSelection and endSelection change the marks and redraw.
 */
package com.telmelix.hdvideoplayer.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the very list that it is given, one row each, and draws the rows marked by setSelection
 * as selected.
 */
public abstract class SelectableAdapter<T> extends BaseAdapter {
    private Context context;
    /**
     * Subclasses edit this list in place, and it is the list the constructor got, so their
     * removals change the caller's list too.
     */
    protected List<T> items;
    private int rowLayout;
    /**
     * Marks are row positions, not items, and they last until endSelection clears them.
     */
    private Set<Integer> selected = new HashSet<Integer>();

    SelectableAdapter(Context context, List<T> items, int rowLayout) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
    }

    /** Shows the item in the row. */
    protected abstract void bind(View row, T item);

    @Override
    public int getCount() {
        return items.size();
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
            convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        bind(convertView, items.get(position));
        // The colour is set on every call, because a recycled row may still carry the other
        // state's colour.
        convertView.setBackgroundColor(selected.contains(position)
                ? context.getResources().getColor(android.R.color.holo_blue_light) : Color.TRANSPARENT);
        return convertView;
    }

    public void setSelection(int position, boolean checked) {
        if (checked) {
            selected.add(position);
        } else {
            selected.remove(position);
        }
        notifyDataSetChanged();
    }

    public void endSelection() {
        selected.clear();
        notifyDataSetChanged();
    }
}
