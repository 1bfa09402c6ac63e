package network.task;

import app.http.HttpRequest;

/**
 * onResult gets a null result when there is no connectivity.
 */
public interface TaskListener {

	/**
	 * 任务结束
	 * @param request
	 * @param result
	 */
	public void onResult(HttpRequest request, Object result);

	/**
	 * 发生超时
	 */
	public void onTimeout();

	/**
	 * 进度
	 * @param request
	 * @param progress
	 */
	public void onProgress(HttpRequest request, int progress);

}
