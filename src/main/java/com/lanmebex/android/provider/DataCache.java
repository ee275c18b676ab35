/*
 * Keeps an in-memory copy of whispers and their message lists, loaded from SlyDatabaseHelper when
 * the single instance is built. After that, onDataChange keeps the copy in step; the helper calls
 * it once this object registers as its cache observer. whisperkeyList holds whisper ids in display
 * order and whisperCache maps each id to its Whisper, while messageKeyList and messageCache map
 * the same whisper ids to message lists. Reads go through getWhisperFromCache and
 * getMessagesFromCache, which fall back to the database on a miss and store what they find. Cached
 * objects and lists are edited in place, so callers holding them see later updates.
 */
package com.lanmebex.android.provider;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataCache implements SlyDatabaseHelper.CacheObserver, Consts.DataCache {

    private SlyDatabaseHelper dbHelper;
    private Context mContext;
    private LruCache<String, Whisper> whisperCache;
    private LruCache<String, List<Message>> messageCache;
    /**
     * Whisper ids in display order, kept sorted by sortWhisper. It is null only until
     * queryWhisperKeyList first runs, and that null check is what makes the load happen once.
     */
    private List<String> whisperkeyList;
    private List<String> messageKeyList;

    private static DataCache mCache = null;
    private static final String CACHE_ERROR_LOG = "CacheError";

    /**
     * dbHelper must be assigned before the two query calls, since both read from it. Both lists
     * are loaded eagerly here, so later query calls return the lists already built.
     */
    private DataCache(Context context) {
        mContext = context;
        dbHelper = SlyDatabaseHelper.getDatabaseHelper(context);
        dbHelper.setCacheObserver(this);

        queryWhisperKeyList();
        queryMessageKeyList();
    }

    /**
     * Only the first call's context builds the instance and its caches. Each later call only
     * replaces mContext and never rebuilds anything.
     */
    public static DataCache getInstance(Context context) {
        if (mCache == null) {
            synchronized (DataCache.class) {
                if (mCache == null) {
                    mCache = new DataCache(context);
                }
            }
        } else {
            mCache.mContext = context;
        }
        return mCache;
    }

    /**
     * Removes each listed key from its cache, then empties the lists but leaves them non-null.
     * Afterwards the query methods return empty lists instead of reloading from the database.
     */
    public void removeAllCacheData() {

        if(whisperkeyList!=null&&whisperCache!=null){
            for(String key:whisperkeyList){
                whisperCache.remove(key);
            }
            whisperkeyList.clear();
        }

        if(messageKeyList!=null&&messageCache!=null){
            for(String key:messageKeyList){
                messageCache.remove(key);
            }
            messageKeyList.clear();
        }
    }

    public List<String> queryWhisperKeyList(){

        if(whisperkeyList==null){
            whisperkeyList = new ArrayList<>();

            ActivityManager actMgr = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            actMgr.getMemoryInfo(memoryInfo);
            // LruCache's default sizeOf counts each entry as 1, so this limit is a number of
            // entries equal to a tenth of available memory in bytes. For example, 2,000,000,000
            // bytes free allows 200,000,000 whispers. The double-to-int cast clamps any result
            // above Integer.MAX_VALUE to that value.
            whisperCache = new LruCache<>((int)(memoryInfo.availMem*0.1));
            // Keys follow the order in which queryWhisperList returns whispers, and no sort is
            // done here.
            List<Whisper> whispers = dbHelper.queryWhisperList();
            for(Whisper whisper:whispers){
                whisperkeyList.add(whisper.whisperId);
                whisperCache.put(whisper.whisperId,whisper);
            }
        }
        return whisperkeyList;
    }

    public List<String> queryMessageKeyList(){

        if(messageKeyList==null){
            messageKeyList = new ArrayList<>();

            ActivityManager actMgr = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            actMgr.getMemoryInfo(memoryInfo);
            messageCache = new LruCache<>((int)(memoryInfo.availMem*0.1));
            // Keys are whisper ids, so each whisper gets one message list, read with a separate
            // database query per whisper.
            List<Whisper> whispers = dbHelper.queryWhisperList();
            for(Whisper whisper:whispers){
                messageKeyList.add(whisper.whisperId);
                messageCache.put(whisper.whisperId,dbHelper.queryMessagesByWhisperId(whisper.whisperId));
            }
        }
        return messageKeyList;
    }

    /**
     * Returns null when neither the cache nor the database has the id, after logging. A database
     * hit is stored, so the next call is served from memory.
     */
    public Whisper getWhisperFromCache(final String key){

        Whisper data = whisperCache.get(key);
        if(data==null){
            data = dbHelper.queryWhisperById(key);
            if(data==null){
                Log.e(CACHE_ERROR_LOG,"Could not find data by id:"+key);
                data = null;
            }else {
                synchronized (this){
                    whisperCache.put(key,data);
                }
            }
        }

        return data;
    }

    /**
     * Unlike the whisper lookup, whatever the database returns is stored and returned. That same
     * list instance is then edited in place by insertOrUpdateMessage, clearMessagesByWhisperId and
     * updateMessageId.
     */
    public List<Message> getMessagesFromCache(final String key){

        List<Message> messages = messageCache.get(key);

        if(messages==null){
            messages = dbHelper.queryMessagesByWhisperId(key);
            synchronized (this){
                messageCache.put(key,messages);
            }
        }
        return messages;
    }

    /**
     * Each element must be a Whisper, or the cast throws ClassCastException. A known id has the
     * six listed fields copied onto the cached object, leaving fields such as ownerName and
     * ownerAvatarUrl unchanged. An unknown id is appended and cached. The list is sorted once
     * after the whole batch.
     */
    private void insertOrUpdateWhisper(List<Object> datas){

        for(int i=0;i<datas.size();i++){

            final Whisper whisper = (Whisper) datas.get(i);
            // Membership is checked against the order list, not the cache. An id evicted from
            // whisperCache but still listed is therefore reloaded from the database by
            // getWhisperFromCache.
            if(whisperkeyList.contains(whisper.whisperId)){
                final Whisper cacheWhisper = getWhisperFromCache(whisper.whisperId);
                synchronized (this){
                    cacheWhisper.newMessageCount = whisper.newMessageCount;
                    cacheWhisper.lastMessage = whisper.lastMessage;
                    cacheWhisper.isRead = whisper.isRead;
                    cacheWhisper.senderName = whisper.senderName;
                    cacheWhisper.updateTime = whisper.updateTime;
                    cacheWhisper.topId = whisper.topId;
                }
            }else {
                synchronized (this){
                    whisperkeyList.add(whisper.whisperId);
                    whisperCache.put(whisper.whisperId,whisper);
                }
            }
        }

        sortWhisper();
    }

    /**
     * A message whose id already appears in its whisper's list gets its content and sentTime
     * overwritten; any other message is appended to the end. The list is the one held in
     * messageCache, so no put is needed.
     */
    private void insertOrUpdateMessage(List<Object> datas){
        for(int i=0;i<datas.size();i++){

            Message m = (Message) datas.get(i);
            List<Message> messages = getMessagesFromCache(m.whisperId);

            boolean isExist = false;
            for(Message message:messages){

                if(message.messageId.equals(m.messageId)){
                    isExist = true;
                    message.content = m.content;
                    message.sentTime = m.sentTime;
                    break;
                }
            }

            if(!isExist){
                messages.add(m);
            }
        }
    }

    /**
     * Collections.sort is stable, so the two passes give topId descending, with ties kept in
     * updateTime descending order. Example: A(topId 0, time 5), B(1, 1), C(0, 9) become C, A, B
     * after the first pass and B, C, A after the second. A pair where either whisper cannot be
     * found compares as equal.
     */
    private void sortWhisper(){

        Collections.sort(whisperkeyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                final Whisper whisper1 = getWhisperFromCache(lhs);
                final Whisper whisper2 = getWhisperFromCache(rhs);

                if(whisper1!=null&&whisper2!=null){
                    if(whisper1.updateTime==whisper2.updateTime) {
                        return 0;
                    }else {
                        return whisper1.updateTime>whisper2.updateTime?-1:1;
                    }
                }

                return 0;
            }
        });

        Collections.sort(whisperkeyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                final Whisper whisper1 = getWhisperFromCache(lhs);
                final Whisper whisper2 = getWhisperFromCache(rhs);

                if(whisper1!=null&&whisper2!=null){
                    if(whisper1.topId==whisper2.topId) {
                        return 0;
                    }else {
                        return whisper1.topId>whisper2.topId?-1:1;
                    }
                }

                return 0;
            }
        });
    }

    private void deleteWhisper(final String key){

        // A null or empty key is only logged. Otherwise the id leaves both the order list and the
        // whisper cache, under the same monitor used by the synchronized methods.
        if(TextUtils.isEmpty(key)){
            Log.e(CACHE_ERROR_LOG,"When delete data we got null point key");
        }else {

            synchronized (this){
                whisperkeyList.remove(key);
                whisperCache.remove(key);
            }
        }
    }

    /**
     * Changes only topId; the caller is the one that re-sorts.
     */
    private synchronized void updateWhiserTopId(String whisperId,int topId){
        final Whisper whisper = getWhisperFromCache(whisperId);
        if(whisper!=null){
            whisper.topId = topId;
        }
    }

    /**
     * Sets the count to 0 regardless of any count carried by the incoming whisper.
     */
    private synchronized void updateWhisperUnreadCount(String whisperId){
        final Whisper whisper = getWhisperFromCache(whisperId);
        if(whisper!=null){
            whisper.newMessageCount = 0;
        }
    }

    /**
     * Empties the shared list rather than removing the cache entry, so the id stays mapped to an
     * empty list.
     */
    private synchronized void clearMessagesByWhisperId(String whisperId){
        List<Message> messages = getMessagesFromCache(whisperId);
        if(messages!=null){
            messages.clear();
        }
    }

    private void updateLastMessage(Whisper temWhisper) {
        final Whisper whisper = getWhisperFromCache(temWhisper.whisperId);
        if(whisper!=null){
            whisper.lastMessage = temWhisper.lastMessage;
        }
    }

    private void updateOwnerName(Whisper temWhisper) {
        final Whisper whisper = getWhisperFromCache(temWhisper.whisperId);
        if(whisper!=null){
            whisper.ownerName = temWhisper.ownerName;
        }
    }

    private void updateOwnerUrl(Whisper temWhisper) {
        final Whisper whisper = getWhisperFromCache(temWhisper.whisperId);
        if(whisper!=null){
            whisper.ownerAvatarUrl = temWhisper.ownerAvatarUrl;
        }
    }

    /**
     * Scans from the end and renames only the last message whose id matches. If none matches, the
     * list is left unchanged.
     */
    private void updateMessageId(final String localMessageId,final String newMessageId,String whisperId){
        List<Message> messages = getMessagesFromCache(whisperId);
        for (int i=messages.size()-1;i>=0;i--){
            final Message message = messages.get(i);
            if(message.messageId.equals(localMessageId)){
                message.messageId = newMessageId;
                break;
            }
        }
    }

    @Override
    public void onDataChange(int changeType,List<Object> datas) {

        // A null datas is only logged. Each case casts elements to Whisper or Message, so a
        // mismatched element throws ClassCastException.
        if(datas==null){
            Log.e(CACHE_ERROR_LOG,"When data changed we got some null point data,the change type is:"+changeType);
        }else {
            switch (changeType){

                case TYPE_INSERT_OR_UPDATE_WHISPER:
                    insertOrUpdateWhisper(datas);
                    break;
                case TYPE_DELETE_WHISPER:
                    for(int i=0;i<datas.size();i++){
                        Whisper whisper = (Whisper) datas.get(i);
                        deleteWhisper(whisper.whisperId);
                    }
                    break;
                case TYPE_SORT_WHISPER_LIST:
                    sortWhisper();
                    break;
                case TYPE_UPDATE_WHISPER_TOPID:
                    for(int i=0;i<datas.size();i++){
                        Whisper whisper = (Whisper) datas.get(i);
                        updateWhiserTopId(whisper.whisperId,whisper.topId);
                        // This sort runs inside the loop, so a batch of n items sorts the list n
                        // times.
                        sortWhisper();
                    }
                    break;
                case TYPE_UPDATE_WHISPER_UNREADCOUNT:
                    for(int i=0;i<datas.size();i++){
                        Whisper whisper = (Whisper) datas.get(i);
                        updateWhisperUnreadCount(whisper.whisperId);
                    }
                    break;
                case TYPE_UPDATE_WHISPER_LASTMESSAGE:
                    for(int i=0;i<datas.size();i++){
                        Whisper whisper = (Whisper) datas.get(i);
                        updateLastMessage(whisper);
                    }
                    break;
                case TYPE_UPDATE_WHISPER_OWNER_URL:
                    for(int i=0;i<datas.size();i++){
                        Whisper whisper = (Whisper) datas.get(i);
                        updateOwnerUrl(whisper);
                    }
                    break;
                case TYPE_UPDATE_WHISPER_OWNER_NAME:
                    for(int i=0;i<datas.size();i++){
                        Whisper whisper = (Whisper) datas.get(i);
                        updateOwnerName(whisper);
                    }
                    break;
                case TYPE_CLEAR_MESSAGES_BY_WHISPER_ID:
                    for(int i=0;i<datas.size();i++){
                        Whisper whisper = (Whisper) datas.get(i);
                        clearMessagesByWhisperId(whisper.whisperId);
                    }
                    break;
                case TYPE_INSERT_MESSAGES:
                    insertOrUpdateMessage(datas);
                    break;
                case TYPE_UPDATE_MESSAGE_ID:

                    // Expects exactly two messages: the first gives the id to replace and its
                    // whisper, the second gives the new id. Any other size is ignored without
                    // logging.
                    if(datas.size()==2){
                        Message message1 = (Message) datas.get(0);
                        Message message2 = (Message) datas.get(1);

                        updateMessageId(message1.messageId,message2.messageId,message1.whisperId);
                    }
                    break;
                default:
                    Log.e(CACHE_ERROR_LOG,"Unknow change type");
                    break;
            }

        }
    }
}
