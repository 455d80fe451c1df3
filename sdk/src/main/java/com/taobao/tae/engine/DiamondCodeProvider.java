/*
 * Serves script source stored as configuration in the Diamond config service. The first fetch of a
 * key reads the config synchronously and registers one listener for it. Later pushes to that
 * listener park new content in codeContents, which isModified reports and the next fetchCode
 * consumes.
 */
package com.taobao.tae.engine;

import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.tae.common.context.DataId;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

@Component(value="diamondCodeProvider")
public class DiamondCodeProvider implements CodeProvider {
    private static final Log logger = LogFactory.getLog(DiamondCodeProvider.class);

    /**
     * Pushed content waiting to be picked up; fetchCode removes the entry, so each push is handed
     * out once.
     */
    private Map<String, String> codeContents = new ConcurrentHashMap<String, String>();
    
    private ConcurrentHashMap<String, CodeListener> codeListeners = new ConcurrentHashMap<String, CodeListener>();
    private class CodeListener extends ManagerListenerAdapter {
        private final String codekey;

        public CodeListener(String codekey) {
            this.codekey = codekey;
        }

        @Override
        public void receiveConfigInfo(String content) {
        	if(logger.isDebugEnabled()){
        		logger.debug("CodeListener-" + codekey + ":" + content);
        	}
        	
            codeContents.put(codekey, content);
        }
    }

	@Override
	public CodeUnit fetchCode(String codekey) {
		String content = codeContents.remove(codekey);
		//若监听器已收到新内容，则直接返回
		if(content != null){
			return new CodeUnit(codekey, content);
		}
		
		String dataId = DataId.getIdOfCode(codekey);
		try {
		    // Maps the codekey to its data id and reads it with a timeout of 15*1000; if getConfig
		    // returns null, the CodeUnit constructor below throws NullPointerException.
		    content = Diamond.getConfig(dataId, DataId.DataIdGroup, 15*1000);
        } catch (IOException ioe) {
        	throw new RuntimeException(ioe);// 抛出运行时异常
        }
		//添加监听器
		if (!codeListeners.containsKey(codekey)) {
            CodeListener codeListener = new CodeListener(codekey);
            CodeListener old = codeListeners.putIfAbsent(codekey, codeListener);
            if (old != null) {
                codeListener = old;
            } else {
                Diamond.addListener(dataId, DataId.DataIdGroup, codeListener);
            }
        }

		return new CodeUnit(codekey, content);
	}

    @Override
    public boolean isModified(String codekey, long lastModified, String md5) {
    	//监听器收到尚未取走的新内容时视为已修改
        return this.codeContents.containsKey(codekey);
    }

}
