package com.syvavan.musicplayer.dialogs;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.service.MusicService;
import com.syvavan.musicplayer.util.MusicLibrary;
import com.syvavan.musicplayer.util.MusicUtils;

/**
 * Sets or cancels an alarm that sends the quit action to MusicService after the chosen number of
 * minutes.
 */
public class SleepTimerDialog extends b.k.a.c_2 {
    private int minutes;

    SeekBar seekBar;
    TextView timerDisplay;
    private c.a.a.f_2 dialog;
    private SleepCountdown countdown;

    private Intent createQuitIntent() {
        return new Intent(c(), MusicService.class).setAction("com.ldt.musicr.quitservice");
    }

    private void updateTimerText() {
        timerDisplay.setText(minutes + " min");
    }

    @Override
    public Dialog n(Bundle bundle) {
        // Its length comes from the saved sleep end time when the dialog is built.
        countdown = new SleepCountdown();
        c.a.a.f_2.d_2 builder = new c.a.a.f_2.d_2(c());
        builder.c(c().getResources().getString(R.string.action_sleep_timer));
        builder.c(R.string.action_set);
        builder.b(new c.a.a.f_2.m() {
            @Override
            public void a(c.a.a.f_2 fragment, c.a.a.b_2 which) {
                if (c() == null)
                    return;

                final int mins = minutes;

                // FLAG_CANCEL_CURRENT replaces any earlier timer's PendingIntent, so only the new
                // end time applies.
                PendingIntent pi = createAlarmIntent(PendingIntent.FLAG_CANCEL_CURRENT);

                // Elapsed realtime keeps counting during deep sleep and ignores clock changes; 30
                // minutes adds 1,800,000 ms.
                long endTime = SystemClock.elapsedRealtime() + (mins * 60 * 1000);
                // SleepCountdown reads this saved end time to show the remaining time.
                MusicLibrary.getInstance(c()).setSleepEndTime(endTime);
                AlarmManager am = (AlarmManager) c().getSystemService(Context.ALARM_SERVICE);
                // The WAKEUP type lets the quit intent fire even while the device sleeps.
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, endTime, pi);

                Toast.makeText(c(), c().getResources().getString(R.string.sleep_timer_set, mins), Toast.LENGTH_SHORT).show();
            }
        });
        builder.a(new c.a.a.f_2.m() {
            @Override
            public void a(c.a.a.f_2 fragment, c.a.a.b_2 which) {
                if (c() == null)
                    return;

                // FLAG_NO_CREATE yields null when no timer is pending, so the canceled message
                // appears only if one existed.
                PendingIntent pi = createAlarmIntent(PendingIntent.FLAG_NO_CREATE);
                if (pi != null) {
                    AlarmManager am = (AlarmManager) c().getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pi);
                    // Cancelling the PendingIntent too makes later FLAG_NO_CREATE lookups return
                    // null.
                    pi.cancel();
                    Toast.makeText(c(), c().getResources().getString(R.string.sleep_timer_canceled), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.a(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Show the remaining time only while a timer is scheduled
                if (createAlarmIntent(PendingIntent.FLAG_NO_CREATE) != null)
                    countdown.start();
            }
        });

        builder.a(R.layout.dialog_sleep_timer, false);
        dialog = builder.a();
        // Returns early when c() or dialog.d() is null, since both are used below.
        if (c() == null || dialog.d() == null)
            return dialog;

        View v = dialog.d();
        seekBar = v.findViewById(R.id.seek_arc);
        timerDisplay = v.findViewById(R.id.timer_display);

        minutes = MusicLibrary.getInstance(c()).getSleepMinutes();
        updateTimerText();
        seekBar.setProgress(minutes);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zero is refused: the bar snaps back to 1, and that change calls this listener
                // again and records 1.
                if (progress < 1)
                    SleepTimerDialog.this.seekBar.setProgress(1);
                else {
                    minutes = progress;
                    updateTimerText();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when a drag ends, not on every step.
                MusicLibrary.getInstance(c()).setSleepMinutes(minutes);
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the ticks once the dialog is gone.
        countdown.cancel();
    }

    /**
     * Request code 0 and the same quit intent make set, cancel and the lookups all refer to one
     * alarm.
     */
    private PendingIntent createAlarmIntent(int flags) {
        return PendingIntent.getService(c(), 0, createQuitIntent(), flags);
    }


    private class SleepCountdown extends CountDownTimer {

        public SleepCountdown() {
            // A 1000 ms interval, so onTick runs about once per second.
            super(MusicLibrary.getInstance(c()).getSleepEndTime() - SystemClock.elapsedRealtime(), 1000);
        }

        @Override
        public void onFinish() {
            dialog.a(c.a.a.b_2.NEUTRAL, null);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick pairs the cancel text with the remaining time, for example "(5:00)".
            dialog.a(c.a.a.b_2.NEUTRAL, dialog.getContext().getString(R.string.cancel_current_timer) + " (" + MusicUtils.formatTime(millisUntilFinished) + ")");
        }
    }
}
