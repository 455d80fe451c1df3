/* Stand-in for the outside library com.taobao.commons (not served by any registry): an on/off switch kept in a system property. */
package com.taobao.commons.lang;

public final class SystemPropertySwitcher {

	private final String propertyName;

	private SystemPropertySwitcher(String propertyName, boolean defaultOn) {
		this.propertyName = propertyName;
		if (System.getProperty(propertyName) == null && defaultOn) {
			turnOn();
		}
	}

	public static SystemPropertySwitcher newInstance(String propertyName) {
		return new SystemPropertySwitcher(propertyName, false);
	}

	public static SystemPropertySwitcher newInstance(String propertyName, boolean defaultOn) {
		return new SystemPropertySwitcher(propertyName, defaultOn);
	}

	public boolean isOn() {
		return Boolean.parseBoolean(System.getProperty(propertyName));
	}

	public void turnOn() {
		System.setProperty(propertyName, "true");
	}

	public void turnOff() {
		System.setProperty(propertyName, "false");
	}
}
