/*
 * Checks that FIRDesignerPM.design gives symmetric, equiripple filters of the Kaiser length for
 * every band shape, and that it refuses a shape without bands.
 */
package me.sendfiles2.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FIRDesignerPMTest {

	private static final int[] LEVELS = { 44, 32, 20 };

	@Test
	public void eachShapeIsEquirippleAroundItsLevels() {
		// TheApp's calls: band edges, then each band's level
		check(FilterShape.LPF, 0.4f, 0.2f, new double[] { 0, 0.4, 0.5, 1 }, 44, 0);
		// f2 is not used for a high-pass, so 0 is passed.
		check(FilterShape.HPF, 0.3f, 0.0f, new double[] { 0, 0.2, 0.3, 1 }, 0, 20);
		check(FilterShape.BPF, 0.2f, 0.3f, new double[] { 0, 0.1, 0.2, 0.3, 0.4, 1 }, 0, 32, 0);
		check(FilterShape.NOTCH, 0.2f, 0.3f, new double[] { 0, 0.1, 0.2, 0.3, 0.4, 1 }, 44, 0, 20);
		// the default filter asks for less attenuation, so it is shorter
		assertEquals(19, FIRDesignerPM.design(FilterShape.LPF, 0.4f, 0.1f, 0.1f, 1f, 0.05f, 0, LEVELS).length);
	}

	@Test(expected = IllegalArgumentException.class)
	public void aShapeWithoutBandsIsRefused() {
		FIRDesignerPM.design(FilterShape.PEQ, 0.2f, 0.3f, 0.1f, 10f, 0.05f, 0, LEVELS);
	}

	private static void check(FilterShape shape, float f1, float f2, double[] edges, double... levels) {
		float[] taps = FIRDesignerPM.design(shape, f1, f2, 0.1f, 10f, 0.05f, 0, LEVELS);
		// ft 0.1, 10 dB attenuation and 0.05 dB ripple give a Kaiser order of 24, so 25 taps.
		assertEquals(25, taps.length);
		for (int n = 0; n < taps.length; n++) {
			// Linear phase needs taps[n] to equal taps[24 - n].
			assertEquals(taps[n], taps[taps.length - 1 - n], 0f);
		}
		// These are the same inverse deviations that design uses: about 347 for the passband and
		// sqrt(10) for a 10 dB stopband.
		double gain = Math.pow(10, 0.05 / 20), passWeight = (gain + 1) / (gain - 1), stopWeight = Math.sqrt(10);
		double least = Double.MAX_VALUE, most = 0, top = 0;
		for (double level : levels) {
			top = Math.max(top, level);
		}
		for (int b = 0; b < levels.length; b++) {
			double peak = 0;
			for (int k = 0; k <= 1000; k++) {
				double f = edges[2 * b] + (edges[2 * b + 1] - edges[2 * b]) * k / 1000, response = 0;
				for (int n = 0; n < taps.length; n++) {
					// Zero-phase response: the sum of each tap times cos(pi f (n - 12)), with f as
					// a fraction of Nyquist.
					response += taps[n] * Math.cos(Math.PI * f * (n - taps.length / 2));
				}
				peak = Math.max(peak, Math.abs(response - levels[b]));
			}
			if (levels[b] > 0) {
				assertTrue(shape + " passband " + b, peak < levels[b] * 0.01);
			} else {
				// A stopband only needs to stay below half the highest level.
				assertTrue(shape + " stopband " + b, peak < top / 2);
			}
			double weighted = peak * (levels[b] > 0 ? passWeight : stopWeight);
			least = Math.min(least, weighted);
			most = Math.max(most, weighted);
		}
		// Equiripple: the weighted peak errors of all bands must agree within 2 percent.
		assertTrue(shape + " equiripple", most < least * 1.02);
	}
}
