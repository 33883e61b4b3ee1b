package de.talnolor.b;

/** Stands in for the native "talnolor" kernel's string type. */
public class KernelVersion {
	private final String text;

	public KernelVersion() {
		this("");
	}

	public KernelVersion(String text) {
		this.text = text == null ? "" : text;
	}

	/** valid */
	public boolean a() {
		return true;
	}

	/** empty */
	public boolean b() {
		return text.isEmpty();
	}

	/** release */
	public void d() {
	}

	public String toString() {
		return text;
	}
}
