/*
 * Adapter that shows any list as rows of text: each row is a new ChoiceListItemView labelled with
 * the item's toString(), and a null list gives an empty adapter.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ChoiceListAdapter<T> extends BaseAdapter {

    private List<T> items = null;
    private Context context;

    public ChoiceListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChoiceListItemView itemView = new ChoiceListItemView(context, null);
        // The label is the item's toString(), so strings show as they are, and a null element here
        // would throw.
        itemView.setText(items.get(position).toString());

        return itemView;
    }
}
