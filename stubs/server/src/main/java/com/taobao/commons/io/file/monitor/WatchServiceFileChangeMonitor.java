/* Stand-in for the outside library com.taobao.commons (not served by any registry): the program-wide file change monitor. */
package com.taobao.commons.io.file.monitor;

public final class WatchServiceFileChangeMonitor extends SingleThreadFileChangeMonitor {

	public static final WatchServiceFileChangeMonitor INSTANCE = new WatchServiceFileChangeMonitor();

	private WatchServiceFileChangeMonitor() {
		super("SDK");
	}
}
