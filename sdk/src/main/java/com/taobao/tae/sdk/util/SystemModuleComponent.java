/*
 * Copies system module definitions from a remote source into the local module table. The
 * synchronizer has to run first so the shared cache holds fresh modules. Each cached module is
 * then copied into a new SystemModuleDO and written through the DAO's update.
 */
package com.taobao.tae.sdk.util;

import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.util.SystemModuleCache;
import com.taobao.tae.sdk.api.util.SystemModuleSynchronizator;
import com.taobao.tae.sdk.dao.SystemModuleDAO;
import com.taobao.tae.sdk.model.SystemModuleDO;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemModuleComponent {
	@Autowired
	private SystemModuleDAO systemModuleDAO;
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	
	public void synchronizeSystemModuleHtmlContentFromRemote() {
		SystemModuleSynchronizator.INSTANCE.synchronize();
		SystemModuleCache systemModuleCache = SystemModuleCache.INSTANCE;
		
		for (SystemModule systemModule : systemModuleCache.getSystemModules()) {
			String systemModuleID = systemModule.getModuleID();
			String systemModuleName = systemModule.getModuleName();
			String systemModuleHtmlContent = systemModule.getHtmlContent();
			String cssSelector = systemModule.getCssSelectorName();
			// Modules without a CSS selector or HTML content are skipped. An error naming their ID
			// and name is logged when error logging is enabled.
			if (StringUtils.isBlank(cssSelector) || StringUtils.isBlank(systemModuleHtmlContent)) {
				if (logger.isErrorEnabled()) {
					String message = defaultMessage.getMessage("system.module.sync.failed",
							new Object[]{systemModuleID, systemModuleName});
					logger.error(message);
				}
				continue;
			}
			
			String scriptURL = systemModule.getJavascriptURL();
			// A missing script URL is stored as an empty string rather than null.
			if (scriptURL == null) {
				scriptURL = "";
			}
			
			SystemModuleDO systemModuleDO = new SystemModuleDO();
			systemModuleDO.setCssURL(systemModule.getCssURL());
			systemModuleDO.setThumbnailUrl(systemModule.getThumbnailURL());
			systemModuleDO.setCssSelector(cssSelector);
			systemModuleDO.setName(systemModuleName);
			// The remote module ID is kept as the short name, while the component ID set below
			// becomes the primary key that update targets.
			systemModuleDO.setShortName(systemModuleID);
			
			systemModuleDO.setScriptURL(scriptURL);
			// Site ID, version and template type are the same fixed values for every synced
			// module, whatever the remote data says.
			systemModuleDO.setSiteID(2);
			systemModuleDO.setVersion(SystemModuleDO.DEFAULT_VERSION);
			systemModuleDO.setId(systemModule.getComponentID());
			systemModuleDO.setTemplateType("PHP,NONE");// template usable with both engines
			systemModuleDO.setTemplateContent(systemModuleHtmlContent);
			systemModuleDAO.update(systemModuleDO);
		}
	}
}
