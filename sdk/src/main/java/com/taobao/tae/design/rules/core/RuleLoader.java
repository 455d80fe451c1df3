/*
 * Collects design-rule XML from a JAR or a directory, keeps it as text keyed by rule ID, and feeds
 * parsed rules into the shared RuleContainer. getDesignRulesInputStreamList opens one stream per
 * matching file. getLocalProductRulesXml drains those streams into localRuleXmlMap and closes
 * them. loadRules walks either that map or the IDs served by designRulesContentDiamondManager, and
 * hands each text to loadRule. loadRule and reloadRule parse through RuleParser and add the result
 * to the container. init runs once after injection: it fills the local map first, then loads from
 * the diamond source.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.lang.URLUtil;
import com.taobao.commons.util.filter.FilterMode;
import com.taobao.commons.util.jar.JarUtil;
import com.taobao.commons.util.scanner.JarEntryScanner;
import com.taobao.tae.design.rules.manager.DesignRulesContentDiamondManager;
import com.taobao.tae.design.rules.util.RuleConstants;
import com.taobao.tae.design.rules.util.RuleFileSourceEnum;
import com.taobao.tae.design.rules.util.RuleFileSourceStrategy;
import com.taobao.tae.design.rules.util.Rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 规则加载器，可以从本地或diamond中加载对应的设计规则；<br/>
 * 并将产品规则对象ProductRuleDO加载到RuleContainer中<br/>
 * 提供两种方式加载规则 1：全部加载（启动时） 2：单个加载（变更通知）
 */
@Component("ruleLoader")
public class RuleLoader {

	private final Log logger = LogFactory.getLog(RuleLoader.class);

	/**
	 * Supplies the set of remote product IDs and the rule XML for each ID; only the DIAMOND branch
	 * of loadRules uses it.
	 */
	@Autowired
	private DesignRulesContentDiamondManager designRulesContentDiamondManager;

	@Autowired
	private RuleContainer ruleContainer;

	@Autowired
	private RuleParser ruleParser;

	/**
	 * Holds no state, so one static instance serves every scan.
	 */
	private static final JarUtil.JarEntryFilter designRulesFileJarEntryFilter = new DesignRulesFileJarEntryFilter();

	/**
	 * Maps rule ID to raw XML text read from local resources. getLocalProductRulesXml fills it and
	 * the non-DIAMOND branch of loadRules reads it; entries are overwritten by key and never
	 * removed here.
	 */
	private Map<String, String> localRuleXmlMap = Maps.newConcurrentMap();

	/**
	 * DesignRules*.xml JAR文件过滤器
	 */
	private static class DesignRulesFileJarEntryFilter implements JarUtil.JarEntryFilter {
		@Override
		public boolean accept(JarEntry jarEntry) {
			String jarEntryName = jarEntry.getName();
			String jarEntryPath = URLUtil.normalizePath(jarEntryName);
			// Only paths containing the META-INF/tae-design-rules/ prefix leave a non-blank
			// remainder; the folder entry itself leaves an empty string and is rejected.
			String designRulesFileName = StringUtils.substringAfter(jarEntryPath, "META-INF/tae-design-rules/");
			if (StringUtils.isNotBlank(designRulesFileName)) {
				// matches() requires the whole remainder, including any subfolder part, to fit the
				// pattern, not just its start.
				Matcher matcher = RuleConstants.DESIGN_RULES_XML_FILE_NAME_REGULAR_EXPRESSION_PATTERN.matcher(designRulesFileName);
				return matcher.matches();
			}
			return false;
		}
	}

