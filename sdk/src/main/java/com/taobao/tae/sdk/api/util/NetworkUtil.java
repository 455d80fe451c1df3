package com.taobao.tae.sdk.api.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

/**
 * Facts about this machine's network: its address and name, and whether a local port is free.
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	/** The address of this host, or 127.0.0.1 when the host name does not resolve. */
	public static String getLocalHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "127.0.0.1";
		}
	}

	public static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	/** True when a server socket can be bound to the port on all local addresses. */
	public static boolean isAvailableLocalPort(int port) {
		try (ServerSocket socket = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
