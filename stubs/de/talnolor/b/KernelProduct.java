package de.talnolor.b;

/** Stands in for the native "talnolor" kernel's request profile; the stand-in reads nothing from it. */
public class KernelProduct {
	/** release */
	public void e() {
	}
}
