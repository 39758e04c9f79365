/*
 * Robolectric tests of the main screen. One signs in on the LAN, leaves the introduction through
 * its experience button and dismisses the first-installation dialog. It then checks that each tab
 * puts its own fragment in the pager, and that the "+" menu and the host-list button start the
 * add-room and LAN host-list screens. Another sets the floating-menu preference and checks that
 * the window service adds a system-alert view, which goes when the service is destroyed. The last
 * checks that an empty radial menu takes a touch without calling its listener. Started screens are
 * read from Robolectric's queue through next().
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.alterwindow.AlterWindowService;
import com.dallatro.smarthomecellphone.alterwindow.RadialMenuView;
import com.dallatro.smarthomecellphone.dialog.FirstInstallationDialog;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.sdk.login.LoginClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import gateway.GatewayStandIn;
import testing.Grants;
import testing.Screens;
import testing.Session;
import testing.StandIn;

/** The main screen after a first LAN sign-in: first-run dialog, the five tabs, the "+" menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test so that each test's sign-in starts without a LoginClient link left
     * open by the test before.
     */
    @After
    public void closeLink() {
        LoginClient.closeSocket();
    }

    /**
     * Polls for a started screen in 50 ms waits until one appears and returns its intent; the
     * one-element array carries the result out of the lambda, which cannot assign a local.
     */
    private Intent next() {
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Screens.nextStarted(Duration.ofMillis(50))) != null);
        return next[0];
    }

    /** Checks a tab and asserts that the pager shows its page, the fragment of that class, added and with its view in the pager. */
    private void tab(FragmentActivity main, int radio, int page, Class<? extends Fragment> type) {
        ((RadioButton) main.findViewById(radio)).performClick();
        // Gives the tab change 100 ms to settle; any screen the click starts is read here and
        // dropped, so a later next() does not return it.
        Screens.nextStarted(Duration.ofMillis(100));
        assertShown(main, page, type);
    }

    /**
     * Passes only when the pager's current item is the given page and the fragment tagged with the
     * class's simple name is of that class, added, and has its view parented directly by the
     * pager. A fragment that is only held by the manager fails; the simple name is the failure
     * message.
     */
    private void assertShown(FragmentActivity main, int page, Class<? extends Fragment> type) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
        assertEquals(page, pager.getCurrentItem());
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        assertTrue(type.getSimpleName(), fragment != null && type.isInstance(fragment) && fragment.isAdded()
                && fragment.getView() != null && fragment.getView().getParent() == pager);
    }

    @Test
    public void eachTabOpensAndThePlusMenuAddsARoom() {
        // Grants are set up before sign-in, since the screens that follow run with them.
        Grants.all();
        Intent intro = Session.signInOnLan();
        Screens.start(intro).findViewById(R.id.experience).performClick();
        Intent toMain = next();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        FragmentActivity main = (FragmentActivity) Screens.start(toMain);
        // Lets the main screen start and show its first-run dialog before the dialogs are
        // searched.
        Screens.nextStarted(Duration.ofMillis(200));

        // Picks the first-installation dialog out of every shown dialog; on failure the message
        // lists them all.
        Dialog first = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof FirstInstallationDialog).findFirst().orElse(null);
        assertTrue(String.valueOf(ShadowDialog.getShownDialogs()), first != null && first.isShowing());
        first.dismiss();

        // radio1, radio3 and radio4 map to pages 1, 3 and 4; radio2 has no page and starts another
        // activity instead.
        tab(main, R.id.radio1, 1, SceneFragment.class);
        tab(main, R.id.radio3, 3, SecurityFragment.class);
        tab(main, R.id.radio4, 4, SettingFragment.class);
        ((RadioButton) main.findViewById(R.id.radio2)).performClick();
        assertEquals(com.landalia.activity.MainActivity.class.getName(), next().getComponent().getClassName());
        // the home page is MainPageFragment while the account has no home rooms saved, else MainFragment
        assertShown(main, 0, AppPreferences.isNoHomeRoom(main) ? MainPageFragment.class : MainFragment.class);

        main.findViewById(R.id.room_more).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.title_list);
        // Item 0 of the "+" popup is the add-room entry.
        items.performItemClick(null, 0, 0);
        assertEquals(AddRoomActivity.class.getName(), next().getComponent().getClassName());

        // the host list button leads to the LAN host list after a LAN sign-in
        main.findViewById(R.id.img_change_floor).performClick();
        assertEquals(LocalHostListActivity.class.getName(), next().getComponent().getClassName());
        // the upgrade check asked the gateway
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("checkUpgradeInfo")));
    }

    /** With the floating-menu setting on, the main screen starts the window service and its button shows over the app until the service stops. */
    @Test
    public void floatingButtonShowsWhenTheMenuSettingIsOn() {
        // commit() writes at once, so the main screen reads the setting as it opens.
        context.getSharedPreferences("saveshowmenu", Context.MODE_PRIVATE).edit().putBoolean("isShowing", true).commit();
        Activity main = testing.MainTabs.open(R.id.radio0);
        assertEquals(android.view.View.GONE, main.findViewById(R.id.relative).getVisibility());
        Intent started;
        // Skips any other services the screen started, stopping at the AlterWindowService intent
        // or at null when none is left; null fails the assertion below.
        do {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !AlterWindowService.class.getName().equals(started.getComponent().getClassName()));
        assertTrue(started != null);
        org.robolectric.android.controller.ServiceController<AlterWindowService> service = org.robolectric.Robolectric.buildService(AlterWindowService.class, started).create();
        // The shadow window manager lists the views added to it, which is how the overlay is
        // found.
        ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        // The overlay is recognised by its TYPE_SYSTEM_ALERT layout type, not by its view class.
        java.util.function.Predicate<android.view.View> overlay = v -> v.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        assertTrue(windows.getViews().stream().anyMatch(overlay));
        // the screen's pause stops the service, which takes its button away
        service.destroy();
        assertFalse(windows.getViews().stream().anyMatch(overlay));
    }

    /** The service's radial menu, while it holds no items, takes a touch release and a draw without a hit. */
    @Test
    public void radialMenuWithoutItemsTakesATouchRelease() {
        RadialMenuView menu = new RadialMenuView(context);
        // -1 is a sentinel: any call to the click listener overwrites it with an item id.
        int[] clicked = {-1};
        menu.setMenuOnClickListener(id -> clicked[0] = id);
        menu.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // A release at 50,50, the middle of a 100 by 100 surface, must be consumed (true) while
        // the sentinel stays -1, because there is no item to hit.
        assertTrue(menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0)));
        assertEquals(-1, clicked[0]);
    }
}
