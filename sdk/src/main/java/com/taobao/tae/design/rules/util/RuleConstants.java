package com.taobao.tae.design.rules.util;

import com.taobao.commons.lang.ClassLoaderUtil;

import java.net.URL;
import java.util.regex.Pattern;

/**
 * Names of the design rules: local rule file names, where the local rule files lie, and the data ids
 * of the rules in the configuration centre.
 */
public final class RuleConstants {

	/** design_rules_&lt;id&gt;.xml; group 1 is the id. */
	public static final Pattern DESIGN_RULES_XML_FILE_NAME_REGULAR_EXPRESSION_PATTERN = Pattern.compile("design_rules_(\\w+)\\.xml");

	/** The folder (in a jar or a directory) of the local rule files. */
	public static final URL DESIGN_RULES_RESOURCE_URL = ClassLoaderUtil.getResource("/META-INF/tae-design-rules/");

	public static final String DESIGN_RULES_XML_CONTENT_DIAMOND_DATA_ID_PREFIX = "com.taobao.tae.design.rules.xml.content.";

	public static final String DESIGN_RULES_PRODUCT_NEW_IDS_LIST_CSV_CONTENT_DIAMOND_DATA_ID = "com.taobao.tae.design.rules.product.ids.csv";

	public static final String DESIGN_RULES_PERMISSIONS_IDS_LIST_CSV_CONTENT_DIAMOND_DATA_ID = "com.taobao.tae.design.rules.permission.ids.csv";

	public static final String DESIGN_RULES_PERMISSION_XML_CONTENT_DIAMOND_DATA_ID_PREFIX = "com.taobao.tae.design.rules.permission.xml.content.";

	private RuleConstants() {
	}
}
