/*
 * Runs Actions through BackgroundLoaderTask one at a time. Until setInitialized is called, each
 * action waits in the queue. After that, a new action starts at once only when the queue is empty
 * or the action skips the queue.
 */
package com.fentezo.library;

import com.fentezo.library.actions.base.Action;
import com.fentezo.library.actions.base.SimpleAction;

import java.util.LinkedList;

public class BackgroundLoader implements BackgroundLoaderTask.LoaderListener {
	private static BackgroundLoader singletone = null;
	private LinkedList<Action> queue = new LinkedList<Action>();
	protected static volatile boolean initialized = false;

	public static void doLoad(Action action) {
		if (singletone == null) {
			singletone = new BackgroundLoader();
		}

		if (action != null) {
			if (initialized && (action.isWithoutQueue() || singletone.queue.size() == 0)) {
				doLoadSimple(action);
			} else {
				singletone.queue.add(action);
			}
		}
	}

	public static void doSimpleAction(String url) {
		if (url != null && url.length() > 0)
			doLoad(new SimpleAction(url));
	}

	private static void doLoadSimple(Action action) {
		if (singletone != null && action != null) {
			BackgroundLoaderTask task = new BackgroundLoaderTask(singletone);
			task.execute(action);
		}
	}

	@Override
	public void onLoaderPostExecute(Action action) {
		// Each finished task starts the next queued action; an empty queue polls null, which
		// doLoadSimple ignores, so the chain stops.
		doLoadSimple(queue.poll());
	}

	protected static synchronized void setInitialized() {
		initialized = true;
		// Only the head of the queue starts here; the rest follow one by one through
		// onLoaderPostExecute.
		if (singletone != null && !singletone.queue.isEmpty())
			doLoadSimple(singletone.queue.poll());
	}
}
