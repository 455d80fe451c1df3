/*
 * Runs the node executable as a child process with the given arguments, copies its stdout to a
 * caller stream, and raises its buffered stderr as an exception. A static block probes once, at
 * class load, whether the configured node path can be started and the enabling property is set,
 * and execute refuses to run when that probe failed. Each started process is recorded in a shared
 * concurrent map, with its joined command line as the value, until it has been waited on.
 * NativeNodeJsExpressStaticFileWebServer reads that map to tell whether its server is running.
 */
package com.taobao.tae.sdk.api.nodejs;

import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.util.message.CallerClassMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地Node.js脚本执行器<br>
 */
public class NativeNodeJsExecutor {

	private final Runtime runtime = Runtime.getRuntime();

	/**
	 * 是否开启node.js开关的系统属性名
	 */
	public static final String ENABLE_NODE_PROPERTY_NAME = "node.js.enabled";

	/**
	 * node.js可执行程序路径的系统属性名
	 */
	public static final String NODE_EXECUTE_PATH_PROPERTY_NAME = "node.js.execute.path";

	public static final String DEFAULT_NODE_EXECUTE_PATH = "node";

	/**
	 * node执行路径
	 */
	public static final String NODE_EXECUTE_PATH = System.getProperty(
			NODE_EXECUTE_PATH_PROPERTY_NAME, DEFAULT_NODE_EXECUTE_PATH);

	private static final ConcurrentMap<Process, String> unfinishedProcessesMap = Maps
			.newConcurrentMap();

	/**
	 * 是否可用<br>
	 * 可用的条件是：<br>
	 * 1，系统安装了可执行的node.js<br>
	 * 2，设置了系统属性{@link #ENABLE_NODE_PROPERTY_NAME}
	 */
	private static final boolean available;

	private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	private static final Logger logger = LoggerFactory.getLogger(NativeNodeJsExecutor.class);

	static {
		boolean executable = false;
		try {
			// Starting node and destroying it at once only proves the path can be launched; the
			// enabling property then decides availability.
			Runtime.getRuntime().exec(NODE_EXECUTE_PATH).destroy();
			executable = System.getProperty(ENABLE_NODE_PROPERTY_NAME) != null;
		} catch (IOException e) {
			// A missing executable is logged but not thrown, so class loading still succeeds and
			// available stays false.
			throwUnsupportedOperationException(false);
		}
		available = executable;
	}

	/**
	 * Picks the message key by whether the default path or a configured path failed; the
	 * configured message also names the property. It always logs, and throws only when isThrown is
	 * true.
	 */
	static void throwUnsupportedOperationException(boolean isThrown) throws UnsupportedOperationException {
		String nodeExecutePath = NODE_EXECUTE_PATH;
		boolean isDefault = DEFAULT_NODE_EXECUTE_PATH.equals(nodeExecutePath);
		final UnsupportedOperationException e = new UnsupportedOperationException();
		String message =
			isDefault ? defaultMessage.getMessage("default.node.js.not.found",
				new Object[] { nodeExecutePath }) : defaultMessage.getMessage(
				"configured.node.js.not.found",
				new Object[] { NODE_EXECUTE_PATH_PROPERTY_NAME, nodeExecutePath });
		if (logger.isErrorEnabled()) {
			logger.error(message, e);
		}
		if (isThrown) {
			throw e;
		}
	}

	public static boolean isAvailable() {
		return available;
	}

	/**
	 * Arguments are joined with single spaces behind the node path, e.g. "node a.js 9999" for the
	 * default path: the command line that names a running process. A null argument becomes the
	 * text "null".
	 */
	public static String buildArguments(String... arguments) {
		StringBuilder argumentsBuilder = new StringBuilder(NODE_EXECUTE_PATH);
		for (String argument : arguments) {
			argumentsBuilder.append(" ").append(argument);
		}
		return argumentsBuilder.toString();
	}

	protected void throwExceptionOnProcessExecutionFailed(Process process) throws Exception {
		InputStream errorStream = process.getErrorStream();
		// Only stderr bytes already readable at the moment of the call count; an empty stderr
		// returns without throwing.
		boolean isError = errorStream.available() > 0;
		if (isError) {
			String errorMessage = IOUtils.toString(errorStream, SystemUtils.FILE_ENCODING);
			throw new Exception(errorMessage);
		}
	}

	public void execute(OutputStream outputStream, String... arguments) throws Exception {
		if (!isAvailable()) {
			throwUnsupportedOperationException(true);
		}
		String argumentsValue = buildArguments(arguments);
		Process process = null;
		String errorMessage = null;
		try {
			// ArrayUtils.add puts the node path in front, so execute("a.js", "9999") runs the argv
			// ["node", "a.js", "9999"] under the default path.
			process = runtime.exec((String[]) ArrayUtils.add(arguments, 0, NODE_EXECUTE_PATH));
			// Registered until it has been waited on, so callers can see which command lines are
			// still running; reading stdout lasts as long as the process runs.
			unfinishedProcessesMap.put(process, argumentsValue);
			throwExceptionOnProcessExecutionFailed(process);
			// stdout is discarded when no output stream is given
			InputStream inputStream = process.getInputStream();
			// Blocks until stdout reaches end of stream, normally when the process exits.
			IOUtils.copy(inputStream, outputStream != null ? outputStream : NullOutputStream.NULL_OUTPUT_STREAM);
		} catch (Throwable e) {
			// Failure while checking stderr or copying: wait for the process, unregister it, and
			// on a nonzero exit destroy it. Any stderr content then replaces the original error;
			// otherwise the original is rethrown.
			if (process != null) {
				int exitValue = -1;
				try {
					exitValue = process.waitFor();
				} catch (InterruptedException e1) {
					exitValue = -1;
				} finally {
					unfinishedProcessesMap.remove(process);
					if (exitValue != 0) {
						process.destroy();
						throwExceptionOnProcessExecutionFailed(process);
					}
				}
			}
			throw e;
		}
		if (process != null) {
			int exitValue = -1;
			try {
				exitValue = process.waitFor();
			} catch (InterruptedException e) {
				exitValue = -1;
				// The finally block still runs: with exitValue -1 the process is destroyed, and
				// stderr content, if any, replaces the interruption.
				Thread.currentThread().interrupt();
				throw e;
			} finally {
				unfinishedProcessesMap.remove(process);
				// A nonzero exit kills the process and turns any buffered stderr into an
				// Exception; a zero exit returns normally.
				if (exitValue != 0) {
					process.destroy();
					throwExceptionOnProcessExecutionFailed(process);
				}
			}
		}
	}

	/**
	 * Returns the live shared map, so its contents change as processes start and finish.
	 */
	@Nonnull
	@ReadOnly
	public static Map<Process, String> getUnfinishedProcessesMap() {
		return unfinishedProcessesMap;
	}

	public void execute(String... arguments) throws Exception {
		// stdout is discarded.
		execute(null, arguments);
	}

}
