/*
 * Contract for publishing, unpublishing and loading rule content by id, with cached and
 * synchronously fetched reads, plus the list of known rule ids.
 */
package com.taobao.tae.design.rules.manager;

import java.util.List;

public interface RuleContentDiamondManager {
	/**
	 * 取消发布，返回取消前的内容
	 */
    String unpublish(String id);
    
    boolean publish(String id, String ruleContent);


    String asyncLoad(String ruleId);

    String loadContent(String ruleId, boolean isSynchronized);    

    String syncLoad(String id);
    
    String loadContent(String ruleId);
    
    /**
     * 获取ID列表
     * @return ID列表
     */
    List<String> loadIDsSet();
}
