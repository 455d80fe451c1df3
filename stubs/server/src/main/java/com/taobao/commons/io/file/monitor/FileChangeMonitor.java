/* Stand-in for the outside library com.taobao.commons (not served by any registry): watches files and folders for changes. */
package com.taobao.commons.io.file.monitor;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public interface FileChangeMonitor {

	void setInterval(long interval, TimeUnit timeUnit);

	void start();

	void stop();

	/**
	 * For a registered folder, the listener hears of its direct children that are created, deleted
	 * or modified, each event naming the child; for a registered file, of that file.
	 */
	void register(File file, FileChangeNotificationListener listener);

	void unregister(File file, FileChangeNotificationListener listener);

	List<FileChangeNotificationListener> getListenersList(File file);
}
