/*
 * Drives MainActivity under Robolectric through playback, the track list, the seek bar, the popup
 * menu, the interstitial counter and the back key, mostly by asserting on its package-visible
 * fields. Before each test, open registers track lengths with Tracks.give and builds a fresh,
 * fully set-up activity. Elapsed time and track ends come from the shadow player as the paused
 * main looper is advanced. The activity's progress thread works off the main thread, so checks on
 * the bar and labels go through await, which mixes real sleeps with idling. pick chains openMenu
 * with reading the next started intent.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so the back-key test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void open() throws Exception {
        // Must run before setup, so the shadow player knows each track's length when the activity
        // starts the first track during creation.
        Tracks.give(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    // Start

    @Test
    public void opensPlayingTheFirstTrack() {
        assertPlaying(0);
        // songs holds resource ids as decimal strings in track order: for i = 0,
        // parseInt(songs[0]) must name "track01", and for i = 2, "track03".
        for (int i = 0; i < activity.songCount; i++) {
            assertEquals("track0" + (i + 1),
                    activity.getResources().getResourceEntryName(Integer.parseInt(activity.songs[i])));
        }
    }

    // Player

    @Test
    public void playButtonPausesAndResumes() {
        activity.play.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        // getCreatedFromResId names the drawable the background was inflated from: a while paused,
        // f while playing.
        assertEquals(R.drawable.a, shadowOf(activity.play.getBackground()).getCreatedFromResId());
        activity.play.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.f, shadowOf(activity.play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbouringTracksAndReleaseTheLastPlayer() {
        // The first player is kept so its state can be checked after the switch. END is the state
        // the shadow reports after release.
        MediaPlayer first = activity.mediaPlayer;
        activity.suiv.performClick();
        assertPlaying(1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        activity.suiv.performClick();
        assertPlaying(2);
        activity.prec.performClick();
        assertPlaying(1);
    }

    @Test
    public void previousNextAndTheLastTrackEndWrapAround() throws Exception {
        // From track 0, previous wraps to index 2, the last track, and next from there wraps back
        // to 0.
        activity.prec.performClick();
        assertPlaying(2);
        activity.suiv.performClick();
        assertPlaying(0);
        // Goes back to the last track, so its completion is what must wrap playback to track 0.
        activity.prec.performClick();
        // The last track is shorter than the first, so the earlier tracks' progress threads, which
        // read the player field, can't bring the bar to the first track's length after the wrap.
        playToTheEnd();
        assertPlaying(0);
    }

    @Test
    public void tappingARowPlaysItsTrackAndMovesThePlayIcon() {
        // Clicks the third row, passing its view, position 2 and id 0.
        activity.listView.performItemClick(activity.listView.getChildAt(2), 2, 0);
        assertPlaying(2);
        // Runs the work the click posted to the main looper, so the rows show the new state before
        // they are read.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < activity.songCount; i++) {
            View row = activity.listView.getChildAt(i);
            assertEquals(activity.title[i], ((TextView) row.findViewById(R.id.texttitre)).getText().toString());
            assertEquals(activity.noms[i], ((TextView) row.findViewById(R.id.textmintitre)).getText().toString());
            // Only the playing row shows iconplay. The others are INVISIBLE rather than GONE.
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.iconplay).getVisibility());
        }
    }

    @Test
    public void seekBarFollowsThePlayerSeeksOnReleaseAndEndsIntoTheNextTrack() throws Exception {
        // Advances the clock the shadow player follows to 1.2 s into the first track.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The label is set by the progress thread, so it is polled until it reads 0:01.
        await(() -> "0:01".contentEquals(activity.textdebut.getText()));
        assertEquals("0:02", activity.texttotal.getText().toString());
        // Progress counts milliseconds, so one second in gives at least 1000.
        assertTrue(activity.seekBar.getProgress() >= 1000);

        // A press and release a quarter of the way along a track about 2 s long should land below
        // 1000 ms.
        touch(MotionEvent.ACTION_DOWN, activity.seekBar.getWidth() / 4f);
        touch(MotionEvent.ACTION_UP, activity.seekBar.getWidth() / 4f);
        // seekProgress is the value the activity recorded from the touch, and the player must end
        // up there within 50 ms.
        int released = activity.seekProgress;
        assertTrue(released < 1000);
        // Runs pending main-looper work, so the seek takes effect before the position is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(released, activity.mediaPlayer.getCurrentPosition(), 50);

        // The first track's completion moves playback on to track 1.
        playToTheEnd();
        assertPlaying(1);
    }

    @Test
    public void timerShowsHoursOnlyWhenThereAreAnyAndPadsSeconds() {
        // 3725000 ms is 1 h 2 min 5 s, so minutes stay unpadded after the hour while seconds are
        // padded to 05.
        assertEquals("1:2:05", activity.milliSecondsToTimer(3725000));
        // 65000 ms is 1 min 5 s. With no hours, the hour field is dropped.
        assertEquals("1:05", activity.milliSecondsToTimer(65000));
        // 754000 ms is 12 min 34 s, which needs no padding.
        assertEquals("12:34", activity.milliSecondsToTimer(754000));
    }

    // Menu, ads and back

    @Test
    public void menuButtonOpensTheMenu() {
        ListView menu = openMenu();
        // This order fixes the positions pick uses: 0 share, 1 rate, 2 more, 3 privacy.
        int[] titles = {R.string.share, R.string.rate, R.string.more, R.string.privacy};
        assertEquals(titles.length, menu.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), ((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
    }

    @Test
    public void shareOffersTheStoreLinkAsText() {
        Intent chooser = pick(0);
        // Sharing wraps the SEND intent in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.mivero.yahia_alaa"));
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateAndMoreOpenTheStorePages() {
        Intent rate = pick(1);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.mivero.yahia_alaa", rate.getDataString());
        // pick consumes each started intent, so this call reads the intent from the third item and
        // not the rate intent again.
        Intent more = pick(2);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", more.getDataString());
    }

    @Test
    public void privacyOpensThePolicy() {
        // Builds Main2Activity with the intent the privacy item started, then checks that the
        // first view under the content root shows the privacy_policy string.
        Main2Activity policy = Robolectric.buildActivity(Main2Activity.class, pick(3)).setup().get();
        ViewGroup content = (ViewGroup) policy.findViewById(android.R.id.content);
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void theEleventhInteractionShowsTheInterstitialAndLoadsAnother() throws Exception {
        // The field is private, so it is read by reflection to compare instances before and after.
        Field interstitial = MainActivity.class.getDeclaredField("interstitial");
        interstitial.setAccessible(true);
        InterstitialAd first = (InterstitialAd) interstitial.get(activity);
        // The row tap, the menu pick, previous, next and six play clicks make ten counted
        // interactions, and the first ad is still loaded and unshown.
        activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 0);
        pick(1);
        activity.prec.performClick();
        activity.suiv.performClick();
        for (int i = 0; i < 6; i++) {
            activity.play.performClick();
        }
        assertSame(first, interstitial.get(activity));
        assertTrue(first.isLoaded());

        // The eleventh click shows the ad, which leaves it unloaded, swaps in a new loaded
        // instance and resets the Ad counter to 0.
        activity.play.performClick();
        InterstitialAd next = (InterstitialAd) interstitial.get(activity);
        assertFalse(first.isLoaded());
        assertNotSame(first, next);
        assertTrue(next.isLoaded());
        assertEquals(0, activity.Ad);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesAndStopsThePlayer() throws InterruptedException {
        activity.onBackPressed();
        assertEquals("press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waits past the two-second window, so the next press counts as a first press again.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second press within the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        MediaPlayer player = activity.mediaPlayer;
        // Destroying the activity must release the player it held and let the progress thread end
        // within a second.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        activity.progressThread.join(1000);
        assertFalse(activity.progressThread.isAlive());
    }

    private void assertPlaying(int track) {
        // Checks index, title, source resource and playing state together, so a half-done track
        // switch fails.
        assertEquals(track, activity.currentIndex);
        assertEquals(activity.title[track], activity.texttitre.getText().toString());
        assertEquals(Integer.parseInt(activity.songs[track]), shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    /** Lets the track play out; the progress thread then brings the bar to its end. */
    private void playToTheEnd() throws InterruptedException {
        MediaPlayer player = activity.mediaPlayer;
        // Advances the looper clock by the whole track length, and the shadow player then
        // completes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(player.getDuration()));
        // Completion replaces the player field, which shows the activity moved to another track.
        await(() -> activity.mediaPlayer != player);
    }

    /** Idles the main looper until the progress thread's update has arrived, for 10 s at most. */
    private void await(BooleanSupplier arrived) throws InterruptedException {
        // A real sleep lets the background thread run, and idle delivers what it posted. 500
        // rounds of 20 ms gives the limit.
        for (int i = 0; i < 500 && !arrived.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(arrived.getAsBoolean());
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, y is the bar's vertical middle and meta state is 0.
        activity.seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, activity.seekBar.getHeight() / 2f, 0));
    }

    private ListView openMenu() {
        activity.menu.performClick();
        shadowOf(getMainLooper()).idle();
        // The menu is shown as a popup window whose content view is the ListView of items.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private Intent pick(int item) {
        ListView menu = openMenu();
        // Clicks the item with its row view, using its position as the id too.
        menu.performItemClick(menu.getChildAt(item), item, item);
        // Returns the intent the item started and removes it from the shadow's queue.
        return shadowOf(activity).getNextStartedActivity();
    }
}
