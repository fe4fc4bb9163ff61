/*
 * Copies each written short block into written and reports it fully written, playing nothing.
 */
package me.sendfiles2.dsp;

import android.media.AudioTrack;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the earpiece: an AudioTrack shadow that keeps the 16-bit samples written to it,
 * which Robolectric's ShadowAudioTrack does not take.
 */
@Implements(AudioTrack.class)
public class Earpiece extends ShadowAudioTrack {

	/** Every block written, in order; cleared by whoever reads it. */
	public static final List<short[]> written = new ArrayList<short[]>();

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		short[] block = new short[sizeInShorts];
		System.arraycopy(audioData, offsetInShorts, block, 0, sizeInShorts);
		synchronized (written) {
			written.add(block);
		}
		return sizeInShorts;
	}
}
