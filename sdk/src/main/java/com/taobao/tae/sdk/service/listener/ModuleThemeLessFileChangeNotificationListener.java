/*
 * Keeps one module's theme CSS in step with its watched less file, through a single shared
 * instance. Creating or changing the file regenerates the CSS from it. Deleting the file only
 * unregisters this listener for that path and regenerates nothing.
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

public class ModuleThemeLessFileChangeNotificationListener implements FileChangeNotificationListener {

	public static ModuleThemeLessFileChangeNotificationListener INSTANCE = new ModuleThemeLessFileChangeNotificationListener();
	
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private ModuleThemeLessFileChangeNotificationListener() {}
	
	public void onCreated(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		this.onModified(fileChangeNotificationEvent);
	}

	public void onDeleted(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		MonitoredFileObject monitoredFileObject = fileChangeNotificationEvent.getSource();
		File moduleThemeLessFile = monitoredFileObject.toFile();
		// Stops further events for the deleted file; the CSS generated earlier is left as is.
		WatchServiceFileChangeMonitor.INSTANCE.unregister(moduleThemeLessFile, this);
	}

	public void onModified(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		MonitoredFileObject monitoredFileObject = fileChangeNotificationEvent.getSource();
		File moduleThemeLessFile = monitoredFileObject.toFile();
		// The changed less file itself is the input that FileSystemUtil compiles into its CSS
		// file.
		FileSystemUtil.generateModuleThemeCssFile(moduleThemeLessFile);
	}

	/**
	 * Exceptions from the handlers are only logged, with the event ignored.
	 */
	public void handleException(Exception e, FileChangeNotificationEvent fileChangeNotificationEvent) {
		if (logger.isErrorEnabled()) {
			logger.error(e.getMessage(), e);
		}

	}

}
