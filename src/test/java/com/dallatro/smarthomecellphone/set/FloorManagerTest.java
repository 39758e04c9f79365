/*
 * Robolectric test that takes one floor through add, rename and delete, and after each step checks
 * the rows ServerListDao returns. The floor list is driven through its ActivityController, so the
 * test can pause and resume it. That pause and resume makes onResume reload the list from the
 * database once a child screen has finished. Child screens are reached with MoreTab.open, or by
 * passing the intent from MoreTab.next to Screens.start.
 */
package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.ServerListDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.MoreTab;
import testing.Screens;
import testing.StandIn;

/**
 * Floors: a floor (a saved gateway login, kept in the local database) added, edited and deleted.
 * No screen opens FloorManagerActivity (MainActivity's floor icon is never made visible), so the test
 * starts it as the system would, after signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class FloorManagerTest {

    /**
     * Scans every saved server for an exact name match and returns the first one, or null if none
     * matches; null is how the edit and delete steps show that the old name is gone.
     */
    private static FloorInfo saved(Activity context, String name) {
        for (FloorInfo f : new ServerListDao(context).getAllServers()) {
            if (name.equals(f.getName())) return f;
        }
        return null;
    }

    /**
     * Builds each row straight from the adapter instead of taking the list's children, so rows
     * need not be on screen; the first row whose text contains the name wins, so a name that is
     * part of another name also matches.
     */
    private static View rowIcon(ListView list, String name, int iconId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (MoreTab.textsOf(row).contains(name)) return row.findViewById(iconId);
        }
        // Throwing here instead of returning null makes a missing row the reported failure.
        throw new AssertionError("no floor " + name);
    }

    @Test
    public void floorAddedEditedDeleted() {
        Activity main = MoreTab.open("5.2.0");
        // setup runs create, start and resume, the lifecycle a launched activity gets.
        ActivityController<FloorManagerActivity> screen = Robolectric.buildActivity(FloorManagerActivity.class,
                new Intent(main, FloorManagerActivity.class)).setup();
        Activity floors = screen.get();
        floors.findViewById(R.id.btn_floor_function).performClick();
        Activity add = MoreTab.open(floors, R.id.btn_floor_add);
        ((EditText) add.findViewById(R.id.edt_addfloor_hostname)).setText("Attic");
        ((EditText) add.findViewById(R.id.edt_addfloor_user)).setText("admin");
        ((EditText) add.findViewById(R.id.edt_addfloor_password)).setText("attic123");
        ((EditText) add.findViewById(R.id.edt_addfloor_ip_address)).setText("127.0.0.99");
        ((EditText) add.findViewById(R.id.edt_addfloor_ip_port)).setText("9005");
        ((EditText) add.findViewById(R.id.edt_addfloor_out_account)).setText("atticout");
        ((EditText) add.findViewById(R.id.edt_addfloor_out_password)).setText("attic123");
        add.findViewById(R.id.btn_addfloor_save).performClick();
        // If the save is refused, the latest toast text becomes the failure message and shows why.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), add.isFinishing());
        // The port typed as "9005" is stored as the number 9005.
        assertEquals(9005, saved(add, "Attic").getPort());

        // back on the floor list (onResume reads the database again)
        screen.pause().resume();
        ListView list = (ListView) floors.findViewById(R.id.lv_floor_manager);
        rowIcon(list, "Attic", R.id.img_floor_edit_icon).performClick();
        // The edit icon only starts an intent, so Screens.start is needed to create the edit
        // screen.
        Activity edit = Screens.start(MoreTab.next());
        EditText name = (EditText) edit.findViewById(R.id.edt_editfloor_hostname);
        assertEquals("Attic", name.getText().toString());
        name.setText("Loft");
        edit.findViewById(R.id.btn_editfloor_save).performClick();
        assertTrue(edit.isFinishing());
        // The edit renames the same row instead of adding one: "Attic" is gone and the IP from the
        // add step is kept under "Loft".
        assertNull(saved(edit, "Attic"));
        assertEquals("127.0.0.99", saved(edit, "Loft").getIp());

        // Resuming again reloads the list, so the renamed row is found.
        screen.pause().resume();
        ListView again = (ListView) floors.findViewById(R.id.lv_floor_manager);
        rowIcon(again, "Loft", R.id.img_floor_delete_icon).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Delete asks for confirmation first; if no dialog shows, the latest toast explains why.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), confirm != null && confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is removed after the confirm click returns, so the database is polled until
        // "Loft" is gone.
        StandIn.until(() -> saved(floors, "Loft") == null);
    }
}
