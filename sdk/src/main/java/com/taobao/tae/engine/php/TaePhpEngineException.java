/*
 * Engine exception that keeps the Quercus Env where it arose. The constructors without a message
 * use the Env's current script location as the message, or null when the Env or its location is
 * missing.
 */
package com.taobao.tae.engine.php;

import com.caucho.quercus.env.Env;
import com.taobao.tae.engine.TaeEngineException;

public class TaePhpEngineException extends TaeEngineException {
	private static final long serialVersionUID = 1L;

	private Env env;

	public TaePhpEngineException(Env env) {
		super(messageByEnv(env));
		this.env = env;
	}

	public TaePhpEngineException(String message, Throwable cause, Env env) {
		super(message, cause);
		this.env = env;
	}

	public TaePhpEngineException(String message, Env env) {
		super(message);
		this.env = env;
	}

	public TaePhpEngineException(Throwable cause, Env env) {
		super(messageByEnv(env), cause);
		this.env = env;
	}

	private static String messageByEnv(Env env) {
		if (env != null && env.getLocation() != null) {
			return env.getLocation().toString();
		} else {
			return null;
		}
	}

	public Env getEnv() {
		return env;
	}

}
