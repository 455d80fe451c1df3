package com.taobao.tae.sdk.platform;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ServiceLoader;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.taobao.tae.sdk.agent.AgentPreMain;
import com.taobao.tae.sdk.agent.PreMainAsynchronousAction;
import com.taobao.tae.sdk.agent.PreMainAsynchronousActionRunnableAdapter;

import net.bytebuddy.agent.ByteBuddyAgent;

/**
 * Each background action of the agent, run once as its schedule runs it (the schedules are
 * fixed in the code): the loaded classes reach their log through the loggers of conf/log4j.xml.
 */
public class AsyncActionsTest {

	@Test
	public void eachActionRunsOnceAndTheLoadedClassesAreLogged() throws Exception {
		File home = SdkHomes.newHome();
		System.setProperty("sdk.web.port", String.valueOf(SdkHomes.freePortPair()));
		System.setProperty("DCSDK_HOME", home.getPath());
		java.lang.instrument.Instrumentation instrumentation = ByteBuddyAgent.install();
		AgentPreMain.premain(null, instrumentation);

		for (PreMainAsynchronousAction action : ServiceLoader.load(PreMainAsynchronousAction.class)) {
			new PreMainAsynchronousActionRunnableAdapter(action, null, instrumentation).run();
		}

		String log = FileUtils.readFileToString(new File(home, "logs/loaded-classes.log"), StandardCharsets.UTF_8);
		assertTrue(log.contains(AgentPreMain.class.getName() + " => "));
	}
}
