/*
 * Describes one grid node endpoint and converts it to and from a colon-separated line. toString
 * writes all six fields in the same order parse reads them.
 */
package com.taobao.tae.common.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GridAddress {
    private static final Log log = LogFactory.getLog(GridAddress.class);
    public enum Status{OK, SUSPEND, STOP, DeployFailed}



	public final String ip;
	public final int   httpport;
    public final int   weight;
    public final String md5;
    public final long createTime;
    public final Status status;

    public GridAddress(String ip, int httpport, int weight,String md5,long createTime,Status status) {
        this.ip = ip;
        this.httpport = httpport;
        this.weight   = weight;
        this.md5      = md5;
        this.createTime = createTime;
        this.status = status;
    }

    // Format: ip:httpport:weight:md5:createTime:status (trailing fields optional)
    public static GridAddress parse(String line) {
        try {
            String[] parts = line.split(":");
            String _ip         = parts[0].trim();
            String _httpport   = (parts.length > 1)?parts[1].trim():"80";
            String _weight     = (parts.length > 2)?parts[2].trim():"10";
            String _md5        = (parts.length > 3)?parts[3].trim():"md5";
            String _createTime = (parts.length > 4)?parts[4].trim(): "0";
            String _status     = (parts.length > 5)?parts[5].trim(): Status.OK.name();

            // Status.valueOf is case-sensitive, so ok or an unknown name throws, as does a
            // non-numeric port or weight; parse then logs the error and returns null.
            return new GridAddress(_ip, Integer.parseInt(_httpport),Integer.parseInt(_weight),_md5,Long.parseLong(_createTime),Status.valueOf(_status));
        } catch (Exception e) {
            log.error("parse GridAddress failed:" + line, e);
        }
        return null;
    }

    public String getHsfPreffix() {
        return ip + ":";
    }

    public String toString() {
        StringBuilder sb =  new StringBuilder(ip);
        sb.append(":").append(httpport);
        sb.append(":").append(weight);
        sb.append(":").append(md5);
        sb.append(":").append(createTime);
        sb.append(":").append(status);
        return sb.toString();
    }
}
