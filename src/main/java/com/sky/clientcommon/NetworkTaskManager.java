/*
 * Lazily created singleton that runs Update tasks on a thread pool. It records each task by id so
 * it can be found or cancelled, and it shares one OkHttpClient and a main-thread Handler with
 * them. submit attaches and registers a task before queuing it, and removeTask drops its entry.
 */
package com.sky.clientcommon;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

// 网络任务管理器
public class NetworkTaskManager {
	private static final String 	tag			= "s";

	private static NetworkTaskManager		instance	= null;
	private Handler 				handler     = null;	
	private SparseArray<Update>		taskMap; 		// 任务表
	private OkHttpClient 			httpClient	= null;
	protected ThreadPoolExecutor	executor	= null;	// 执行网络任务的线程池
	
	private NetworkTaskManager() {
	    handler = new Handler(Looper.getMainLooper());	    
		taskMap = new SparseArray<Update>();		
		// Because the queue is unbounded, the pool stays at its 10 core threads: extra tasks wait
		// in the queue, and the 128 maximum and 12-second keep-alive never come into play.
		executor = new ThreadPoolExecutor(
				10, 
				128, 
				12, 
				TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());

		// 初始化OkHttpClient		
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Every request through this shared client gets these limits: 15 seconds to connect, 20 to
		// read, 20 to write.
		builder.connectTimeout(15 * 1000, TimeUnit.MILLISECONDS);
		builder.readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
		builder.writeTimeout(20 * 1000, TimeUnit.MILLISECONDS);
		httpClient = builder.build();

	}
	
	public static NetworkTaskManager getInstance() {
		// Creation happens under the class lock, so concurrent first callers receive the same
		// instance.
		synchronized (NetworkTaskManager.class) {
			if (instance != null) {
				return instance;
			}
			
			if (instance == null) {
				instance = new NetworkTaskManager();
			}
			return instance;
		}
	}
	
	public void cancelTask(int id) {
	    Update task = getTask(id);
	    if (task != null) {
	        task.cancel();
	    }
	}

	// 提交任务
	public void submit(Update task) {
		// Attach and register under the lock before execution, so getTask can find the task once
		// it starts running.
		synchronized(taskMap) {
			task.attach(this);
			
			// An id already in the map has its earlier task replaced.
			taskMap.put(task.id, task);
		}
		executor.execute(task);
	}

	// 打印任务个数
	public void logTaskCount() {
	    AppLog.debug(tag, "taskMap size: " + taskMap.size());
	}

	// 找到任务
	public Update getTask(int id) {
		synchronized(taskMap) {
			return taskMap.get(id);
		}
	}
	
	public ThreadPoolExecutor getExecutor() {
		return executor;
	}
	
	public OkHttpClient getHttpClient() {
		return httpClient;
	}
	
	public void postToMain(Runnable runnable) {
	    handler.post(runnable);
	}
	
	// 删除任务
	protected void removeTask(int id) {
		synchronized(taskMap) {
			taskMap.remove(id);
		}
	}
}
