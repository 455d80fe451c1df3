/*
 * Handles a rule upgrade request. It gets the manager from the application context, checks the id
 * and the md5Token parameter, and publishes the posted content through that manager, writing a
 * short status text back. process is the only entry point, and subclasses supply the
 * isProcessedPermission flag that it passes along.
 */
package com.taobao.tae.design.rules.web.processor;

import com.taobao.tae.design.rules.manager.DesignRulesContentDiamondManager;
import com.taobao.tae.design.rules.manager.RuleContentDiamondManager;
import com.taobao.tae.design.rules.util.ApplicationContextSupport;
import com.taobao.tae.design.rules.util.Rules;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class AbstractDesignRulesReceiverProcessor implements
		DesignRulesProcessor {

	@Override
	public void process(HttpServletRequest request,
			HttpServletResponse response,
			ApplicationContextSupport applicationContextSupport)
			throws Exception {
		processUpgrade(request, response, applicationContextSupport,
				isProcessedPermission());
	}

	protected abstract boolean isProcessedPermission();

	/**
	 * Returns null when no context is given, and processUpgrade then returns without writing
	 * anything.
	 */
	protected DesignRulesContentDiamondManager getDesignRulesContentDiamondManager(
			ApplicationContextSupport applicationContextSupport) {
		return applicationContextSupport == null ? null
				: applicationContextSupport
						.getDesignRulesContentDiamondManager();
	}

	private RuleContentDiamondManager getRuleContentDiamondManager(
			ApplicationContextSupport applicationContextSupport,
			boolean isProcessedPermission) {
		RuleContentDiamondManager ruleContentDiamondManager = getDesignRulesContentDiamondManager(applicationContextSupport);
		return ruleContentDiamondManager;
	}

	private void processUpgrade(HttpServletRequest request,
			HttpServletResponse response,
			ApplicationContextSupport applicationContextSupport,
			boolean isProcessedPermission) throws IOException, ServletException {
		RuleContentDiamondManager ruleContentDiamondManager = getRuleContentDiamondManager(
				applicationContextSupport, isProcessedPermission);

		// With no manager the response is left untouched: no content type is set and no body is
		// written.
		if (ruleContentDiamondManager == null) {
			return;
		}

		String encoding = request.getParameter("encoding");
		// When the parameter is missing or blank, this falls back to the JVM's file.encoding
		// system property.
		encoding = StringUtils.isBlank(encoding) ? SystemUtils.FILE_ENCODING
				: encoding;

		response.setContentType("text/html;charset=GBK");
		Writer writer = response.getWriter();

		String id = request.getParameter("id");
		// Only digit-only ids pass. For example "12" passes, while "-1" and "1a" get the error
		// text, because isNumeric accepts digits only.
		if (StringUtils.isBlank(id) || !StringUtils.isNumeric(id)) {
			writer.write("ID错误");
			writer.flush();
			return;
		}

		// The token must equal the value Rules derives from the id. A missing md5Token parameter
		// is null, so equals fails and the request is rejected.
		String tmp = Rules.generateUpgradeDesignRuleMD5(id);
		if (!tmp.equals(request.getParameter("md5Token"))) {
			writer.write("Md5验证失败");
			writer.flush();
			return;
		}
		String content = request.getParameter("content");
		if (StringUtils.isBlank(content)) {
			writer.write("规则内容为空");
			writer.flush();
			return;
		}
		// The content's bytes in the default charset are decoded again with the chosen encoding.
		// An unknown encoding name throws UnsupportedEncodingException, which is an IOException.
		content = new String(content.getBytes(), encoding);
		// Writes "success" when publish returns true and a failure message otherwise.
		writer.write(ruleContentDiamondManager.publish(id, content) ? "success" : "发布失败");
		writer.flush();
	}
}
