/* Stand-in for the outside library com.taobao.commons (not served by any registry): decides whether two polls of a file differ. */
package com.taobao.commons.io.file.monitor;

public interface FileChangeCriterion {

	boolean isChanged(MonitoredFileObject previous, MonitoredFileObject current);
}
