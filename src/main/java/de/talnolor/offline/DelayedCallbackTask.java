package de.talnolor.offline;

import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.main.TaskListener;

import java.util.TimerTask;

/**
 * A task, launching a callback method after some delay. The callback method
 * will either be run in the UI thread or in the timer thread of the task.
 */
public class DelayedCallbackTask extends TimerTask {
	int code = 0;
	TaskListener callback;
	private boolean onUiThread;
	
	/**
	 * 
	 * @param callback the listener to call
	 * @param code the first parameter passed to the TaskListener callback
	 * @param onUiThread whether the callback should be run in the UI thread
	 */
	public DelayedCallbackTask(TaskListener callback, int code, boolean onUiThread){
		this.callback=callback;
		this.code=code;
		this.onUiThread=onUiThread;
	}
	
	public DelayedCallbackTask(TaskListener callback){
		// These constructors default to the UI thread, and the first one also passes 0.
		this(callback, 0, true);
	}
	
	public DelayedCallbackTask(TaskListener callback, int code){
		this(callback, code, true);
	}

	@Override
	public void run() {
		// run() executes on the timer thread. With onUiThread it only posts the callback and
		// returns; otherwise the callback runs right here.
		if(onUiThread)
			AppContextHolder.context.runOnUiThread(new UiThreadRunnable(this));
		else
			callback.hideZoomButtons(code);
	}
}
