/*
 * Handles the src attribute of script tags during TBML filtering. The value is resolved against
 * the app directory held in the filter's context map. An existing js file is registered with the
 * file monitor the first time it has no listeners. When the processed copy from getCajaedJsFile
 * exists, that copy's relative path replaces the src and its component id is recorded. The final
 * src is both returned and stored in the context.
 */
package com.taobao.tae.sdk.app.util;

import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.tae.sdk.util.JavascriptFileChangeNotificationListener;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;
import com.taobao.top.tbml.attribute.AttributeCallback;
import com.taobao.top.tbml.filter.TBMLFilter;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * tag <SCRIPT MAGIC SRC="xxx.js"/>的回调filter
 * <p/>
 * 完成内容：
 * 1. [建立模块关系]用MAGIC SRC里的路径在当前app的目录下寻找该js文件，如果找到了并且还没有被文件监视器监视起来，
 * 就将之添加到文件监视器中；没找到就只作简单传递。
 * <p/>
 * 2. [指向缓存化的目录]如果有缓存化的js文件存在，则用这个缓存化的js文件做为当前script标签的src。
 * 
 */
public class ScriptSrcAttributeCallback implements AttributeCallback {
    public static final String SCRIPT_SRC_VALUE_CONTEXT_NAME = "scriptSrc";
    /** TBMLFilter的contextMap里存放当前应用文件目录的键名 */
    public static final String APP_DIRECTORY_FILE_CONTEXT_NAME = "_app.directory_";

    @Override
    public String filterValue(TBMLFilter filter, final String value, final Map<String, String> attributes) {
        if (StringUtils.isNotBlank(value)) {
            final Map<String, Object> contextMap = filter.getContextMap();
            // This entry must already be in the context. If it is absent, new File(null, value)
            // resolves value against the working directory.
            final File appDirectory = (File) contextMap.get(APP_DIRECTORY_FILE_CONTEXT_NAME);
            final File jsFile = new File(appDirectory, value);

            String uri = value;

            if (jsFile.exists()) {
                final List<FileChangeNotificationListener> listeners = SDKFileSystemUtil.getFileChangeNotificationListenersList(jsFile);
                final JavascriptFileChangeNotificationListener listener = JavascriptFileChangeNotificationListener.INSTANCE;
                // 该js文件还没有被监听，则放入监听器中，并从context中移除应用目录
                if (listeners.isEmpty()) {
                    SDKFileSystemUtil.addMonitoredFile(jsFile, listener, new FileChangeNotificationListener[0]);
                    jsFile.setLastModified(System.currentTimeMillis());
                    contextMap.remove(APP_DIRECTORY_FILE_CONTEXT_NAME);
                }

                final File cajaedJsFile = SDKFileSystemUtil.getCajaedJsFile(jsFile);
                if (cajaedJsFile.exists()) {
                    final Integer componentID = listener.getComponentID(jsFile);
                    // Each script tag whose processed copy exists overwrites this entry, so it
                    // holds the most recent id.
                    contextMap.put("jsComponentID", componentID);
                    // For example, with app directory /apps/a and processed copy /apps/a/x/y.js,
                    // uri becomes the path relative to /apps/a. Otherwise the original value is
                    // kept.
                    uri = FileUtil.relativePath(appDirectory, cajaedJsFile);
                }
            }

            contextMap.put(SCRIPT_SRC_VALUE_CONTEXT_NAME, uri);
            return uri;
        }

        // Blank or null values give null and leave the context unchanged.
        return null;
    }
}
