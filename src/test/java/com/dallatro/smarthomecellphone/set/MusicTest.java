package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import gateway.Home;
import testing.MoreTab;
import testing.StandIn;

/** J36: a track played, paused, the volume set and another track removed, from the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static Map<String, Object> player() {
        return Home.map(MoreTab.home(), "player");
    }

    @Test
    public void playPauseVolumeAndRemove() {
        Activity main = MoreTab.open("5.2.0");
        Activity music = MoreTab.tile(main, 0);
        assertTrue(music instanceof MusicMangerActivity);
        ListView list = (ListView) music.findViewById(R.id.lv_music);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        View first = row(list, 0);
        assertEquals("Morning Song", ((TextView) first.findViewById(R.id.txt_music_name)).getText().toString());
        swipe(first.findViewById(R.id.content), 100, 102);
        StandIn.until(() -> Home.num(player(), "id") == 1);
        TextView playing = (TextView) music.findViewById(R.id.txt_music_name);
        StandIn.until(() -> "Morning Song".equals(playing.getText().toString()));
        assertEquals("3:05", ((TextView) music.findViewById(R.id.txt_music_total_time)).getText().toString());

        music.findViewById(R.id.img_player_play).performClick();
        StandIn.until(() -> Home.num(player(), "isPause") == 1);

        music.findViewById(R.id.img_player_volume).performClick();
        Dialog volume = MoreTab.untilDialog(null);
        SeekBar bar = (SeekBar) volume.findViewById(R.id.seekBar);
        StandIn.until(() -> bar.getProgress() == 50);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 760, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 760, 50, 0));
        int set = bar.getProgress();
        assertTrue("progress " + set, set > 50 && set <= 100);
        StandIn.until(() -> MoreTab.home().containsKey("volume"));
        assertEquals(set, Home.num(MoreTab.home(), "volume"));
        volume.dismiss();

        View second = row(list, 1);
        swipe(second.findViewById(R.id.content), 300, 200);
        View delete = second.findViewById(R.id.btn_delete_music);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        StandIn.until(() -> Home.list(MoreTab.home(), "music").size() == 1);
        assertEquals("Morning Song", Home.str(Home.list(MoreTab.home(), "music").get(0), "Name"));
    }
}
