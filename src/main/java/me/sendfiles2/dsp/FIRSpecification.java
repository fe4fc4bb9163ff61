/*
 * Plain mutable holder of settings, defaulting to an LPF shape with order 40.
 */
package me.sendfiles2.dsp;

public class FIRSpecification {
	public FilterShape shape = FilterShape.LPF;
	public float f1 = 0;
	public float f2, fN, ft;
	public float dBatten = 1, dBripple = 1;
	public int order = 40;
	public int mod = 0;

}
