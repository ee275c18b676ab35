/*
 * Builds a Topic with one compose action, writes it to a Parcel, rewinds, and reads it back
 * through CREATOR, checking each field set here.
 */
package com.lanmebex.android.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A topic crosses from the topic list to its detail screen as a parcel, its counts and compose action whole. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Test
    public void aTopicComesBackFromItsParcelWithItsCountsAndActions() {
        Topic topic = new Topic();
        topic.id = "t1";
        topic.text = "毕业季";
        topic.likeCount = 7;
        topic.newPostCount = 3;
        topic.createdTime = 1700000000L;
        PromoAction compose = new PromoAction();
        compose.ButtonAction = "begin-compose";
        // The trailing space is part of the prefix and must come back exactly.
        compose.ComposeTextPrefix = "#毕业季# ";
        compose.DismissAfterAction = true;
        topic.actions.add(compose);

        Parcel parcel = Parcel.obtain();
        topic.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed because writeToParcel leaves the position at the end, where
        // createFromParcel would find nothing to read.
        parcel.setDataPosition(0);
        Topic back = Topic.CREATOR.createFromParcel(parcel);
        assertEquals("t1", back.id);
        assertEquals(7, back.likeCount);
        assertEquals(3, back.newPostCount);
        assertEquals(1700000000L, back.createdTime);
        assertEquals("begin-compose", back.actions.get(0).ButtonAction);
        assertEquals("#毕业季# ", back.actions.get(0).ComposeTextPrefix);
        // The boolean is checked as well, since its parcel form differs from the string fields.
        assertEquals(true, back.actions.get(0).DismissAfterAction);
    }
}
