/*
 * A lazily created, process-wide singleton that wraps one thread pool; callers get it through
 * getInstance and pass tasks to execute.
 */
package cn.miritix.utility.scheduling;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolMgr {
	private static ThreadPoolMgr mInstance = null;
	private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * The queue is unbounded, so the pool never grows past its 2 core threads and extra tasks
	 * wait.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 5, TimeUnit.SECONDS, queue);
	
	private ThreadPoolMgr(){
		
	}
	
	public static synchronized ThreadPoolMgr getInstance(){
		if( mInstance == null ){
			mInstance = new ThreadPoolMgr();
		}
		return mInstance;
	}
	
	public void execute(Runnable runnable){
		try {
			executor.execute(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
