/*
 * Stand-in for the HSF RPC client (the services it reaches are remote servers that can't be had
 * here): a consumer of one service interface and version. No provider address is ever found, so
 * syncInit waits for none and each call fails.
 */
package com.taobao.hsf.ndi;

import com.taobao.hsf.model.metadata.MethodSpecial;

public class SpringConsumerBeanNDI {

	private String interfaceName;
	private String version;
	private String group;

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setMaxWaitAddressTimeMS(long maxWaitAddressTimeMS) {
	}

	public void setMethodSpecials(MethodSpecial[] methodSpecials) {
	}

	public void syncInit() {
	}

	public Object invoke(String methodName, String[] parameterTypes, Object[] args) {
		throw new IllegalStateException("No HSF provider of " + interfaceName + ":" + version
				+ (group == null ? "" : " in group " + group) + " for " + methodName);
	}
}