	/**
	 * 根据DesignRulesFileJarEntryFilter捕获的设计规则资源文件
	 * 
	 * @return Key-表示规则ID，Value-规则xml数据输入流
	 */
	private Map<String, InputStream> getDesignRulesInputStreamList() {

		URL designRulesResourceURL = RuleConstants.DESIGN_RULES_RESOURCE_URL;

		Map<String, InputStream> inputStreamMap = Maps.newHashMap();

		// 获取JAR入口扫描器
		JarEntryScanner jarEntryScanner = JarEntryScanner.getSingleton();
		try {
			// A non-null JarFile means the resource lives inside a JAR; otherwise the URL is
			// treated as a plain directory and turned into a File through its URI.
			JarFile jarFile = JarUtil.toJarFile(designRulesResourceURL);
			if (jarFile != null) { // 处理JAR文件
				// 查找指定规则资源JAR文件中的所有规则资源JAR入口
				Set<JarEntry> jarEntrysSet = jarEntryScanner.scan(designRulesResourceURL, true, FilterMode.OR, new JarUtil.JarEntryFilter[] { designRulesFileJarEntryFilter });
				for (JarEntry jarEntry : jarEntrysSet) {
					InputStream inputStream = jarFile.getInputStream(jarEntry);
					if (inputStream != null) {
						// Key example: entry
						// META-INF/tae-design-rules/design_rules_product_shop.xml gives base name
						// design_rules_product_shop and key product_shop, whose prefix later picks
						// the parser in loadRule. If two files yield the same key, the later one
						// replaces the earlier in the map.
						String baseFileName = FilenameUtils.getBaseName(FilenameUtils.getName(jarEntry.getName()));
						if (baseFileName.startsWith("design_rules_")) {
							inputStreamMap.put(baseFileName.substring(baseFileName.indexOf("design_rules_") + "design_rules_".length()), inputStream);
						} else {
							logger.error("RuleLoader,Warning,ignore JarFile=" + baseFileName);
						}
					}
				}
			} else { // 处理规则资源文件夹中的所有规则资源文件
				File designRulesDirectory = new File(designRulesResourceURL.toURI());
				List<File> designRulesXMLFilesList = Rules.getAllDesignRulesXMLFilesList(designRulesDirectory);
				for (File designRulesXMLFile : designRulesXMLFilesList) {
					InputStream inputStream = new FileInputStream(designRulesXMLFile);
					String baseFileName = FilenameUtils.getBaseName(FilenameUtils.getName(designRulesXMLFile.getName()));
					if (baseFileName.startsWith("design_rules_")) {
						inputStreamMap.put(baseFileName.substring(baseFileName.indexOf("design_rules_") + "design_rules_".length()), inputStream);
					} else {
						logger.error("RuleLoader,Warning,ignore file=" + baseFileName);
					}
				}
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("加载默认规则文件失败！", e);
			}
		}

		return inputStreamMap;
	}

	/**
	 * Has no return value; its effect is on localRuleXmlMap. The finally block closes every
	 * scanned stream whether reading succeeds or throws, and entries put before a failure stay in
	 * the map.
	 */
	public void getLocalProductRulesXml() throws Exception {
		Map<String, InputStream> designRulesInputStreamMap = getDesignRulesInputStreamList();

		try {
			for (Map.Entry<String, InputStream> designRulesInputStreamEntry : designRulesInputStreamMap.entrySet()) {
				// Bytes are decoded with the JVM's file.encoding setting, so rule files must be
				// stored in that encoding to read correctly.
				String designRulesXMLContentFromLocal = IOUtils.toString(designRulesInputStreamEntry.getValue(), SystemUtils.FILE_ENCODING);
				localRuleXmlMap.put(designRulesInputStreamEntry.getKey(), designRulesXMLContentFromLocal);
			}
		} finally {
			for (InputStream designRulesInputStream : designRulesInputStreamMap.values()) {
				IOUtils.closeQuietly(designRulesInputStream);
			}
		}
	}

	@PostConstruct
	public void init() throws Exception {
		// A failure while reading local files is only logged, so startup goes on and the remote
		// load below still runs.
		try {
			logger.error("RuleLoader,Init");
			getLocalProductRulesXml();
		} catch (Exception e) {
			logger.error("init product rule error.", e);
		}
		logger.error("RuleLoader,AfterGetLocalProductRulesXml," + localRuleXmlMap.keySet());
		// The boolean from loadRules is discarded here, so per-rule failures at startup show only
		// in the log.
		loadRules(RuleFileSourceStrategy.diamondRuleFileSource);
	}

	/**
	 * 解析规则内容，并重载为最新的规则
	 * 
	 * @param ruleContent
	 *            要重载的规则xml内容
	 * @return 若重载成功，返回true，否则返回false
	 */
	public boolean reloadRule(String ruleContent) {
		// Returns false for blank input or unparseable content; otherwise returns what
		// addProductRule reports. Unlike loadRule, it rejects blank text before parsing and logs
		// the full content when parsing fails.
		boolean success = false;
		if (StringUtils.isNotBlank(ruleContent)) {
			ProductRuleDO productRule = ruleParser.parseProductRule(ruleContent);
			if (productRule != null) {
				success = ruleContainer.addProductRule(productRule);

				if (success) {
					if (logger.isInfoEnabled()) {
						String message = String.format("%s产品[ID：%s]规则重载成功！", productRule.getProductName(), productRule.getProductId());
						logger.info(message);
					}
				}
			} else {
				if (logger.isErrorEnabled()) {
					String message = "规则重载失败！内容：" + ruleContent;
					logger.error(message);
				}
			}
		} else {
			if (logger.isWarnEnabled()) {
				String message = "规则内容为空！";
				logger.warn(message);
			}
		}
		return success;
	}

