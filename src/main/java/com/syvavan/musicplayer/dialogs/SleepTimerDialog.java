/*
 * Shows a seek bar for picking a sleep delay in minutes and a set button that schedules the quit
 * alarm. While an alarm is pending, a neutral cancel button also shows the time left. The minutes
 * field is shared by the seek bar listener and the set callback, and its value is saved to
 * MusicLibrary when the user lets go of the bar. The set callback also stores the end time there,
 * and SleepCountdown reads it back. A pending timer is detected by looking up the alarm
 * PendingIntent without creating one.
 */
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

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.MusicLibrary;
import com.syvavan.musicplayer.util.CommonUtils;

/**
 * Sets or cancels an alarm that sends the quit action to PlaybackService after the chosen number of
 * minutes.
 */
public class SleepTimerDialog extends DialogFragment {
    /**
     * Whole minutes chosen on the seek bar. The set callback turns them into milliseconds.
     */
    private int minutes;

    SeekBar seekBar;
    TextView timerDisplay;
    private MaterialDialog dialog;
    /**
     * Built in onCreateDialog from the end time saved at that moment. It is started on show only
     * when the alarm exists and is cancelled on dismiss.
     */
    private SleepCountdown countdown;

    private Intent createQuitIntent() {
        return new Intent(getActivity(), PlaybackService.class).setAction("com.ldt.musicr.quitservice");
    }

    private void updateTimerText() {
        timerDisplay.setText(minutes + " min");
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        countdown = new SleepCountdown();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getActivity().getResources().getString(R.string.action_sleep_timer));
        builder.positiveText(R.string.action_set);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (getActivity() == null)
                    return;

                // FLAG_CANCEL_CURRENT drops any earlier pending intent, so setting the timer again
                // replaces the old timer rather than adding a second one.
                PendingIntent pi = createAlarmIntent(PendingIntent.FLAG_CANCEL_CURRENT);

                // Uses the elapsed-realtime clock to match the ELAPSED_REALTIME_WAKEUP alarm type
                // below. For example, 30 minutes adds 30 * 60 * 1000 = 1,800,000 ms.
                long endTime = SystemClock.elapsedRealtime() + (minutes * 60 * 1000);
                MusicLibrary.getInstance(getActivity()).setSleepEndTime(endTime);
                AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, endTime, pi);

                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sleep_timer_set, minutes), Toast.LENGTH_SHORT).show();
            }
        });
        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (getActivity() == null)
                    return;

                PendingIntent pi = createAlarmIntent(PendingIntent.FLAG_NO_CREATE);
                if (pi != null) {
                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pi);
                    // Cancelling the PendingIntent itself, and not just the alarm, makes later
                    // FLAG_NO_CREATE lookups return null. After that the dialog no longer treats a
                    // timer as pending.
                    pi.cancel();
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sleep_timer_canceled), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.showListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Show the remaining time only while a timer is scheduled
                if (createAlarmIntent(PendingIntent.FLAG_NO_CREATE) != null)
                    countdown.start();
            }
        });

        builder.customView(R.layout.dialog_sleep_timer, false);
        dialog = builder.build();
        // Returns early when getActivity() or dialog.getCustomView() is null, since both are used
        // below.
        if (getActivity() == null || dialog.getCustomView() == null)
            return dialog;

        View v = dialog.getCustomView();
        seekBar = v.findViewById(R.id.seek_arc);
        timerDisplay = v.findViewById(R.id.timer_display);

        minutes = MusicLibrary.getInstance(getActivity()).getSleepMinutes();
        updateTimerText();
        // The progress is set before the listener is attached, so this first value does not pass
        // through onProgressChanged.
        seekBar.setProgress(minutes);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zero is not allowed. Resetting to 1 calls this method again with progress 1,
                // which then stores minutes = 1.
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
                // Saved only when the drag ends, not at every step of progress.
                MusicLibrary.getInstance(getActivity()).setSleepMinutes(minutes);
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the ticks so they no longer change the dialog's button once it has closed.
        countdown.cancel();
    }

    private PendingIntent createAlarmIntent(int flags) {
        // Request code 0 and the same quit intent are used in each case, so set, cancel and the
        // pending check all point at the one alarm.
        return PendingIntent.getService(getActivity(), 0, createQuitIntent(), flags);
    }


    private class SleepCountdown extends CountDownTimer {

        public SleepCountdown() {
            // The length is the saved end time minus now, with one tick per second. For example,
            // an end 300,000 ms ahead ticks for five minutes.
            super(MusicLibrary.getInstance(getActivity()).getSleepEndTime() - SystemClock.elapsedRealtime(), 1000);
        }

        @Override
        public void onFinish() {
            // Clears the neutral button's text once the countdown runs out.
            dialog.setActionButton(DialogAction.NEUTRAL, null);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick pairs the cancel text with the remaining time, for example "(05:00)".
            dialog.setActionButton(DialogAction.NEUTRAL, dialog.getContext().getString(R.string.cancel_current_timer) + " (" + CommonUtils.formatDuration(millisUntilFinished) + ")");
        }
    }
}
