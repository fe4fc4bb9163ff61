/*
 * Runs an activity under Robolectric as a manual harness rather than a test. System properties
 * choose the activity, its coefficient extras and a microphone WAV file, and the harness clicks
 * the buttons in order. It saves the audio handed to AudioTrack as WAV files: raw writes for
 * LPFActivity, and for TheApp the Earpiece blocks collected after its recording thread has ended.
 */
package me.sendfiles2.dsp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test but the start: plays the phone's user and its devices under Robolectric.
 * -Dactivity names the activity, -Dcoefs gives the extras coef0..coef9 and, for TheApp, -Dmic the
 * microphone's WAV file (16-bit mono, 11025 Hz; silence after its end). LPFActivity gets Play, then
 * Filter; TheApp gets Start, and Stop once the whole file has been read. What was played goes to
 * target/play.wav, target/filter.wav or target/earpiece.wav.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Earpiece.class)
public class Phone {

	@Test
	public void run() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String coefs = System.getProperty("coefs");
		if (coefs != null) {
			// A list such as 0.1,0.3 becomes the extras coef0 = "0.1" and coef1 = "0.3".
			String[] values = coefs.split(",");
			for (int i = 0; i < values.length; i++) {
				intent.putExtra("coef" + i, values[i]);
			}
		}
		// The name must be a class in this package; asSubclass throws ClassCastException if that
		// class is not an Activity.
		Class<? extends Activity> type = Class.forName("me.sendfiles2.dsp." + System.getProperty("activity")).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();

		if (activity instanceof LPFActivity) {
			List<byte[]> played = new ArrayList<byte[]>();
			ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
			press(activity, R.id.button1);
			press(activity, R.id.button2);
			// The first write comes from Play and the second from Filter, and both are saved at
			// 8000 Hz.
			write(played.get(0), 8000, "target/play.wav");
			write(played.get(1), 8000, "target/filter.wav");
			return;
		}

		// readAllBytes gives only the sample data after the WAV header, which is then read as
		// little-endian 16-bit samples.
		byte[] wav = AudioSystem.getAudioInputStream(new File(System.getProperty("mic"))).readAllBytes();
		short[] mic = new short[wav.length / 2];
		ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(mic);
		// Counts the samples handed out; it is shared with the thread that reads the microphone,
		// which is why it is atomic.
		AtomicInteger heard = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++) {
					int n = heard.getAndIncrement();
					// Past the file's end the microphone gives silence, so reads keep succeeding.
					audioData[offsetInShorts + i] = n < mic.length ? mic[n] : 0;
				}
				return sizeInShorts;
			}
		});
		press(activity, R.id.bStart);
		// Waits until the reader has taken every sample of the file before Stop is pressed.
		while (heard.get() < mic.length) {
			Thread.sleep(1);
		}
		// Joining recordObject after Stop means no more blocks reach Earpiece.written before it is
		// read.
		press(activity, R.id.bStop);
		((TheApp) activity).recordObject.join();

		// Two bytes per collected sample, stored little-endian to match the WAV format used below.
		ByteBuffer earpiece = ByteBuffer.allocate(2 * Earpiece.written.stream().mapToInt(block -> block.length).sum()).order(ByteOrder.LITTLE_ENDIAN);
		for (short[] block : Earpiece.written) {
			for (short sample : block) {
				earpiece.putShort(sample);
			}
		}
		write(earpiece.array(), 11025, "target/earpiece.wav");
	}

	private static void press(Activity activity, int id) {
		Button button = (Button) activity.findViewById(id);
		button.performClick();
		System.out.println("Pressed " + button.getText() + ", toast: " + ShadowToast.getTextOfLatestToast());
		// When the layout has no bStart, findViewById returns null and the state line is skipped.
		View start = activity.findViewById(R.id.bStart), stop = activity.findViewById(R.id.bStop);
		if (start != null) {
			System.out.println("Start enabled: " + start.isEnabled() + ", Stop enabled: " + stop.isEnabled());
		}
	}

	private static void write(byte[] pcm, float sampleRate, String name) throws IOException {
		// 16-bit signed little-endian mono, matching the bytes passed in.
		AudioFormat format = new AudioFormat(sampleRate, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, new File(name));
		System.out.println("Wrote " + name);
	}
}
