/*
 * Finds this host's address by walking the network interfaces and returning the first non-loopback
 * address whose text has no colon, which leaves out IPv6. The two string getters turn that into an
 * address or a host name, with an empty string when nothing is found.
 */
package com.taobao.tae.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IP工具类
 *
 */
public class IpUtil {
    
    private static final Log log = LogFactory.getLog(IpUtil.class);

    /**
     * 获取本机的网络地址
     * @return
     */
    public static String getLocalNetworkAddress() {
        InetAddress ip = getLocalInetAddress();
        if (ip != null) {
            return ip.getHostAddress();
        }
        return "";
    }
    
    /**
     * 获取主机名
     * @return
     */
    public static String getLocalHostName() {
        InetAddress ip = getLocalInetAddress();
        if (ip != null) {
            // getHostName may do a reverse DNS lookup, so this call can block.
            return ip.getHostName();
        }
        return "";
    }
    
    /**
     * 返回第一个非回环的IPv4地址
     */
    public static InetAddress getLocalInetAddress() {
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            InetAddress ip = null;
            // The choice follows NetworkInterface enumeration order, so on hosts with several
            // interfaces the result depends on that order.
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = netInterfaces.nextElement();
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    ip = addresses.nextElement();
                    if (!ip.isLoopbackAddress() //
                            && ip.getHostAddress().indexOf(':') == -1) {
                        return ip;
                    }
                }
            }
            log.warn("getLocalNetworkAddress failed!");
            return null;
        } catch (Exception e) {
            log.warn("getLocalNetworkAddress failed!", e);
            return null;
        }
    }

}
