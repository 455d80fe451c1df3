/*
 * Extends the library's CSS filtering so that, after each rule's attributes are processed, two
 * views of the result are kept. cssStructure maps a copy of each selector list to the rule's
 * filtered attribute text. cssRulesMap maps each selector name to an ordered
 * attribute-name-to-value map. Rule filters such as ModuleCssRuleFilter read cssRulesMap back
 * during output. Nothing in this class clears either map, so an instance accumulates state across
 * one parse and is not thread-safe.
 */
package com.taobao.tae.sdk.api.filter;

import com.google.common.collect.Maps;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.top.tbml.css.filter.CssAttribute;
import com.taobao.top.tbml.css.filter.CssRuleFilter;
import com.taobao.top.tbml.filter.TBMLFilter;
import com.taobao.top.tbml.logger.FilteredLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SDK 单文件样式过滤器
 * 
 * <ul>
 * <li>语法：数据类型</li>
 * <li>上下文检测 规则定制： 对非法指定上下文内容</li>
 * <li>属性检测 规则定制： 对非法指定属性按规则进行检测</li>
 * </ul>
 * 
 * <strong>注意：</strong> 非线程安全：需每次使用重新创建或 克隆(Clone)
 */
@NotThreadSafe
public class SdkCssFilter extends CssFilterPatch {
	private static final Logger logger = LoggerFactory.getLogger(SdkCssFilter.class);

    /**
     * Insertion order keeps rules in source order. A later rule with the same selector name
     * replaces the earlier rule's attribute map.
     */
    protected final LinkedHashMap<String, LinkedHashMap<String, String>> cssRulesMap = Maps.newLinkedHashMap();
    /**
     * Selector lists are stored as copies, because a list used as a HashMap key must not change
     * after it is inserted or lookups stop finding it.
     */
    protected final Map<ArrayList<String>, String> cssStructure = new HashMap<ArrayList<String>, String>();
	/**
	 * This is set only when setCssRuleFilter receives an AbstractSdkCssRuleFilter. The two
	 * error-recorder accessors dereference it, so such a filter must be set before they are
	 * called.
	 */
	private AbstractSdkCssRuleFilter cssRuleFilter;

    public SdkCssFilter(TBMLFilter tbmlFilter, FilteredLogger logger) {
        super(tbmlFilter.getConfigId(), logger);
        super.setTBMLFilter(tbmlFilter);
    }

    public List<CssAttribute> getCssAttributesList() {
        return attrs;
    }

    public Map<ArrayList<String>, String> getCssStructure() {
        return cssStructure;
    }

    @Override
    public void setCssRuleFilter(CssRuleFilter cssRuleFilter) {
        super.setCssRuleFilter(cssRuleFilter);
        if (cssRuleFilter instanceof AbstractSdkCssRuleFilter) {
            this.cssRuleFilter = (AbstractSdkCssRuleFilter) cssRuleFilter;
        }
    }

    public List<String> getErrorMessagesListRecorder() {
        return cssRuleFilter.getErrorMessagesListRecorder();
    }

    public void setErrorMessagesListRecorder(List<String> errorMessagesListRecorder) {
        this.cssRuleFilter.setErrorMessagesListRecorder(errorMessagesListRecorder);
    }

    @Override
    protected void dealAttributes() {
        // The parent must run first, so that attributesToStringBuilder returns this rule's
        // filtered attributes.
        super.dealAttributes();

        ArrayList<ArrayList<String>> selectors = selectorManager.getSelectors();
        for (ArrayList<String> selector : selectors) {
            // Every selector in a grouped rule is stored with the same attribute text.
            cssStructure.put((ArrayList<String>) selector.clone(), super.attributesToStringBuilder().toString());

            String selectorName = ModuleUtil.getSelectorName(selector);
            LinkedHashMap<String, String> cssAttributesMap = Maps.newLinkedHashMap();
            cssRulesMap.put(selectorName, cssAttributesMap);

            String cssAttributes = super.attributesToStringBuilder().toString();
            String[] cssAttributesArray = StringUtils.split(cssAttributes, ";");
            for (String cssAttribute : cssAttributesArray) {
                String[] cssAttributeNameAndValue = StringUtils.split(cssAttribute, ":");
                if (cssAttributeNameAndValue != null) {
                    String cssAttributeName = null;
                    String cssAttributeValue = null;
                    switch (cssAttributeNameAndValue.length) {
                    case 0:
                        continue;
                    case 1:
                        // A declaration with no colon is kept with a null value.
                        cssAttributeName = cssAttributeNameAndValue[0];
                        break;
                    case 2:
                        cssAttributeName = cssAttributeNameAndValue[0];
                        cssAttributeValue = cssAttributeNameAndValue[1];
                        break;
                    default:
                        // 含有 : 的属性
                        cssAttributeName = cssAttributeNameAndValue[0];
                        cssAttributeValue = StringUtils.substringAfter(cssAttribute, cssAttributeName + ":");
                        break;
                    }

                    // For a repeated attribute name, the later value wins, but the entry keeps its
                    // first position in the map.
                    cssAttributesMap.put(cssAttributeName, cssAttributeValue);
                }
            }
        }

		if (logger.isInfoEnabled()) {
			logger.info("cssRulesMap: " + cssRulesMap);
		}
    }

    public LinkedHashMap<String, LinkedHashMap<String, String>> getCssRulesMap() {
        return cssRulesMap;
    }
}
