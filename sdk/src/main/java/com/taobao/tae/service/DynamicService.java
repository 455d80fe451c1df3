/*
 * Immutable description of one dynamic service, built from a comma-separated config line by parse
 * and written back by toString. parse fills missing trailing fields with defaults and returns
 * null, after logging, when any field fails to convert or the line cannot be split.
 */
package com.taobao.tae.service;

import com.taobao.tae.common.context.GridAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DynamicService {
	static private final Log log = LogFactory.getLog(GridAddress.class);

	public final String name;
	public final Status status;
	public final Type type;
	public final Long maxtraffic;
	public final Integer siteCategory;
	public final Language language;

	public static enum Status {
		OPEN, CLOSE
	}

	public static enum Type {
		Spring, Groovy
	}

	public static enum Language {
		Php, Groovy, Java
	}

	public DynamicService(String name, Status status, Type type, Long maxtraffic, Integer siteCategory, Language lang) {
		super();
		this.name = name;
		this.status = status;
		this.type = type;
		this.maxtraffic = maxtraffic;
		this.siteCategory = siteCategory;
		this.language = lang;
	}

	static public DynamicService parse(String line) {
		try {
			String[] parts = line.split(",");
			String _name = parts[0].trim();

			// Example: "svc, CLOSE, Spring" gives name svc, status CLOSE, type Spring, maxtraffic
			// Long.MAX_VALUE, and null siteCategory and language; enum names must match exactly,
			// since valueOf is case-sensitive.
			Status _status = parts.length > 1 ? Status.valueOf(parts[1].trim()) : Status.OPEN;
			Type _type = parts.length > 2 ? Type.valueOf(parts[2].trim()) : Type.Groovy;
			Long _maxtraffic = parts.length > 3 ? Long.valueOf(parts[3].trim()) : Long.MAX_VALUE;
			Integer _siteCategory = parts.length > 4 ? Integer.valueOf(parts[4].trim()) : null;
			Language _language = parts.length > 5 ? Language.valueOf(parts[5].trim()) : null;
			return new DynamicService(_name, _status, _type, _maxtraffic, _siteCategory, _language);
		} catch (Exception e) {
			log.error("parse GridAddress failed:" + line, e);
		}
		return null;
	}

	@Override
	public String toString() {
		// Only the first four fields are written, so siteCategory and language do not round-trip
		// through parse.
		return name + "," + status.name() + "," + type.name() + "," + maxtraffic;
	}

}
