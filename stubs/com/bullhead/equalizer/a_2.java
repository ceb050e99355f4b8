// Stand-in for the com.bullhead.equalizer library's equalizer screen, which is not served: one
// slider per band of the platform Equalizer on the player's audio session.
package com.bullhead.equalizer;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class a_2 extends Fragment {

    private int audioSessionId;
    private Equalizer equalizer;

    /** Makes the screen for the given audio session. */
    public static a_2 d(int audioSessionId) {
        a_2 fragment = new a_2();
        fragment.c(audioSessionId);
        return fragment;
    }

    /**
     * Moves the equalizer to the given audio session, where it starts flat; the same session keeps
     * its band levels.
     */
    public void c(int audioSessionId) {
        if (equalizer == null || audioSessionId != this.audioSessionId) {
            if (equalizer != null)
                equalizer.release();
            equalizer = new Equalizer(0, audioSessionId);
            for (short band = 0; band < equalizer.getNumberOfBands(); band++)
                equalizer.setBandLevel(band, (short) 0);
            equalizer.setEnabled(true);
            this.audioSessionId = audioSessionId;
        }
        if (getView() != null)
            showBands((LinearLayout) getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        showBands(root);
        return root;
    }

    /** Fills the view with the title and, per band, its centre frequency and a level slider. */
    private void showBands(LinearLayout root) {
        root.removeAllViews();
        TextView title = new TextView(root.getContext());
        title.setText("Equalizer");
        title.setTextSize(20);
        root.addView(title);
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(root.getContext());
            label.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            root.addView(label);
            SeekBar slider = new SeekBar(root.getContext());
            slider.setMax(maxLevel - minLevel);
            slider.setProgress(equalizer.getBandLevel(band) - minLevel);
            final short sliderBand = band;
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    equalizer.setBandLevel(sliderBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(slider);
        }
    }
}
