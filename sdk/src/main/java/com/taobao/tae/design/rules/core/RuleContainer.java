/*
 * Spring repository bean that keeps two concurrent caches keyed by string id: permissions and
 * product rules. Product rules enter through addProductRule, which skips a rule equal to the
 * cached one. They are read through getProductRule, which throws NullPointerException for an
 * unknown id and returns a clone. The header, footer, page and module lookups all go through
 * getProductRule, so they share that failure and work on copies. Permissions are added one at a
 * time or in bulk and are read by integer id, also as clones.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.collect.Lists;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.design.rules.validate.ValidateResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * 规则容器类，存储产品规则，权限
 */
@Repository("ruleContainer")
public class RuleContainer {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/* Maps for permissions: id -> PermissionDO */
	public final ConcurrentMap<String, PermissionDO> permissionsCache = new ConcurrentHashMap<String, PermissionDO>();

	/* Maps for productRules: id -> ProductRuleDO */
	private final ConcurrentMap<String, ProductRuleDO> productRulesCache = new ConcurrentHashMap<String, ProductRuleDO>();

	/**
	 * Resolves message keys for log and exception text, as in getProductRule.
	 */
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	public RuleContainer() {
		super();
	}

	@Nullable
	private String getMessage(String messageKey, Object... args){
		return this.defaultMessage.getMessage(messageKey, args);
	}


	public List<ProductRuleDO> getProductRulesList() {
		// Clones every cached rule into a snapshot. The order follows ConcurrentHashMap iteration,
		// not insertion order.
		List<ProductRuleDO> productRulesList = Lists.newLinkedList();
		for(ProductRuleDO source : productRulesCache.values()){
			ProductRuleDO productRuleClone = source.clone();
			productRulesList.add(productRuleClone);
		}
		return Collections.unmodifiableList(productRulesList);
	}




	//------------------------------------------------------------------
	//获取规则相关方法
	//------------------------------------------------------------------
	public Map<Integer, ModuleRuleDO> getHeaderModuleRulesMap(String productID) throws NullPointerException{
		// Throws NullPointerException if the product is unknown. The map comes from the header of
		// a cloned product rule.
		ProductRuleDO productRule = this.getProductRule(productID);
		HeaderRuleDO headerRule = productRule.getHeaderRuleDO();
		return headerRule.getModuleRuleMap();
	}


	public Map<Integer, ModuleRuleDO> getProductModuleRulesMap(String productID) throws NullPointerException{
		ProductRuleDO productRule = this.getProductRule(productID);
		return productRule.getModuleRulesMap();
	}

	@Nonnull
	public HeaderRuleDO getHeaderRule(String productID) throws NullPointerException {
		ProductRuleDO productRule = this.getProductRule(productID);
		HeaderRuleDO headerRule = productRule.getHeaderRuleDO();
		return headerRule;
	}

	@Nonnull
	public FooterRuleDO getFooterRuleDO(String productID) throws NullPointerException{
		ProductRuleDO productRule = this.getProductRule(productID);
		FooterRuleDO footerRule = productRule.getFooterRuleDO();
		return footerRule;
	}

	@Nonnull
	public PageRuleDO getPageRule(String productID, Integer pageType) throws NullPointerException{
		ProductRuleDO productRule = this.getProductRule(productID);
		// Uses getPageRulesMap, so if two pages share a type, the later page in the list is the
		// one found.
		Map<Integer, PageRuleDO> pageRulesMap = productRule.getPageRulesMap();
		PageRuleDO pageRule = pageRulesMap.get(pageType);
		return pageRule;
	}


	/**
	 * 添加权限
	 * @param permission
	 */
	public void addPermission(PermissionDO permission) {
		// A null permission is ignored; a permission with an existing id replaces the cached one.
		if(permission == null)
			return;
		String permissionID = permission.getId();
		PermissionDO previousPermission = this.permissionsCache.put(permissionID, permission);
		if (!permission.equals(previousPermission)) {

		}
	}

	public void addPermissions(Permissions permissions) {
		// Each permission is added through addPermission, then the whole set is logged at info
		// level.
		List<PermissionDO> permissionsList = permissions.getPermissionsList();
		for(PermissionDO permission : permissionsList){
			this.addPermission(permission);
		}

		if (logger.isInfoEnabled()) {
			String message = "添加权限成功！内容为：" + permissions.toString();
			logger.info(message);
		}
	}

	/**
	 * 获取权限
	 * @param permissionId
	 * @return 从全局权限容器中根据权限id获取权限
	 */
	public PermissionDO getPermission(Integer permissionId) {
		// Calling toString on a null permissionId throws NullPointerException. A hit is returned
		// as a clone.
		PermissionDO permission = this.permissionsCache.get(permissionId.toString());
		return (permission == null) ? null: permission.clone();
	}


	protected boolean addProductRule(ProductRuleDO productRule) {

		if (productRule == null) {
			error("ProductRuleDO参数为空！");
			return false;
		}

		boolean success = true;

		String productID = productRule.getProductId();
		ProductRuleDO previousProductRule = this.productRulesCache.get(productID);
		// Equality uses ProductRuleDO.equals, so re-adding a rule that differs only in description
		// or publish time returns false and keeps the cached instance.
		if(productRule.equals(previousProductRule)){
			success = false;
		} else {
			this.productRulesCache.put(productID, productRule);
		}

		if(!success){
			if (logger.isWarnEnabled()) {
				String message = String.format("产品[%s]规则已存在，无需再次添加！", productID);
				logger.warn(message);
			}
		} else {
			if (logger.isInfoEnabled()) {
				String message = String.format("产品[%s]规则添加成功！", productID);
				logger.info(message);
			}
		}

		return success;
	}

	public ValidateResult executePermission(PermissionDO permissionParam, Map<String, Object> context, String expectedScope){
		ValidateResult result = new ValidateResult();

		//TODO 需要实现规则功能才能完成该方法
		return result;
	}

	/**
	 * 根据上下文 判断权限是否满足
	 * @param permissionDO 权限对象
	 * @param context 执行上下文
	 * @return
	 */
	ValidateResult executeEditScopePermission(PermissionDO permissionDO, Map<String, Object> context){
		// Delegates with the fixed scope "edit".
		return executePermission(permissionDO, context, "edit");
	}


	/**
	 * 获取产品规则
	 * @param productID
	 * @return
	 */
	@Nonnull
	public ProductRuleDO getProductRule(String productID) throws NullPointerException{
		ProductRuleDO productRule = productRulesCache.get(productID);
		// An unknown id logs the message for key "product.design.rule.not.found" and throws
		// NullPointerException, which the header, footer and page lookups rely on. A found rule is
		// returned as a clone.
		if(productRule == null) {
			String message = getMessage("product.design.rule.not.found", productID);
			if(logger.isErrorEnabled()) {
				logger.error(message);
			}
			throw new NullPointerException(message);
		}
		return productRule.clone();
	}

	@Nonnull
	public ConcurrentMap<String, ProductRuleDO> getProductRules() {
		// Returns the live cache rather than a copy, so writes through it skip addProductRule's
		// equality check and logging.
		return this.productRulesCache;
	}

	private void error(String message) {
		if (logger.isErrorEnabled()) {
			// All rule-reading errors get this fixed prefix in the error log.
			logger.error("[规则读取错误]: " + message);
		}
	}



}
