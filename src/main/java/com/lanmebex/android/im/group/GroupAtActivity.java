/*
 * Lets the user pick a member of a group to mention with "@". The group is loaded from local
 * storage, and the list is filled first from locally stored members. A sync through
 * GroupMemberService is then started, and the list reloads when that group's sync completes. Each
 * row's name and avatar come from one of three places: the logged-in account, a stored contact, or
 * a remote lookup by VoIP account whose result is then saved. Tapping a row returns the member's
 * display name, VoIP account and the caller's "position" extra as an OK result. The activity and
 * its adapter share one members list, which is refilled in place.
 */
package com.lanmebex.android.im.group;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.speedtong.sdk.im.ECGroup;
import com.speedtong.sdk.im.ECGroupMember;
import com.lanmebex.android.R;
import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.im.base.ECSuperActivity;
import com.lanmebex.android.im.model.ECContacts;
import com.lanmebex.android.im.storage.ContactSqlManager;
import com.lanmebex.android.im.storage.GroupMemberSqlManager;
import com.lanmebex.android.im.storage.GroupSqlManager;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupAtActivity extends ECSuperActivity implements GroupMemberService.OnSynsGroupMemberListener {
    /**
     * 组id
     */
    public final static String GROUP_ID = "group_id";
    /**
     * 聊天交谈id
     */
    public final static String THREAD_ID = "thread_id";

    private ListView mListView;
    private GroupInfoAdapter mAdapter;
    /**
     * The adapter holds this same list instance, and the click listener indexes into it by row
     * position, so it must never be replaced, only cleared and refilled.
     */
    private ArrayList<ECGroupMember> members;
    /**
     * Shows the app icon when the URL is empty or loading fails, caches in memory and on disk, and
     * decodes as RGB_565.
     */
    private DisplayImageOptions options;

    /**
     * 群
     */
    private ECGroup mGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.group_at_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBarStart = getActionBar();
        actionBarStart.setDisplayShowTitleEnabled(true);
        actionBarStart.setHomeButtonEnabled(true);
        actionBarStart.setDisplayUseLogoEnabled(false);
        actionBarStart.setDisplayShowHomeEnabled(false);
        actionBarStart.setDisplayHomeAsUpEnabled(true);
        actionBarStart.setTitle("选择要@的人");
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        String groupId = getIntent().getStringExtra(GROUP_ID);

        mGroup = GroupSqlManager.getECGroup(groupId);
        // If the group is not stored locally, the activity finishes without building the list.
        // mListView and mAdapter then stay null, which is why onSynsGroupMember checks mGroup
        // first.
        if (mGroup == null) {
            finish();
        } else {
            initView();
            //查询群成员信息
            GroupMemberService.synsGroupMember(mGroup.getGroupId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity so that finished syncs call onSynsGroupMember.
        GroupMemberService.addListener(this);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.member_lv);
        mListView.setOnItemClickListener(mItemClickListener);

        members = new ArrayList<ECGroupMember>();
        mAdapter = new GroupInfoAdapter(members);
        mListView.setAdapter(mAdapter);

        // Fills the list from local storage at once. onCreate starts the network sync only after
        // this returns.
        onSynsGroupMember(mGroup.getGroupId());
    }


    @Override
    public void onSynsGroupMember(String groupId) {
        // Sync events for other groups are ignored, because the listener receives every group's
        // sync.
        if (mGroup != null && mGroup.getGroupId().equals(groupId)) {
            // Refilled in place rather than reassigned, since the adapter keeps a reference to
            // this list.
            members.clear();
            members.addAll(GroupMemberSqlManager.getGroupMembers(mGroup.getGroupId()));
            mAdapter.notifyDataSetChanged();
        }
    }


    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent it = new Intent();
            // The display name is whatever getView last stored on the member. A row whose remote
            // lookup has not finished keeps the member's earlier name.
            it.putExtra("Name", members.get(position).getDisplayName());
            it.putExtra("Vid", members.get(position).getVoipAccount());
            // Echoes back the "position" extra the caller sent, or -1 if it sent none.
            it.putExtra("position", getIntent().getIntExtra("position", -1));
            setResult(RESULT_OK, it);
            finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Returns false even after handling the home button.
        return false;
    }

    /**
     * Builds one row per member: an avatar plus a nickname. As a side effect of binding, it writes
     * that nickname into the member's display name.
     */
    public class GroupInfoAdapter extends BaseAdapter {
        private ArrayList<ECGroupMember> memberList;
        private LayoutInflater layoutInflater;

        public GroupInfoAdapter(ArrayList<ECGroupMember> memberList) {
            this.memberList = memberList;
            this.layoutInflater = LayoutInflater.from(GroupAtActivity.this);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on every call, but it is replaced by the tagged one when a
            // recycled view is passed in.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.group_at_item, null);
                viewHolder.mAvatar = (ImageView) convertView.findViewById(R.id.group_card_item_avatar_iv);
                viewHolder.name_tv = (TextView) convertView.findViewById(R.id.group_card_item_nick);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ECGroupMember item = memberList.get(position);
            if (item != null) {
                final String vid = item.getVoipAccount();
                // Recording the member on the holder lets the async callback below tell whether
                // this row still shows the same member.
                viewHolder.vid = vid;
                // 读取当前用户信息
                if (vid.equals(SlyAccountManager.get(GroupAtActivity.this).mUser.VoIPAccount)) {
                    CDownloader.getInstance().displayImage(
                            SlyAccountManager.get(GroupAtActivity.this).mUser.AvatarUrl, viewHolder.mAvatar, options, null);
                    viewHolder.name_tv.setText(SlyAccountManager.get(GroupAtActivity.this).mUser.Nickname);
                    item.setDisplayName(SlyAccountManager.get(GroupAtActivity.this).mUser.Nickname);


                } else { // 读取其他人员信息
                    final ECContacts contact = ContactSqlManager.getContact(vid);
                    if (contact != null) {
                        CDownloader.getInstance().displayImage(contact.getAvatar(), viewHolder.mAvatar, options, null);
                        viewHolder.name_tv.setText(contact.getNickname());
                        item.setDisplayName(contact.getNickname());
                    } else {
                        final ImageView ava = viewHolder.mAvatar;
                        final TextView name = viewHolder.name_tv;
                        final ViewHolder holder = viewHolder;
                        // The member is not in local contacts, so it is fetched from the server by
                        // VoIP account. The views and holder are captured in finals for use when
                        // the reply arrives.
                        SecretSoul.get(getApplicationContext()).getClient().getUserByVoip(vid, new retrofit.Callback<SecretService.VoipResponse>() {
                            @Override
                            public void success(SecretService.VoipResponse voipResponse, Response response) {
                                // The row may have been reused for another member meanwhile.
                                if (vid.equals(holder.vid)) {
                                    CDownloader.getInstance().displayImage(voipResponse.UserInfo.getAvatar(), ava, options, null);
                                    name.setText(voipResponse.UserInfo.getNickname());
                                }
                                // The contact is stored even if the row has moved on, so the next
                                // bind finds it locally instead of calling the server again.
                                ContactSqlManager.insertContact(voipResponse.UserInfo);
                                item.setDisplayName(voipResponse.UserInfo.getNickname());
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }
                }
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // The count follows the shared list, so it changes as soon as onSynsGroupMember
            // refills it.
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the member. The click listener reads members
            // directly instead of using this.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the row's views, plus the VoIP account currently bound to the row.
         */
        class ViewHolder {
            ImageView mAvatar;
            TextView name_tv;
            String vid;
        }
    }

}
