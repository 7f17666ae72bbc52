package com.mivero.yahia_alaa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void open() throws Exception {
        Tracks.give(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Start

    @Test
    public void opensPlayingTheFirstTrack() {
        assertPlaying(0);
        for (int i = 0; i < activity.songCount; i++) {
            assertEquals("track0" + (i + 1),
                    activity.getResources().getResourceEntryName(Integer.parseInt(activity.songs[i])));
        }
    }

    private void assertPlaying(int track) {
        assertEquals(track, activity.currentIndex);
        assertEquals(activity.title[track], activity.texttitre.getText().toString());
        assertEquals(Integer.parseInt(activity.songs[track]), shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    /** Lets the track play out; the progress thread then brings the bar to its end. */
    private void playToTheEnd() throws InterruptedException {
        MediaPlayer player = activity.mediaPlayer;
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(player.getDuration()));
        await(() -> activity.mediaPlayer != player);
    }

    /** Idles the main looper until the progress thread's update has arrived, for 10 s at most. */
    private void await(BooleanSupplier arrived) throws InterruptedException {
        for (int i = 0; i < 500 && !arrived.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(arrived.getAsBoolean());
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        activity.seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, activity.seekBar.getHeight() / 2f, 0));
    }

    private ListView openMenu() {
        activity.menu.performClick();
        shadowOf(getMainLooper()).idle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private Intent pick(int item) {
        ListView menu = openMenu();
        menu.performItemClick(menu.getChildAt(item), item, item);
        return shadowOf(activity).getNextStartedActivity();
    }
}
