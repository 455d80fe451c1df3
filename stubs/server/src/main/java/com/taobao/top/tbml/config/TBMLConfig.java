/*
 * Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): one filter
 * configuration, read from XML, and the registry of configurations by id and version.
 *
 * <tbml-filter id="..." version="...">
 *   <tag name="div" attributes="id,class,style" [callback="TagCallback class"]/>   tags not listed are removed with their content
 *   <attribute name="src" callback="AttributeCallback class"/>                     for that attribute on any tag that allows it
 *   <attribute name="style" css="true"/>                                          filtered as CSS declarations
 *   <css format="false" keep-comments="false" selector="regex" [rule-filter="CssRuleFilter class"]>
 *     <property name="color" value="regex"/>   properties not listed are removed; a value must match whole
 *     <block-command name="media"/> <statement-command name="charset"/>
 *   </css>
 * </tbml-filter>
 *
 * A list file instead reads <configs><file>name</file>...</configs>.
 */
package com.taobao.top.tbml.config;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.taobao.top.tbml.css.config.CssConfig;
import com.taobao.top.tbml.css.value.CssValue;

public class TBMLConfig {

	private static final Map<String, TBMLConfig> registry = new ConcurrentHashMap<String, TBMLConfig>();

	private String id;
	private String version;
	/** allowed tag -> its allowed attributes */
	private final Map<String, Set<String>> tags = new HashMap<String, Set<String>>();
	private final Map<String, String> tagCallbacks = new HashMap<String, String>();
	private final Map<String, String> attributeCallbacks = new HashMap<String, String>();
	private final Set<String> cssAttributes = new LinkedHashSet<String>();
	private CssConfig cssConfig = new CssConfig();

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	public CssConfig getCssConfig() {
		return cssConfig;
	}

	/** The allowed attributes of an allowed tag, or null for a tag that is not allowed. */
	public Set<String> getAllowedAttributes(String tag) {
		return tags.get(tag);
	}

	public String getTagCallback(String tag) {
		return tagCallbacks.get(tag);
	}

	public String getAttributeCallback(String attribute) {
		return attributeCallbacks.get(attribute);
	}

	public boolean isCssAttribute(String attribute) {
		return cssAttributes.contains(attribute);
	}

	public static void register(TBMLConfig config) {
		registry.put(config.id + "@" + config.version, config);
		registry.put(config.id, config);
	}

	/** The configuration of that id and version, else of that id in the current version, else any of that id. */
	public static TBMLConfig get(String id, String version) {
		TBMLConfig config = registry.get(id + "@" + version);
		if (config == null) {
			config = registry.get(id + "@" + GlobalConfig.getCurrentVersion());
		}
		if (config == null) {
			config = registry.get(id);
		}
		if (config == null) {
			throw new IllegalArgumentException("No TBML filter configuration " + id + " (version " + version + ")");
		}
		return config;
	}

	private static Document read(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid TBML filter configuration: " + e.getMessage(), e);
		}
	}

	public static boolean isList(String xml) {
		return "configs".equals(read(xml).getDocumentElement().getTagName());
	}

	public static List<String> listedFiles(String xml) {
		List<String> files = new ArrayList<String>();
		Element root = read(xml).getDocumentElement();
		if ("configs".equals(root.getTagName())) {
			for (Element file : children(root, "file")) {
				files.add(file.getTextContent().trim());
			}
		}
		return files;
	}

	public static TBMLConfig parse(String xml) {
		Element root = read(xml).getDocumentElement();
		TBMLConfig config = new TBMLConfig();
		config.id = root.getAttribute("id");
		config.version = root.getAttribute("version");
		for (Element tag : children(root, "tag")) {
			Set<String> attributes = new LinkedHashSet<String>();
			for (String attribute : tag.getAttribute("attributes").split(",")) {
				if (!attribute.trim().isEmpty()) {
					attributes.add(attribute.trim().toLowerCase());
				}
			}
			String name = tag.getAttribute("name").toLowerCase();
			config.tags.put(name, attributes);
			if (tag.hasAttribute("callback")) {
				config.tagCallbacks.put(name, tag.getAttribute("callback"));
			}
		}
		for (Element attribute : children(root, "attribute")) {
			String name = attribute.getAttribute("name").toLowerCase();
			if (attribute.hasAttribute("callback")) {
				config.attributeCallbacks.put(name, attribute.getAttribute("callback"));
			}
			if ("true".equals(attribute.getAttribute("css"))) {
				config.cssAttributes.add(name);
			}
		}
		for (Element css : children(root, "css")) {
			Map<String, CssValue> properties = new LinkedHashMap<String, CssValue>();
			for (Element property : children(css, "property")) {
				properties.put(property.getAttribute("name").toLowerCase(), new CssValue(Pattern.compile(property.getAttribute("value"))));
			}
			Set<String> blockCommands = new LinkedHashSet<String>();
			for (Element command : children(css, "block-command")) {
				blockCommands.add(command.getAttribute("name"));
			}
			Set<String> statementCommands = new LinkedHashSet<String>();
			for (Element command : children(css, "statement-command")) {
				statementCommands.add(command.getAttribute("name"));
			}
			String selector = css.hasAttribute("selector") ? css.getAttribute("selector") : "[^{};]+";
			config.cssConfig = new CssConfig(config.id, properties, Pattern.compile(selector), blockCommands, statementCommands,
					"true".equals(css.getAttribute("format")), "true".equals(css.getAttribute("keep-comments")),
					css.hasAttribute("rule-filter") ? css.getAttribute("rule-filter") : null);
		}
		return config;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}
}
