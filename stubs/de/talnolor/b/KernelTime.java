package de.talnolor.b;

/** Stands in for the native "talnolor" kernel's time: minutes of the day, -1 when unset. */
public class KernelTime {
	final int minutes;

	public KernelTime() {
		this(-1);
	}

	public KernelTime(int minutes) {
		this.minutes = minutes;
	}

	/** release */
	public void e() {
	}
}
