/*
 * Fills the phone's contacts with six names in mixed scripts and case. It opens the contacts
 * screen with an empty Friends list and reads every row's name, plus the section header where one
 * is visible. The expected order ignores case, files the Chinese name under the letter of its
 * pinyin, and puts the digit-led name first under "#". The index bar is then driven through
 * filterList to check that it selects the start of a section and shows the big letter only while
 * touched.
 */
package com.lanmebex.android.ui.friends;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.model.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's contacts in letter sections, Chinese names by their pinyin, with an index bar. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Test
    public void namesSortIntoLetterSectionsWhateverTheirScriptOrCase() throws Exception {
        Application app = TestDevice.prepare();
        FriendActivityTest.phoneBook(app, "Zoe", "15800004901", "adam", "15800004902", "陈晨", "15800004903",
                "Bob", "15800004904", "3号楼", "15800004905", "bella", "15800004906");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(app, ContactsActivity.class).putParcelableArrayListExtra("Friends",
                        new ArrayList<Friend>())).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        List<String> names = new ArrayList<>();
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(FriendActivityTest.text(list, i, R.id.contact_name));
            View section = list.getAdapter().getView(i, null, list).findViewById(R.id.contact_section);
            // Only the first row of each letter group shows its header, so collecting the visible
            // headers gives each letter once, in list order.
            if (section.getVisibility() == View.VISIBLE) {
                sections.add(((TextView) section).getText().toString());
            }
        }
        assertEquals(Arrays.asList("3号楼", "adam", "bella", "Bob", "陈晨", "Zoe"), names);
        assertEquals(Arrays.asList("#", "A", "B", "C", "Z"), sections);

        contacts.filterList(10, MotionEvent.ACTION_DOWN, "C");
        // Row 4 is the Chinese name, the first and only row under C.
        assertEquals(4, list.getSelectedItemPosition());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.contacts_letter).getVisibility());
        contacts.filterList(10, MotionEvent.ACTION_UP, "C");
        assertEquals(View.GONE, contacts.findViewById(R.id.contacts_letter).getVisibility());
    }
}
