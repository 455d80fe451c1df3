/*
 * Requests a garbage collection every minute after a one-minute delay. When the latest CPU usage
 * from SunOSResourceStatisticsPreMainAsynchronousAction exceeds 5.0, it skips the request and logs
 * a warning with that reading.
 */
package com.taobao.tae.sdk.agent.impl;

import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.agent.AbstractPreMainAsynchronousAction;

import java.lang.instrument.Instrumentation;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeriodicGCPreMainAsynchronousAction extends AbstractPreMainAsynchronousAction {

	/**
	 * Hides the inherited logger with one of the same name; both are named after the runtime
	 * class.
	 */
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	@Override
	protected String getSubName() {
		return "Periodic GC";
	}

	@Override
	public TimeUnit geTimeUnit() {
		return TimeUnit.MINUTES;
	}

	@Override
	public long getInterval() {
		return 1;
	}

	@Override
	public long getDelay() {
		return 1;
	}

	@Override
	public void execute(String args, Instrumentation instrumentation)
			throws Exception {
		double latestCpuUsage = SunOSResourceStatisticsPreMainAsynchronousAction
				.getLatestCpuUsage();
		if (latestCpuUsage > 5.0) {
			if (logger.isWarnEnabled()) {
				String message = defaultMessage.getMessage(
						"gc.action.cancel", latestCpuUsage);
				logger.warn(message);
			}
			return;
		}

		// Only a request; the JVM decides whether and when to collect, and the info message that
		// follows records that the suggestion was made.
		System.gc();

		if (logger.isInfoEnabled()) {
			String message = defaultMessage
					.getMessage("gc.action.suggestion.committed");
			logger.info(message);
		}
	}

	@Override
	public void handleException(Exception e) {

	}
}
