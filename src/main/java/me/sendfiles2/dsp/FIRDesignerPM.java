/*
 * Designs linear-phase FIR taps for low-pass, high-pass, band-pass and notch shapes by the Remez
 * exchange. design turns the shape and frequencies into pairs of band edges with one desired level
 * each, and converts the dB ripple and attenuation into peak deviations. It then sizes the filter
 * with Kaiser's estimate and passes half the order to remez. remez fits a cosine polynomial on a
 * dense grid, exchanging its extremal set until the set stops changing, cannot be filled, or the
 * iterations run out. It then samples that polynomial to get the taps, using interpolate for every
 * evaluation.
 */
package me.sendfiles2.dsp;

import java.util.ArrayList;
import java.util.List;

/**
 * Parks-McClellan (Remez exchange) design of odd-length, symmetric (type I) FIR filters.
 * Frequencies are fractions of the Nyquist frequency.
 */
public class FIRDesignerPM {

	/**
	 * Grid points per coefficient: with m = 12 the grid step is 1 / (16 * 25) of Nyquist.
	 */
	private static final int GRID_DENSITY = 16;
	/**
	 * Cap on exchange rounds; when it is reached, the last fit is used as it stands.
	 */
	private static final int MAX_ITERATIONS = 50;

	/**
	 * Designs the filter of the given shape; a passband takes the level of its part of the
	 * spectrum (amplitudes[0] low, [1] middle, [2] high), a stopband 0.
	 * 
	 * @return the order + 1 taps
	 */
	public static float[] design(FilterShape shape, float f1, float f2, float ft, float dBatten, float dBripple, int mod,
			int[] amplitudes) {
		FIRSpecification spec = new FIRSpecification();
		spec.shape = shape;
		spec.f1 = f1;
		spec.f2 = f2;
		// Frequencies are fractions of Nyquist, so the top edge is 1.
		spec.fN = 1;
		spec.ft = ft;
		spec.dBatten = dBatten;
		spec.dBripple = dBripple;
		spec.mod = mod;

		// band edges in pairs, and each band's level
		double[] edges, levels;
		switch (spec.shape) {
		case LPF:
			// Example: f1 = 0.4 and ft = 0.1 give a passband 0..0.4 and a stopband 0.5..1, and the
			// gap between them is left unconstrained.
			edges = new double[] { 0, spec.f1, spec.f1 + spec.ft, spec.fN };
			levels = new double[] { amplitudes[0], 0 };
			break;
		case HPF:
			edges = new double[] { 0, spec.f1 - spec.ft, spec.f1, spec.fN };
			levels = new double[] { 0, amplitudes[2] };
			break;
		case BPF:
		case NOTCH:
			edges = new double[] { 0, spec.f1 - spec.ft, spec.f1, spec.f2, spec.f2 + spec.ft, spec.fN };
			levels = spec.shape == FilterShape.BPF ? new double[] { 0, amplitudes[1], 0 }
					: new double[] { amplitudes[0], 0, amplitudes[2] };
			break;
		default:
			// Any other shape, such as PEQ, has no bands here and is refused.
			throw new IllegalArgumentException("No bands for " + spec.shape);
		}

		double rippleGain = Math.pow(10, spec.dBripple / 20);
		// Passband ripple in dB becomes the peak deviation dp: 0.05 dB gives a gain of about
		// 1.00577 and dp of about 0.00288.
		double dp = (rippleGain - 1) / (rippleGain + 1);
		// An attenuation of 10 dB gives ds = 10^-0.5, about 0.316.
		double ds = Math.pow(10, -spec.dBatten / 20);

		// Kaiser's estimate, rounded up to even
		int order = (int) Math.ceil((-20 * Math.log10(Math.sqrt(dp * ds)) - 13) / (14.6 * spec.ft / 2)) + spec.mod;
		// ft is halved to make it a fraction of the sample rate, and mod is added before rounding
		// up to even. With dp 0.00288, ds 0.316 and ft 0.1 this gives ceil(17.41 / 0.73) = 24, so
		// there are 25 taps.
		spec.order = (order + 1) / 2 * 2;

		// The weights are the inverse deviations, so a weighted error of 1 means exactly the
		// specified ripple in every band.
		return remez(spec.order / 2, edges, levels, 1 / dp, 1 / ds);
	}

