/* Stand-in for the outside library com.taobao.commons (not served by any registry): one change, naming the file that changed. */
package com.taobao.commons.io.file.monitor;

import java.util.EventObject;

public class FileChangeNotificationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public FileChangeNotificationEvent(MonitoredFileObject source) {
		super(source);
	}

	@Override
	public MonitoredFileObject getSource() {
		return (MonitoredFileObject) super.getSource();
	}
}
