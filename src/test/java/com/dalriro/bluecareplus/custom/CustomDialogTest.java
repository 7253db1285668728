package com.dalriro.bluecareplus.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalriro.bluecareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    // Started as ProfileListFragment starts it: the action and the row's "profile_position".
    private CustomDialog start(String action, int profilePosition) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomDialog.class);
        intent.setAction(action);
        intent.putExtra("profile_position", profilePosition);
        return Robolectric.buildActivity(CustomDialog.class, intent).setup().get();
    }

    private ListView list(CustomDialog dialog) {
        return (ListView) dialog.findViewById(R.id.lv_custom_dialog);
    }

    private void assertTapReturns(CustomDialog dialog, int position, int profilePosition) {
        shadowOf(list(dialog)).performItemClick(position);

        ShadowActivity shadow = shadowOf(dialog);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(position, shadow.getResultIntent().getIntExtra("position", -1));
        assertEquals(profilePosition, shadow.getResultIntent().getIntExtra("profile_position", -1));
    }

    @Test
    public void profileMenuListsAddEditDeleteReloadAndReturnsTheTap() {
        CustomDialog dialog = start("profile_list", 2);
        assertEquals(4, list(dialog).getAdapter().getCount());
        assertTapReturns(dialog, 1, 2);
    }

    @Test
    public void handWriteMenuListsThreeEntriesAndReturnsTheTap() {
        CustomDialog dialog = start("hand_write_list", 0);
        assertEquals(3, list(dialog).getAdapter().getCount());
        assertTapReturns(dialog, 2, 0);
    }

    @Test
    public void sendDataMenuListsFourEntriesAndReturnsTheTap() {
        CustomDialog dialog = start("send_data_list", 5);
        assertEquals(4, list(dialog).getAdapter().getCount());
        assertTapReturns(dialog, 3, 5);
    }

    @Test
    public void backCancels() {
        CustomDialog dialog = start("profile_list", 1);
        dialog.onBackPressed();

        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
    }
}
