/*
 * Checks TheApp under Robolectric, with a shadow microphone carrying 500 Hz and 4000 Hz tones and
 * Earpiece collecting what is played. The extras set the band amplitudes, and Start filters the
 * microphone into the earpiece, passing the low tone and cutting the high one. Stop or a pause
 * ends the recording thread, and a later Start reuses the designed taps.
 */
package me.sendfiles2.dsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Earpiece.class)
public class TheAppTest {

	// bands 44, 32 and 20: falling levels pick the LPF
	private static final String[] LPF_COEFS = { "0.1", "0.1", "0.1", "0.3", "0.3", "0.3", "0.3", "0.5", "0.5", "0.5" };
	/**
	 * Two tones of amplitude 3277 sum to at most 6554, well within short range, at an 11025 Hz
	 * sample rate.
	 */
	private static final int TONE = 3277, RATE = 11025;

	/**
	 * The sample counter carries on across reads, so the tones stay continuous from one block to
	 * the next.
	 */
	private final AtomicInteger heard = new AtomicInteger();

	@Before
	public void microphoneCarriesALowAndAHighTone() {
		// written is static and shared by all tests, so it is emptied first.
		Earpiece.written.clear();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++) {
					int n = heard.getAndIncrement();
					audioData[offsetInShorts + i] = (short) (TONE * (Math.sin(2 * Math.PI * 500 * n / RATE) + Math.sin(2 * Math.PI * 4000 * n / RATE)));
				}
				return sizeInShorts;
			}
		});
	}

	private static ActivityController<TheApp> open(String... coefs) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		for (int i = 0; i < coefs.length; i++) {
			intent.putExtra("coef" + i, coefs[i]);
		}
		return Robolectric.buildActivity(TheApp.class, intent).setup();
	}

	@Test
	public void extrasGiveTheBandAmplitudes() {
		assertArrayEquals(new int[] { 44, 32, 20 }, open(LPF_COEFS).get().amplitudes);
		// Without extras, every band gets 50.
		assertArrayEquals(new int[] { 50, 50, 50 }, open().get().amplitudes);
	}

	@Test
	public void startFiltersTheMicrophoneToTheEarpiece() throws InterruptedException {
		TheApp app = open(LPF_COEFS).get();
		app.bStart.performClick();

		assertEquals("Started...", ShadowToast.getTextOfLatestToast());
		assertFalse(app.bStart.isEnabled());
		assertTrue(app.bStop.isEnabled());
		// Two blocks are needed: the first for the levels and the second for the carry-over check.
		while (Earpiece.written.size() < 2) {
			Thread.sleep(1);
		}
		app.bStop.performClick();
		// Joining after Stop lets the thread finish before the blocks are read.
		app.recordObject.join();

		short[] block = Earpiece.written.get(0);
		double low = level(block, 500), high = level(block, 4000);
		// the passband's gain of 44, then Record's 0.1
		assertEquals(TONE * 44 * 0.1, low, TONE * 44 * 0.1 * 0.02);
		// The 4000 Hz tone must come out at under a third of the 500 Hz one.
		assertTrue(high < low / 3);
		// the next block goes on from the last one's samples, with no silent start
		short[] next = Earpiece.written.get(1);
		int loudest = 0;
		// The first filterTaps.length samples of the next block are where a filter restarted on
		// silence would still be ramping up.
		for (int n = 0; n < app.filterTaps.length; n++) {
			loudest = Math.max(loudest, Math.abs(next[n]));
		}
		assertTrue(loudest > low / 2);
	}

	@Test
	public void stopAndPauseEndTheLoopAndStartReusesTheFilter() throws InterruptedException {
		ActivityController<TheApp> controller = open(LPF_COEFS);
		TheApp app = controller.get();
		app.bStart.performClick();
		float[] filter = app.filterTaps;
		app.bStop.performClick();

		assertEquals("Stopped...", ShadowToast.getTextOfLatestToast());
		app.recordObject.join(5000);
		assertFalse(app.recordObject.isAlive());
		assertTrue(app.bStart.isEnabled());
		assertFalse(app.bStop.isEnabled());

		app.bStart.performClick();
		// The same array object, so the second Start does not design the filter again.
		assertSame(filter, app.filterTaps);
		// Pausing the activity must end the thread just as Stop does.
		controller.pause();
		app.recordObject.join(5000);
		assertFalse(app.recordObject.isAlive());
		assertTrue(app.bStart.isEnabled());
	}

	/** Amplitude of one frequency in a block, past the filter's start on the silence before it. */
	private static double level(short[] block, double frequency) {
		double re = 0, im = 0;
		// A sine of amplitude A over N samples gives a correlation of about A N / 2, so doubling
		// and dividing by N returns A; the first 100 samples are skipped.
		for (int n = 100; n < block.length; n++) {
			re += block[n] * Math.cos(2 * Math.PI * frequency * n / RATE);
			im += block[n] * Math.sin(2 * Math.PI * frequency * n / RATE);
		}
		return 2 * Math.hypot(re, im) / (block.length - 100);
	}
}
