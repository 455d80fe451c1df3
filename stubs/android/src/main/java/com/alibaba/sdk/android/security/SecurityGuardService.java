/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): the security service, with the app's static data store (names and values). */
package com.alibaba.sdk.android.security;

import java.util.Collections;
import java.util.Map;

public class SecurityGuardService {

	private final Map<String, String> staticDataStore;

	public SecurityGuardService(Map<String, String> staticDataStore) {
		this.staticDataStore = staticDataStore == null ? Collections.<String, String> emptyMap() : staticDataStore;
	}

	public String getValueFromStaticDataStore(String key) {
		return staticDataStore.get(key);
	}
}
