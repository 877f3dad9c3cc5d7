/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter (com.commonsware.cwac:merge), which is not
 * served here: one ListAdapter made of several, shown one after the other. Only what the app
 * calls is here.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> mAdapters = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /** Adds the adapter's rows after those already there. */
    public void addAdapter(ListAdapter adapter) {
        mAdapters.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : mAdapters) {
            count += adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter adapter : mAdapters) {
            if (position < adapter.getCount()) {
                return adapter.getItem(position);
            }
            position -= adapter.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (ListAdapter adapter : mAdapters) {
            if (position < adapter.getCount()) {
                return adapter.getItemId(position);
            }
            position -= adapter.getCount();
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter adapter : mAdapters) {
            count += adapter.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter adapter : mAdapters) {
            if (position < adapter.getCount()) {
                int type = adapter.getItemViewType(position);
                // A negative type such as IGNORE_ITEM_VIEW_TYPE is passed through here without the
                // offset, whereas cwac-merge's MergeAdapter adds the offset to every type its
                // pieces return.
                return type < 0 ? type : typeOffset + type;
            }
            position -= adapter.getCount();
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter adapter : mAdapters) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            position -= adapter.getCount();
        }
        return null;
    }
}
