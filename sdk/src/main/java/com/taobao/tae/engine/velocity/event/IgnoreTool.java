/*
 * Identity helper: both ignore overloads return their argument unchanged.
 */
package com.taobao.tae.engine.velocity.event;

public class IgnoreTool {
	public String ignore(String value) {
		return value;
	}

	public Object ignore(Object value) {
		return value;
	}
}
