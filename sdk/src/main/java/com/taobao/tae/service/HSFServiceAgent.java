/*
 * Base for service agents that subscribe to a per-service definition in the config service and
 * rebuild their inject object when it changes. init fetches the current definition, feeds it to
 * the listener, then registers the listener for later pushes; subclasses call init from their
 * constructor after setting their own fields, because create runs inside it. The static
 * invokeHsfService overloads call a remote service through consumers cached per name, version,
 * group and timeout.
 */
package com.taobao.tae.service;

import com.taobao.diamond.manager.BaseStoneSubManager;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.impl.DefaultBaseStoneSubManager;
import com.taobao.hsf.model.metadata.MethodSpecial;
import com.taobao.hsf.ndi.SpringConsumerBeanNDI;
import com.taobao.tae.common.context.DataId;
import com.taobao.tae.common.engine.TaeServiceHome;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class HSFServiceAgent implements ServiceAgent {
	private static final Log log = LogFactory.getLog(TaeServiceHome.class);

	/**
	 * One digest shared by all agents and guarded by synchronizing on it, since a MessageDigest
	 * holds state between calls.
	 */
	private static MessageDigest MD;
	static {
		try {
			MD = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			log.fatal("", e);
		}

	}
	protected final String serviceName;
	private volatile Object injectObject;

	/**
	 * Digest of the last definition passed to create; each delivery is compared with it to skip
	 * unchanged content.
	 */
	private byte[] serviceMd5;

	private DynamicService dynamicService;

	public HSFServiceAgent(String serviceName) {
		this.serviceName = serviceName;

	}

	protected void init() {
		String dataId = DataId.getIdOfHsfServiceDef(serviceName);
		BaseStoneSubManager baseStoneSubManager = new DefaultBaseStoneSubManager(dataId, DataId.DataIdGroup,
				(ManagerListener) null);
		// Waits up to 15000 ms for the current definition; a null result only produces a warning
		// in the listener.
		String configInfo = baseStoneSubManager.getAvailableConfigureInfomation(15000);
		// The initial value is applied directly before the listener is attached, so create has run
		// once before any pushed update is handled.
		listener4ServiceWrapper.receiveConfigInfo(configInfo);
		baseStoneSubManager.setManagerListener(listener4ServiceWrapper);
	}

	private byte[] getMd5(String config) {
		byte[] md5;
		synchronized (MD) {
			// getBytes uses the platform default charset, so the digest depends on it for
			// non-ASCII definitions.
			md5 = MD.digest(config.getBytes());
		}
		return md5;
	}

	/**
	 * Instance field initializers run before any constructor body, so this listener exists when a
	 * subclass constructor calls init.
	 */
	private ManagerListener listener4ServiceWrapper = new ManagerListener() {
		@Override
		public Executor getExecutor() {
			return null;
		}

		@Override
		public void receiveConfigInfo(String hsfServiceDefStr) {
			if (hsfServiceDefStr == null) {
				log.warn("No ServiceWrapper found for " + serviceName);
				return;
			}

			log.warn(serviceName + "'s groovy:" + hsfServiceDefStr);
			byte[] oldMd5 = serviceMd5;
			byte[] newMd5 = getMd5(hsfServiceDefStr);

			// only rebuild when the definition has changed
			if (oldMd5 == null || !Arrays.equals(oldMd5, newMd5)) {
				// serviceMd5 is updated even when create returns null, so the same failing
				// definition is not rebuilt until its content changes.
				injectObject = create(hsfServiceDefStr);
				serviceMd5 = newMd5;
			}
		}

	};
	/**
	 * Keyed by "name:version:group:timeout" with absent values written as "null", e.g.
	 * "svc:1.0.0:null:3000".
	 */
	private static ConcurrentHashMap<String, SpringConsumerBeanNDI> hsfConsumers = new ConcurrentHashMap<String, SpringConsumerBeanNDI>();

	public static Object invokeHsfService(String serviceName, String version, String methodName, String[] parameterTypes, Object[] args)
			throws Throwable {
		return invokeHsfService(serviceName, version, methodName, parameterTypes, args, null, null);
	}

	public static Object invokeHsfService(String serviceName, String version, String methodName, String[] parameterTypes, Object[] args,
			String hsfgroup) throws Throwable {
		return invokeHsfService(serviceName, version, methodName, parameterTypes, args, hsfgroup, null);
	}

	public static Object invokeHsfService(String serviceName, String version, String methodName, String[] parameterTypes, Object[] args,
			Long timeout) throws Throwable {
		return invokeHsfService(serviceName, version, methodName, parameterTypes, args, null, timeout);
	}

	public static Object invokeHsfService(String serviceName, String version, String methodName, String[] parameterTypes, Object[] args,
			String hsfgroup, Long timeout) throws Throwable {
		String hsfserviceId = serviceName + ":" + version + ":" + hsfgroup + ":" + timeout;
		SpringConsumerBeanNDI ndi = hsfConsumers.get(hsfserviceId);
		// Two threads may both build a consumer for a new key; putIfAbsent keeps the first one
		// stored and the other thread switches to it, dropping its own after syncInit.
		if (ndi == null) {
			ndi = new SpringConsumerBeanNDI();
			ndi.setInterfaceName(serviceName);
			ndi.setVersion(version);
			if (hsfgroup != null) {
				ndi.setGroup(hsfgroup);
			}
			// Waits up to 10000 ms for provider addresses.
			ndi.setMaxWaitAddressTimeMS(10000L);
			if (timeout != null) {
				// The timeout is bound only to methodName of the call that first created this
				// consumer; later calls with the same key but other methods reuse it.
				MethodSpecial methodSpecial = new MethodSpecial();
				methodSpecial.setClientTimeout(timeout);
				methodSpecial.setMethodName(methodName);
				ndi.setMethodSpecials(new MethodSpecial[] { methodSpecial });
			}
			ndi.syncInit();
			SpringConsumerBeanNDI old = hsfConsumers.putIfAbsent(hsfserviceId, ndi);
			if (old != null) {
				ndi = old;
			}
		}

		Object res = ndi.invoke(methodName, parameterTypes, args);
		return res;
	}

	public Object getInjectObject() {
		return injectObject;
	}

	/**
	 * Lifecycle hooks are empty here; subclasses may override them.
	 */
	public void close() {

	}

	public void open() {

	}

	public void destroy() {

	}

	protected abstract Object create(String groovy);

	public DynamicService getDynamicService() {
		return dynamicService;
	}

	public void setDynamicService(DynamicService dynamicService) {
		this.dynamicService = dynamicService;
	}
}
