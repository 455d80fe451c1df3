/*
 * Maps an IP to a node group name fetched over HTTP, caching answers in a static concurrent map.
 * getAppNameByIp fills the cache on a miss with a blocking request; a daemon thread started at
 * class load then refreshes every cached IP once per interval. A failed refresh keeps the previous
 * value, while a first lookup that fails caches the OPSFREE_FAIL marker until a later refresh
 * succeeds. The group name is pulled out of the response text by string search, without a JSON
 * library.
 */
package com.taobao.tae.common.util;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OpsFreeIpMapper {
	
	private static Log log = LogFactory.getLog(OpsFreeIpMapper.class);

	private static Map<String, String> ip2appName = new ConcurrentHashMap<String, String>();

	/**
	 * Refresh period in milliseconds from the system property syncIntervalFromOpsFree, default
	 * 60000, read once at class load.
	 */
	private static long syncInterval = Long.getLong("syncIntervalFromOpsFree", 60 * 1000);

	private static Thread syncFromOps = new Thread("syncFromOps") {
		@Override
		public void run() {
			// Sleeps before each pass, so the first refresh runs one interval after class load; an
			// interrupt only cuts the sleep short.
			while (true) {
				try {
					sleep(syncInterval);
				} catch (InterruptedException e) {
				}
				syncFromOps();
			}
		}
	};

	private static HttpClient client = null;

	static{
        // A multi-threaded connection manager lets the refresh thread and callers share this one
        // client.
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        client = new HttpClient(connectionManager);
        
	    syncFromOps.setDaemon(true);
	    syncFromOps.start();
	}

	private static String OPSFREE_FAIL = "OPSFREE_FAIL";
	private static String OPSFREE_NOTFOUND = "OPSFREE_NOTFOUND";
	private static String LOCAL_APP = "LOCAL_APP";

	private static void syncFromOps() {
		Set<String> ips = new HashSet<String>();
		// Works on a snapshot of the keys; IPs added during a pass wait for the next one.
		ips.addAll(ip2appName.keySet());

		String appName;
		for (String ip : ips) {
			appName = getAppNameByIpFromOpsfree(ip);
			// Fail markers are not stored, so the last good name stays; a NOTFOUND answer does
			// replace it.
			if (!OPSFREE_FAIL.equals(appName)) {
				ip2appName.put(ip, appName);
			}
		}

		log.info("syncFromOps finished");
	}

	private static String getAppNameByIpFromOpsfree(String ip) {
			String url = "http://nodes.example:9999/nodes.json?_username=USERNAME/PASSWORD&e=1&n=0&notree=1&q=dns_ip~'"
					+ ip + "'";
			
			GetMethod method = new GetMethod(url);
			String info ;
			try {
				int code = client.executeMethod(method);
				if (code != 200) {
					log.warn("read opsfree failed. code=" + code + ",ip=" + ip);
					return OPSFREE_FAIL;
				}
				// The body is decoded with the charset the response reports.
				info = new String(method.getResponseBody(),method.getResponseCharSet());
			} catch (Exception e) {
				log.error("read opsfree failed.", e);
				return OPSFREE_FAIL;			
			} finally {
				method.releaseConnection();
			}

			String nodegroup = getStringPropertyFromJson(info, "nodegroup");
			// A missing field becomes OPSFREE_NOTFOUND, which also keeps null out of the
			// ConcurrentHashMap, where a null value would throw.
			if (nodegroup == null) {
				nodegroup = OPSFREE_NOTFOUND;
			}
			// The loopback IP gets LOCAL_APP only after a successful request; a failed request
			// still returns OPSFREE_FAIL.
			if ("127.0.0.1".equals(ip)) {
				return LOCAL_APP;
			} else {
				return nodegroup;
			}
	}

	/**
	 * 很弱的json。目前只对json明确，而每个属性只有1有效值时有效
	 * 
	 * @param json
	 * @param propName
	 * @return
	 */
	private static String getStringPropertyFromJson(String json, String propName) {
		log.info(json);
		// Empty text, an empty array or an empty object means there is no value.
		if (json == null || "".equals(json) || "[]".equals(json) || "{}".equals(json)) {
			return null;
		}
		int index0 = json.indexOf(propName);
		if (index0 == -1) {
			log.warn(propName + " not found. json:" + json);
			return null;
		}
		// Takes the text between the first quote after propName+1 and the next `",` (or the next
		// quote when the value is the last field). Example:
		// `"nodegroup":"abc",` gives "abc". Only the first occurrence of propName is used.
		int index1 = json.indexOf("\"", index0 + propName.length() + 1) + 1;
		int index2 = json.indexOf("\",", index1);
		if (index2 == -1) {
			index2 = json.indexOf("\"", index1);
		}
		// index2 stays -1 only when no closing quote follows the value.
		if (index2 == -1) {
			log.warn(propName + " value not terminated. json:" + json);
			return null;
		}
		String nodegroup = json.substring(index1, index2);
		if (log.isInfoEnabled()) {
			log.info("[getStringPropertyFromJson]" + propName + "=" + nodegroup);
		}
		return nodegroup;
	}

	public static String getAppNameByIp(String ip) {
		String appName = ip2appName.get(ip);
		// Two threads missing the same IP at once may both query, and the later put wins. Whatever
		// comes back, OPSFREE_FAIL included, is cached.
		if (appName == null) {
			appName = getAppNameByIpFromOpsfree(ip);
			ip2appName.put(ip, appName);
		}
		return appName;
	}
}
