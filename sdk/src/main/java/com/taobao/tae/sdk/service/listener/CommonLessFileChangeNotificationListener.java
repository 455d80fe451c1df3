/*
 * Regenerates module theme CSS whenever the watched common less file is created, changed or
 * deleted. A single shared instance is used. Create and delete both reuse onModified, and delete
 * also removes this listener from the watch monitor.
 */
package com.taobao.tae.sdk.service.listener;

import com.taobao.commons.io.file.monitor.FileChangeNotificationEvent;
import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.commons.io.file.monitor.MonitoredFileObject;
import com.taobao.commons.io.file.monitor.WatchServiceFileChangeMonitor;
import com.taobao.tae.sdk.api.util.FileSystemUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonLessFileChangeNotificationListener implements FileChangeNotificationListener {

	public static CommonLessFileChangeNotificationListener INSTANCE = new CommonLessFileChangeNotificationListener();
	
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private CommonLessFileChangeNotificationListener() {}
	
	public void onCreated(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		this.onModified(fileChangeNotificationEvent);
	}

	public void onDeleted(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		// The CSS is rebuilt before unregistering, so the deletion itself is still reflected in
		// the generated files.
		this.onModified(fileChangeNotificationEvent);
		
		MonitoredFileObject monitoredFileObject = fileChangeNotificationEvent.getSource();
		File commonLessFile = monitoredFileObject.toFile();
		
		// After deletion, this listener is unregistered for that file, so the monitor sends it no
		// further events for it.
		WatchServiceFileChangeMonitor.INSTANCE.unregister(commonLessFile, this);
	}

	public void onModified(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		MonitoredFileObject monitoredFileObject = fileChangeNotificationEvent.getSource();
		File commonLessFile = monitoredFileObject.toFile();
		
		FileSystemUtil.updateAllModuleThemeCssFile(commonLessFile);
	}

	/**
	 * Errors from any handler are only logged; the event argument is not used.
	 */
	public void handleException(Exception e, FileChangeNotificationEvent fileChangeNotificationEvent) {
		if (logger.isErrorEnabled()) {
			logger.error(e.getMessage(), e);
		}

	}

}
