/*
 * Spring bean that turns rule XML text into ProductRuleDO and PermissionDO objects by passing it
 * straight to the static Rules helpers; RuleLoader calls it both for bulk loads and for single
 * reloads.
 */
package com.taobao.tae.design.rules.core;

import com.taobao.tae.design.rules.util.Rules;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("ruleParser")
public class RuleParser {

	private final Log logger = LogFactory.getLog(RuleParser.class);

	@Autowired
	private RuleContainer ruleContainer;

	/**
	 * 将Permission xml 数据解析为Permission对象；
	 * 
	 * @param permissionXMLContent
	 *            表示authority的xml数据
	 * @return 返回Permission实例
	 */
	public PermissionDO parsePermission(String permissionXMLContent) {
		// The helper's result is returned unchanged; RuleLoader treats null as a failed parse and
		// logs it.
		return Rules.parsePermission(permissionXMLContent);
	}

	/**
	 * 将产品规则Xml数据解析为产品规则对象
	 * 
	 * @param designRulesXMLContent
	 *            产品规则XML数据
	 * @return 产品规则对象
	 */
	public ProductRuleDO parseProductRule(String designRulesXMLContent) {
		return Rules.parseProductRule(designRulesXMLContent);
	}

	/**
	 * 读取产品规则的站点信息，目前不做其他处理
	 * 
	 * @param productRule
	 *            产品规则对象
	 */
	private void removePermissions(ProductRuleDO productRule) {
		productRule.getSiteInfo();
	}

}
