/*
 * Stand-in for the resource-filtering part of the taobao commons library (outside code that no
 * registry serves): selects the files and folders under a root folder by the rules of a resources
 * XML.
 *
 * <resources>
 *   <resource id="a.resources,b.resources">             one or more ids, comma-separated
 *     <directory path="modules/*">                       a folder below the root: '*' is one name, '**' any path, "" the root
 *       <include name="*.png"/>                          a child whose name matches the wildcard
 *       <include handler="XcludeIOFileFilterHandler class" [parameter="value" ...]/>
 *       <exclude name="*.log"/>
 *     </directory>
 *   </resource>
 * </resources>
 *
 * A child of a folder is selected when an include of a rule for that folder accepts it and no
 * exclude of those rules does. Every folder is searched, selected or not.
 */
package com.taobao.commons.io.resources.filter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.taobao.commons.io.resources.handler.XcludeIOFileFilterHandler;

public class DirectoryResourcesFilter {

	private final Document document;

	public DirectoryResourcesFilter(URL resourcesXml) throws Exception {
		try (InputStream in = resourcesXml.openStream()) {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
	}

	/** The selected files and folders under the root, by the rules of the resource id. */
	public Set<File> filter(String resourceId, File rootDirectory) throws Exception {
		NodeList resources = document.getElementsByTagName("resource");
		for (int i = 0; i < resources.getLength(); i++) {
			Element resource = (Element) resources.item(i);
			if (Arrays.asList(resource.getAttribute("id").split("\\s*,\\s*")).contains(resourceId)) {
				Set<File> selected = new LinkedHashSet<File>();
				walk(resource, rootDirectory, "", new HashMap<String, Object>(), selected);
				return selected;
			}
		}
		throw new IllegalArgumentException("No resource " + resourceId + " in the resources XML");
	}

	private void walk(Element resource, File directory, String path, Map<String, Object> context, Set<File> selected)
			throws Exception {
		List<IOFileFilter> includes = new ArrayList<IOFileFilter>();
		List<IOFileFilter> excludes = new ArrayList<IOFileFilter>();
		NodeList directories = resource.getElementsByTagName("directory");
		for (int i = 0; i < directories.getLength(); i++) {
			Element rule = (Element) directories.item(i);
			if (matches(rule.getAttribute("path"), path)) {
				NodeList children = rule.getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					if (children.item(j) instanceof Element) {
						Element xclude = (Element) children.item(j);
						("exclude".equals(xclude.getTagName()) ? excludes : includes).add(fileFilter(xclude, directory, context));
					}
				}
			}
		}
		File[] children = directory.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (accepts(includes, child) && !accepts(excludes, child)) {
				selected.add(child);
			}
			if (child.isDirectory()) {
				walk(resource, child, path.isEmpty() ? child.getName() : path + "/" + child.getName(), context, selected);
			}
		}
	}

	private static boolean matches(String pattern, String path) {
		String regex = Pattern.quote(pattern).replace("**", "\0").replace("*", "\\E[^/]*\\Q").replace("\0", "\\E.*\\Q");
		return path.matches(regex);
	}

	private static boolean accepts(List<IOFileFilter> filters, File file) {
		for (IOFileFilter filter : filters) {
			if (filter.accept(file)) {
				return true;
			}
		}
		return false;
	}

	private static IOFileFilter fileFilter(Element xclude, File directory, Map<String, Object> context) throws Exception {
		if (!xclude.hasAttribute("handler")) {
			return new WildcardFileFilter(xclude.getAttribute("name"));
		}
		Map<String, String> parameters = new HashMap<String, String>();
		NamedNodeMap attributes = xclude.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			parameters.put(attribute.getNodeName(), attribute.getNodeValue());
		}
		XcludeIOFileFilterHandler handler = (XcludeIOFileFilterHandler) Class.forName(xclude.getAttribute("handler"), true,
				Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
		return handler.handle(directory, parameters, context);
	}
}
