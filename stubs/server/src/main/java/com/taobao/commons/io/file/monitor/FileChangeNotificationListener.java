/* Stand-in for the outside library com.taobao.commons (not served by any registry): receives the changes a FileChangeMonitor sees. */
package com.taobao.commons.io.file.monitor;

public interface FileChangeNotificationListener {

	void onCreated(FileChangeNotificationEvent event) throws Exception;

	void onDeleted(FileChangeNotificationEvent event) throws Exception;

	void onModified(FileChangeNotificationEvent event) throws Exception;

	/** Called with what one of the three methods above threw. */
	void handleException(Exception e, FileChangeNotificationEvent event);
}
