package app.task;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Runs doInBackground on the shared executor, then posts its result to the given Activity's UI
 * thread.
 */
public abstract class BackgroundTask {
	
	/** Background thread executor. */
	protected static ExecutorService executor;
	
	/**
	 * Returns a Thread factory which creates <code>Thread</code> objects having
	 * the specified name and minimum thread priority.
	 * 
	 * @param name Name of the threads to be created
	 * @return Thread factory
	 */
	protected static ThreadFactory namedThreadFactory(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				final Thread t = new Thread(r, name);
				// Minimum priority so background work yields to the UI thread.
				t.setPriority(Thread.MIN_PRIORITY);
				return t;
			}
		};
	}
	
	/**
	 * Processes work in background.
	 * 
	 * @param params The task parameters
	 * @return The result handed to {@link #onPostExecute(Object)}
	 */
	public abstract Object doInBackground(Object... params);
	
	/**
	 * Processes work in the UI thread.
	 * 
	 * @param result The value returned by {@link #doInBackground(Object...)}
	 */
	protected abstract void onPostExecute(Object result);
	
	/**
	 * Performs the computation and the result publication.
	 * 
	 * @param activity Activity whose UI thread receives the result
	 * @param params The parameters for {@link #doInBackground(Object...)}
	 */
	public void execute(final Activity activity, Object... params) {
		// executor is static and shared by all subclasses. It must be assigned before the first
		// call.
		executor.submit(new Worker(activity, params));
	}
	
	/**
	 * Handles the background processing.
	 */
	private class Worker implements Runnable {
		
		/** The top-level UI element. */
		private final Activity activity;
		
		/** A set of parameter objects. */
		private final Object[] params;
		
		public Worker(final Activity activity, Object... params) {
			this.activity = activity;
			this.params = params;
		}
		
		@Override
		public void run() {
			// If this throws, submit keeps the exception in the discarded Future and onPostExecute
			// never runs.
			Object result = doInBackground(params);
			// The result is posted even if the Activity has finished meanwhile.
			activity.runOnUiThread(new ResultPoster(result));
		}
		
		private class ResultPoster implements Runnable {
			
			/** The returned result object. */
			private Object result;
			
			public ResultPoster(Object result) {
				this.result = result;
			}
			
			@Override
			public void run() {
				onPostExecute(result);
			}
		}
	}
}
