/*
 * Sets up a new app: a template app.xml in the app's own folder under the SDK apps directory, a
 * per-app Jetty context file in the config directory, and a context-deployer entry spliced into
 * jetty.xml. createApp runs these three steps in that order, and only when the app directory does
 * not exist yet, so calling it again for an existing app changes nothing. Each step catches and
 * logs its own exceptions. A failed step therefore does not stop the later ones, and the caller is
 * never told about the failure.
 */
package com.taobao.tae.sdk.app.impl;

import com.taobao.tae.sdk.app.AppManager;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring component under the bean name appManager.
 */
@Service("appManager")
public class AppManagerImpl implements AppManager {

	private Log log = LogFactory.getLog(AppManagerImpl.class);

	public void createApp(String appName) {

		File appsDir = SDKFileSystemUtil.apps();
		File appDir = new File(appsDir, appName);
		// The app folder alone decides this. If it exists, the config file and the jetty.xml entry
		// are not checked or created.
		if (!appDir.exists()) {
			generateAppXmlFile(appDir, appName);
			generateAppConfigFile(SDKFileSystemUtil.configDirectory(), appName);
			modifyJettyXml(SDKFileSystemUtil.configDirectory(), appName);
		}

	}

	/**
	 * Writes a fixed template in which only appName is filled in, as the text of the id element.
	 * The name is inserted as-is, so XML special characters in it end up in the file unescaped.
	 */
	private void generateAppXmlFile(File appDir, String appName) {
		FileOutputStream fos = null;
		try {
			// the app directory does not exist yet when a new app is created
			appDir.mkdirs();
			// FileOutputStream creates app.xml, or truncates it if it already exists.
			fos = new FileOutputStream(new File(appDir,
					"app.xml"));
			// The XML declaration names GBK, and IOUtils.write encodes the text as GBK, so the two
			// match. Changing one means changing the other.
			IOUtils
					.write(
							new StringBuilder()
							.append(
									"<?xml version=\"1.0\" encoding=\"GBK\" ?>\n")
							.append("<app>\n")
							.append(
									"    <!--基本信息-->\n")
							.append("    <id>")
							.append(appName)
							.append("</id>\n")
							.append(
									"    <name>应用的名称</name>\n")							
							.append("    <version>1</version>\n")
							.append(
									"    <author nick=\"旺旺账号\">作者名称</author>\n")
							.append(
									"    <description>\n")
							.append(
									"        应用的描述\n")
							.append(
									"    </description>\n")
							.append(
									"    <!--service 文件-->\n")
							.append(
									"     <service>\n")
									.append(
											"         <file>services/xxxx.php</file>\n")
											.append(
													"     </service>\n")

											.append(
													"     <!--应用需要的参数，这个需要卖家在购买该应用后填写-->\n")
							.append(
									"     <params>\n")
							.append(
									"         <param name=\"theme\" desc=\"风格\">blue</param>\n")
							.append(
									"     </params>\n")
							.append(
									"     <!--安全设置：根据URL和角色进行匹配-->\n")
							.append(
									"     <security-constraint>\n")
							.append(
									"         <auth-constraint>\n")
							.append(
									"             <!--url匹配规则，这里为模糊匹配-->\n")
							.append(
									"             <url-pattern>/portal/</url-pattern>\n")
							.append(
									"             <!--角色名称: anonymous, member, customer, developer-->\n")
							.append(
									"             <role-name>anonymous</role-name>\n")
									.append(
											"    <!--是否支持module-->\n")
											.append(
													"    <component-support>true</component-support>\n")
													.append(
															"         </auth-constraint>\n")
															.append(
																	"        <auth-constraint>\n")
							.append(
									"            <url-pattern>/seller_admin/</url-pattern>\n")
							.append(
									"            <role-name>customer</role-name>\n")
							.append(
									"        </auth-constraint>\n")
							.append(
									"    </security-constraint>\n")

							.append("</app>").toString(), fos, "GBK");

			// Closing here lets a flush failure be caught and logged. closeQuietly in the finally
			// block covers the path where writing threw.
			fos.close();
		} catch (Exception e) {
			log.error("生成app.xml文件失败", e);
		} finally {
			IOUtils.closeQuietly(fos);
		}

	}

