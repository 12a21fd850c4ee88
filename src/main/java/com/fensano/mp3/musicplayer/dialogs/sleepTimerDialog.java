/*
 * Lets the user enter a sleep timer as hours, minutes and seconds, stores the total in PrefHelper
 * and reports the actions to the listener as codes: 0 for start, 1 for stop and 2 for reset.
 * Whether a timer is running is read from the timerStartKey flag in PrefHelper, which
 * updateButtons uses to show either Start or Stop. This dialog only ever clears that flag.
 * showRemainingTime uses the views bound in onCreate, so it works only after the dialog has been
 * created. It takes a count in seconds and locks the fields to display it.
 */
package com.fensano.mp3.musicplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fensano.mp3.musicplayer.PrefHelper;
import com.fensano.mp3.musicplayer.R;

import java.util.concurrent.TimeUnit;

public class sleepTimerDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    private EditText hoursInput;
    private EditText minuteInput;
    private EditText secondInput;
    private Button resetButton;
    private Button startButton;
    private Button stopButton;
    private callbackListner listener = null;

    public sleepTimerDialog(Activity context, callbackListner listener) {
        super(context);
        this.activity = context;
        this.listener = listener;
    }

    public interface callbackListner {
        void onTimerChanged(int action);
    }

    /**
     * Exactly one of Start and Stop is visible, depending on the stored flag, which defaults to
     * false.
     */
    private void updateButtons()
    {
        boolean isActive = PrefHelper.getBoolean(PrefHelper.timerStartKey, false);

        if (isActive) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
    }

    /**
     * remain is in seconds. For example, 3725 becomes 3,725,000 ms, giving hour 1, min 62 - 60 = 2
     * and sec 3725 - 3720 = 5, shown as 01, 02 and 05.
     */
    public void showRemainingTime(long remain) {
        updateButtons();

        long millisUntilFinished = remain * 1000;

        long hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        // Total minutes minus the minutes held in whole hours leaves 0 to 59. The seconds line
        // below works the same way against whole minutes.
        long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
        long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
        // Hours are not capped, so 90000 seconds shows as 25.
        String hourText = String.format("%02d", hour);
        String minuteText = String.format("%02d", min);
        String secondText = String.format("%02d", sec);
        // Disabled so the countdown cannot be edited while it is shown. Reset re-enables the
        // fields.
        hoursInput.setEnabled(false);
        minuteInput.setEnabled(false);
        secondInput.setEnabled(false);
        hoursInput.setText(hourText);
        minuteInput.setText(minuteText);
        secondInput.setText(secondText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clears the fields to the 00 hints, unlocks them, clears the running flag and reports
            // code 2.
            case R.id.btn_reset:
                hoursInput.setText("");
                minuteInput.setText("");
                secondInput.setText("");
                hoursInput.setHint("00");
                minuteInput.setHint("00");
                secondInput.setHint("00");
                hoursInput.setEnabled(true);
                minuteInput.setEnabled(true);
                secondInput.setEnabled(true);
                PrefHelper.putBoolean(PrefHelper.timerStartKey, false);
                updateButtons();
                if (listener != null) listener.onTimerChanged(2);
                break;

            case R.id.btn_start:
                String hourText, minuteText, secondText;
                long hour = 0, min = 0, sec = 0;
                hourText = hoursInput.getText().toString().trim();
                minuteText = minuteInput.getText().toString().trim();
                secondText = secondInput.getText().toString().trim();

                // An empty field counts as 0, so entering only minutes is enough.
                if (hourText.length() > 0) hour = Long.parseLong(hourText);
                if (minuteText.length() > 0) min = Long.parseLong(minuteText);
                if (secondText.length() > 0) sec = Long.parseLong(secondText);

                // Each part must fit a clock: hours 0 to 23, minutes and seconds 0 to 59.
                if (hour >= 24 || min >= 60 || sec >= 60) {
                    Toast.makeText(this.activity, "Please enter a valid time!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (hour == 0 && min == 0 && sec == 0) {
                    Toast.makeText(this.activity, "Please enter time!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // For example, 1 h 30 min 15 s gives 3600 + 1800 + 15 = 5415 s, stored as
                // 5,415,000 ms.
                long total = hour * 60 * 60 + min * 60 + sec;
                long timeInMilliseconds = total * 1000;
                // Stored in milliseconds, whereas showRemainingTime takes seconds.
                PrefHelper.putLong(PrefHelper.totalSleepTimeKey, timeInMilliseconds);
                // Start does not touch timerStartKey or call updateButtons here. The buttons
                // change only when updateButtons next runs after the flag is set.
                if (listener != null) listener.onTimerChanged(0);
                break;

            case R.id.btn_stop:
                // Clears the running flag before refreshing, so Start becomes visible again. The
                // listener then gets code 1.
                PrefHelper.putBoolean(PrefHelper.timerStartKey, false);
                updateButtons();
                if (listener != null) listener.onTimerChanged(1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sleep_timer_dialog);
        hoursInput = findViewById(R.id.edt_hours);
        minuteInput = findViewById(R.id.edt_minute);
        secondInput = findViewById(R.id.edt_second);
        resetButton = findViewById(R.id.btn_reset);
        startButton = findViewById(R.id.btn_start);
        stopButton = findViewById(R.id.btn_stop);
        resetButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        // The initial Start/Stop state comes from the stored flag, so reopening the dialog during
        // a running timer shows Stop.
        updateButtons();
    }
}
