package com.lanmebex.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the chat screens' messages. A message is stored locally under a negative id first; once
 * the server answers, the local message takes the server's id and the listeners are told. An
 * image message (type 1) is uploaded through addMessageTask and sent with its URL once the upload
 * is done.
 */
public class MessageService extends Service {

    private final IBinder mBinder = new MessageBinder();
    private final List<MessageActionListener> mListeners = new ArrayList<MessageActionListener>();
    /** Sends that wait for their image's upload, by message (identity). */
    private final Map<Message, Runnable> mPendingSends = new HashMap<Message, Runnable>();
    private Context mContext;
    private SecretClient mClient;

    public class MessageBinder extends Binder {
        public MessageService getService() {
            return MessageService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mClient = SecretSoul.get(getApplicationContext()).getClient();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The screen that shows this service's errors and toasts. */
    public void setContext(Context context) {
        mContext = context;
    }

    public void addListener(MessageActionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(MessageActionListener listener) {
        mListeners.remove(listener);
    }

    /** Uploads an image message's local file; its content becomes the URL, and a waiting send goes. */
    public void addMessageTask(final Message m) {
        new ImageUploadTask(mContext, m.content, "chat", new ImageUploadTask.AliUploadListener() {
            @Override
            public void onSuccess(String url) {
                m.content = url;
                sendWhenReady(m);
            }

            @Override
            public void onFailure() {
                mPendingSends.remove(m);
                ToastUtil.ShowToast(mContext, "图片上传失败啦");
            }
        }).execute();
    }

    /** Sends a private message in whisper; receiver names the other side of a new whisper. */
    public void handleMessage(final Message m, final Whisper whisper, final String receiver) {
        mPendingSends.put(m, new Runnable() {
            @Override
            public void run() {
                mClient.sendWhisper(whisper.whisperId, m.content, whisper.type, m.type, receiver,
                        new Callback<SecretService.SendWhisperResponse>() {
                            @Override
                            public void success(SecretService.SendWhisperResponse result, Response response) {
                                onSent(m, result.MessageId);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ErrorHandlerUtil.handleError(mContext, error.getResponse());
                            }
                        });
            }
        });
        sendWhenReady(m);
    }

    /** Sends a message to the group groupId. */
    public void handleMessage(final Message m, final String groupId) {
        mPendingSends.put(m, new Runnable() {
            @Override
            public void run() {
                mClient.sendGroupWhisper(groupId, m.content, m.type,
                        new Callback<SecretService.SendGroupWhisperResponse>() {
                            @Override
                            public void success(SecretService.SendGroupWhisperResponse result, Response response) {
                                onSent(m, result.MessageId);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ErrorHandlerUtil.handleError(mContext, error.getResponse());
                            }
                        });
            }
        });
        sendWhenReady(m);
    }

    /** An image message waits until its content is the uploaded URL; any other goes at once. */
    private void sendWhenReady(Message m) {
        if (m.type != 1 || m.content.startsWith("http")) {
            Runnable send = mPendingSends.remove(m);
            if (send != null) {
                send.run();
            }
        }
    }

    private void onSent(Message m, String messageId) {
        SlyDatabaseHelper.getDatabaseHelper(this).updateMessageId(m.messageId, messageId, m.whisperId);
        m.messageId = messageId;
        for (MessageActionListener listener : new ArrayList<MessageActionListener>(mListeners)) {
            listener.onMessageSendSuccess();
        }
    }
}
