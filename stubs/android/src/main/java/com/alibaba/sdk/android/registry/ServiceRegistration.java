/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): one service's registration. */
package com.alibaba.sdk.android.registry;

public interface ServiceRegistration {

	void unregister();
}
