package com.taobao.tae.sdk.app.openapi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An app as its app.xml describes it: id, name, version, author and description, and the roles
 * that its URL patterns require (security-constraint/auth-constraint).
 */
public class TaeApp {

	/** a shop's customer */
	public static final String ROLE_MEMBER = "member";
	/** the shop owner who uses the app */
	public static final String ROLE_CUSTOMER = "customer";
	/** the app's developer */
	public static final String ROLE_DEVELOPER = "developer";

	private String id;
	private String name;
	private String version;
	private String author;
	private String authorNick;
	private String description;
	/** URL pattern -> role, in app.xml order */
	private final Map<String, String> acl = new LinkedHashMap<String, String>();

	public void addAcl(String urlPattern, String roleName) {
		if (urlPattern != null && roleName != null) {
			acl.put(urlPattern.trim(), roleName.trim());
		}
	}

	/**
	 * The role of the first URL pattern that the request URI matches, or null. A pattern matches
	 * the URI that contains it; a * in the pattern stands for any text.
	 */
	public String getRequiredRole(String requestURI) {
		for (Map.Entry<String, String> entry : acl.entrySet()) {
			String regex = "\\Q" + entry.getKey().replace("*", "\\E.*\\Q") + "\\E";
			if (requestURI != null && requestURI.matches(".*" + regex + ".*")) {
				return entry.getValue();
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorNick() {
		return authorNick;
	}

	public void setAuthorNick(String authorNick) {
		this.authorNick = authorNick;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
