package com.lanmebex.android.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows above its items. Each header fills a whole row, which takes one
 * position per column: with two columns the header is position 0, an empty cell beside it
 * position 1, and the adapter's first item position 2. Add the headers before setAdapter.
 */
public class HeaderGridView extends GridView {

    private final List<View> mHeaders = new ArrayList<View>();
    /** Set through setNumColumns, which GridView's constructor calls with the layout's value. */
    private int mRequestedColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        mHeaders.add(v);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(mHeaders.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    @Override
    public void setNumColumns(int numColumns) {
        mRequestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    /** The columns in use; before the first layout, the number the layout asks for. */
    private int columns() {
        return getNumColumns() > 0 ? getNumColumns() : Math.max(1, mRequestedColumns);
    }

    /**
     * Holds a header and measures it across the grid's whole width, though the grid places it in
     * the first column.
     */
    private class HeaderRow extends FrameLayout {
        HeaderRow(View header) {
            super(HeaderGridView.this.getContext());
            addView(header);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * The empty cells after a header in its row: as tall as the header, since the grid takes a
     * row's height from its last cell.
     */
    private static class HeaderFiller extends View {
        private final View mHeaderRow;

        HeaderFiller(Context context, View headerRow) {
            super(context);
            mHeaderRow = headerRow;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeaderRow.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        private final List<View> mRows = new ArrayList<View>();

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            for (View header : mHeaders) {
                mRows.add(new HeaderRow(header));
            }
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerSlots() {
            return mHeaders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerSlots() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerSlots() ? null : mAdapter.getItem(position - headerSlots());
        }

        @Override
        public long getItemId(int position) {
            return position < headerSlots() ? -1 : mAdapter.getItemId(position - headerSlots());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerSlots() && mAdapter.isEnabled(position - headerSlots());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerSlots() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mAdapter.getItemViewType(position - headerSlots());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerSlots()) {
                return mAdapter.getView(position - headerSlots(), convertView, parent);
            }
            View row = mRows.get(position / columns());
            if (position % columns() == 0) {
                return row;
            }
            return new HeaderFiller(getContext(), row);
        }
    }
}
