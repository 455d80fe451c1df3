/*
 * Reacts to file-monitor events for raw JavaScript files by running changed sources through
 * JavaScriptUtil's secure conversion and writing either the converted script or an error log.
 * onModified drives the flow: it gets the file's component ID, reads and converts the source, then
 * branches on the result prefix. Component IDs live in a concurrent map keyed by File, filled
 * through addComponentID or computed lazily. Create, delete and exception events are accepted but
 * do nothing.
 */
package com.taobao.tae.sdk.util;

import com.google.common.collect.Maps;
import com.taobao.commons.io.file.monitor.FileChangeNotificationEvent;
import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.commons.io.file.monitor.MonitoredFileObject;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.tae.sdk.api.util.JavaScriptUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class JavascriptFileChangeNotificationListener implements
		FileChangeNotificationListener {

	public static final String JS_FILE_COMPONENT_ID_CONTEXT_NAME = "jsComponentID";
	public static final JavascriptFileChangeNotificationListener INSTANCE = new JavascriptFileChangeNotificationListener();
	
	private final File sdkHome;
	
	private final Map<File,Integer> componentIDsCache = Maps.newConcurrentMap();
	
	/**
	 * If the SDK home cannot be canonicalized, the failure is rethrown as an Error, so the static
	 * INSTANCE is never built and the class fails to initialize.
	 */
	private JavascriptFileChangeNotificationListener(){
		try {
			sdkHome = SDKFileSystemUtil.sdkHome().getCanonicalFile();
		} catch (IOException e) {
			throw new Error(e);
		}
	}
	
	@Override
	public void onCreated(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
	}
	
	@Override
	public void onDeleted(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		// we will not delete the instrument cajoled javascript file when the raw javascript file deleted. 
	}
	
	/**
	 * Replaces any cached or computed ID for that file, and returns this so calls can be chained.
	 */
	public JavascriptFileChangeNotificationListener addComponentID(File jsFile, Integer componentID){
		this.componentIDsCache.put(jsFile, componentID);
		return this;
	}
	
	@Nonnull
	public Integer getComponentID(File jsFile){
		Integer componentID = componentIDsCache.get(jsFile);
		if(componentID == null){
			String relativePath = null;
				relativePath = FileUtil.relativePath(sdkHome, jsFile);
			componentID = Math.abs(relativePath.hashCode());
			componentIDsCache.put(jsFile, componentID);
		}
		return componentID;
	}

	@Override
	public void onModified(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		MonitoredFileObject monitoredFileObject = fileChangeNotificationEvent.getSource();
		String filePath = monitoredFileObject.getPath();
		File jsFile = new File(filePath);
		Integer componentID = getComponentID(jsFile);
		String rawJavascriptContent = FileUtils.readFileToString(jsFile, SystemUtils.FILE_ENCODING);
		String secureJavaScriptContent = JavaScriptUtil.getSecureJavaScriptContent(rawJavascriptContent, componentID);
		
		File errorFile = SDKFileSystemUtil.getErrorLogFile(jsFile);
		
		if(StringUtils.isNotBlank(secureJavaScriptContent)){
			// A code:1- prefix marks a conversion failure. The text after it, with line separators
			// removed and trimmed, overwrites the error log file.
			if(secureJavaScriptContent.startsWith("code:1-")){
				String partErrorMessage = StringUtils.replace(StringUtils.substringAfter(secureJavaScriptContent, "code:1-"), SystemUtils.LINE_SEPARATOR, "").trim(); 
				FileUtils.write(errorFile, partErrorMessage, SystemUtils.FILE_ENCODING);
			}else if(secureJavaScriptContent.startsWith("code:0-")){
				File cajaedJsFile = SDKFileSystemUtil.getCajaedJsFile(jsFile);
				secureJavaScriptContent = StringUtils.substringAfter(secureJavaScriptContent, "code:0-");
				secureJavaScriptContent = StringEscapeUtils.unescapeHtml(secureJavaScriptContent);
				if(cajaedJsFile.exists()){
					FileUtil.backupFile(cajaedJsFile);
				}
				FileUtils.write(cajaedJsFile, secureJavaScriptContent,SystemUtils.FILE_ENCODING);
				FileUtils.deleteQuietly(errorFile);
			}
		}
		
	}

	@Override
	public void handleException(Exception e, FileChangeNotificationEvent fileChangeNotificationEvent) {
	}
}
