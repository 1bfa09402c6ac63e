/*
 * A mutable progress event passed from the worker thread to the UI thread. Type 0 carries the
 * retry index as an Integer.
 */
package network.task;

public class TaskProgress {
	/**
	 * 事件类型
	 */
	public int type;

	/**
	 * 值
	 */
	public Object value;
}