	/**
	 * 加载指定规则ID的规则内容
	 * 
	 * @param ruleId
	 *            要加载的规则ID
	 * @param designRulesXMLContent
	 *            规则xml文件内容
	 * @param ruleFileSourceEnum
	 *            指定加载规则源
	 * @return 若产品规则加载成功，返回true，否则返回false
	 */
	public boolean loadRule(String ruleId, String designRulesXMLContent, RuleFileSourceEnum ruleFileSourceEnum) {
		boolean success = false;

		// ruleFileSourceEnum must not be null, since equals is called on it; a source matching
		// neither branch leaves success false.
		if (ruleFileSourceEnum.equals(RuleFileSourceStrategy.diamondRuleFileSource)) {
			ProductRuleDO productRule = ruleParser.parseProductRule(designRulesXMLContent);

			if (productRule == null) {
				if (logger.isErrorEnabled()) {
					String message = "加载装修规则失败!";
					logger.error(message);
				}
				return false;
			}
			success = ruleContainer.addProductRule(productRule);

		} else if (ruleFileSourceEnum.equals(RuleFileSourceStrategy.defaultRuleFileSource)) {
			// For local rules the ID prefix chooses the parser: product_shop is parsed as a
			// product rule, perm_admin as a permission, and an ID with neither prefix is skipped
			// and yields false.
			if (ruleId.startsWith("product_")) {
				ProductRuleDO productRule = ruleParser.parseProductRule(designRulesXMLContent);

				if (productRule == null) {
					if (logger.isErrorEnabled()) {
						String message = "加载装修规则失败!";
						logger.error(message);
					}
					return false;
				}
				success = ruleContainer.addProductRule(productRule);
			} else if (ruleId.startsWith("perm_")) {
				PermissionDO permissionDO = ruleParser.parsePermission(designRulesXMLContent);
				if (permissionDO == null) {
					if (logger.isErrorEnabled()) {
						String message = "加载装修规则失败!";
						logger.error(message);
					}
					return false;
				}
				logger.error("permission id {" + permissionDO.getId() + "},value{" + permissionDO.toString() + "}");
				ruleContainer.addPermission(permissionDO);
			}

		}
		return success;
	}

	/**
	 * 从指定规则源通过loadRule加载所有规则
	 * 
	 * @param ruleFileSourceEnum
	 *            指定加载规则源
	 * @return 最后一次加载的结果；没有加载任何规则时返回true
	 */
	public boolean loadRules(RuleFileSourceEnum ruleFileSourceEnum) {
		// Starts true, so a source with no IDs, or with only blank contents, reports success. Each
		// loadRule call overwrites it, so the result is that of the last ID visited in hash-set
		// order; results false then true return true.
		boolean success = true;

		if (ruleFileSourceEnum.equals(RuleFileSourceEnum.DIAMOND)) {
			// The copy gives the loop a fixed snapshot even if the manager's set changes while
			// rules load.
			Set<String> productIDsSet = Sets.newHashSet(designRulesContentDiamondManager.loadIDsSet()); // 先缓存此动态集合
			for (String productID : productIDsSet) {
				String designRulesContent = designRulesContentDiamondManager.loadContent(productID);
				// Blank remote content is logged and skipped without changing success.
				if (StringUtils.isNotBlank(designRulesContent)) {
					success = loadRule(productID, designRulesContent, ruleFileSourceEnum);
				} else {
					if (logger.isErrorEnabled()) {
						String message = String.format("产品[%s]规则无法从Diamond内获取！", productID);
						logger.error(message);
					}
				}
			}
		} else {
			// This is the concurrent map's live key view, so keys added during the loop may or may
			// not be visited.
			Set<String> ruleIdsSet = localRuleXmlMap.keySet();
			String designRulesContent = "";
			for (String ruleId : ruleIdsSet) {
				designRulesContent = localRuleXmlMap.get(ruleId);
				if (StringUtils.isNotBlank(designRulesContent)) {
					success = loadRule(ruleId, designRulesContent, ruleFileSourceEnum);
				} else {
					if (logger.isErrorEnabled()) {
						String message = String.format("产品[%s]规则无法从LocalFile获取！", ruleId);
						logger.error(message);
					}
				}
			}

		}
		return success;
	}

}
