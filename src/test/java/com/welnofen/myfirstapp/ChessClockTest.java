/*
 * Robolectric tests drive MainActivity through its buttons and check the clock text, backgrounds,
 * preferences and sounds it shows. Each test launches the activity with setup(), presses views,
 * then advances the paused main looper with wait() so the running clock ticks. Settings are either
 * written beforehand with save() or edited through a real ParamsActivity, whose result is handed
 * back to MainActivity with receiveResult. Every MediaPlayer the app creates is collected in
 * players, so played() can tell which click is sounding.
 */
package com.welnofen.myfirstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the clock does, from the launch of MainActivity. The clocks' text is cut down to whole
 * seconds and the host's clock may move a few milliseconds at a press, so counts are checked against
 * an earlier reading, in whole seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class ChessClockTest {
    /**
     * Filled by the create listener set in setUp; JUnit makes a new test instance for each test,
     * so each test starts with an empty list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept so a test can put the running activity through a configuration change.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // The host gives MediaPlayer.create a click to play, as a device would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Records every player the app creates so played() can look them up by source resource.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // press.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Times are in milliseconds, so 300000 shows as 05:00; commit() writes at once, before
     * launch() reads the values.
     */
    private static void save(int start, int add, boolean sound) {
        prefs().edit().putInt(MainActivity.START, start).putInt(MainActivity.ADD, add)
                .putBoolean(MainActivity.SWITCH_SOUND, sound).commit();
    }

    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Moves the main looper's clock forward and runs whatever became due, which is what makes a
     * running clock tick.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Turns "mm:ss" into a count of seconds, so "04:57" gives 4 * 60 + 57 = 297.
     */
    private int seconds(int id) {
        String[] minutesSeconds = text(main, id).split(":");
        return Integer.parseInt(minutesSeconds[0]) * 60 + Integer.parseInt(minutesSeconds[1]);
    }

    private void assertClocks(String black, String white) {
        assertEquals(black, text(main, R.id.button_black));
        assertEquals(white, text(main, R.id.button_white));
    }

    /**
     * Resource id the view's background drawable was built from, so a drawable can be compared
     * with an R constant.
     */
    private int backgroundOf(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * True only if a player made from that raw resource is playing right now.
     */
    private boolean played(int sound) {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceResId() == sound && player.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchShowsBothClocksAtFiveMinutes() {
        launch();
        assertClocks("05:00", "05:00");
        // With nothing saved, no side has moved yet, so the play/pause button stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.play_pause).getVisibility());
    }

    @Test
    public void firstMoveStartsTheOtherClock() {
        launch();
        press(main, R.id.button_black);
        // Reading half a second in keeps the next reading away from a second boundary: white at
        // 299.5 s shows 04:59 (299), and 2000 ms later 297.5 s shows 04:57 (297), even if the host
        // clock slips a few milliseconds.
        wait(500);
        int white = seconds(R.id.button_white);
        wait(2000);
        assertEquals(white - 2, seconds(R.id.button_white));
        assertEquals("05:00", text(main, R.id.button_black));
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_pause).getVisibility());
        // The running side gets rounded_white with black text, and the pause icon means the clock
        // can be paused.
        assertEquals(R.mipmap.pause, backgroundOf(R.id.play_pause));
        assertEquals(R.drawable.rounded_white, backgroundOf(R.id.button_white));
        assertEquals(Color.BLACK, ((Button) main.findViewById(R.id.button_white)).getCurrentTextColor());

        // Turning the device keeps the game running.
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller rebuilds the activity, so main must point to the new instance; 1000 ms
        // more takes white from 297.5 s to 296.5 s, shown as white - 3.
        main = controller.configurationChange(turned).get();
        wait(1000);
        assertEquals(white - 3, seconds(R.id.button_white));
    }

    @Test
    public void moveAddsTheIncrementAndStartsTheOtherClock() {
        // Five minutes with a two-second increment per move.
        save(300000, 2000, true);
        launch();
        press(main, R.id.button_black);
        wait(2500);
        int white = seconds(R.id.button_white);
        // White at 297.5 s shows 297; the move adds 2000 ms, giving 299.5 s shown as 299, which is
        // white + 2.
        press(main, R.id.button_white);
        assertEquals(white + 2, seconds(R.id.button_white));
        wait(500);
        int black = seconds(R.id.button_black);
        wait(2000);
        assertEquals(black - 2, seconds(R.id.button_black));
        // White's clock stopped when it moved, so it still shows its value after the increment.
        assertEquals(white + 2, seconds(R.id.button_white));
        assertEquals(R.drawable.rounded_white, backgroundOf(R.id.button_black));
    }

    @Test
    public void pressOnTheSideThatWaitsIsIgnored() {
        launch();
        press(main, R.id.button_black);
        wait(500);
        int white = seconds(R.id.button_white);
        // Black already moved, so a second press on black must not stop or change white's running
        // clock.
        press(main, R.id.button_black);
        wait(2000);
        assertEquals(white - 2, seconds(R.id.button_white));
        assertEquals("05:00", text(main, R.id.button_black));
    }

    @Test
    public void clockAtZeroStopsBothAndSidePressesDoNothing() {
        // A three-second start with no increment, so black's clock reaches zero within the
        // four-second wait.
        save(3000, 0, true);
        launch();
        press(main, R.id.button_white);
        wait(4000);
        String black = text(main, R.id.button_black);
        press(main, R.id.button_black);
        wait(2000);
        press(main, R.id.button_white);
        wait(2000);
        // After a clock runs out, neither side's press starts anything: black keeps its reading
        // and white never started.
        assertClocks(black, "00:03");
    }

    @Test
    public void pauseKeepsTheTimesAndResumeRestartsTheSideToPlay() {
        launch();
        press(main, R.id.button_black);
        wait(1500);
        int white = seconds(R.id.button_white);
        // After 1500 ms white shows 298; while paused, three seconds pass without it changing.
        press(main, R.id.play_pause);
        wait(3000);
        assertEquals(white, seconds(R.id.button_white));
        assertEquals(R.mipmap.play, backgroundOf(R.id.play_pause));
        press(main, R.id.play_pause);
        wait(2500);
        // Resume restarts white, the side that was running, and leaves black untouched.
        assertTrue(seconds(R.id.button_white) < white);
        assertEquals("05:00", text(main, R.id.button_black));
        assertEquals(R.mipmap.pause, backgroundOf(R.id.play_pause));

        // While paused, a side press starts the other side's clock, as a first move.
        press(main, R.id.play_pause);
        white = seconds(R.id.button_white);
        // A white press while paused starts black, just as a first move would, and white stays
        // where it was.
        press(main, R.id.button_white);
        wait(2500);
        assertTrue(seconds(R.id.button_black) < 300);
        assertEquals(white, seconds(R.id.button_white));
    }

    @Test
    public void resetPutsBothClocksBackAndWaitsForAFirstMove() {
        launch();
        press(main, R.id.button_black);
        wait(2500);
        press(main, R.id.button_reset);
        // The wait shows that no clock runs again after the reset.
        wait(2000);
        assertClocks("05:00", "05:00");
        assertEquals(View.GONE, main.findViewById(R.id.play_pause).getVisibility());
        press(main, R.id.button_white);
        wait(2500);
        assertTrue(seconds(R.id.button_black) < 300);
    }

    private Intent openParameters() {
        press(main, R.id.parameters);
        // Takes the intent the parameters button started, so the same intent can launch
        // ParamsActivity and carry its result back to main.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ParamsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void settingsAreEditedHandedBackAppliedAndSaved() {
        launch();
        press(main, R.id.button_black);
        wait(1500);
        Intent intent = openParameters();
        int white = seconds(R.id.button_white);
        wait(2000);
        // Opening the settings stops the running clock.
        assertEquals(white, seconds(R.id.button_white));

        Activity params = Robolectric.buildActivity(ParamsActivity.class, intent).setup().get();
        // The screen starts from the times MainActivity put in the intent.
        assertEquals("05:00", text(params, R.id.time_printed));
        assertEquals("00:00", text(params, R.id.time_added));
        press(params, R.id.plus_printed);
        press(params, R.id.plus_add);
        press(params, R.id.plus_add);
        press(params, R.id.moins_add);
        press(params, R.id.switch_sound);
        press(params, R.id.submit);
        // One plus on printed adds 30 s (05:00 to 05:30); two plus and one minus on add leave 1 s,
        // shown as 00:01.
        assertEquals("05:30", text(params, R.id.time_printed));
        assertEquals("00:01", text(params, R.id.time_added));
        assertTrue(params.isFinishing());

        shadowOf(main).receiveResult(intent, shadowOf(params).getResultCode(), shadowOf(params).getResultIntent());
        // The new start time is shown on both sides and the game waits for a first move.
        assertClocks("05:30", "05:30");
        assertEquals(View.GONE, main.findViewById(R.id.play_pause).getVisibility());
        // Saved in milliseconds: 5:30 is 330000 and 1 s is 1000; the press on switch_sound turned
        // sound off.
        assertEquals(330000, prefs().getInt(MainActivity.START, 0));
        assertEquals(1000, prefs().getInt(MainActivity.ADD, 0));
        assertFalse(prefs().getBoolean(MainActivity.SWITCH_SOUND, true));
    }

    @Test
    public void minusButtonsStopAtZero() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParamsActivity.class)
                .putExtra("START_TIME", 30000).putExtra("ADD_TIME", 0);
        Activity params = Robolectric.buildActivity(ParamsActivity.class, intent).setup().get();
        press(params, R.id.moins_printed);
        // 30 s minus one 30 s step is zero, and the second press keeps it at zero rather than
        // going negative.
        press(params, R.id.moins_printed);
        press(params, R.id.moins_add);
        assertEquals("00:00", text(params, R.id.time_printed));
        assertEquals("00:00", text(params, R.id.time_added));
    }

    @Test
    public void leavingTheSettingsWithoutSubmitChangesNothing() {
        launch();
        press(main, R.id.button_black);
        wait(1500);
        Intent intent = openParameters();
        int white = seconds(R.id.button_white);
        Activity params = Robolectric.buildActivity(ParamsActivity.class, intent).setup().get();
        press(params, R.id.plus_printed);
        // Leaving with back delivers no submitted result, so MainActivity keeps its times and
        // nothing is saved.
        params.onBackPressed();
        shadowOf(main).receiveResult(intent, shadowOf(params).getResultCode(), shadowOf(params).getResultIntent());
        assertEquals(white, seconds(R.id.button_white));
        assertEquals("05:00", text(main, R.id.button_black));
        assertFalse(prefs().contains(MainActivity.START));
    }

    @Test
    public void newLaunchUsesTheSavedSettings() {
        save(90000, 3000, false);
        launch();
        // 90000 ms is shown as 01:30.
        assertClocks("01:30", "01:30");
        press(main, R.id.button_black);
        wait(2500);
        int white = seconds(R.id.button_white);
        press(main, R.id.button_white);
        // White at 87.5 s shows 87; the 3000 ms increment gives 90.5 s, shown as white + 3.
        assertEquals(white + 3, seconds(R.id.button_white));
        // The saved sound setting is off, so neither click plays on a move.
        assertFalse(played(R.raw.chess_clic1) || played(R.raw.chess_clic2));
    }

    @Test
    public void informationsOpensTheInformationScreen() {
        launch();
        press(main, R.id.informations);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), intent.getComponent().getClassName());
        Activity information = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        // The first child of the content frame is the root of the inflated layout, read here as a
        // TextView.
        View content = ((ViewGroup) information.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(information.getString(R.string.information_text), ((TextView) content).getText().toString());
    }

    @Test
    public void sidePressPlaysItsClickWhenSoundIsOn() {
        launch();
        press(main, R.id.button_black);
        // Each side has its own click: black plays chess_clic1.
        assertTrue(played(R.raw.chess_clic1));
        assertFalse(played(R.raw.chess_clic2));
        wait(1000);
        // White's move then plays chess_clic2.
        press(main, R.id.button_white);
        assertTrue(played(R.raw.chess_clic2));
    }
}
