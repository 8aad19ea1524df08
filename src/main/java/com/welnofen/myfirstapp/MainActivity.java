/*
 * A two-player chess clock in which each player's button shows that player's remaining time.
 * Tapping the button of the side whose clock is running stops that clock, adds the increment to it
 * and starts the other side's clock. blackTimeLeft and whiteTimeLeft hold the remaining
 * milliseconds: each CountDownTimer's onTick writes to them, and each start builds a new timer
 * from them, because a CountDownTimer cannot be resumed. Settings are loaded from
 * SharedPreferences in onCreate, edited in ParamsActivity through startActivityForResult, then
 * applied with resetTimer and saved on return.
 */
package com.welnofen.myfirstapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String START = "startTime";
    public static final String ADD = "addTime";
    public static final String SWITCH_SOUND = "switchSound";

    /**
     * Whether the click sounds play; loaded from preferences and replaced by the value returned
     * from the settings screen.
     */
    private boolean isSound = true;
    private long blackTimeLeft;
    private long whiteTimeLeft;
    private boolean blackTimerRunning;
    private boolean whiteTimerRunning;

    private boolean blackToPlay;
    /**
     * True until the game is started by a side button or resumed, and set true again by pauseTimer
     * and resetTimer; while true, a side button starts the opposite clock.
     */
    private boolean firstClic = true;
    /**
     * True while a clock is meant to be running; it decides whether the play/pause button pauses
     * or resumes.
     */
    private boolean play = false;

    /**
     * Start time and increment in milliseconds, kept static and written by loadData and
     * onActivityResult.
     */
    public static int START_TIME;
    public static int ADD_TIME;

    private TextView countDownBlack;
    private TextView countDownWhite;
    private CountDownTimer blackCountDown;
    private CountDownTimer whiteCountDown;
    private Button buttonBlack;
    private Button buttonWhite;
    private Button buttonInformation;
    private Button mButtonReset;
    private Button buttonParams;
    private Button buttonPlayPause;
    private MediaPlayer chessClic1;
    private MediaPlayer chessClic2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The time is drawn on the player buttons themselves, so each TextView field and its
        // Button field refer to the same view.
        countDownBlack = findViewById(R.id.button_black);
        countDownWhite = findViewById(R.id.button_white);
        buttonBlack = findViewById(R.id.button_black);
        buttonWhite = findViewById(R.id.button_white);
        mButtonReset = findViewById(R.id.button_reset);
        buttonParams = findViewById(R.id.parameters);
        buttonPlayPause = findViewById(R.id.play_pause);
        buttonInformation = findViewById(R.id.informations);
        chessClic1 = MediaPlayer.create(getApplicationContext(), R.raw.chess_clic1);
        chessClic2 = MediaPlayer.create(getApplicationContext(), R.raw.chess_clic2);


        // Makes timers that are never started, so the cancel calls in pauseBlackTimer,
        // pauseWhiteTimer and onDestroy have a target before the first real start.
        declarationTimers();
        loadData();


        mButtonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTimer();
            }
        });

        buttonParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops both clocks before the settings open; if settings are cancelled, nothing
                // is reset and the game stays paused.
                pauseTimer();
                play = false;
                buttonPlayPause.setBackground(getResources().getDrawable(R.mipmap.play));
                openParameters();
            }
        });

        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing: pauseTimer greys both buttons, then the side whose clock was running is
                // turned back to white so the player to move is still marked.
                if (play) { // Si on clique pour faire une pause
                    // Checked before pauseTimer, which clears both running flags.
                    if (blackTimerRunning) {
                        pauseTimer();
                        buttonBlack.setTextColor(Color.BLACK);
                        buttonBlack.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    } else {
                        pauseTimer();
                        buttonWhite.setTextColor(Color.BLACK);
                        buttonWhite.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    }
                    play = false;
                    buttonPlayPause.setBackground(getResources().getDrawable(R.mipmap.play));
                } else { // Si on clique pour continuer la partie
                    if (blackToPlay) {
                        startBlackTimer();
                        firstClic = false;
                        buttonBlack.setTextColor(Color.BLACK);
                        buttonWhite.setBackground(getResources().getDrawable(R.drawable.rounded_grey));
                        buttonBlack.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                        buttonWhite.setTextColor(Color.WHITE);
                        buttonPlayPause.setVisibility(View.VISIBLE);
                        blackToPlay = true;
                    } else {
                        startWhiteTimer();
                        firstClic = false;
                        buttonWhite.setTextColor(Color.BLACK);
                        buttonBlack.setBackground(getResources().getDrawable(R.drawable.rounded_grey));
                        buttonWhite.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                        buttonBlack.setTextColor(Color.WHITE);
                        buttonPlayPause.setVisibility(View.VISIBLE);
                        blackToPlay = false;
                    }
                    play = true;
                    buttonPlayPause.setBackground(getResources().getDrawable(R.mipmap.pause));
                }
            }
        });

        buttonInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInformations();
            }
        });

        buttonBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays on every tap, including taps that change nothing because the
                // other side's clock is running.
                if (isSound) {chessClic1.start();};
                // Black ends the move: black's clock stops, white's starts, and the increment goes
                // to black after the stop, e.g. 65000 ms left plus ADD_TIME 2000 gives 67000,
                // shown as 01:07.
                if (blackTimerRunning) {
                    pauseBlackTimer();
                    startWhiteTimer();
                    blackTimeLeft += ADD_TIME;
                    updateBlackCountDownText();
                    buttonWhite.setTextColor(Color.BLACK);
                    buttonBlack.setBackground(getResources().getDrawable(R.drawable.rounded_grey));
                    buttonWhite.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    buttonBlack.setTextColor(Color.WHITE);
                    blackToPlay = false;
                } else if (firstClic) {
                    startWhiteTimer();
                    firstClic = false;
                    play = true;
                    buttonWhite.setTextColor(Color.BLACK);
                    buttonBlack.setBackground(getResources().getDrawable(R.drawable.rounded_grey));
                    buttonWhite.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    buttonBlack.setTextColor(Color.WHITE);
                    buttonPlayPause.setVisibility(View.VISIBLE);
                    blackToPlay = false;
                    buttonPlayPause.setBackground(getResources().getDrawable(R.mipmap.pause));
                }
            }
        });

        buttonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSound) {chessClic2.start();};
                // White ends the move, the mirror of black's case: white's clock stops, black's
                // starts, and white gets the increment.
                if (whiteTimerRunning) {
                    pauseWhiteTimer();
                    startBlackTimer();
                    whiteTimeLeft += ADD_TIME;
                    updateWhiteCountDownText();
                    buttonBlack.setTextColor(Color.BLACK);
                    buttonWhite.setBackground(getResources().getDrawable(R.drawable.rounded_grey));
                    buttonBlack.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    buttonWhite.setTextColor(Color.WHITE);
                    blackToPlay = true;
                } else if(firstClic){
                    startBlackTimer();
                    firstClic = false;
                    play = true;
                    buttonBlack.setTextColor(Color.BLACK);
                    buttonWhite.setBackground(getResources().getDrawable(R.drawable.rounded_grey));
                    buttonBlack.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    buttonWhite.setTextColor(Color.WHITE);
                    buttonPlayPause.setVisibility(View.VISIBLE);
                    blackToPlay = true;
                    buttonPlayPause.setBackground(getResources().getDrawable(R.mipmap.pause));
                }
            }
        });

        // Shows the loaded start time on both buttons before any clock runs.
        updateWhiteCountDownText();
        updateBlackCountDownText();
    }

    private void declarationTimers() {
        blackCountDown = new CountDownTimer(blackTimeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                blackTimeLeft = millisUntilFinished;
                updateBlackCountDownText();
            }

            @Override
            public void onFinish() {
                // Fixes the display at 00:00, since the last tick may leave up to a second
                // showing; both running flags are cleared, so neither side button can switch turns
                // any more.
                blackTimeLeft = 0;
                updateBlackCountDownText();
                blackTimerRunning = false;
                whiteTimerRunning = false;
            }
        };

        whiteCountDown = new CountDownTimer(whiteTimeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                whiteTimeLeft = millisUntilFinished;
                updateWhiteCountDownText();
            }
            @Override
            public void onFinish() {
                whiteTimeLeft = 0;
                updateWhiteCountDownText();
                blackTimerRunning = false;
                whiteTimerRunning = false;
            }
        };
    }

    public void openInformations() {
        Intent intent = new Intent(this, InformationActivity.class);
        startActivity(intent);
    }

    public void openParameters() {
        Intent intent = new Intent(this, ParamsActivity.class);
        intent.putExtra("START_TIME", START_TIME);
        intent.putExtra("ADD_TIME", ADD_TIME);
        intent.putExtra("isSound", isSound);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    /**
     * Replaces blackCountDown with a new timer counting down from blackTimeLeft with one-second
     * ticks; the callers stop the previous black timer first, either by pauseBlackTimer or by
     * pauseTimer when the game is paused.
     */
    private void startBlackTimer() {
        blackCountDown = new CountDownTimer(blackTimeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                blackTimeLeft = millisUntilFinished;
                updateBlackCountDownText();
            }

            @Override
            public void onFinish() {
                blackTimeLeft = 0;
                updateBlackCountDownText();
                blackTimerRunning = false;
                whiteTimerRunning = false;
            }
        }.start();

        // Only one side is marked running, so of the two side buttons only black's hands the turn
        // over.
        blackTimerRunning = true;
        whiteTimerRunning = false;
    }

    /**
     * The mirror of startBlackTimer for white's clock.
     */
    private void startWhiteTimer() {
        whiteCountDown = new CountDownTimer(whiteTimeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                whiteTimeLeft = millisUntilFinished;
                updateWhiteCountDownText();
            }
            @Override
            public void onFinish() {
                whiteTimeLeft = 0;
                updateWhiteCountDownText();
                blackTimerRunning = false;
                whiteTimerRunning = false;
            }
        }.start();

        whiteTimerRunning = true;
        blackTimerRunning = false;
    }

    private void pauseBlackTimer() {
        // The remaining time stays in blackTimeLeft, so a later startBlackTimer continues from it.
        blackCountDown.cancel();
        blackTimerRunning = false;
    }

    private void pauseWhiteTimer() {
        whiteCountDown.cancel();
        whiteTimerRunning = false;
    }

    /**
     * Both clocks return to START_TIME with the game not started; the play/pause button is hidden
     * until the next opening tap.
     */
    private void resetTimer() {
        pauseWhiteTimer();
        pauseBlackTimer();
        blackTimeLeft = START_TIME;
        whiteTimeLeft = START_TIME;
        updateWhiteCountDownText();
        updateBlackCountDownText();

        buttonWhite.setTextColor(Color.WHITE);
        buttonWhite.setBackground(getResources().getDrawable(R.drawable.rounded_grey));
        buttonBlack.setBackground(getResources().getDrawable(R.drawable.rounded_grey));
        buttonBlack.setTextColor(Color.WHITE);
        firstClic = true;
        play = false;
        buttonPlayPause.setVisibility(View.GONE);
    }

    /**
     * Stops both clocks and greys both buttons but leaves play and blackToPlay to the callers;
     * setting firstClic lets a side button restart the game.
     */
    private void pauseTimer() {
        pauseWhiteTimer();
        pauseBlackTimer();

        buttonWhite.setTextColor(Color.WHITE);
        buttonWhite.setBackground(getResources().getDrawable(R.drawable.rounded_grey));
        buttonBlack.setBackground(getResources().getDrawable(R.drawable.rounded_grey));
        buttonBlack.setTextColor(Color.WHITE);
        firstClic = true;
    }

    /**
     * Long division to whole seconds, then minutes and seconds, e.g. 65000 ms gives 65 s, shown as
     * 01:05; parts of a second are dropped, and 100 minutes or more prints three digits.
     */
    private void updateWhiteCountDownText() {
        int minute = (int) (whiteTimeLeft / 1000) / 60;
        int second = (int) (whiteTimeLeft / 1000) % 60;

        String timeLeftText = String.format("%02d:%02d", minute, second);
        countDownWhite.setText(timeLeftText);
    }
    private void updateBlackCountDownText() {
        int minute = (int) (blackTimeLeft / 1000) / 60;
        int second = (int) (blackTimeLeft / 1000) % 60;

        String timeLeftText = String.format("%02d:%02d", minute, second);
        countDownBlack.setText(timeLeftText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the settings screen with RESULT_OK apply; a cancelled screen leaves
        // the settings unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The defaults of 300000 and 2000 ms are used when an extra is absent.
                START_TIME = data.getIntExtra("NEW_TIME", 300000);
                ADD_TIME = data.getIntExtra("NEW_ADD", 2000);
                isSound = data.getBooleanExtra("isSound", true);
                // Resets before saving, so both clocks restart at the new start time and the game
                // in progress is discarded.
                resetTimer();
                saveData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clocks stop and the clicks' players are freed with the screen.
        blackCountDown.cancel();
        whiteCountDown.cancel();
        chessClic1.release();
        chessClic2.release();
    }

    public void saveData() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(START, START_TIME);
        editor.putInt(ADD, ADD_TIME);
        editor.putBoolean(SWITCH_SOUND, isSound);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public void loadData(){
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);

        // Defaults are 300000 ms (five minutes) and no increment; both clocks are then set to the
        // start time.
        START_TIME = sharedPreferences.getInt(START, 300000);
        ADD_TIME = sharedPreferences.getInt(ADD, 0);

        blackTimeLeft = START_TIME;
        whiteTimeLeft = START_TIME;

        isSound = sharedPreferences.getBoolean(SWITCH_SOUND, true);
    }
}
