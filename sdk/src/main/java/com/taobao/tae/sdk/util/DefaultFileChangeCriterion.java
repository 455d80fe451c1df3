/*
 * Treats a monitored file as changed only when its last-modified value differs between two
 * snapshots, ignoring size and content. It holds no state, so callers share the single INSTANCE.
 */
package com.taobao.tae.sdk.util;

import com.taobao.commons.io.file.monitor.FileChangeCriterion;
import com.taobao.commons.io.file.monitor.MonitoredFileObject;

public class DefaultFileChangeCriterion implements FileChangeCriterion {

	public static final DefaultFileChangeCriterion INSTANCE = new DefaultFileChangeCriterion();
	private DefaultFileChangeCriterion() { }
	
	@Override
	public boolean isChanged(MonitoredFileObject previousMonitoredFileObject,
			MonitoredFileObject currentMonitoredFileObject) {
		return previousMonitoredFileObject.getLastModified()!=currentMonitoredFileObject.getLastModified();
	}
}
