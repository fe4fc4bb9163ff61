package me.sendfiles2.dsp;

/**
 * Basic frequency panel shapes
 */

public enum FilterShape {
	/**
	 * Reordering changes ordinal() values; LPF is FIRSpecification's default shape.
	 */
	LPF, HPF, BPF, NOTCH, PEQ, LSH, HSH
}