	/**
	 * Finds the cosine polynomial of degree m with the least weighted peak error over the bands,
	 * and returns its 2m + 1 taps.
	 */
	private static float[] remez(int m, double[] edges, double[] levels, double passWeight, double stopWeight) {
		// dense grid over the bands; bandStart marks the first point of each band
		double step = 1.0 / (GRID_DENSITY * (2 * m + 1));
		// Each grid entry holds x = cos(pi f), the desired level and the weight; a level of 0
		// marks a stopband and gets stopWeight.
		List<double[]> grid = new ArrayList<double[]>();
		List<Integer> bandStart = new ArrayList<Integer>();
		for (int b = 0; b < levels.length; b++) {
			double lo = edges[2 * b], hi = edges[2 * b + 1];
			// Every band gets at least two points, so even a zero-width band keeps both of its
			// edges.
			int n = Math.max(2, (int) Math.ceil((hi - lo) / step) + 1);
			bandStart.add(grid.size());
			for (int k = 0; k < n; k++) {
				grid.add(new double[] { Math.cos(Math.PI * (lo + (hi - lo) * k / (n - 1))), levels[b],
						levels[b] == 0 ? stopWeight : passWeight });
			}
		}

		// There are m + 2 extremal points: one for each of the m + 1 cosine coefficients plus one
		// for the deviation delta.
		int r = m + 2;
		int[] ext = new int[r];
		for (int i = 0; i < r; i++) {
			// The initial set is spread evenly over grid indices; the long product keeps i * (size
			// - 1) from overflowing int.
			ext[i] = (int) ((long) i * (grid.size() - 1) / (r - 1));
		}

		double[] x = new double[r], c = new double[r], w = new double[r - 1];
		for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++) {
			// barycentric weights over all r points give delta; over the first r - 1 they interpolate
			double[] bary = new double[r];
			for (int i = 0; i < r; i++) {
				x[i] = grid.get(ext[i])[0];
			}
			double num = 0, den = 0;
			for (int i = 0; i < r; i++) {
				double prod = 1;
				for (int j = 0; j < r; j++) {
					if (j != i) {
						// The common factor 2 cancels both in delta and in interpolate's ratio, so
						// it only rescales the products.
						prod *= 2 * (x[i] - x[j]);
					}
				}
				bary[i] = 1 / prod;
				double[] point = grid.get(ext[i]);
				num += bary[i] * point[1];
				den += (i % 2 == 0 ? 1 : -1) * bary[i] / point[2];
			}
			// delta is the signed deviation that makes the weighted error alternate with equal
			// size at all r points.
			double delta = num / den;
			for (int i = 0; i < r; i++) {
				double[] point = grid.get(ext[i]);
				// c holds the value the polynomial must take at each point: the level minus the
				// alternating delta divided by that point's weight.
				c[i] = point[1] - (i % 2 == 0 ? 1 : -1) * delta / point[2];
				if (i < r - 1) {
					// Multiplying by (x[i] - x[r-1]) removes the last point from the weights,
					// giving a degree-m interpolant through the first r - 1 points; the last point
					// is matched through delta.
					w[i] = bary[i] * 2 * (x[i] - x[r - 1]);
				}
			}

			// local extrema of the weighted error at least |delta| high, alternating in sign
			double[] error = new double[grid.size()];
			for (int j = 0; j < error.length; j++) {
				double[] point = grid.get(j);
				error[j] = point[2] * (point[1] - interpolate(point[0], x, c, w));
			}
			List<Integer> found = new ArrayList<Integer>();
			for (int j = 0; j < error.length; j++) {
				// Neighbours are compared only within a band, so each band edge is judged from one
				// side.
				boolean first = bandStart.contains(j), last = j + 1 == error.length || bandStart.contains(j + 1);
				double sign = Math.signum(error[j]);
				// A point qualifies if it reaches |delta|, with a tiny slack for rounding, and is
				// at least as far out in its own sign as each neighbour.
				if (Math.abs(error[j]) < Math.abs(delta) * (1 - 1e-9) || (!first && sign * (error[j] - error[j - 1]) < 0)
						|| (!last && sign * (error[j] - error[j + 1]) < 0)) {
					continue;
				}
				int previous = found.isEmpty() ? -1 : found.get(found.size() - 1);
				// To keep the signs alternating, a point with the same sign as the previous one
				// replaces it only if it is larger.
				if (previous < 0 || Math.signum(error[previous]) != sign) {
					found.add(j);
				} else if (Math.abs(error[j]) > Math.abs(error[previous])) {
					found.set(found.size() - 1, j);
				}
			}
			while (found.size() > r) {
				// With too many extrema, whichever end point is smaller is dropped until r remain.
				found.remove(Math.abs(error[found.get(0)]) < Math.abs(error[found.get(found.size() - 1)]) ? 0 : found.size() - 1);
			}
			if (found.size() < r) {
				// Fewer than r extrema means there is no valid alternation, so the previous fit is
				// kept.
				break;
			}
			boolean settled = true;
			for (int i = 0; i < r; i++) {
				settled &= ext[i] == found.get(i);
				ext[i] = found.get(i);
			}
			if (settled) {
				// An unchanged set means the fit has converged.
				break;
			}
		}

		// h[n] from the response sampled at 2 pi k / (2m + 1)
		int length = 2 * m + 1;
		double[] response = new double[length];
		for (int k = 0; k < length; k++) {
			// The response is sampled at L equally spaced angles, passed as their cosines, which
			// is the variable the interpolant takes.
			response[k] = interpolate(Math.cos(2 * Math.PI * k / length), x, c, w);
		}
		float[] taps = new float[length];
		for (int n = 0; n < length; n++) {
			double sum = 0;
			for (int k = 0; k < length; k++) {
				// This is an inverse DFT of a real, even spectrum; the n - m shift centres the
				// impulse response, so taps[n] equals taps[2m - n].
				sum += response[k] * Math.cos(2 * Math.PI * k * (n - m) / length);
			}
			taps[n] = (float) (sum / length);
		}
		return taps;
	}

	private static double interpolate(double at, double[] x, double[] c, double[] w) {
		double num = 0, den = 0;
		for (int i = 0; i < w.length; i++) {
			double d = at - x[i];
			// At a node the barycentric ratio would divide by zero, so the node's value is
			// returned directly.
			if (Math.abs(d) < 1e-12) {
				return c[i];
			}
			num += w[i] / d * c[i];
			den += w[i] / d;
		}
		return num / den;
	}
}