	/**
	 * Creates conf/<appName>.xml only if it is missing, so an existing file is kept as it is.
	 */
	private void generateAppConfigFile(File configDir, String appName) {

		try {
			File file = new File(configDir, appName + ".xml");
			if (!file.exists()) {
				FileOutputStream fos = new FileOutputStream(file);
				// Configures a WebAppContext at context path "/". Its resource base is
				// DCSDK_HOME/apps/<appName>, the shared descriptors come from conf, and it has a
				// virtual host built from appName.
				IOUtils
				.write(
						new StringBuilder()
						.append(
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
						.append("<!DOCTYPE Configure PUBLIC \"-//Mort Bay Consulting//DTD Configure//EN\" \"http://jetty.mortbay.org/configure.dtd\">\n\n")
						.append("<Configure class=\"org.mortbay.jetty.webapp.WebAppContext\">\n")
						.append(
								"    <Set name=\"configurationClasses\">\n")
						.append(
								"        <Array type=\"java.lang.String\">\n")
						.append(
								"            <Item>org.mortbay.jetty.webapp.WebInfConfiguration</Item>\n")
						.append(
								"            <Item>org.mortbay.jetty.plus.webapp.EnvConfiguration</Item>\n")
						.append(
								"            <Item>org.mortbay.jetty.plus.webapp.Configuration</Item>\n")
						.append(
								"            <Item>org.mortbay.jetty.webapp.JettyWebXmlConfiguration</Item>\n")
						.append(
								"            <Item>org.mortbay.jetty.webapp.TagLibConfiguration</Item>\n")
						.append(
								"        </Array>\n")
						.append(
								"    </Set>\n")
						.append("    <Set name=\"contextPath\">/</Set>\n")
						.append(
								"    <Set name=\"resourceBase\"><SystemProperty name=\"DCSDK_HOME\" default=\".\"/>/apps/")
						.append(appName)
						.append(
						"\n")

						.append("    </Set>\n").append(
						"    <Set name=\"defaultsDescriptor\"><SystemProperty name=\"DCSDK_HOME\" default=\".\"/>/conf/webdefault.xml\n")
						.append("    </Set>\n")
						.append(
								"    <Set name=\"overrideDescriptor\"><SystemProperty name=\"DCSDK_HOME\" default=\".\"/>/conf/app_web.xml\n")
						.append("    </Set>\n").append(
								"    <Set name=\"virtualHosts\">\n")
						.append(
								"        <Array type=\"java.lang.String\">\n")
								.append(
								"            <Item>")
								.append(
								appName)
								.append(
								".devhost.example</Item>\n")
								.append(
								"        </Array>\n")
								.append(
								"    </Set>\n")

								.append("</Configure>\n")
								.append(
								"").toString(), fos);
								fos.close();
			}
		} catch (Exception e) {
			log.error("生成应用的配置文件失败", e);
		}

	}

	/**
	 * Builds a ContextDeployer call that points configurationDir at conf/<appName>.xml and scans
	 * every 5 units of its scan interval. The call is inserted directly after a marker comment in
	 * jetty.xml. The marker stays in place, so the next app's entry also goes right after it, and
	 * the newest entry always comes first. If jetty.xml has no marker, the file is rewritten
	 * unchanged. If the file is missing, FileReader throws and the error is logged.
	 */
	private void modifyJettyXml(File configDir, String appName) {
		try {
			String element = new StringBuilder()
			.append(
							"<Call name=\"addLifeCycle\">\n")
							.append(
									"        <Arg>\n")
							.append(
									"            <New class=\"org.mortbay.jetty.deployer.ContextDeployer\">\n")
							.append(
									"                <Set name=\"contexts\">\n")
							.append(
									"                    <Ref id=\"Contexts\"/>\n")
							.append(
									"                </Set>\n")
							.append(
									"                <Set name=\"configurationDir\"><SystemProperty name=\"DCSDK_HOME\" default=\".\"/>/conf/")
									.append(
											appName)
									.append(
											".xml\n")
									.append(
											"                </Set>\n")
									.append(
											"                <Set name=\"scanInterval\">5</Set>\n")
											.append(
													"            </New>\n")
													.append(
															"        </Arg>\n")
															.append(
																	"    </Call>")
																	.toString();

			// This must match the comment in jetty.xml character for character, or nothing is
			// inserted.
			String mark = "<!--more apps mark, please do not delete -->";

			File jettyXmlFile = new File(configDir, "jetty.xml");

			// The file is read in full and the reader closed before the FileWriter below truncates
			// the same file.
			FileReader reader = new FileReader(jettyXmlFile);
			String fileContent;
			try {
				fileContent = IOUtils.toString(reader);
			} finally {
				reader.close();
			}
			// replace changes every occurrence of the marker. For example, "A<!--more apps mark,
			// please do not delete -->B" becomes "A", the marker, a newline, the Call block, then
			// "B".
			fileContent = fileContent.replace(mark, mark + "\n" + element);
			FileWriter fw = new FileWriter(jettyXmlFile);
			IOUtils.write(fileContent, fw);
			fw.close();
		} catch (Exception e) {
			log.error("修改jetty.xml文件失败", e);
		}
	}

}
