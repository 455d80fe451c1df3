/*
 * Loads script source through the thread context class loader and stamps it with the modification
 * time of the backing file. For a resource inside a jar under WEB-INF/lib, a copy at the same
 * relative path under WEB-INF/classes takes priority, both as the source that is read and as the
 * timestamp. isModified repeats the same timestamp lookup and reports a change only when the
 * result is newer than the cached value.
 */
package com.taobao.tae.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

@Component("dynamicClassPathCodeProvider")
public class DynamicClassPathCodeProvider implements CodeProvider {
	private static Log log = LogFactory.getLog(ClassPathCodeProvider.class);

	@Override
	public CodeUnit fetchCode(String codekey) throws IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream inputStream = null;

		URL url = cl.getResource(codekey);
		if (url == null) {
			return null;
		}

		String path = url.getPath();
		// For a jar resource this path contains '!/', so no such file exists, File.lastModified
		// gives 0 and the value is replaced below.
		long lastModified = toFile(path).lastModified();//所在文件的更新时间

		int jarIndex = path.indexOf(".jar!/");
		if (jarIndex != -1) {
			// jarIndex + 4 keeps '.jar' and drops the rest, e.g. '/a/x.jar!/t.vm' becomes
			// '/a/x.jar'.
			lastModified = toFile(path.substring(0, jarIndex + 4)).lastModified(); //jar包本身的更新时间
			File dirFile = getWarClassesPath(path);
			if (dirFile != null && dirFile.exists()){
				lastModified = dirFile.lastModified();
				url = dirFile.toURI().toURL();
			}
		}
		try {
			// An open failure is passed on to the caller.
			inputStream = url != null ? url.openStream() : null;
		} catch (IOException e) {
			throw e;
		}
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
		
		// Built as an in-memory unit with no md5, carrying the timestamp chosen above.
		CodeUnit codeUnit = new CodeUnit(codekey, content, lastModified);

		return codeUnit;
	}

	@Override
	public boolean isModified(String codekey, long cachedLastModified,
			String codeMd5) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();

		URL url = cl.getResource(codekey);
		if (url == null) {
			return false;
		}

		String path = url.getPath();
		long lastModified = toFile(path).lastModified();//所在文件的更新时间
		int jarIndex = path.indexOf(".jar!/");
		if (jarIndex != -1) {
			lastModified = toFile(path.substring(0, jarIndex + 4)).lastModified(); //jar包本身的更新时间
			File dirFile = getWarClassesPath(path);
			if (dirFile != null && dirFile.exists()){
				lastModified = dirFile.lastModified();
			}
		}

		// Only a strictly newer time counts; a time that moved backwards, or a resource not found
		// above, counts as unchanged.
		return lastModified > cachedLastModified;
	}

	/**
	 * WEB-INF/lib下jar里文件的路径，转化到WEB-INF/classes下 <br>
	 * 1.war包中classpath下的文件时，路径为：<br>
	 * file:/home/admin/taegrid/target/taegrid.war/WEB-INF/classes/css/topu/left_nav.css<br>
	 * 2.war包中依赖jar的classpath下的文件时，路径为：<br>
	 * file:/home/admin/taegrid/target/taegrid.war/WEB-INF/lib/taegrid-extention-uz-1.0.2-20130624.085324-2.jar!/uz/templates/header_app_footer_daogou1.vm
	 * @param jarpath
	 * @return
	 * eg. /home/admin/taegrid/target/taegrid.war/WEB-INF/lib/taegrid-extention-uz-1.0.2-20130624.085324-2.jar!/uz/templates/header_app_footer_daogou1.vm
	 * -> /home/admin/taegrid/target/taegrid.war/WEB-INF/classes/uz/templates/header_app_footer_daogou1.vm
	 */
	private static File getWarClassesPath(String jarpath) {
		int index1 = jarpath.indexOf("/WEB-INF/lib/");
		int index2 = jarpath.indexOf(".jar!/");
		if (index1 == -1 || index2 == -1) {// 不是war包
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(jarpath.substring(0, index1)).append("/WEB-INF/classes/");
		// index2 + 6 skips the six characters of '.jar!/', so only the path inside the jar follows
		// WEB-INF/classes/.
		sb.append(jarpath.substring(index2 + 6));

		return toFile(sb.toString());
	}

	private static File toFile(String path) {
		// substring(5) drops 'file:' but keeps the leading slash, e.g. 'file:/home/x' becomes
		// '/home/x'.
		if (path.startsWith("file:/")) {
			return new File(path.substring(5));
		}
		return new File(path);
	}
	
	/**
	 * Prints the classes path derived from a sample jar resource path.
	 */
	public static void main(String[] args) {
		String jarpath = "/home/admin/taegrid/target/taegrid.war/WEB-INF/lib/taegrid-extention-uz-1.0.2-20130624.085324-2.jar!/uz/templates/header_app_footer_daogou1.vm";
		System.out.println(getWarClassesPath(jarpath));
	}

}
