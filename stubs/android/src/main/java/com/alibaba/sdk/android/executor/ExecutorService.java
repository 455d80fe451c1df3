/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): runs tasks on the main thread's handler. */
package com.alibaba.sdk.android.executor;

import android.os.Handler;
import android.os.Looper;

public class ExecutorService {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void postHandlerTask(Runnable task) {
		handler.post(task);
	}
}
