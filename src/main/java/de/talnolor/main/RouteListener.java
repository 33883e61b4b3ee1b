/*
 * Callbacks a route load reports to: the count, progress, loaded segments, messages, errors and
 * the end, plus a query for cancellation.
 */
package de.talnolor.main;

/** Hears how the loading of a route goes. */
public interface RouteListener
{
	void onProgress(int counter);
	void onError(String error);
	void onFinished();
	boolean isCancelled();
	/** the number of segments that will be loaded */
	void onCount(int count);
	void onMessage(String message);
	/** segment index is loaded */
	void onSegment(int index);
}
