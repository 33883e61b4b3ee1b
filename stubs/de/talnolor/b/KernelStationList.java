package de.talnolor.b;

/** Stands in for the native "talnolor" kernel's connection request: station slots, start list, products, time. */
public class KernelStationList {
	private static final int CATEGORIES = 10, MAX_STARTS = 5;
	/** station ids: 0 start, 1 destination, 2 via */
	final int[] slots = new int[3];
	final int[] starts = new int[MAX_STARTS], offsets = new int[MAX_STARTS];
	int startCount;
	final boolean[] categories = new boolean[CATEGORIES];
	int time;
	boolean arrival;

	/** the most start stations of a slot */
	public static int a(int slot) {
		return MAX_STARTS;
	}

	/** number of product categories */
	public static int b() {
		return CATEGORIES;
	}

	/** extra minutes the kernel adds for a start station */
	public static int a(StationHandle station) {
		return 0;
	}

	/** Resets the request. */
	public void a() {
		java.util.Arrays.fill(slots, 0);
		java.util.Arrays.fill(starts, 0);
		java.util.Arrays.fill(categories, false);
		startCount = 0;
		arrival = false;
	}

	public void a(int slot, int zero) {
		slots[slot] = zero;
	}

	public void a(int slot, StationHandle station) {
		slots[slot] = station.getId();
	}

	public void a(int seg, int category, boolean on) {
		categories[category] = on;
	}

	/** Sets start-list entry index (slot 0) with its extra minutes. */
	public void a(int slot, StationHandle station, int offset, int index) {
		starts[index] = station.getId();
		offsets[index] = offset;
		startCount = Math.max(startCount, index + 1);
	}

	/** segment options without an effect in the stand-in */
	public void b(int seg, int option, boolean on) {
	}

	public boolean a(KernelTime t) {
		time = t.minutes;
		return t.minutes >= 0;
	}

	public boolean a(KernelProduct profile) {
		return true;
	}

	public void b(boolean arrival) {
		this.arrival = arrival;
	}
}
