/*
 * Runs MainActivity under Robolectric against a local RadioListServer that is started before each
 * test and stopped after it. The JVM's HTTP proxy properties point at that server, so the
 * activity's plain-HTTP requests for station lists and streams reach it. Fetching, playback and
 * timers all finish asynchronously, so each check waits through idleUntil, which interleaves real
 * sleeps with advancing the main looper. The tests cover genre filtering, the failure dialog,
 * playing and switching stations, the toggle, back press and the logged ad failure.
 */
package com.evtatro.balsoftradyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import radiolist.RadioListServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The order matters because stationNames is compared with List.equals, not as a set.
     */
    private static final List<String> ALL_STATIONS =
            Arrays.asList("Şeker Pop", "Gündüz FM", "Türkü Dağı");

    private RadioListServer server;
    private MainActivity activity;
    private ToggleButton toggle;
    private ProgressBar bar;

    @Before
    public void openWithServer() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reads back.
        server = new RadioListServer(0);
        // The proxy is set before the activity is built because the first station fetch already
        // starts during setup.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        toggle = activity.findViewById(R.id.toggleButton);
        bar = activity.findViewById(R.id.progressBar);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper in small steps, with real sleeps for the fetch, the player and the Timer. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one that is already true costs no idling.
        // The budget is 1000 rounds of about 10 ms real plus 10 ms looper time, roughly ten
        // seconds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // The sleep gives background threads time to work, and idleFor then runs the
            // main-looper tasks due in the next 10 ms.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // This assert only fails when the loop ran out of rounds with the condition still false.
        assertTrue(done.getAsBoolean());
    }

    private List<String> stationNames() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = activity.listemiz.getAdapter();
        // Until the first list arrives the adapter can be null, and the result is then an empty
        // list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    private void playStation(int position, String name) throws InterruptedException {
        // Waiting for the full list makes each click position match the expected station name.
        idleUntil(() -> stationNames().equals(ALL_STATIONS));
        activity.listemiz.performItemClick(null, position, position);
        assertEquals(name, ((TextView) activity.findViewById(R.id.kanal)).getText().toString());
        // STATE_ENDED is above STATE_READY, so the >= check also accepts a one-second stream that
        // has already finished.
        idleUntil(() -> activity.exoPlayer != null && activity.exoPlayer.getPlaybackState() >= ExoPlayer.STATE_READY
                && bar.getProgress() == 100);
        assertTrue(toggle.isChecked());
    }

    @Test
    public void opensWithGenresAndFetchesEveryStation() throws Exception {
        // The other tests pick entries 6, 9 and 10 by index, so reordering the spinner's entries
        // changes what they test.
        assertEquals(11, activity.spinner.getCount());
        assertEquals("Tümü", activity.spinner.getSelectedItem());
        assertFalse(toggle.isChecked());
        assertEquals(0, bar.getProgress());
        idleUntil(() -> stationNames().equals(ALL_STATIONS));
    }

    @Test
    public void choosingAGenreShowsJustItsStations() throws Exception {
        activity.spinner.setSelection(6);
        // Entry 6 is expected to match exactly one station on the server.
        idleUntil(() -> stationNames().equals(Arrays.asList("Türkü Dağı")));
    }

    @Test
    public void noStationsOrNoServerShowTheDialogAndAnEmptyList() throws Exception {
        idleUntil(() -> stationNames().equals(ALL_STATIONS));
        activity.spinner.setSelection(10); // Spor: the server has none and answers ABORT
        // The dialog only appears after the ABORT reply has been handled off the main thread.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog aborted = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("BİLGİ", shadowOf(aborted).getTitle().toString());
        assertEquals("RADYO LİSTESİ ALINAMADI", shadowOf(aborted).getMessage().toString());
        assertTrue(stationNames().isEmpty());

        // Once the server is stopped, the next fetch cannot connect, and that failure must also
        // raise a dialog.
        server.stop();
        activity.spinner.setSelection(9);
        // getLatestAlertDialog keeps returning the earlier dialog until a new one is shown, so the
        // check is by identity.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != aborted);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(stationNames().isEmpty());
    }

    @Test
    public void tappingAStationPlaysItAndAnotherSwitches() throws Exception {
        playStation(0, "Şeker Pop");
        // server.requests holds "METHOD path" strings, so this proves the stream was fetched with
        // a GET.
        assertTrue(server.requests.contains("GET /yayin/seker-pop.wav"));
        ExoPlayer first = activity.exoPlayer;
        playStation(1, "Gündüz FM");
        // The old player's playback thread ending shows it was released, not merely replaced.
        idleUntil(() -> first != activity.exoPlayer && !first.getPlaybackLooper().getThread().isAlive());
        assertTrue(server.requests.contains("GET /yayin/gunduz-fm.wav"));
        ExoPlayer second = activity.exoPlayer;
        // Destroying the activity must release the current player too, which ends its playback
        // thread.
        activity.recreate(); // as on rotation
        idleUntil(() -> !second.getPlaybackLooper().getThread().isAlive());
    }

    @Test
    public void toggleOffStopsAndOnWithoutAStationStaysOff() throws Exception {
        // With no station chosen, the toggle must stay off after a click.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        playStation(0, "Şeker Pop");
        toggle.performClick();
        // The player is stopped but kept, so exoPlayer is still non-null here.
        assertEquals(ExoPlayer.STATE_IDLE, activity.exoPlayer.getPlaybackState());
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void backStopsThePlayerAndCloses() throws Exception {
        playStation(0, "Şeker Pop");
        activity.onBackPressed();
        assertEquals(ExoPlayer.STATE_IDLE, activity.exoPlayer.getPlaybackState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adFailureIsLoggedAndTheScreenStaysOpen() {
        // No idling is done here; the failure with code 3 is expected to be logged by the time
        // setup returns.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "onAdFailedToLoad: 3".equals(log.msg)));
        assertFalse(activity.isFinishing());
    }
}
