/*
 * Describes one grid node serving an app as an immutable record that is parsed from and printed to
 * a colon-separated line. toString writes the fields in the order parse reads them, and both
 * prefix helpers return the IP plus a colon, which is the start of such a line.
 */
package com.taobao.tae.common.context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GridAddress {
	private static final Log log = LogFactory.getLog(GridAddress.class);

	public static enum Status {
		OK, SUSPEND, STOP, DeployFailed;
	}

	public final String ip;
	public final int httpport;
	public final int weight;
	public final String md5;
	public final long createTime;
	public final Status status;

	public GridAddress(String ip, int httpport, int weight, String md5,
			long createTime, Status status) {
		this.ip = ip;
		this.httpport = httpport;
		this.weight = weight;
		this.md5 = md5;
		this.createTime = createTime;
		this.status = status;
	}

	/**
	 * 
	 * @param line
	 *            ip:httpport:weight:md5:createTime:status
	 * @return null if failed
	 */
	public static GridAddress parse(String line) {
		try {
			String[] str = line.split(":");
			String _ip = str[0].trim();
			String _httpport = str.length > 1 ? str[1].trim() : "80";
			String _weight = str.length > 2 ? str[2].trim() : "10";
			String _md5 = str.length > 3 ? str[3].trim() : "md5";
			String _createTime = str.length > 4 ? str[4].trim() : "0";
			String _status = str.length > 5 ? str[5].trim() : Status.OK.name();
			return new GridAddress(_ip, Integer.parseInt(_httpport),
					Integer.parseInt(_weight), _md5,
					Long.parseLong(_createTime), Status.valueOf(_status));
		} catch (Exception e) {
			log.error("parse GridAddress failed:" + line, e);
		}
		return null;
	}

	public String getHsfPreffix() {
		return ip + ":";
	}

	public static String getPreffix(String ip) {
		return ip + ":";
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(ip);
		sb.append(":").append(httpport);
		sb.append(":").append(weight);
		sb.append(":").append(md5);
		sb.append(":").append(createTime);
		sb.append(":").append(status);
		return sb.toString();
	}
}
