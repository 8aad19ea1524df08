/*
 * A settings screen started by MainActivity for a result. It reads the start time, the increment
 * (both in milliseconds) and the sound flag from the launching intent, or after recreation from
 * the saved state under the same keys. The plus and minus buttons change the start time in
 * 30-second steps and the increment in 1-second steps, and the labels are refreshed after each
 * change. Submit returns the values as NEW_TIME, NEW_ADD and isSound with RESULT_OK and closes the
 * screen.
 */
package com.welnofen.myfirstapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ParamsActivity extends AppCompatActivity {
    /**
     * Edited values in milliseconds; being static, they outlive the screen, but onCreate always
     * overwrites them.
     */
    public static int NEW_TIME;
    public static int NEW_ADD;
    private Button submit;
    private Button moins_printed;
    private Button plus_printed;
    private Button moins_add;
    private Button plus_add;
    private TextView time_printed;
    private TextView time_added;
    private Switch sound;
    private boolean isSound;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.params_popup);

        time_printed = findViewById(R.id.time_printed);
        time_added = findViewById(R.id.time_added);
        plus_printed = findViewById(R.id.plus_printed);
        moins_printed = findViewById(R.id.moins_printed);
        plus_add = findViewById(R.id.plus_add);
        moins_add = findViewById(R.id.moins_add);
        submit = findViewById(R.id.submit);


        sound = findViewById(R.id.switch_sound);
        // Registered before updateSwitchSound, so setting the switch there passes through this
        // listener and leaves isSound unchanged.
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSound = true;
                } else {
                    isSound = false;
                }
            }
        });

        Intent intent = getIntent();
        // After a rotation, the edits kept by onSaveInstanceState replace the caller's values.
        if (savedInstanceState != null) {
            intent = new Intent().putExtras(savedInstanceState);
        }
        NEW_TIME = intent.getIntExtra("START_TIME", 300000);
        NEW_ADD = intent.getIntExtra("ADD_TIME", 2000);
        isSound = intent.getBooleanExtra("isSound", true);

        updateSwitchSound();
        updateTimeAdd();
        updateTimeClock();

        plus_printed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NEW_TIME += 30000;
                updateTimeClock();
            }
        });

        moins_printed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down only while the value is above zero; from a multiple of 30000 it stops
                // at 0.
                if (NEW_TIME > 0) {
                    NEW_TIME -= 30000;
                    updateTimeClock();
                }
            }
        });

        moins_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-second steps while above zero; from a whole number of seconds it stops at 0.
                if (NEW_ADD > 0) {
                    NEW_ADD -= 1000;
                    updateTimeAdd();
                }
            }
        });

        plus_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NEW_ADD += 1000;
                updateTimeAdd();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("NEW_TIME", NEW_TIME);
                result.putExtra("NEW_ADD", NEW_ADD);
                result.putExtra("isSound", isSound);
                // Read by MainActivity.onActivityResult under request code 1, which applies, saves
                // and resets.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept under the caller's keys, so onCreate reads them back the same way.
        outState.putInt("START_TIME", NEW_TIME);
        outState.putInt("ADD_TIME", NEW_ADD);
        outState.putBoolean("isSound", isSound);
    }

    private void updateSwitchSound() {
        if (isSound) {
            sound.setChecked(true);
        } else {
            sound.setChecked(false);
        }
    }

    /**
     * Converts milliseconds to mm:ss, e.g. 330000 gives 330 s, shown as 05:30.
     */
    public void updateTimeClock() {
        int minute = (NEW_TIME / 1000) / 60;
        int second = (NEW_TIME / 1000) % 60;

        String timeLeftText = String.format("%02d:%02d", minute, second);
        time_printed.setText(timeLeftText);
    }

    /**
     * Same mm:ss conversion for the increment, e.g. 2000 gives 00:02.
     */
    public void updateTimeAdd() {
        int minute = (NEW_ADD / 1000) / 60;
        int second = (NEW_ADD / 1000) % 60;

        String timeLeftText = String.format("%02d:%02d", minute, second);
        time_added.setText(timeLeftText);
    }

}
