/*
 * Keeps one process-wide registry of services that scripts can call or have injected: local
 * objects set from outside, plus HSF agents built from a Diamond config in which each line defines
 * a dynamic service. Run init once, after the agent factory and local services are set: it applies
 * the current config and then listens for updates that create, replace, open, close or destroy
 * agents. invokeTaeService routes non-TaoBao apps to the PHP service and TaoBao calls to the named
 * agent. getService, get and getBindings expose the objects, and a dynamic entry wins over a local
 * one of the same name.
 */
package com.taobao.tae.common.engine;

import com.taobao.com.caucho.quercus.ext.TaobaoEnv;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.tae.common.context.DataId;
import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.common.rpc.AppPhpServiceAddressFilter;
import com.taobao.tae.common.rpc.PhpService;
import com.taobao.tae.open.base.api.ServiceCenterOpenApi;
import com.taobao.tae.open.base.api.ServicesCenter;
import com.taobao.tae.service.DynamicService;
import com.taobao.tae.service.HSFServiceAgent;
import com.taobao.tae.service.HSFServiceAgentFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Bindings;
import javax.script.SimpleBindings;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaeServiceHome implements ServiceCenterOpenApi, TaobaoEnv.InjectFetcher {
	private static final Log log = LogFactory.getLog(TaeServiceHome.class);
	/**
	 * The constructor sets this field, so createInstance or a subclass constructor must run before
	 * getInstance, which throws IllegalStateException until then.
	 */
	private static TaeServiceHome instance;
	private PhpService phpService;

	public static TaeServiceHome getInstance() {

		if (instance == null)
			throw new IllegalStateException("Not initialized yet!");
		return instance;
	}

	public static TaeServiceHome createInstance() {
		if (instance == null)
			new TaeServiceHome();
		return instance;
	}

	protected TaeServiceHome() {
		instance = this;
		// Each construction replaces both the static instance and this ServicesCenter
		// registration.
		ServicesCenter.setServiceCenterOpenApi(this);
	}

	/**
	 * setTaobaoLocalServices replaces the whole map, including the AppEngine entries that init
	 * adds.
	 */
	private Map<String, Object> taobaoLocalServices = new HashMap<String, Object>();

	private Map<String, HSFServiceAgent> taobaoDynamicServices = new ConcurrentHashMap<String, HSFServiceAgent>();

	private HSFServiceAgentFactory hsfServiceAgentFactory;

	private ManagerListener listener4HsfServiceDefNames = new ManagerListenerAdapter() {

		// A name already bound in taobaoLocalServices is skipped. An agent is built only when a
		// factory is set and either no agent exists or the existing one no longer matches the
		// definition; the replaced agent is destroyed after the new one is stored. Any agent
		// present is then given the latest definition and opened or closed by its status.
		public void receiveConfigInfo(String configInfo) {
			TaeServiceHome.log.warn("listener4HsfServiceDefNames:"
					+ configInfo);
			List<String> names = DataId.splitByLineSep(configInfo);
			Set<String> newServiceNames = new HashSet<String>();
			for (String hsfServiceDefName : names) {
				try {
					DynamicService ds = DynamicService.parse(hsfServiceDefName);
					if (taobaoLocalServices.containsKey(ds.name)) {
						TaeServiceHome.log
								.error("Conflic binding key in taobaoLocalServices, key:"
										+ ds.name);

						continue;
					}

					newServiceNames.add(ds.name);
					HSFServiceAgent currentagent = taobaoDynamicServices
							.get(ds.name);

					if (hsfServiceAgentFactory != null
							&& (currentagent == null || !hsfServiceAgentFactory
									.isMatch(ds, currentagent))) {
						currentagent = hsfServiceAgentFactory
								.createHSFServiceAgent(ds);
						HSFServiceAgent old = taobaoDynamicServices
								.put(ds.name, currentagent);
						if (old != null) {
							old.destroy();
							TaeServiceHome.log.info("HSFServiceAgent changed from "
									+ old + " to " + currentagent);
						}
					}
					if (currentagent != null) {
						currentagent.setDynamicService(ds);
						if (ds.status == DynamicService.Status.OPEN)
							currentagent.open();
						else if (ds.status == DynamicService.Status.CLOSE)
							currentagent.close();
					}
				} catch (Throwable t) {
					// A failing line is logged and skipped; if its name was recorded before the
					// failure, its current agent survives the sweep below.
					TaeServiceHome.log.error(
							"Create dynamic service failed:"
									+ hsfServiceDefName, t);
				}

			}

			// Agents whose names were not recorded in this pass are removed and destroyed.
			for (String serviceName : taobaoDynamicServices.keySet()) {
				if (!newServiceNames.contains(serviceName)) {
					HSFServiceAgent removed = taobaoDynamicServices
							.remove(serviceName);
					if (removed != null)
						removed.destroy();
					TaeServiceHome.log.info(" remove HSFServiceAgent:" + removed);
				}
			}
		}
	};

	public void init() {
		String configInfo;
		try {
			// Waits up to 15000 ms for the config; an IOException aborts init as a
			// RuntimeException.
			configInfo = Diamond.getConfig("com.taobao.tae.HsfServiceDefNames",
					DataId.DataIdGroup, 15000L);
		}
		
		catch (IOException ioe)
		{
			throw new RuntimeException(ioe);
		}

		
		// The current config is applied before the listener is registered, so agents exist by the
		// time init returns.
		listener4HsfServiceDefNames.receiveConfigInfo(configInfo);
		
		Diamond.addListener("com.taobao.tae.HsfServiceDefNames", DataId.DataIdGroup,
		listener4HsfServiceDefNames);

		if (!taobaoLocalServices.containsKey("AppEngine")) {
			taobaoLocalServices.put("AppEngine", AppEngine.instance);
		}
		if (!taobaoLocalServices.containsKey("appEngine")) {
			taobaoLocalServices.put("appEngine", AppEngine.instance);
		}
		AppPhpServiceAddressFilter.registerFilter();
	}

	/**
	 * context must be a TaeContext. The first part of uniqueAppName decides the route: TaoBao, in
	 * any letter case, goes to the dynamic agents, and anything else goes to the PHP service that
	 * setPhpService supplied.
	 */
	public Object invokeTaeService(Object context, String uniqueAppName,
			String uniqueServiceName, String methodName, Object[] args) {
		TaeContext ectx = (TaeContext) context;

		if (!"TaoBao".equalsIgnoreCase(DataId
				.fromUniqueAppName(uniqueAppName)[0])) {
			long begin = System.nanoTime();
			ectx.dotTime("remotePhpService.begin." + uniqueAppName + "."
					+ uniqueServiceName + "." + methodName, begin);
			try {
				// The PHP service receives a remote copy of the context. The finally block
				// restores the caller's context as the thread-local instance, whether the call
				// returns or throws.
				TaeContext finalCtx = ectx.copy4remote();
				return this.phpService.invoke(finalCtx, uniqueAppName,
						uniqueServiceName, methodName, args);
			} catch (RuntimeException e) {
				log.warn("invoking phpService faild. context:" + context
						+ ",uniqueAppName:" + uniqueAppName
						+ ",uniqueServiceName:" + uniqueServiceName, e);
				throw e;
			} finally {
				TaeContext.setThreadLocalInstance((TaeContext) context);

				long end = System.nanoTime();
				if (log.isDebugEnabled()) {
					long timeuse = end - begin;
					log.debug(timeuse + "ns call phpService. context:" + context
							+ ", uniqueAppName:" + uniqueAppName
							+ ", uniqueServiceName:" + uniqueServiceName
							+ ", methodName:" + methodName + ",args:"
							+ Arrays.toString(args));
				}
				ectx.dotTime("remotePhpService.end", end);
			}
		}
		ectx.dotTime("invokeTaoBaoService.begin." + uniqueAppName + "."
				+ uniqueServiceName + "." + methodName);
		try {
			return invokeTaoBaoService(context, uniqueServiceName, methodName,
					args);
		} finally {
			ectx.dotTime("invokeTaoBaoService.end");
		}
	}

	private Object invokeTaoBaoService(Object context, String uniqueServiceName,
			String methodName, Object[] args) {
		if (log.isDebugEnabled()) {
			log.debug("[TAE_SERVICE_INVOKE]context=" + context + ", serviceName="
					+ uniqueServiceName + ", methodName=" + methodName
					+ " args=" + Arrays.toString(args));
		}

		HSFServiceAgent agent = taobaoDynamicServices
				.get(uniqueServiceName);
		// Only dynamic agents are searched, and an unknown name raises IllegalArgumentException.
		if (agent == null) {
			log.error("No TaoBao service found for name:" + uniqueServiceName);
			throw new IllegalArgumentException(
					"No TaoBao service found for name:" + uniqueServiceName);
		}
		return agent.invoke(methodName, args);
	}

	/**
	 * Returns the agent's inject object when there is one; otherwise it returns the local service
	 * of that name, or null.
	 */
	public Object getService(String bindingName) {
		Object obj = null;
		HSFServiceAgent agent = taobaoDynamicServices
				.get(bindingName);
		if (agent != null) {
			obj = agent.getInjectObject();
			if (obj == null) {
				log.warn("InjectObject is null for HSFServiceAgent:" + agent);
			}
		}
		if (obj == null) {
			obj = this.taobaoLocalServices.get(bindingName);
		}

		return obj;
	}

	private static final String threadCacheKey4Bindings = "TaeServiceHome.getBindings";

	public Bindings getBindings() {
		// Built once and cached in the thread cache of TaeContext, so later calls reuse it and do
		// not see changes to the maps made in between.
		Bindings bindings = (Bindings) TaeContext
				.threadCacheGet("TaeServiceHome.getBindings");
		if (bindings != null) {
			return bindings;
		}
		bindings = new SimpleBindings();
		bindings.putAll(this.taobaoLocalServices);
		TaeContext taeContext = TaeContext.getThreadLocalInstance();
		// Dynamic entries are put after the local ones and so replace any local entry of the same
		// name. Agents that have no inject object, or that isInjectDynamicService rejects, are
		// left out.
		for (Map.Entry<String, HSFServiceAgent> entry : this.taobaoDynamicServices
				.entrySet()) {
			if ((entry.getValue().getInjectObject() != null)
					&& (isInjectDynamicService(taeContext,
							entry.getValue()))) {
				bindings.put(entry.getKey(),
						entry.getValue().getInjectObject());
			}

		}

		
		TaeContext.threadCachePut("TaeServiceHome.getBindings", bindings);
		return bindings;
	}

	/**
	 * Unlike getService, this returns the HSFServiceAgent itself for a dynamic name, not its
	 * inject object.
	 */
	public Object get(String name) {
		Object res = this.taobaoDynamicServices.get(name);
		if (res != null) {
			return res;
		}
		return this.taobaoLocalServices.get(name);
	}

	public boolean isInjectDynamicService(TaeContext taeContext,
			HSFServiceAgent agent) {
		// The agent is excluded when its siteCategory equals the current one (for example 2 and
		// 2), or when its language is set and its name differs from the current code type; fields
		// left unset exclude nothing.
		Integer siteCategory = agent.getDynamicService().siteCategory;
		if ((siteCategory != null)
				&& (siteCategory.equals(taeContext.getCurrentSiteCategory()))) {
			return false;
		}
		if ((agent.getDynamicService().language != null)
				&& (!agent.getDynamicService().language.name().equals(taeContext
						.getCurrentCodeType())))
			return false;
		return true;
	}

	public void setPhpService(PhpService phpService) {
		this.phpService = phpService;
	}

	public void setTaobaoLocalServices(Map<String, Object> taobaoLocalServices) {
		this.taobaoLocalServices = taobaoLocalServices;
	}

	public Map<String, Object> getTaobaoLocalServices() {
		return this.taobaoLocalServices;
	}

	public void setHsfServiceAgentFactory(
			HSFServiceAgentFactory hsfServiceAgentFactory) {
		this.hsfServiceAgentFactory = hsfServiceAgentFactory;
	}
}
