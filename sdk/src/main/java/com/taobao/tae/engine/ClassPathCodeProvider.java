/*
 * Supplies code from the classpath. fetchCode treats the codekey as a resource path on the
 * thread's context class loader and reads the whole resource into a CodeUnit. isModified always
 * answers false, so CodeEngine never reloads code it has cached from this provider.
 */
package com.taobao.tae.engine;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

@Component("classPathCodeProvider")
public class ClassPathCodeProvider implements CodeProvider {
	private static Log log = LogFactory.getLog(ClassPathCodeProvider.class);

	@Override
	public CodeUnit fetchCode(String codekey) throws IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream inputStream = cl.getResourceAsStream(codekey);
		// A missing resource yields null, and CodeEngine passes that back as no code.
		if (inputStream == null) {
			log.warn(codekey + " not found in classpath");
			return null;
		}

		String content;
		try {
			content = IOUtils.toString(inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		CodeUnit codeUnit = new CodeUnit(codekey, content);
		return codeUnit;
	}

	
	@Override
	public boolean isModified(String codekey, long lastModified, String codeMd5){
		return false;
	}
}
