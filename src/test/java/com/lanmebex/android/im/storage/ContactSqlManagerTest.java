/*
 * Checks how ContactSqlManager's block flag behaves across its three writers: the bulk insert of
 * blocked contacts at sign-in, the profile insert from the contact card, and the user's own
 * unblock through updataBlock. A profile insert must keep an existing block. Only updataBlock
 * clears it. A later bulk insert blocks again without wiping the stored profile fields.
 */
package com.lanmebex.android.im.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanmebex.android.im.model.ECContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactSqlManagerTest {

    /**
     * A blocked contact carrying only its id, shaped as the sign-in insert stores it.
     */
    private static ECContacts blocker(String id) {
        ECContacts c = new ECContacts(id);
        c.setIsBlock(true);
        return c;
    }

    @Test
    public void blocksFromSignInSurviveProfilesAndOnlyTheUserLiftsThem() {
        // LoginController stores the server's Blockers as bare blocked contacts.
        ContactSqlManager.insertBlockContact(Collections.singletonList(blocker("v1")));
        assertTrue(ContactSqlManager.isBlock("v1"));
        assertFalse(ContactSqlManager.isBlock("v2"));
        // An id never stored is not blocked, and getContact returns null for it.
        assertNull(ContactSqlManager.getContact("v2"));

        // The contact card stores the server's profile, which carries no block.
        ECContacts profile = new ECContacts("v1");
        profile.setNickname("小红");
        profile.setUniversity("北大");
        profile.setGender(1);
        ContactSqlManager.insertContact(profile);
        ECContacts stored = ContactSqlManager.getContact("v1");
        assertEquals("小红", stored.getNickname());
        assertEquals("北大", stored.getUniversity());
        assertEquals(1, stored.getGender());
        // The profile never set a block, yet the stored flag stays true from the earlier insert.
        assertTrue(stored.getIsBlock());

        ContactSqlManager.updataBlock("v1", false);
        assertFalse(ContactSqlManager.isBlock("v1"));
        // A later sign-in blocks again and keeps the profile.
        ContactSqlManager.insertBlockContact(Collections.singletonList(blocker("v1")));
        assertTrue(ContactSqlManager.isBlock("v1"));
        // The re-block leaves the nickname written by the profile insert in place.
        assertEquals("小红", ContactSqlManager.getContact("v1").getNickname());
    }
}
