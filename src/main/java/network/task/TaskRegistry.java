/*
 * Tracks running tasks by a key built from their container's hash code, so that all tasks of one
 * container can be force-cancelled or removed one by one. Insertion order is kept, and access is
 * guarded by the map's own lock.
 */
package network.task;

import app.helper.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class TaskRegistry {

	private static final boolean debugLogging = Logger.isVerbose();

	/**
	 * LinkedHashMap + 一对一
	 */
	private final LinkedHashMap tasks = new LinkedHashMap();

	public TaskRegistry() {
		super();
	}

	public String register(Object container, NetworkAsyncTask task) {
		// Example: a container hash of 12 and a task hash of 34 give the key "12_34". Registering
		// the same pair again replaces the earlier entry.
		String key = String.valueOf(container.hashCode()) + "_" + String.valueOf(task.hashCode());
		synchronized (tasks) {
			tasks.put(key, task);
		}
		return key;
	}

	public void cancelFor(Object container, boolean stopListener) {
		synchronized (tasks) {
			Iterator iterator = tasks.keySet().iterator();
			// The trailing underscore stops container 12 from matching keys that start with
			// "123_".
			String prefix = String.valueOf(container.hashCode()) + "_";
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (null != key && key.startsWith(prefix)) {

					NetworkAsyncTask task = (NetworkAsyncTask) tasks.get(key);
					if (null != task) {
						// Cancelled tasks stay in the map, so they must be removed through
						// unregister.
						task.forceCancel(stopListener);
					}
				}
			}
		}
	}

	public String unregister(NetworkAsyncTask task) {

		if (tasks.isEmpty()) {
			return null;
		}
		synchronized (tasks) {
			if (!tasks.containsValue(task)) {
				return null;
			}
			Set<String> keySet = tasks.keySet();
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				NetworkAsyncTask current = (NetworkAsyncTask) tasks.get(key);
				// Only the first key that holds the task is removed and returned.
				if (current.equals(task)) {
					tasks.remove(key);
					return key;
				}
			}
		}
		return null;
	}
}
