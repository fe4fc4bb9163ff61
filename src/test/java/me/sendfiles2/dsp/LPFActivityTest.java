/*
 * Drives LPFActivity's Play and Filter buttons under Robolectric, capturing every byte array
 * written to an AudioTrack, and checks the tone and its filtered version.
 */
package me.sendfiles2.dsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LPFActivityTest {

	private final List<byte[]> played = new ArrayList<byte[]>();
	private LPFActivity activity;

	@Before
	public void open() {
		// Each write to any AudioTrack appends its bytes, so played.get(i) is the i-th write.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
		activity = Robolectric.buildActivity(LPFActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@Test
	public void playHandsTheToneToTheAudioTrack() {
		activity.findViewById(R.id.button1).performClick();

		assertEquals("Playing the normal sound...", ShadowToast.getTextOfLatestToast());
		byte[] tone = played.get(0);
		// 48000 bytes are 24000 16-bit samples.
		assertEquals(48000, tone.length);
		for (int i = 0; i < tone.length / 2; i++) {
			// A tone with a period of 3.2 samples plus one at Nyquist, averaged, scaled to full
			// range and truncated to short.
			short expected = (short) ((Math.cos(2 * Math.PI * i / 3.2) + Math.cos(Math.PI * i)) / 2 * 32767);
			assertEquals(expected, sample(tone, i));
		}
	}

	private static short sample(byte[] sound, int i) {
		// Little-endian: the low byte is masked to unsigned and the high byte keeps its sign.
		return (short) ((sound[2 * i] & 0xff) | (sound[2 * i + 1] << 8));
	}

	@Test
	public void filterPlaysZerosBeforePlayThenTheSmoothedTone() {
		activity.findViewById(R.id.button2).performClick();

		assertEquals("Filtering and playing..", ShadowToast.getTextOfLatestToast());
		// Filtering before anything has been played gives 48000 zero bytes.
		assertArrayEquals(new byte[48000], played.get(0));

		activity.findViewById(R.id.button1).performClick();
		activity.findViewById(R.id.button2).performClick();
		byte[] tone = played.get(1), smoothed = played.get(2);
		for (int i = 1; i < smoothed.length / 2 - 1; i++) {
			// Each interior sample must equal the 0.25, 0.5, 0.25 weighted average of the tone
			// around it, truncated to short.
			assertEquals((short) (sample(tone, i - 1) * 0.25 + sample(tone, i) * 0.5 + sample(tone, i + 1) * 0.25), sample(smoothed, i));
		}
	}
}
