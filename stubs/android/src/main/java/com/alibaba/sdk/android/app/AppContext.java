/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): the app's context, with the registry of the services that the host and the plug-ins offer. */
package com.alibaba.sdk.android.app;

import android.content.Context;

import com.alibaba.sdk.android.registry.ServiceRegistration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppContext {

	private final Context androidContext;
	private final String appKey;
	private final String userTrackerId;
	private final List<Entry> services = new CopyOnWriteArrayList<Entry>();

	public AppContext(Context androidContext, String appKey, String userTrackerId) {
		this.androidContext = androidContext;
		this.appKey = appKey;
		this.userTrackerId = userTrackerId;
	}

	public Context getAndroidContext() {
		return androidContext;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getUserTrackerId() {
		return userTrackerId;
	}

	/** The first service registered under the type whose properties hold every entry of the filter (null: any). */
	public <T> T getService(Class<T> type, Map<String, String> filter) {
		for (Entry entry : services) {
			if (entry.types.contains(type) && (filter == null || entry.properties.entrySet().containsAll(filter.entrySet()))) {
				return type.cast(entry.service);
			}
		}
		return null;
	}

	public ServiceRegistration registerService(Class<?>[] types, Object service, Map<String, String> properties) {
		final Entry entry = new Entry(Arrays.asList(types), service,
				properties == null ? Collections.<String, String> emptyMap() : properties);
		services.add(entry);
		return new ServiceRegistration() {
			@Override
			public void unregister() {
				services.remove(entry);
			}
		};
	}

	private static final class Entry {
		final List<Class<?>> types;
		final Object service;
		final Map<String, String> properties;

		Entry(List<Class<?>> types, Object service, Map<String, String> properties) {
			this.types = types;
			this.service = service;
			this.properties = properties;
		}
	}
}
