/*
 * Stand-in for the remote Caja service (a server that can't be had here), which makes module
 * JavaScript safe to run in a shared page. It takes the form fields content (the script,
 * URL-encoded in GBK) and component, checks the script's syntax with Rhino, and answers
 * "code:0-" with the script (HTML-escaped) closed in a function of its own, or "code:1-" with the
 * syntax error. It does not rewrite what the script may reach, as the real service does.
 */
package stubs.caja;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Parser;

public class CajaServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("GBK");
		String content = request.getParameter("content");
		String script = content == null ? "" : URLDecoder.decode(content, "GBK");
		String component = request.getParameter("component");
		response.setContentType("text/plain;charset=GBK");
		try {
			new Parser(new CompilerEnvirons()).parse(script, "module-" + component + ".js", 1);
			String wrapped = "(function(){" + System.lineSeparator() + script + System.lineSeparator() + "})();";
			response.getWriter().write("code:0-" + StringEscapeUtils.escapeHtml(wrapped));
		} catch (EvaluatorException e) {
			response.getWriter().write("code:1-line " + e.lineNumber() + ": " + e.details());
		}
	}
}
