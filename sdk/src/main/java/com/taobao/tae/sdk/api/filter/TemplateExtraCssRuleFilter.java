/*
 * Builds CSS for an extra template stylesheet from the rules map kept by the SdkCssFilter, not
 * from the attribute list passed in. Each selector the extra config loader accepts becomes a block
 * of properties from that map, with image paths resolved against the template and htdocs
 * directories. Rejected selectors and properties are reported through addErrorMessage and not
 * written. setTemplateExtraCssFile must be called before applyFilter, because the template
 * directory is found from that file.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.ResourceUtil;
import com.taobao.top.tbml.css.filter.CssAttribute;
import com.taobao.top.tbml.css.filter.SelectorManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SystemUtils;

public class TemplateExtraCssRuleFilter extends AbstractSdkCssRuleFilter {
	private final CssConfigLoader extraCssConfigLoader = CssConfigLoader.EXTRA_INSTNACE;
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	private static final String SPACE = " ";
	private static final String LEFT_PARENTHESIS = "{";
	private static final String RIGHT_PARENTHESIS = "}";
	private static final String TAB = "\t";
	private static final String COLON = ":";
	private static final Object SEMICOLON = ";";
	private static final String LN = SystemUtils.LINE_SEPARATOR;
	private File templateExtraCssFile;

	public File getTemplateExtraCssFile() {
		return templateExtraCssFile;
	}

	public void setTemplateExtraCssFile(File templateExtraCssFile) {
		this.templateExtraCssFile = templateExtraCssFile;
	}

	@Override
	public void applyFilter(SelectorManager selectorManager,
			List<CssAttribute> cssAtrributesList, StringBuilder filteredCssContent) {
		File templateDirectory = FileSystemUtil.findTemplateDirectory(templateExtraCssFile);
		// The htdocs directory is taken to be the parent of the template directory.
		File htdocsDirectory = templateDirectory.getParentFile();
		// The cast requires the manager's filter to be an SdkCssFilter; any other filter throws
		// ClassCastException.
		SdkCssFilter sdkCssFilter = (SdkCssFilter) selectorManager
				.getCssFilter();
		LinkedHashMap<String, LinkedHashMap<String, String>> cssRulesMap = sdkCssFilter
				.getCssRulesMap();

		ArrayList<ArrayList<String>> selectorsList = selectorManager
				.getSelectors();

		Iterator selectorIterator = selectorsList.iterator();
		while (selectorIterator.hasNext()) {
			List<String> selector = (ArrayList<String>) selectorIterator.next();
			// Each selector group is collapsed to one name. That name is used both for the allow
			// check and as the key into cssRulesMap.
			String selectorName = ModuleUtil.getSelectorName(selector);

			if (extraCssConfigLoader.isAllowedSelector(selectorName)) {
				filteredCssContent.append(selectorName).append(SPACE)
						.append(LEFT_PARENTHESIS).append(LN);

				LinkedHashMap<String, String> attributesMap = cssRulesMap
						.get(selectorName);

				// A selector with no entry, or an empty one, still yields an empty block: "#hd {"
				// line break "}" line break.
				if (attributesMap != null && !attributesMap.isEmpty()) {
					for (Map.Entry<String, String> attributeEntry : attributesMap
							.entrySet()) {
						String propertyName = attributeEntry.getKey();

						// Permission is decided per pair of selector and property name. A rejected
						// property adds an error, but the block is still closed.
						if (extraCssConfigLoader
								.isAllowImportantForGivingSelectorAndPropertyName(
										selectorName, propertyName)) {
							String propertyValue = attributeEntry.getValue();
							// If path resolution throws, an error message is recorded and the
							// property is skipped.
							try {
								propertyValue = ResourceUtil.resolveImageRalativePath(propertyValue, htdocsDirectory, templateDirectory);
								propertyValue = propertyValue.trim();
							} catch (IOException e) {
								addErrorMessage(e.toString());
								continue;
							}

							// Each property is written as tab, name, colon, trimmed value,
							// semicolon and line break.
							filteredCssContent.append(TAB)
									.append(propertyName).append(COLON)
									.append(propertyValue).append(SEMICOLON)
									.append(LN);
						} else {
							String errorMessage = defaultMessage.getMessage("invalid.extra.property.name", new Object[] {propertyName});
							addErrorMessage(errorMessage);
						}
					}
				}

				filteredCssContent.append(RIGHT_PARENTHESIS).append(LN);
			} else {
				String errorMessage = defaultMessage.getMessage("invalid.extra.selector", new Object[] {selectorName});
				addErrorMessage(errorMessage);
			}
		}
	}
}
