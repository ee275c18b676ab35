/*
 * A base adapter whose rows come from the subclass's loadItems. The list starts empty and changes
 * only when notifyChange reloads it. notifyChange then refreshes the list view and afterwards
 * calls the optional callback.
 */
package com.lanmebex.android.im.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over rows loaded from the IM storage; notifyChange reloads them and then tells
 * the listener.
 */
public abstract class CCPListAdapter<T> extends BaseAdapter {

    public interface OnListAdapterCallBackListener {
        void OnListAdapterCallBack();
    }

    protected final Context mContext;
    private final OnListAdapterCallBackListener mCallBackListener;
    /**
     * Empty until the first notifyChange.
     */
    private List<T> mItems = new ArrayList<T>();

    public CCPListAdapter(Context context, OnListAdapterCallBackListener callBackListener) {
        mContext = context;
        mCallBackListener = callBackListener;
    }

    /**
     * Must not return null, because getCount calls size on the result.
     */
    protected abstract List<T> loadItems();

    public void notifyChange() {
        // The rows are replaced before notifyDataSetChanged, so the refresh and the callback both
        // see the new count.
        mItems = loadItems();
        notifyDataSetChanged();
        if (mCallBackListener != null) {
            mCallBackListener.OnListAdapterCallBack();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id can refer to a different row after a reload.
        return position;
    }
}
