/*
 * Sends numbered action requests to a bound service through a Messenger and passes each reply to
 * one ServiceResponseHandler. Every request gets a random id, which is written into its Bundle.
 * While no service is bound, a request waits in mPendingQueue; onServiceConnected moves it to
 * mRequestQueue and sends it. mLock guards both maps and the mService writes. Callers keep the
 * returned id and use it with isPending and remove to track requests that are still open.
 */
package com.lanmebex.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Log;
import com.lanmebex.android.utils.Util;

import java.util.HashMap;

public class SlyServiceConnection implements ServiceConnection, Consts.SlyServiceConst {
    public static final String TAG = "SlyServiceConnection";
    
    public interface ServiceResponseHandler {
        void handleServiceResponse(int requestCode, int result, String messageId, Bundle response);
    }
    
    private Context mContext;
    private Messenger mService;
    /**
     * Requests queued while unbound, keyed by request id; this map is emptied when the service
     * connects.
     */
    private final HashMap<String, PendingAction> mPendingQueue = new HashMap<String, PendingAction>();
    /**
     * Requests already handed to the service; an entry stays until remove or cancelAll, even after
     * a disconnect or a failed send.
     */
    private final HashMap<String, PendingAction> mRequestQueue = new HashMap<String, PendingAction>();
    /**
     * An empty array used only as the monitor for both maps and mService.
     */
    private final int[] mLock = new int[] {};
    private ServiceResponseHandler mResponseHandler;
    /**
     * Handler() binds to the looper of the thread that builds this object, so the connection must
     * be created on a looper thread, and replies arrive on that thread. The class loader is set so
     * Parcelables in the reply can be read.
     */
    private Messenger mServiceResponder = new Messenger(new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle b = msg.getData();
            b.setClassLoader(mContext.getClassLoader());
            mResponseHandler.handleServiceResponse(msg.what, msg.arg1, b.getString("e_r_p"), b);
        }    
    });
    
    public SlyServiceConnection(Context context, ServiceResponseHandler responseHandler) {
        this.mContext = context;
        this.mResponseHandler = responseHandler;
    }
    
    /**
     * The id goes into the caller's Bundle under "e_r_i", so that Bundle is changed in place.
     */
    public String queueAndExecute(int actionCode, Bundle bundle) {
        String requestId = generateRequestId();
        PendingAction action = new PendingAction(actionCode, bundle);
        bundle.putString("e_r_i", requestId);
        synchronized(mLock) {     
            // Testing mService under the lock keeps a request from slipping in between this check
            // and the flush in onServiceConnected.
            if (mService != null) {
                mRequestQueue.put(requestId, action);
                sendMessage(getMessage(action));
            } else {
                mPendingQueue.put(requestId, action);
            }
        }
        return requestId;
    }
    
    /**
     * This only forgets sent requests. Pending ones are still sent on the next connect, and sent
     * messages are not recalled.
     */
    public void cancelAll() {
        synchronized(mLock) {
            mRequestQueue.clear();
        }
    }
    
    private Message getMessage(PendingAction action) {
        Message msg = Message.obtain();
        msg.arg1 = action.actionCode;
        msg.setData(action.bundle);
        msg.replyTo = mServiceResponder;
        return msg;
    }
    
    /**
     * A RemoteException is only logged, and the request stays in mRequestQueue.
     */
    private void sendMessage(Message msg) {
        try {
        	mService.send(msg);
        } catch(RemoteException e) {
        	Log.e(TAG, "Unable to send message to service.");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized(mLock) {     
            mService = new Messenger(binder);
            // The whole flush holds the lock, so a concurrent queueAndExecute waits until every
            // pending request is sent.
            mRequestQueue.putAll(mPendingQueue);
            for (PendingAction action : mPendingQueue.values()) {
                sendMessage(getMessage(action));
            }
            mPendingQueue.clear();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized(mLock) {     
            mService = null;
        }
    }  
    
    public boolean isPending(String messageId) {
        synchronized(mLock) {
            return mRequestQueue.containsKey(messageId);
        }        
    }
    
    public PendingAction remove(String messageId) {
        synchronized(mLock) {
            PendingAction action = mRequestQueue.get(messageId);
            mRequestQueue.remove(messageId);
            return action;
        }
    }
    
    /**
     * Six random characters; a repeated id would overwrite the earlier entry in either map.
     */
    public String generateRequestId() {
        return Util.randomString(6);
    }
    
    public boolean isBound() {
        return (mService != null);
    }
}
