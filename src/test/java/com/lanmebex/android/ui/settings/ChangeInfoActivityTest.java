/*
 * Drives ChangeInfoActivity for a new sign-up. Sending with nothing chosen, and choosing a
 * department before a university, are both refused with toasts. Then a university and one of its
 * departments are picked from list dialogs and sent. The sent university must be stored on the
 * account and shown when the screen is rebuilt, and a second send must be refused with the
 * cannot-modify message while the screen stays open.
 */
package com.lanmebex.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.accounts.SlyAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing the university and department, on the screen an intent starts. */
@RunWith(RobolectricTestRunner.class)
public class ChangeInfoActivityTest {

    @Test
    public void universityThenItsDepartmentAreSentKeptOnThePhoneAndLockedForAMonth() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800006501", "secret1");
        Intent intent = new Intent(app, ChangeInfoActivity.class);
        ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
        TextView university = (TextView) change.findViewById(R.id.text_university);
        TextView department = (TextView) change.findViewById(R.id.text_department);
        // Sending with neither field chosen must toast the empty message. Tapping the department
        // field first must toast the prompt to choose a university.
        shadowOf(change).clickMenuItem(R.id.menu_change_info);
        assertEquals(app.getString(R.string.change_info_activity_empty_message), ShadowToast.getTextOfLatestToast());
        department.performClick();
        assertEquals(app.getString(R.string.choose_college_warm_input_university_message),
                ShadowToast.getTextOfLatestToast());

        // The university list arrives later, so each poll clicks the field again and checks
        // whether the latest dialog's list has rows. The last dialog opened is the one used.
        TestDevice.idleUntil(() -> {
            university.performClick();
            return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getCount() > 0;
        });
        AlertDialog universities = ShadowAlertDialog.getLatestAlertDialog();
        // Picks item 1, then clicks the department field until a dialog other than the university
        // one appears. Item 0 of that list is taken.
        shadowOf(universities).clickOnItem(1);
        TestDevice.idleUntil(() -> {
            department.performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != universities;
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("清华大学", university.getText().toString());
        assertEquals("计算机科学与技术系", department.getText().toString());
        shadowOf(change).clickMenuItem(R.id.menu_change_info);
        String success = app.getString(R.string.change_info_activity_success);
        // The success toast must come with the screen finishing, and the account's University
        // field must hold the chosen name.
        TestDevice.idleUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.isFinishing());
        assertEquals("清华大学", SlyAccountManager.get(app).getAccount().University);

        // Reopened, the screen shows what was kept; sending again within a month is refused.
        change = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
        // A screen rebuilt from the same intent must read both kept values back.
        assertEquals("清华大学", ((TextView) change.findViewById(R.id.text_university)).getText().toString());
        assertEquals("计算机科学与技术系", ((TextView) change.findViewById(R.id.text_department)).getText().toString());
        // Sending again right away must toast error_user_info_cannot_modify and leave the screen
        // open.
        shadowOf(change).clickMenuItem(R.id.menu_change_info);
        String locked = app.getString(R.string.error_user_info_cannot_modify);
        TestDevice.idleUntil(() -> locked.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
    }
}
