/*
 * Spring bean whose hello method prefixes the given name with "hello, ".
 */
package com.taobao.tae.engine.velocity.helper;

import org.springframework.stereotype.Component;

@Component
public class CustomFunctions {

	public String hello(String name) {
		return "hello, " + name;
	}
}
