/*
 * Keeps rule contents stored in Diamond, one data id per rule id, behind a local cache. The list
 * of rule ids lives in an IDsListContentDiamondManager. init reads that list and synchronously
 * fetches each rule, and a listener on the list repeats this whenever the list changes. Each
 * synchronous fetch attaches a per-data-id listener, so later pushes update the cache and call the
 * subclass hook ruleContentUpdated. publish adds a missing id to the id list, then stores the
 * content only if it is non-blank and changed. Reads use the cache and fall back to a synchronous
 * fetch when the cached value is blank.
 */
package com.taobao.tae.design.rules.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.tae.design.rules.util.StringUtil;
import com.taobao.diamond.manager.DiamondManager;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.tae.design.rules.util.DiamondUtil;
import com.taobao.tae.sdk.api.config.Configs;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRuleContentDiamondManager implements RuleContentDiamondManager {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Keyed by data id, not rule id. It holds the latest non-null content from a fetch, a push or
     * a publish.
     */
    private final ConcurrentMap<String, String> localContentCache = Maps.newConcurrentMap();

    /**
     * Keyed by data id, so repeated synchronous loads of one rule pass the same listener object to
     * DiamondUtil.
     */
    private final ConcurrentMap<String, ManagerListener> updateLocalContentCacheManagerListenersMap = Maps.newConcurrentMap();
    
    /**
     * Built while this object is constructed. Its listener re-fetches every listed rule each time
     * the id list changes.
     */
    protected final IDsListContentDiamondManager idsListContentDiamondManager = new IDsListContentDiamondManager(getIDsListContentDiamondManagerListener());

    protected IDsListContentDiamondManager getIdsListContentDiamondManager() {
		return idsListContentDiamondManager;
	}

	/**
	 * The id list comes from its cache, or from a synchronous fetch if that is blank. Each listed
	 * rule is then fetched synchronously.
	 */
	public void init() {
    	List<String> idsSet = loadIDsSet();
        init(idsSet);
    }

    protected final void updateLocalContentCache(String ruleId, String newRuleContent) {
        String dataID = generateDataID(ruleId);
        // Null content is ignored, so a null value never clears the cache. Blank but non-null
        // content is still stored.
        if (newRuleContent != null) {
            String cachedContent = localContentCache.put(dataID, newRuleContent);

            if (logger.isInfoEnabled()) {
                String message = String.format("更新[DataID:%s]成功！上次保存的内容为:%s！", dataID, cachedContent == null ? "" : cachedContent);
                logger.info(message);
            }

        }
    }

    /**
     * 获取ID列表
     *
     * @return ID列表
     */
    @Override
    public List<String> loadIDsSet() {
    	return idsListContentDiamondManager.loadIDsSet();
    }

    @Override
    public String unpublish(String id) {
        // The content is read synchronously before removal, so the return value is the content
        // just before unpublishing. The id stays in the id list, and the cache entry is not
        // removed.
        String key = generateDataID(id);
        String ruleContent = syncLoad(id);
        DiamondUtil.Publisher baseStonePubManager = DiamondUtil.createBaseStonePubManagerIfAbsent(key);
        baseStonePubManager.unpublish();

        return ruleContent;
    }

    @Override
    public boolean publish(String ruleId, String ruleContent) {
        final List<String> idsSet = loadIDsSet();
        // For a new id, the whole list plus this id is republished as CSV. A failed republish is
        // only logged, and the content publish below still goes ahead.
        if (!idsSet.contains(ruleId)) {
            List<String> newIDsSet = Lists.newArrayList(idsSet);
            newIDsSet.add(ruleId);
            String idsListCVSContent = StringUtil.toCSV(newIDsSet);
            if (logger.isInfoEnabled()) {
                String message = String.format("ID[%s]不存在，重新发送ID列表[%s]！", ruleId, idsListCVSContent);
                logger.info(message);
            }
            if (idsListContentDiamondManager.publish(idsListCVSContent)) {
                if (logger.isInfoEnabled()) {
                    String message = String.format("重新发送ID[%s]列表[%s]成功！", ruleId, idsListCVSContent);
                    logger.info(message);
                }
            } else {
                if (logger.isErrorEnabled()) {
                    String message = String.format("重新发送ID[%s]列表[%s]失败！", ruleId, idsListCVSContent);
                    logger.error(message);
                }
            }
        }
        String key = generateDataID(ruleId);
        // This may fall back to a synchronous fetch, which also attaches the cache-updating
        // listener for this data id.
        String existedContent = loadContent(ruleId);
        // The id-list update above has already happened by the time blank content is rejected
        // here.
        if (StringUtils.isBlank(ruleContent)) {
            if (logger.isWarnEnabled()) {
                logger.warn("content为空！");
            }

            return false;
        } else {
            if (ruleContent.equals(existedContent)) {
                if (logger.isInfoEnabled()) {
                    String message = String.format("内容没有变化，内容[%s]无需保存到Diamond！", ruleContent);
                    logger.info(message);
                }

                return false;
            }
        }
        // Diamond receives the ASCII-converted text, while the cache and the equality check above
        // use the original text.
        String contentAsASCII = StringUtil.convertToASCII(ruleContent);
        DiamondUtil.Publisher baseStonePubManager = DiamondUtil.createBaseStonePubManagerIfAbsent(key);
        baseStonePubManager.publishAll(contentAsASCII);
        if (logger.isInfoEnabled()) {
            String message = String.format("内容[%s]保存成功!", ruleContent);
            logger.info(message);
        }
        // The cache is written directly here, and ruleContentUpdated is not called. That hook runs
        // only on a push or a synchronous fetch.
        localContentCache.put(key, ruleContent);

        return true;
    }

    @Override
    public String asyncLoad(String ruleId) {
        // Reads only the local cache, so it returns null for a rule that was never fetched.
        return getContent(ruleId);
    }

    /**
     * The data id that the SDK's settings load reads, so that a published rule is the one served.
     * String.valueOf means a null rule ID gives "null" in its place.
     */
    public static String generateDataID(String ruleId) {
        return Configs.getDesignRulesDiamondDataId(String.valueOf(ruleId));
    }

    @Override
    public String loadContent(String ruleId, boolean isSynchronized) {
        return getContent(ruleId, isSynchronized);
    }

    @Override
    public String syncLoad(String id) {
        return loadContent(id, true);
    }

    /**
     * Once a listener is stored for a data id, later calls return that same object instead of
     * creating a new one.
     */
    protected ManagerListener createUpdateLocalContentCacheManagerListenerIfAbsent(final String id) {
        String dataID = generateDataID(id);
        ManagerListener managerListener = updateLocalContentCacheManagerListenersMap.get(dataID);
        if (managerListener == null) {
            managerListener = createManagerListener(id);
            updateLocalContentCacheManagerListenersMap.put(dataID, managerListener);
        }

        return managerListener;
    }

    private final ManagerListener createManagerListener(final String id) {
        ManagerListener managerListener = new ManagerListenerAdapter() {
            @Override
            public void receiveConfigInfo(String ruleContent) {
                // Each push from Diamond runs forceUpdate for this rule id: cache update first,
                // then the subclass hook.
                forceUpdate(id, ruleContent);
            }
        };

        return managerListener;
    }

    /**
     * The cache is updated before the hook runs, so a hook that reads through asyncLoad sees the
     * new content.
     */
    protected final void forceUpdate(String ruleId, String ruleContent) {
        updateLocalContentCache(ruleId, ruleContent);
        ruleContentUpdated(ruleId, ruleContent);
    }

    protected String getContent(String ruleId, boolean isSynchronized) {
        String dataID = generateDataID(ruleId);
        String ruleContent = null;
        if (isSynchronized) {
            // Attaches the cache-updating listener for this rule, then fetches the current value
            // with 15L as the timeout argument.
            DiamondManager diamondManager = DiamondUtil.createDiamondManagerIfAbsent(dataID, createUpdateLocalContentCacheManagerListenerIfAbsent(ruleId));
            ruleContent = diamondManager.getAvailableConfigureInfomation(15L);
            if (logger.isInfoEnabled()) {
                String message = String.format("同步地强制加载XML内容[DataID:%s]：%s！", dataID, ruleContent);
                logger.info(message);
            }

            // A blank result is logged and returned as is. The cache is left untouched, so an
            // older cached value survives.
            if (StringUtils.isBlank(ruleContent)) {
                if (logger.isErrorEnabled()) {
                    String message = String.format("XML内容[DataID:%s]为空！", dataID);
                    logger.error(message);
                }
            } else {
                forceUpdate(ruleId, ruleContent);
            }
        } else {
            // The asynchronous path never contacts Diamond.
            ruleContent = localContentCache.get(dataID);
        }
        if (logger.isDebugEnabled()) {
            String message = String.format("XML内容[DataID:%s]：%s", dataID, ruleContent);
            logger.debug(message);
        }

        return ruleContent;
    }

    protected String getContent(String id) {
        return getContent(id, false);
    }

    /**
     * <p/>
     * 加载指定产品的装修规则文件 如果异步读取数据不存在，自动切换到同步读取数据模式
     *
     * @param ruleId 产品ID
     * @return XML内容
     */
    @Override
    public String loadContent(String ruleId) {
        String ruleContent = asyncLoad(ruleId);
        if (StringUtils.isBlank(ruleContent)) {
            if (logger.isInfoEnabled()) {
                String message = String.format("可能初始化未完成，正在尝试同步获取内容！");
                logger.info(message);
            }
            // On a first call after startup the cache is empty, so this fetches and caches the
            // content. Later calls are served from the cache.
            ruleContent = syncLoad(ruleId);
        }

        return ruleContent;
    }

    private final ManagerListener getIDsListContentDiamondManagerListener() {
        ManagerListener managerListener = new ManagerListenerAdapter() {
            @Override
            public void receiveConfigInfo(String configInfo) {
                // Every change of the id list fetches each listed rule again. Ids dropped from the
                // list keep their cache entries.
                List<String> idsSet = StringUtil.toList(configInfo, ",");
                init(idsSet);
            }
        };

        return managerListener;
    }

    protected void init(List<String> idsSet) {
        for (String id : idsSet) {
            syncLoad(id);
        }
    }

    /**
     * Called after each cache update from a push or a synchronous fetch, always with non-null
     * content.
     */
    protected abstract void ruleContentUpdated(String ruleId, String ruleContent);
}
