/*
 * Resolves code keys to files under the web application's real root directory, which Spring
 * supplies through setServletContext. fetchCode wraps an existing file in a CodeUnit, and
 * isModified compares the file's timestamp. Until the servlet context is set, fetchCode logs a
 * warning and returns null.
 */
package com.taobao.tae.engine;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

@SuppressWarnings("unused")
@Component("warPathCodeProvider")
public class WarPathCodeProvider implements CodeProvider,ServletContextAware{
	private final static Log logger = LogFactory.getLog(WarPathCodeProvider.class);
	
	/**
	 * Set once from ServletContext.getRealPath("/"), and null before that.
	 */
	private File webAppRoot;
	
	public CodeUnit fetchCode(String codekey) throws IOException {
		
		if (webAppRoot == null) {
			logger.warn("ServletContext & webAppRoot not initialized yet!");
			return null;
		}
		
		File file = new File(webAppRoot, codekey);
		if (!file.exists()){
			logger.warn("file:"+codekey+" not found in path:"+webAppRoot);
			return null;
		}
		return new CodeUnit(codekey, file);
		
	}
	 
	/**
	 * codeMd5 is not consulted. A file that no longer exists reports true, and otherwise any
	 * timestamp difference, earlier or later, counts as modified.
	 */
	public boolean isModified(String codekey, long lastModified, String codeMd5) {

		File file = new File(webAppRoot,codekey);
		if (!file.exists())
			return true;
		
		return file.lastModified() != lastModified;
	}

	public void setServletContext(ServletContext servletContext) {
		String root = servletContext.getRealPath("/");
		if (root == null) {
			throw new IllegalStateException(
					"ServletContext.getRealPath(\"/\") returns null");
		}
		webAppRoot = new File(root);	
	}
}
