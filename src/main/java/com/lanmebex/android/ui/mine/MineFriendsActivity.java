/*
 * Lists the user's friend contacts from the local contact database and lets the user open or
 * delete one. A tap opens ContactDetailActivity for that contact. A long press opens a dialog
 * whose delete action calls mClient.deleteFriend; only on success is the local record updated, the
 * contact removed from contactList and the adapter refreshed. The adapter is built from
 * contactList, and the click handlers index it by adapter position, so both must keep the same
 * order.
 */
package com.lanmebex.android.ui.mine;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.im.group.ContactDetailActivity;
import com.lanmebex.android.im.model.ECContacts;
import com.lanmebex.android.im.storage.ContactSqlManager;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MineFriendsActivity extends AbstractSecretActivity implements Consts.UIConst, Consts.ExpConst {

    private ListView expShopList;
    private MineFriendsAdapter adapter;
    private List<ECContacts> contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses a list layout whose view id is expshop_list, and only its ListView is looked
        // up.
        setContentView(R.layout.activity_expshoplist);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("联系人");

        contactList = ContactSqlManager.getFriendContacts(mContext);
        expShopList = (ListView) findViewById(R.id.expshop_list);
        // A null result becomes an empty list, so the adapter and the click handlers always have a
        // list to index.
        if (contactList == null || contactList.isEmpty()) {
            contactList = new ArrayList<ECContacts>();
        }
        adapter = new MineFriendsAdapter(this, contactList);
        expShopList.setAdapter(adapter);

        expShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ContactDetailActivity.class);
                // The contact id is passed under the raw_id key. The position matches contactList
                // because the adapter was built from that list.
                intent.putExtra("raw_id", contactList.get(position).getContactid());
                startActivity(intent);
            }
        });
    expShopList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so it does not also fire the item click.
            new MessageLongClickDialog(mContext, position).show();
            return true;
        }
    });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }
    private void deleteContact(final int pos, final String voip) {
        final ECContacts contact = contactList.get(pos);
        // voip is the contact id read in the dialog. The server request goes first, and nothing
        // local changes until it succeeds.
        mClient.deleteFriend(voip, new Callback<SecretService.EmptyReadResponse>() {
            @Override
            public void success(SecretService.EmptyReadResponse result, Response response) {
                //成功后更新数据库
                ContactSqlManager.updataFriend(voip, false);
                // Removes the contact captured when the request was sent, so other removals made
                // while the request is in flight do not matter.
                contactList.remove(contact);
                // This redraws the list after the removal; without it the ListView would keep
                // showing the deleted row.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


    /**
     * A long-press menu tied to one list position, fixed when the dialog is created. The title
     * shows that contact's nickname, and the delete view removes the contact.
     */
    class MessageLongClickDialog extends Dialog{
        public MessageLongClickDialog(Context context, final int position) {
            super(context);
            getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
            // Android requires requestWindowFeature to be called before setContentView. This call
            // removes the dialog's title bar.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_message_long_click);
            TextView titleTextView = (TextView)findViewById(R.id.title);
            titleTextView.setText(contactList.get(position).getNickname());
            TextView deleTextView = (TextView)findViewById(R.id.delete);
            deleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read again at click time using the stored position, which assumes
                    // the list has not shifted since the dialog opened.
                    String id = contactList.get(position).getContactid();
                    deleteContact(position, id);
                    // The dialog closes at once, while the deletion finishes later in the request
                    // callback.
                    MessageLongClickDialog.this.dismiss();
                }
            });
        }
    }
}
