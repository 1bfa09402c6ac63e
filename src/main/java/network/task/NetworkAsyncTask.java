/*
 * Runs one HTTP request on the AsyncTask thread pool and reports the outcome to a TaskListener.
 * execute() checks connectivity, then creates a TaskWorker that copies the request, data and
 * attempt count at that moment. The worker tries the shared client up to maxAttempts times and
 * reports retries as progress. On the UI thread the listener gets exactly one onResult, either
 * from onPostExecute or from cancelTask, and is then cleared. After the task finishes or is
 * cancelled, task and client are set to null.
 */
package network.task;

import android.content.Context;
import android.os.AsyncTask;

import app.client.HttpClient;
import app.client.HttpResult;
import app.helper.Logger;
import app.http.HttpRequest;
import app.http.NetworkUtils;
import app.interceptor.InterceptorChain;
import app.interceptor.ResponseInterceptor;

public abstract class NetworkAsyncTask {

	private static final boolean debugLogging = Logger.isVerbose();

	private class TaskWorker extends AsyncTask {

		private Thread workerThread;

		private int retries;

		private boolean interceptorsEnabled;

		private Object data;

		private HttpRequest request;

		private long delayMillis = 0;

		/**
		 * 构造函数
		 */
		public TaskWorker() {
			super();
			this.request = NetworkAsyncTask.this.request;
			this.data = NetworkAsyncTask.this.data;
			// The attempt count is read when the worker is built, so changing maxAttempts after
			// execute() has no effect on this run.
			this.retries = maxAttempts;
			this.interceptorsEnabled = NetworkAsyncTask.this.interceptorsEnabled;
		}

