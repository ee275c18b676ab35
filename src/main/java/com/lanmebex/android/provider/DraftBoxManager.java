/*
 * Holds unsent drafts in memory: one post draft, plus text drafts keyed by whisper id and by
 * secret id. All of them are reached through the one instance created in the static initializer.
 * Nothing is persisted, so drafts last only as long as that instance.
 */
package com.lanmebex.android.provider;

import android.text.TextUtils;

import com.lanmebex.android.model.PendingSecretPost;

import java.util.HashMap;

public class DraftBoxManager{

    private static DraftBoxManager mDraftBoxManager;
    private HashMap<String,String> mCommentDraft;
    private HashMap<String,String> mWhisperDraft;
    private PendingSecretPost mPostDraft;

    /**
     * Set together with mPostDraft by the save and clean methods; savePostDraft(null) still sets
     * it to true.
     */
    public boolean hasPostDraft;

    static{
        mDraftBoxManager = new DraftBoxManager();
    }

    private DraftBoxManager(){

        mCommentDraft = new HashMap<>();
        mWhisperDraft = new HashMap<>();
        mPostDraft = null;
        hasPostDraft = false;
    }

    public static DraftBoxManager getManager(){

        return mDraftBoxManager;
    }

    public boolean hasWhisperDraft(String whisperId){

        // Cleaning stores null instead of removing the key, so this null check is what makes a
        // cleaned draft read as absent.
        return mWhisperDraft.get(whisperId)!=null;
    }

    public boolean hasCommentDraft(String secretId){

        return mCommentDraft.get(secretId)!=null;
    }

    public PendingSecretPost getPostDraft(){

        return mPostDraft;
    }

    public String getWhisperDraft(String whisperId){

        return mWhisperDraft.get(whisperId);
    }

    public String getCommentDraft(String secretId){

        return mCommentDraft.get(secretId);
    }

    public void savePostDraft(PendingSecretPost postDraft){
        hasPostDraft = true;
        mPostDraft = postDraft;
    }

    public void saveWhisperDraft(String whisperId,String draft){
        // Null or empty ids are ignored, here and in the other keyed save and clean methods.
        if(!TextUtils.isEmpty(whisperId)){

            mWhisperDraft.put(whisperId,draft);
        }
    }

    public void saveCommentDraft(String secretId,String draft){
        if(!TextUtils.isEmpty(secretId)){

            mCommentDraft.put(secretId,draft);
        }
    }

    public void cleanPostDraft(){
        hasPostDraft = false;
        mPostDraft = null;
    }

    public void cleanWhisperDraft(String whisperId){
        if(!TextUtils.isEmpty(whisperId)){

            mWhisperDraft.put(whisperId,null);
        }
    }

    public void cleanCommentDraft(String secretId){
        if(!TextUtils.isEmpty(secretId)){

            mCommentDraft.put(secretId,null);
        }
    }

    public void cleanAllDraft(){
        hasPostDraft = false;
        mPostDraft = null;
        // Replacing the maps drops every whisper and comment draft at once.
        mWhisperDraft = new HashMap<>();
        mCommentDraft = new HashMap<>();
    }
}
