package com.lanmebex.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanmebex.android.model.SecretUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlyAccountManagerTest {

    @Test
    public void keepsTheSignedInUserUntilCleared() {
        SlyAccountManager sam = SlyAccountManager.get(RuntimeEnvironment.getApplication());
        SecretUser user = new SecretUser();
        user.Id = "u1";
        user.SessionId = "s1";
        user.Nickname = "小明";
        sam.setAccount(user);

        // Only the stored copy is left, as after a restart of the app.
        sam.mUser = null;
        assertTrue(sam.isAuthenticated());
        assertEquals("s1", sam.getSessionId());
        assertEquals("小明", sam.getAccount().Nickname);

        sam.clearUser();
        assertFalse(sam.isAuthenticated());
        assertNull(sam.getAccount());
    }
}
