/*
 * Robolectric tests for the user screen at tile 1 of the "more" tab and for the operation log at
 * tile 7. The user helper reads a user's record from the gateway home's "users" list, and row
 * finds that user's position in the screen's list. The tests poll until a row appears before using
 * its position, because the list is filled asynchronously. Long-clicks are made by calling the
 * list's long-click listener directly, which opens the per-user operations dialog; add, edit and
 * delete screens come from MoreTab.open or from the intent MoreTab.next returns.
 */
package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import gateway.Home;
import testing.MoreTab;
import testing.StandIn;

/** Add a user, lock it, delete it, then read the operation log. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * Returns the record in the home's "users" list whose "name" matches; the delete check expects
     * null once no record matches.
     */
    private static Map<String, Object> user(String name) {
        return Home.find(Home.list(MoreTab.home(), "users"), "name", name);
    }

    /**
     * Scans the adapter and skips any item that is not a UserProfile, returning the first position
     * whose name matches, or -1 when none does.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.dallatro.smarthomecellphone.model.UserProfile
                    && name.equals(((com.dallatro.smarthomecellphone.model.UserProfile) item).getName())) return i;
        }
        // Callers wait for a result of 0 or more before using it as a position, so -1 is never
        // passed to the list.
        return -1;
    }

    @Test
    public void addLockDeleteAndSeeTheLog() {
        Activity main = MoreTab.open("5.2.0");
        Activity users = MoreTab.tile(main, 1);
        ListView list = (ListView) users.findViewById(R.id.lvUser);
        // The adapter is set and filled asynchronously, so the wait checks both that it exists and
        // that "family" is listed.
        StandIn.until(() -> list.getAdapter() != null && row(list, "family") >= 0);

        Activity add = MoreTab.open(users, R.id.btn_function);
        ((EditText) add.findViewById(R.id.edUserName)).setText("guest2");
        ((EditText) add.findViewById(R.id.edPwd)).setText("abc123");
        ((EditText) add.findViewById(R.id.edAPwd)).setText("abc123");
        ((RadioButton) add.findViewById(R.id.rbNormal)).setChecked(true);
        add.findViewById(R.id.btnSave).performClick();
        StandIn.until(add::isFinishing);
        // The new user is stored with the typed password and with Lock 0, meaning unlocked.
        assertEquals("abc123", Home.str(user("guest2"), "psw"));
        assertEquals(0, Home.num(user("guest2"), "Lock"));
        // The users screen is handed RESULT_OK for the add screen's request code, MoreTab.last,
        // after which "guest2" is expected to appear in its list.
        Shadows.shadowOf(users).receiveResult(MoreTab.last, Activity.RESULT_OK, null);
        StandIn.until(() -> row(list, "guest2") >= 0);

        // The listener is called with a null view; only the position, found afresh with row, picks
        // the user.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "guest2"), 0);
        Dialog ops = MoreTab.untilDialog(null);
        ops.findViewById(R.id.user_op_lock).performClick();
        // Lock changes from 0 to 1 when the lock operation reaches the gateway.
        StandIn.until(() -> Home.num(user("guest2"), "Lock") == 1);

        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "guest2"), 0);
        Dialog ops2 = MoreTab.untilDialog(ops);
        ops2.findViewById(R.id.user_op_del).performClick();
        Activity delete = testing.Screens.start(MoreTab.next());
        ((EditText) delete.findViewById(R.id.et_pwd)).setText("admin123");
        delete.findViewById(R.id.btn_save).performClick();
        StandIn.until(delete::isFinishing);
        assertNull(user("guest2"));
        // "family" must survive, so the delete removed only the chosen user.
        assertNotNull(user("family"));

        Activity record = MoreTab.tile(main, 7);
        MoreTab.untilShows(record, "guest2");
        List<Map<String, Object>> log = Home.list(MoreTab.home(), "operationLog");
        // Exactly three entries are expected after this test's add, lock and delete.
        assertEquals(3, log.size());
        String shown = MoreTab.texts(record);
        // Either the raw operation name or its readable label is accepted in the log screen's
        // text.
        assertTrue(shown, shown.contains("addUser") || shown.contains("Add user"));
    }

    /** Editing the signed-in account with a wrong old password keeps the screen and the saved password. */
    @Test
    public void refusedEditKeepsTheSavedPassword() {
        Activity main = MoreTab.open("5.2.0");
        Activity users = MoreTab.tile(main, 1);
        ListView list = (ListView) users.findViewById(R.id.lvUser);
        StandIn.until(() -> list.getAdapter() != null && row(list, "admin") >= 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "admin"), 0);
        MoreTab.untilDialog(null).findViewById(R.id.user_op_edit).performClick();
        Activity edit = testing.Screens.start(MoreTab.next());
        ((EditText) edit.findViewById(R.id.edOldPwd)).setText("wrong1");
        ((EditText) edit.findViewById(R.id.edPwd)).setText("abc123");
        ((EditText) edit.findViewById(R.id.edAPwd)).setText("abc123");
        edit.findViewById(R.id.btnSave).performClick();
        MoreTab.untilToast("the old password is wrong");
        // The password saved for the last sign-in stays "admin123", so a refused edit changes
        // nothing on the device.
        assertEquals("admin123", com.dallatro.smarthomecellphone.storage.AppPreferences.getLastLoginInfo(edit).getPassword());
        assertFalse(edit.isFinishing());
    }

    /** A row's "more" icon opens the user's details. */
    @Test
    public void userDetails() {
        Activity main = MoreTab.open("5.2.0");
        Activity users = MoreTab.tile(main, 1);
        ListView list = (ListView) users.findViewById(R.id.lvUser);
        StandIn.until(() -> list.getAdapter() != null && row(list, "family") >= 0);
        MoreTab.texts(users);
        // ListView children cover only the visible rows, so the child index is the adapter
        // position minus the first visible position, e.g. position 3 with row 0 visible first
        // gives child 3.
        android.view.View row = list.getChildAt(row(list, "family") - list.getFirstVisiblePosition());
        row.findViewById(R.id.ivMore).performClick();
        Activity detail = testing.Screens.start(MoreTab.next());
        assertTrue(detail instanceof UserDetailAct);
        assertEquals("family", ((android.widget.TextView) detail.findViewById(R.id.tvUserName)).getText().toString());
        // "family" is expected to show manager authority and the unlocked state.
        assertEquals(detail.getString(R.string.user_auth_manager), ((android.widget.TextView) detail.findViewById(R.id.tvAuth)).getText().toString());
        assertEquals(detail.getString(R.string.user_state_unlock), ((android.widget.TextView) detail.findViewById(R.id.tvLock)).getText().toString());
    }
}
