/*
 * Kinds of application code; AppDeployInfo defaults to php and stores the names.
 */
package com.taobao.tae.common.context;

public enum AppCodeType {
	php, javaweb, spring, groovyVelocity,

	groovy, velocity
}
