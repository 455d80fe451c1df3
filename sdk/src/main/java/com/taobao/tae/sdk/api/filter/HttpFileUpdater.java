/*
 * Updater that first loads the named utility files, then scans the listed push file.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.resourceloader.FileUpdater;

public class HttpFileUpdater extends FileUpdater {
	@Override
	protected void update() {
		loadUtils("tbml-filter-util-files");
		scanFiles("push_for_sdk.txt");
	}
}
