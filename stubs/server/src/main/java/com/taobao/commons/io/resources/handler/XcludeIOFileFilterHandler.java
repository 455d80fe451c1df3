/* Stand-in for the resource-filtering part of the taobao commons library (outside code that no registry serves): a handler that an include or exclude rule of a resources XML names. */
package com.taobao.commons.io.resources.handler;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.filefilter.IOFileFilter;

public interface XcludeIOFileFilterHandler {

	/**
	 * The filter of the directory's children that the rule takes in (or leaves out); parametersMap
	 * holds the rule's other attributes, and context is shared by the handlers of one filter run.
	 */
	IOFileFilter handle(File directory, Map<String, String> parametersMap, Map<String, Object> context);
}
