/*
 * Stand-in for the site administration server (a server that can't be had here), from which the
 * template kit synchronises the system modules of a site. It serves the folder that the system
 * property site.admin.dir names (by default conf/site-admin under DCSDK_HOME):
 *   /module/singleModule.htm?want=all          the list system-modules.json, each module's dom-url
 *                                              and pic-url made absolute and its last-modified the
 *                                              time of its file
 *   /module/singleModule.htm?want=part&compId=N the list with the module of that componentId only
 *   ...&noRender=1&compId=N                      the template code of that component, components/N.vm
 *   /<path>                                    a file of the folder, such as a module's HTML
 */
package stubs.siteadmin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class SiteAdminServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static File folder() {
		String folder = System.getProperty("site.admin.dir");
		return folder != null ? new File(folder) : new File(System.getProperty("DCSDK_HOME"), "conf/site-admin");
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
		File folder = folder().getCanonicalFile();
		if ("/module/singleModule.htm".equals(path) && "1".equals(request.getParameter("noRender"))) {
			path = "/components/" + request.getParameter("compId") + ".vm";
		} else if ("/module/singleModule.htm".equals(path)) {
			String base = request.getRequestURL().toString();
			base = base.substring(0, base.length() - path.length()) + "/";
			writeModules(folder, base, request.getParameter("compId"), response);
			return;
		}
		File file = new File(folder, path).getCanonicalFile();
		if (!file.getPath().startsWith(folder.getPath() + File.separator) || !file.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType(file.getName().endsWith(".html") || file.getName().endsWith(".vm") ? "text/html;charset=UTF-8" : "application/octet-stream");
		response.getOutputStream().write(Files.readAllBytes(file.toPath()));
	}

	private void writeModules(File folder, String base, String componentID, HttpServletResponse response) throws IOException {
		Gson gson = new Gson();
		String json = new String(Files.readAllBytes(new File(folder, "system-modules.json").toPath()), StandardCharsets.UTF_8);
		List<Map<String, Object>> modules = gson.fromJson(json, new TypeToken<List<Map<String, Object>>>() {
		}.getType());
		List<Map<String, Object>> answered = new ArrayList<Map<String, Object>>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		for (Map<String, Object> module : modules) {
			Object id = module.get("componentId");
			if (componentID != null && (id == null || !componentID.equals(String.valueOf(((Number) id).intValue())))) {
				continue;
			}
			String dom = String.valueOf(module.get("dom-url"));
			module.put("last-modified", format.format(new Date(new File(folder, dom).lastModified())));
			module.put("dom-url", base + dom);
			module.put("pic-url", base + module.get("pic-url"));
			if (id != null) {
				module.put("componentId", ((Number) id).intValue());
			}
			answered.add(module);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write("{\"system-modules-list\":" + gson.toJson(answered) + "}");
	}
}
