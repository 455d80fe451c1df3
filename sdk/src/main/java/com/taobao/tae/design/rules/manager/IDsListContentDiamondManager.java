/*
 * Holds the comma-separated list of rule ids under one fixed Diamond data id. The constructor gets
 * a Diamond manager for that id, with the caller's listener attached, plus a publisher. The last
 * known CSV is kept in a volatile field that publish and each synchronous fetch set. loadContent
 * reads that field and fetches synchronously when it is blank, and loadIDsSet splits the result on
 * commas.
 */
package com.taobao.tae.design.rules.manager;

import com.taobao.tae.design.rules.util.StringUtil;
import com.taobao.diamond.manager.DiamondManager;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.tae.design.rules.util.DiamondUtil;
import com.taobao.tae.design.rules.util.RuleConstants;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IDsListContentDiamondManager {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String dataID;
    private final DiamondManager diamondManager;
    private final DiamondUtil.Publisher baseStonePubManager;
    /**
     * Volatile so a value written on one thread is visible to readers on others. Pushes to the
     * constructor's listener do not set it; only publish and synchronous fetches do.
     */
    private volatile String idsListCSVContent = null;

    public IDsListContentDiamondManager(ManagerListener managerListener) {
        this.dataID = RuleConstants.DESIGN_RULES_PRODUCT_NEW_IDS_LIST_CSV_CONTENT_DIAMOND_DATA_ID;
        this.diamondManager = DiamondUtil.createDiamondManagerIfAbsent(this.dataID, managerListener);
        this.baseStonePubManager = DiamondUtil.createBaseStonePubManagerIfAbsent(this.dataID);
    }    

    public boolean publish(String idsListCSV) {
        String cachedContent = idsListCSVContent;
        if (idsListCSV == null) {
            if (logger.isWarnEnabled()) {
                logger.warn("content为空！");
            }
        } else {
        	// Compared with the cached CSV. For example, a cache of "a,b" and an input of "a,b"
        	// return false without publishing.
        	if (idsListCSV.equals(cachedContent)) {
                if (logger.isInfoEnabled()) {
                    String message = String.format("内容没有变化，内容[%s]无需保存到Diamond！", idsListCSV);
                    logger.info(message);
                }

                return false;
            }
        }
        String contentAsASCII = StringUtil.convertToASCII(idsListCSV);
        // Publishes synchronously, unlike the base manager, which uses publishAll for rule
        // content.
        baseStonePubManager.syncPublishAll(contentAsASCII);
        if (logger.isInfoEnabled()) {
            String message = String.format("内容[%s]保存成功!", idsListCSV);
            logger.info(message);
        }
        idsListCSVContent = idsListCSV;

        return true;
    }

    public String asyncLoad() {
        return idsListCSVContent;
    }
    
    public String loadContent(boolean isSynchronized) {
        return getContent(isSynchronized);
    }

    public String syncLoad() {
        return loadContent(true);
    }   

    protected String getContent(boolean isSynchronized) {
        String idsListCSV = null;
        if (isSynchronized) {
            idsListCSV = diamondManager.getAvailableConfigureInfomation(15L);
            // The fetched value overwrites the cache even when it is null or blank, so a failed
            // fetch clears the cached list.
            idsListCSVContent = idsListCSV;
        } else {
            idsListCSV = idsListCSVContent;
        }

        return idsListCSV;
    }
    
    public List<String> loadIDsSet() {
    	String idsListCVS = loadContent();
    	return StringUtil.toList(idsListCVS, ",");
    }
    
    public String loadContent() {
        String idsListCSV = asyncLoad();
        // While the cache stays blank, every call fetches from Diamond again.
        if (StringUtils.isBlank(idsListCSV)) {
            if (logger.isInfoEnabled()) {
                String message = String.format("可能初始化未完成，正在尝试同步获取内容！");
                logger.info(message);
            }
            idsListCSV = syncLoad();
        }

        return idsListCSV;
    }
}
