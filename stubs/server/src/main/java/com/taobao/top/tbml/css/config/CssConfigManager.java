/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): the CSS configuration of a filter configuration id. */
package com.taobao.top.tbml.css.config;

import com.taobao.top.tbml.config.GlobalConfig;
import com.taobao.top.tbml.config.TBMLConfig;

public final class CssConfigManager {

	private CssConfigManager() {
	}

	public static CssConfig getInstance(String configId) {
		return TBMLConfig.get(configId, GlobalConfig.getCurrentVersion()).getCssConfig();
	}
}
