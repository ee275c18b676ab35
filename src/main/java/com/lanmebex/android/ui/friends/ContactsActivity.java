/*
 * Loads the phone contacts through Util and sorts them with the Chinese-language comparator. It
 * then fills sections as a parallel list of each contact's first character, so sections.get(i)
 * belongs to contacts.get(i). The adapter uses both lists to show a header above the first row of
 * each run, the scroll listener uses them to drive the pinned header, and the index bar turns a
 * touch into a letter and jumps to that letter's first row. The friends from the intent decide,
 * row by row, whether the action says chat or invite and what a tap does.
 */
package com.lanmebex.android.ui.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Friend;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.ui.chat.NewChatActivity;
import com.lanmebex.android.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's contacts in pinyin order, one letter section each, with the current section's
 * header pinned at the top and an index bar to jump to a letter. A contact who is among the
 * "Friends" handed in opens a chat; any other is invited by SMS.
 */
public class ContactsActivity extends AbstractSecretActivity implements IIndexBarFilter,
		AbsListView.OnScrollListener {
	/**
	 * Index bar labels from top to bottom; a touch's share of the bar's height picks one of these
	 * 27 characters.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private final List<SecretService.OpaqueContact> contacts = new ArrayList<SecretService.OpaqueContact>();
	private final List<String> sections = new ArrayList<String>();
	/**
	 * friendOf scans this list for every row drawn and every tap.
	 */
	private List<Friend> friends;
	private ListView listView;
	private TextView pinnedHeader;
	private TextView letterView;
	private ContactsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		setTitle(R.string.layouts_phone_contacts);
		friends = getIntent().getParcelableArrayListExtra("Friends");
		contacts.addAll(Util.getContactsForShow(this));
		// Sorting must come before sections is filled, because sections is built in list order and
		// has to stay aligned with contacts by index.
		Collections.sort(contacts, new ContactUtil.LanguageComparator_CN());
		for (SecretService.OpaqueContact c : contacts) {
			// A key that matches none of LETTERS can't be reached from the index bar, because
			// indexOf finds nothing for it.
			sections.add(ContactUtil.getFirstChar(c.DisplayName));
		}

		listView = (ListView) findViewById(R.id.contacts_list);
		pinnedHeader = (TextView) findViewById(R.id.contacts_pinned_header);
		letterView = (TextView) findViewById(R.id.contacts_letter);
		listView.setEmptyView(findViewById(R.id.contacts_empty));
		adapter = new ContactsAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes contacts directly because the list has no header views.
				Friend friend = friendOf(contacts.get(position));
				if (friend != null) {
					Intent i = new Intent(mContext, NewChatActivity.class);
					i.putExtra("chat_friend", friend);
					startActivity(i);
				} else {
					Util.sendSMSInvite(mContext);
				}
			}
		});

		LinearLayout indexBar = (LinearLayout) findViewById(R.id.contacts_index_bar);
		for (int i = 0; i < LETTERS.length(); i++) {
			TextView letter = new TextView(this);
			letter.setText(LETTERS.substring(i, i + 1));
			letter.setGravity(Gravity.CENTER);
			letter.setTextColor(getResources().getColor(R.color.layouts_text_secondary));
			// A height of 0 with weight 1 splits the bar evenly among the letters.
			indexBar.addView(letter, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		indexBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On a 540-pixel bar, y = 110 gives 110 / 540 * 27 = 5.5, cut to 5, the letter F.
				// The clamp keeps a drag past either end of the bar on A or #.
				int i = (int) (event.getY() / v.getHeight() * LETTERS.length());
				i = Math.max(0, Math.min(LETTERS.length() - 1, i));
				filterList(event.getY(), event.getAction(), LETTERS.substring(i, i + 1));
				return true;
			}
		});
	}

	/** Jumps to the first contact under letter; the letter shows large while the finger is down. */
	@Override
	public void filterList(float processY, int act, String letter) {
		// Lifting the finger or a cancelled gesture hides the large letter without moving the
		// list.
		if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
			letterView.setVisibility(View.GONE);
			return;
		}
		letterView.setText(letter);
		letterView.setVisibility(View.VISIBLE);
		// indexOf returns the first row with that key; a letter with no contacts leaves the list
		// where it is.
		int position = sections.indexOf(letter);
		if (position >= 0) {
			listView.setSelection(position);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// firstVisibleItem can fall outside the data, for example on an empty list, and then the
		// header is hidden.
		int state = adapter.getPinnedHeaderState(firstVisibleItem);
		pinnedHeader.setVisibility(state == IPinnedHeader.PINNED_HEADER_GONE ? View.GONE : View.VISIBLE);
		if (state == IPinnedHeader.PINNED_HEADER_GONE) {
			return;
		}
		adapter.configurePinnedHeader(pinnedHeader, firstVisibleItem);
		float offset = 0;
		View first = view.getChildAt(0);
		// Only when the top row is the last of its section does the header slide: once that row's
		// bottom rises above the header's height, the header moves up by the difference. A bottom
		// of 30 with a 48-pixel header gives -18; in every other case the offset goes back to 0.
		if (state == IPinnedHeader.PINNED_HEADER_PUSHED_UP && first != null
				&& first.getBottom() < pinnedHeader.getHeight()) {
			// the next section's header pushes this one up and out
			offset = first.getBottom() - pinnedHeader.getHeight();
		}
		pinnedHeader.setTranslationY(offset);
	}

	private Friend friendOf(SecretService.OpaqueContact contact) {
		for (Friend f : friends) {
			// A contact matches when any of its numbers equals a friend's phoneNumber exactly, so
			// the same number written in another format doesn't match. The first matching friend
			// in list order wins.
			for (String phone : contact.PhoneNumbers) {
				if (phone.equals(f.phoneNumber)) {
					return f;
				}
			}
		}
		return null;
	}

	class ContactsAdapter extends BaseAdapter implements IPinnedHeader {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.contacts_list_item, parent, false);
			}
			TextView section = (TextView) convertView.findViewById(R.id.contact_section);
			section.setText(sections.get(position));
			// a section's header shows above its first contact only
			section.setVisibility(position == 0 || !sections.get(position).equals(sections.get(position - 1))
					? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.contact_name)).setText(contacts.get(position).DisplayName);
			((TextView) convertView.findViewById(R.id.contact_action)).setText(
					friendOf(contacts.get(position)) != null ? R.string.msg_chat : R.string.layouts_invite);
			return convertView;
		}

		@Override
		public void configurePinnedHeader(View view, int position) {
			((TextView) view).setText(sections.get(position));
		}

		@Override
		public int getPinnedHeaderState(int position) {
			if (position < 0 || position >= getCount()) {
				return PINNED_HEADER_GONE;
			}
			// PUSHED_UP marks the last row of a section, where the next section's header meets the
			// pinned one. The last row of the whole list stays VISIBLE.
			if (position + 1 < getCount() && !sections.get(position).equals(sections.get(position + 1))) {
				return PINNED_HEADER_PUSHED_UP;
			}
			return PINNED_HEADER_VISIBLE;
		}
	}
}
