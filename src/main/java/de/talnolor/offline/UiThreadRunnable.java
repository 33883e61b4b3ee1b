/*
 * Passes a delayed task's code to its listener once it runs on the UI thread.
 */
package de.talnolor.offline;

// run in UI thread
class UiThreadRunnable implements Runnable {
	final DelayedCallbackTask task;

	UiThreadRunnable(DelayedCallbackTask task) {this.task=task;}
	
	@Override
	public void run() {
		task.callback.hideZoomButtons(task.code);	
	}
}
