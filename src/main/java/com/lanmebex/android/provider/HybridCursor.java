/*
 * Wraps a database cursor and exposes its rows as model objects of type T rather than as columns:
 * the typed getters throw, and callers read items through getItem. The item list comes from
 * mergeItems, and null slots are filled lazily by deserializing the wrapped row's data blob.
 * Position is tracked in mCursorPosition against getCount. Content changes from the wrapped cursor
 * are forwarded to this cursor's own observers, but while prepare runs they are held back and sent
 * once afterwards.
 */
package com.lanmebex.android.provider;

import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Util;

import java.util.HashMap;
import java.util.List;

/**
 * 这个类可以支持两种模式，外部手动管理列表中的每一项Model，或者是外部只管理ModelId，内部负责通过Cursor懒加载每个Model对象
 */
public class HybridCursor<T extends HybridCursor.Identifiable> extends CursorWrapper implements Consts.ProviderConst {

    /**
     * Must be set through mergeItems before moveToLast or getItem can use it. Its indices are
     * taken to line up with the wrapped cursor's rows.
     */
    protected List<T> mList;
    protected Cursor mCursor;
    /**
     * Maps each lazily loaded item's identity to that item; a later item with the same identity
     * replaces the earlier one.
     */
    protected HashMap<Object,T> mIdentityMap = new HashMap<Object,T>();

    protected int mCursorPosition = -1;

    protected final LocalDataSetObservable mLocalDataSetObservable = new LocalDataSetObservable();
    private final ContentObservable mContentObservable = new ContentObservable();

    /**
     * Shared between prepare and LocalContentObserver.onChange. mSelfChange keeps only the latest
     * flag, so several changes during one prepare collapse into a single dispatch carrying the
     * last value.
     */
    volatile boolean mSelfChange;
    volatile boolean mPreparing;
    volatile boolean mNeedsDispatchChange;

    public HybridCursor(Cursor cursor) {
        super(cursor);
        this.mCursor = cursor;

        // A null or already closed cursor gets no observers, so no changes are forwarded for it.
        if(cursor!=null&&!cursor.isClosed()){
            cursor.registerDataSetObserver(new LocalDataSetObserver());
            cursor.registerContentObserver(new LocalContentObserver());
        }
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        throw new UnsupportedOperationException("Do not query a HybridCursor directly.");
    }

    @Override
    public int getInt(int columnIndex) {
        throw new UnsupportedOperationException("Do not query a HybridCursor directly.");
    }

    @Override
    public long getLong(int columnIndex) {
        throw new UnsupportedOperationException("Do not query a HybridCursor directly.");
    }

    @Override
    public short getShort(int columnIndex) {
        throw new UnsupportedOperationException("Do not query a HybridCursor directly.");
    }

    @Override
    public String getString(int columnIndex) {
        throw new UnsupportedOperationException("Do not query a HybridCursor directly.");
    }

    @Override
    public double getDouble(int columnIndex) {
        throw new UnsupportedOperationException("Do not query a HybridCursor directly.");
    }

    @Override
    public float getFloat(int columnIndex) {
        throw new UnsupportedOperationException("Do not query a HybridCursor directly.");
    }

    /**
     * Subclasses plug their loading into onPrepare. Content changes that arrive while it runs are
     * recorded and dispatched once after it returns.
     */
    public final void prepare(){

        mPreparing = true;
        onPrepare();
        /**
         * 当且仅当全部加载完成时通知观察者
         */
        mPreparing = false;
        if(mNeedsDispatchChange){
            mNeedsDispatchChange = false;
            mContentObservable.dispatchChange(mSelfChange);
        }
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        mContentObservable.registerObserver(observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        mContentObservable.unregisterObserver(observer);
    }

    protected void onPrepare(){

    }

    /**
     * notifyChanged is dropped while the flag is false; notifyInvalidated still passes through
     * unchanged.
     */
    protected class LocalDataSetObservable extends DataSetObservable{

        private boolean mNotifyOnChange = true;

        public void setNotifyOnChange(boolean flag){

            mNotifyOnChange = flag;
        }

        @Override
        public void notifyChanged() {
            if(mNotifyOnChange){
                super.notifyChanged();
            }
        }
    }

    private class LocalDataSetObserver extends DataSetObserver{

        @Override
        public void onInvalidated() {
            mLocalDataSetObservable.notifyInvalidated();
        }

        @Override
        public void onChanged() {
            mLocalDataSetObservable.notifyChanged();
        }
    }

    private class LocalContentObserver extends ContentObserver {

        public LocalContentObserver() {
            // A null handler makes onChange run directly on the thread that dispatches the change.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            mSelfChange = selfChange;
            if(mPreparing){
                /**
                 * 延迟通知观察者，等待mList的初始化完成
                 */
                mNeedsDispatchChange = true;
            }else {
                mContentObservable.dispatchChange(selfChange);
            }
        }
    }

    @Override
    public int getPosition() {

        return mCursorPosition;
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        // Uses mList.size(), not getCount, so it needs mergeItems to have run first.
        return moveToPosition(mList.size() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mCursorPosition + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mCursorPosition - 1);
    }

    /**
     * Out-of-range positions are clamped to -1 or to count and return false. With 3 rows,
     * moveToPosition(5) leaves the position at 3, and moveToNext from there stays at 3 as well.
     */
    @Override
    public boolean moveToPosition(int position) {

        boolean result = false;
        final int count = getCount();
        if (position <= -1) {
            mCursorPosition = -1;
        } else if (position >= count) {
            mCursorPosition = count;
        } else {
            mCursorPosition = position;
            result = true;
        }

        return result;
    }

    /**
     * Returns null until mergeItems supplies a list. A null slot marks an item not yet loaded; it
     * is deserialized from the data blob of the wrapped cursor's row at that position, and
     * recorded in mIdentityMap under its identity.
     */
    public T getItem(int position){

        T item;
        if(mList==null){
            item = null;
        }else {
            item = mList.get(position);
            if(item==null){
                // Moves the wrapped cursor, not mCursorPosition, so this cursor's own position is
                // unaffected.
                mCursor.moveToPosition(position);
                item = (T) Util.fromByteArray(mCursor.getBlob(mCursor.getColumnIndexOrThrow(Sly.FeedItems.DATA)));
                mList.set(position,item);
                mIdentityMap.put(item.getIdentity(),item);
            }
        }
        return item;
    }

    /**
     * Keeps the caller's list itself, and getItem later writes loaded items into it with set. The
     * list must therefore support set and may hold nulls.
     */
    public List<T> mergeItems(List<T> items){

        mList = items;
        return mList;
    }

    public interface Identifiable{

        public Object getIdentity();
    }
}
