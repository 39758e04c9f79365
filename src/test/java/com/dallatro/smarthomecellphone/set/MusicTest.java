package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import gateway.Home;
import testing.MoreTab;
import testing.Screens;
import testing.StandIn;

/**
 * A track played, paused and resumed, the volume set and another track removed, from the "more" tab; tracks
 * added to the play list from the gateway's library and uploaded from the phone; the play list removed.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Sends only a down event at fromX and an up event at toX 100 ms later, both at y=10, with no
     * move in between, so the view sees just the two end points. A 100→102 call is a 2-pixel move,
     * which the first test expects to start playback. A 300→200 call is a 100-pixel move to the
     * left, which the test expects to reveal the row's delete button.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    /**
     * Asks the adapter for a row view instead of reading a laid-out child, passing null as the
     * view to reuse. The header count is added so that position 0 is the first data row; with one
     * header, position 0 requests adapter index 1.
     */
    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position + list.getHeaderViewsCount(), null, list);
    }

    /**
     * Looks up the "player" entry again on every call, so each poll sees the gateway's current
     * values.
     */
    private static Map<String, Object> player() {
        return Home.map(MoreTab.home(), "player");
    }

    @Test
    public void playPauseVolumeAndRemove() {
        Activity main = MoreTab.open("5.2.0");
        Activity music = MoreTab.tile(main, 0);
        assertTrue(music instanceof MusicMangerActivity);
        ListView list = (ListView) music.findViewById(R.id.lv_music);
        // The data-row count leaves out header and footer views; the play list starts with two
        // tracks.
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        View first = row(list, 0);
        assertEquals("Morning Song", ((TextView) first.findViewById(R.id.txt_music_name)).getText().toString());
        // A 2-pixel swipe on the first row's content, which the gateway must answer by playing
        // track id 1.
        swipe(first.findViewById(R.id.content), 100, 102);
        StandIn.until(() -> Home.num(player(), "id") == 1);
        TextView playing = (TextView) music.findViewById(R.id.txt_music_name);
        StandIn.until(() -> "Morning Song".equals(playing.getText().toString()));
        assertEquals("3:05", ((TextView) music.findViewById(R.id.txt_music_total_time)).getText().toString());
        // while it plays, the time shown follows the seconds the player counts
        SeekBar position = (SeekBar) music.findViewById(R.id.seekbar);
        // Waits for at least two counted seconds so the label has moved off its starting value
        // before the formats are compared.
        StandIn.until(() -> position.getProgress() >= 2);
        int at = position.getProgress();
        TextView time = (TextView) music.findViewById(R.id.txt_music_time);
        // Minutes and zero-padded seconds; for example, at = 65 gives "1:05".
        assertEquals(String.format("%d:%02d", at / 60, at % 60), time.getText().toString());

        // paused, it shows the second the player stopped at, which is not behind the time shown while it played
        // (the phone counts its first second at once, so it may be one ahead)
        music.findViewById(R.id.img_player_play).performClick();
        StandIn.until(() -> Home.num(player(), "isPause") == 1);
        ImageView play = (ImageView) music.findViewById(R.id.img_player_play);
        StandIn.until(() -> Shadows.shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.music_pause);
        long stopped = Home.num(player(), "pos");
        // Allows the shown time to be one second ahead of the gateway's position; for example, at
        // = 3 passes with stopped = 2 but fails with stopped = 1.
        assertTrue("stopped at " + stopped + " after showing " + at, stopped >= at - 1);
        // The label must settle on the stopped position; for example, stopped = 125 is shown as
        // "2:05".
        StandIn.until(() -> String.format("%d:%02d", stopped / 60, stopped % 60).equals(time.getText().toString()));
        // a tap on the paused track resumes it where it stopped
        play.performClick();
        StandIn.until(() -> Home.num(player(), "isPause") == 0);
        // The icon shows the music_pause drawable while paused and the music_play drawable while
        // playing, which is the reverse of the state each button action leads to.
        StandIn.until(() -> Shadows.shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.music_play);

        music.findViewById(R.id.img_player_volume).performClick();
        Dialog volume = MoreTab.untilDialog(null);
        SeekBar bar = (SeekBar) volume.findViewById(R.id.seekBar);
        // The volume dialog must first load the gateway's current level, 50, before it is moved.
        StandIn.until(() -> bar.getProgress() == 50);
        // Without a measure and layout the bar has no width, so a touch could not map to a
        // progress value; 1000 by 100 pixels gives it a known span.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        long t = SystemClock.uptimeMillis();
        // A press at x=700 that is dragged to x=760. Only a range is asserted afterwards, because
        // the mapping from x to progress also depends on the bar's padding.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 760, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 760, 50, 0));
        int set = bar.getProgress();
        assertTrue("progress " + set, set > 50 && set <= 100);
        StandIn.until(() -> MoreTab.home().containsKey("volume"));
        // The gateway must store exactly the progress the bar reached.
        assertEquals(set, Home.num(MoreTab.home(), "volume"));
        volume.dismiss();

        View second = row(list, 1);
        // A 100-pixel swipe to the left on the second row exposes its delete button.
        swipe(second.findViewById(R.id.content), 300, 200);
        View delete = second.findViewById(R.id.btn_delete_music);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        StandIn.until(() -> Home.list(MoreTab.home(), "music").size() == 1);
        // Only the first track, "Morning Song", remains after the delete.
        assertEquals("Morning Song", Home.str(Home.list(MoreTab.home(), "music").get(0), "Name"));
    }

    /** The phone's media store: one song file. */
    public static class PhoneMusic extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query reads its path and length.
         */
        static File song;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection, args and order, and always returns one row whose columns
            // follow the requested projection. Columns other than title, artist, data and size
            // stay null; for example, {TITLE, _ID} yields {"Sunny Day", null}.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Audio.Media.TITLE: row[i] = "Sunny Day"; break;
                    case MediaStore.Audio.Media.ARTIST: row[i] = "Band D"; break;
                    case MediaStore.Audio.Media.DATA: row[i] = song.getPath(); break;
                    // For the 4096-byte file written by the test, this reports 4096.
                    case MediaStore.Audio.Media.SIZE: row[i] = song.length(); break;
                    default: break;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * The provider only answers queries: writes change nothing and report that nothing was
         * done.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static int count(ListView list) {
        // Returns -1 while no adapter is set, so a poll such as count(list) == 2 stays false
        // instead of throwing.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Looks only at the list's current children, so a row not laid out is never matched. On a miss
     * it throws with every text on the screen.
     */
    private static View rowNamed(Activity screen, ListView list, String name) {
        MoreTab.texts(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MoreTab.textsOf(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in:\n" + MoreTab.texts(screen));
    }

    @Test
    public void tracksAddedFromTheGatewayLibraryAndUploadedFromThePhone() throws Exception {
        Activity main = MoreTab.open("5.2.0");
        Activity music = MoreTab.tile(main, 0);
        ListView list = (ListView) music.findViewById(R.id.lv_music);
        StandIn.until(() -> count(list) == 2);

        // the gateway's library lists the play list's tracks and its own; "Night Rain" is added
        music.findViewById(R.id.btn_function).performClick();
        Dialog menu = MoreTab.untilDialog(null);
        menu.findViewById(R.id.btn_floor_add).performClick();
        Intent toLibrary = MoreTab.next();
        Activity library = Screens.start(toLibrary);
        ListView rows = (ListView) library.findViewById(R.id.lv_music);
        // The library holds three tracks: the play list's two plus the gateway's own "Night Rain".
        StandIn.until(() -> count(rows) == 3);
        ((CheckBox) rowNamed(library, rows, "Night Rain").findViewById(R.id.cb_checked)).performClick();
        library.findViewById(R.id.btnSave).performClick();
        StandIn.until(library::isFinishing);
        // The added track is appended after the two existing ones, at index 2.
        assertEquals("Night Rain", Home.str(Home.list(MoreTab.home(), "music").get(2), "Name"));
        // The test hands the library's result back to the music screen itself. The screen is
        // expected to refresh to three rows even with RESULT_CANCELED.
        Shadows.shadowOf(music).receiveResult(toLibrary, Activity.RESULT_CANCELED, null);
        StandIn.until(() -> count(list) == 3);

        // a song on the phone uploaded to the cloud; the gateway then takes it into its library
        PhoneMusic.song = new File(music.getCacheDir(), "sunny.mp3");
        // A file of 4096 zero bytes, so the provider reports a real path and size.
        Files.write(PhoneMusic.song.toPath(), new byte[4096]);
        // Registers PhoneMusic under MediaStore's authority, so the app's media queries reach it.
        Robolectric.setupContentProvider(PhoneMusic.class, MediaStore.AUTHORITY);
        music.findViewById(R.id.btn_function).performClick();
        // The same menu dialog object is shown again, so it is awaited rather than found anew.
        StandIn.until(menu::isShowing);
        menu.findViewById(R.id.btn_floor_onekeyclear).performClick();
        Activity phone = Screens.start(MoreTab.next());
        ListView local = (ListView) phone.findViewById(R.id.lv_music);
        TextView upload = (TextView) rowNamed(phone, local, "Sunny Day").findViewById(R.id.txt_upload);
        upload.performClick();
        String done = phone.getString(R.string.musicfile_upload_success);
        // The row's upload label switches to the success string once the upload completes.
        StandIn.until(() -> done.equals(upload.getText().toString()));
        // The gateway's library must gain an entry whose FileName is the uploaded file's name.
        StandIn.until(() -> Home.find(Home.list(MoreTab.home(), "library"), "FileName", "sunny.mp3") != null);

        // the whole play list removed
        phone.finish();
        music.findViewById(R.id.btn_function).performClick();
        StandIn.until(menu::isShowing);
        menu.findViewById(R.id.btn_floor_delall).performClick();
        // Confirms removal through the positive button of the latest alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> Home.list(MoreTab.home(), "music").isEmpty());
        // Both the gateway's list and the screen end empty.
        assertEquals(0, count(list));
    }
}
