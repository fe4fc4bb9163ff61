package me.sendfiles2.dsp;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class LPFActivity extends Activity {

	private final int duration = 3; // seconds
	private final int sampleRate = 8000;
	/**
	 * 3 s at 8000 Hz gives 24000 samples; the arrays below are sized from this.
	 */
	private final int numSamples = duration * sampleRate;
	private final double sample[] = new double[numSamples];
	private final double freqOfTone = 500; // hz

	/**
	 * Two bytes per 16-bit sample, so 48000 bytes each.
	 */
	private final byte generatedSnd[] = new byte[2 * numSamples];
	private final byte filteredSnd[] = new byte[2 * numSamples];

	Button play, filter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lpf);

		play = (Button) findViewById(R.id.button1);
		filter = (Button) findViewById(R.id.button2);

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(LPFActivity.this, "Playing the normal sound...", Toast.LENGTH_SHORT).show();
				genTone();
				playSound();
			}
		});

		filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(LPFActivity.this, "Filtering and playing..", Toast.LENGTH_SHORT).show();
				// filter2 reads generatedSnd, which only genTone fills; until Play has been tapped
				// it still holds its initial zeros.
				filter2();
				playFilteredSound();
			}
		});
	}

	void genTone() {
		// fill out the array
		for (int i = 0; i < numSamples; ++i) {
			// Periods of 3.2 and 2.0 samples give 2500 Hz and 4000 Hz at 8000 Hz; 4000 Hz is the
			// Nyquist frequency. Halving the sum keeps it within [-1, 1].
			sample[i] = (Math.cos(2 * Math.PI * i / 3.2) + Math.cos(2 * Math.PI * i / 2.0)) / 2;

		}

		// convert to 16 bit pcm sound array
		// assumes the sample buffer is normalised.
		int idx = 0;
		for (final double dVal : sample) {
			// scale to maximum amplitude
			final short val = (short) ((dVal * 32767));
			// in 16 bit wav PCM, first byte is the low order byte
			generatedSnd[idx++] = (byte) (val & 0x00ff);
			generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);

		}
	}

	// 3-tap smoothing (0.25, 0.5, 0.25) over the 16-bit samples of the generated sound
	void filter2() {
		final ShortBuffer generated = ByteBuffer.wrap(generatedSnd).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		final ShortBuffer filtered = ByteBuffer.wrap(filteredSnd).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		// Running from 1 to numSamples-2 keeps i-1 and i+1 inside the array; both ends are set
		// after the loop.
		for (int i = 1; i < numSamples - 1; i++) {
			filtered.put(i, (short) ((generated.get(i - 1) * 0.25) + (generated.get(i) * 0.5) + (generated.get(i + 1) * 0.25)));
		}

		// for first and last sample
		filtered.put(0, (short) ((generated.get(0) * 0.25) + (generated.get(0) * 0.5) + (generated.get(1) * 0.25)));

		// The last sample stands in for its own missing right neighbour.
		filtered.put(numSamples - 1, (short) ((generated.get(numSamples - 2) * 0.25) + generated.get(numSamples - 1) * 0.5 + generated.get(numSamples - 1)
				* 0.25));
	}

	void playSound() {
		final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length, AudioTrack.MODE_STATIC);
		// In MODE_STATIC the data must be written before play() is called.
		audioTrack.write(generatedSnd, 0, generatedSnd.length);
		audioTrack.play();
	}

	void playFilteredSound() {
		final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, filteredSnd.length, AudioTrack.MODE_STATIC);
		audioTrack.write(filteredSnd, 0, filteredSnd.length);
		audioTrack.play();
	}
}
