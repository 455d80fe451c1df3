/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): hears of each filtered part, with details such as row, col and filteredContent. */
package com.taobao.top.tbml.logger;

import java.util.Map;

public interface FilteredLogger {

	void log(FilteredReason reason, Map<String, String> context);
}