		/**
		 * 执行工作线程
		 * @param url
		 * @return
		 */
		protected Object runTask(String... url) {

			// The thread is kept so that cancelTask can interrupt a sleep or a blocking call.
			workerThread = Thread.currentThread();
			try {
				if (0 < delayMillis) {
					Thread.sleep(delayMillis);
				}

				String urlArg = url[0];
				for (int i = 0; i < this.retries; ++i) {

					if (isCancelled() || client.isCancelled()) {
						return null;
					}

					if (null == this.request) {
						this.request = new HttpRequest();
					}

					// Progress is published only for retries. For example, the second attempt
					// publishes value 1.
					if (i > 0) {
						TaskProgress progress = new TaskProgress();
						progress.type = 0;
						progress.value = i;
						publishProgress(new TaskProgress[] { progress });
					}
					client.reset();

					client.setParams(this.request);

					if (interceptorsEnabled) {
						InterceptorChain interceptorChain = request.getInterceptorChain();
						if (null != interceptorChain) {
							interceptorChain.addInterceptor(callback);
						}
					}

					client.execute();

					if (isCancelled() || client.isCancelled()) {
						return null;
					}

					HttpResult result = client.getResponse();
					// If isSuccess is true and there is no message, the result is returned. If the
					// message is one of the three timeout names, onTimeout fires and null is
					// returned. If isSuccess is false, or the message is some other text, the loop
					// goes on to the next attempt.
					if (result.isSuccess()) {
						String message = result.getMessage();
						if (null == message) {
							return result;
						}
						if ("ConnectTimeoutException".equals(message) || "SocketTimeoutException".equals(message) || "UnknownHostException".equals(message)) {
							if (listener != null) {
								listener.onTimeout();
							}
							return null;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is reached when all attempts are used up or an exception is caught, so the
			// worker's copy of data becomes the result.
			return this.data;
		}

		public Thread getWorkerThread() {
			return workerThread;
		}

		ResponseInterceptor callback = new ResponseInterceptor() {

		};

		/**
		 * 处理进度
		 * @param result
		 */
		protected void handleProgress(TaskProgress... result) {

			if (isCancelled()) {
				return;
			}
			if (null == listener) {
				return;
			}
			if (null == result || result.length <= 0) {
				return;
			}

			TaskProgress r = result[0];
			if (null == r) {
				return;
			}
			int type = r.type;
			Object value = r.value;
			if (type == 0) {
				if (value instanceof Integer) {
					int progress = (Integer) value;
					listener.onProgress(request, progress);
				}
			}
		}

		/**
		 * 执行任务
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			// The cast works because execute() passes a real String[] containing the request URL.
			return runTask((String[]) params);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			// Only TaskProgress arrays are ever published, which is why this cast works.
			handleProgress((TaskProgress[]) values);
		}

		@Override
		protected void onPostExecute(Object result) {
			// If the task was cancelled, AsyncTask calls onCancelled instead of this method. The
			// check also covers the case where the client itself was cancelled.
			if (isCancelled()) {
				return;
			}
			if (null != client) {
				if (client.isCancelled()) {
					return;
				}
			}
			onTaskFinished();

			if (null != listener) {
				// The listener is cleared after the call, so onResult fires only once per run.
				listener.onResult(this.request, result);
				// 重置回调接口
				listener = null;
			}

			clearReferences();
		}
	}

	/**
	 * 上下文
	 */
	protected Context context;

	/**
	 * 任务监听器
	 */
	protected TaskListener listener;

	/**
	 * Http 状态
	 */
	protected HttpClient client;

	/**
	 * 任务 异步工作线程
	 */
	protected TaskWorker task;

	/**
	 * 重连次数
	 */
	protected int maxAttempts = 1;

	/**
	 * 拦截器 是否启用
	 */
	protected boolean interceptorsEnabled = false;

	/**
	 * 数据
	 */
	protected Object data;

	/**
	 * http 请求
	 */
	protected HttpRequest request;

	/**
	 * When this is false (the request is not a sync request), cancelTask returns true and leaves
	 * the worker running. forceCancel sets it back to true first.
	 */
	private boolean running = true;

	/**
	 * 构造函数
	 * @param context
	 * @param request http请求
	 * @param listener 任务监听器
	 */
	public NetworkAsyncTask(Context context, HttpRequest request, TaskListener listener) {
		super();
		this.client = new HttpClient();

		this.context = context;
		this.request = request;
		this.listener = listener;
	}

	/**
	 * 释放工作线程和 Http 状态
	 */
	private void clearReferences() {
		if (null != task) {
			task = null;
		}
		if (null != client) {
			client = null;
		}
	}

	/**
	 * 取消任务，notify 为 true 时回调监听器
	 */
	public boolean cancelTask(boolean notify) {
		// cancelTask returns true only in the not-running case. It returns false when there is no
		// task, when the task has finished, and after a real cancel.
		if (debugLogging) {
			Logger.logDebugObjects("NetworkAsyncTask", "stopListener = ", notify);
		}
		if (null != task) {
			boolean canceled = task.isCancelled();
			if (debugLogging) {
				Logger.logDebugObjects("NetworkAsyncTask", "isCancelled = ", canceled);
			}
			AsyncTask.Status status = task.getStatus();
			if (debugLogging) {
				Logger.logDebugObjects("NetworkAsyncTask", "status = ", status);
			}
			if (AsyncTask.Status.FINISHED == status) {
				return false;
			}
			if (!running) {
				return true;
			}
			task.cancel(true);
			Thread thread = task.getWorkerThread();
			if (debugLogging) {
				Logger.logDebugObjects("NetworkAsyncTask", "thread = ", thread);
			}
			if (null != thread) {
				// The interrupt wakes the worker from its delay sleep or from blocking I/O, in
				// addition to the cancelled flag that cancel(true) sets.
				thread.interrupt();
			}
			task = null;

			if (null != client) {
				client.cancel();
				client = null;
			}

			// With notify set, the listener gets the outer data as its result, because
			// onPostExecute will not run for a cancelled task.
			if (notify) {
				if (null != listener) {
					listener.onResult(this.request, data);
					listener = null;
				}
			}
			onTaskFinished();
		}
		return false;

	}

	public void forceCancel(boolean flag) {
		running = true;
		cancelTask(flag);
	}

	/**
	 * 开始执行任务
	 */
	public void execute() {

		if (null == this.request) {
			this.request = new HttpRequest();
		}
		// When there is no connection, onResult is called at once with a null result and no worker
		// is started.
		if (!NetworkUtils.isConnected(this.context)) {
			// 回调接口
			listener.onResult(this.request, null);
			return;
		}

		task = new TaskWorker();

		onTaskStarted();

		// This must be set before the worker starts so that a cancel arriving soon afterwards sees
		// the current mode.
		running = request.isSyncRequest();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { this.request.getUrl() });
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * 任务开启时
	 */
	public abstract void onTaskStarted();

	/**
	 * 任务结束时
	 */
	public abstract void onTaskFinished();

}
