/*
 * Serves the design-rules pages and actions. At startup it configures log4j, copies every
 * META-INF/design_rules_pages resource on the classpath into the web application's directory, and
 * loads a map from request URI to DesignRulesProcessor. Each request is sent by its exact URI to
 * the matching processor. The processor receives an ApplicationContextSupport taken from a servlet
 * context attribute or, if that is missing, from the Spring context found by
 * Webx2ApplicationContextExtractor. The upgrade methods check an id and an MD5 token, then publish
 * the rule content.
 */
package com.taobao.tae.design.rules.web;

import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.tae.design.rules.manager.DesignRulesContentDiamondManager;
import com.taobao.tae.design.rules.manager.RuleContentDiamondManager;
import com.taobao.tae.design.rules.util.ApplicationContextSupport;
import com.taobao.tae.design.rules.util.Rules;
import com.taobao.tae.design.rules.web.processor.DesignRulesProcessor;
import com.taobao.tae.design.rules.web.processor.DesignRulesProcessorLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class DesignRulesServlet extends HttpServlet {

    private static final long serialVersionUID = 354873424886061847L;

    private Logger logger;

    private Map<String, DesignRulesProcessor> designRulesProcessorsMap;

    @Override
    public void init() throws ServletException {
        // Log4j is configured before the logger is fetched, and any failure there is ignored so
        // that startup continues.
        try {
            initLog4j();
        } catch (Exception e) {
        }
        logger = LoggerFactory.getLogger(getClass());
        // Pages are copied before the processors load. service reads designRulesProcessorsMap,
        // which is set only here.
        initPages();
        DesignRulesProcessorLoader designRulesProcessor = new DesignRulesProcessorLoader();
        designRulesProcessorsMap = designRulesProcessor.load();
    }

    private void initPages() throws ServletException {
        ClassLoader classLoader = DesignRulesServlet.class.getClassLoader();
        File targetPagesDirectory = getTargetPagesDirectory();
        try {
            // Deleting first removes pages left over from an earlier run. An IOException here or
            // during a copy is logged and does not stop init.
            FileUtils.deleteDirectory(targetPagesDirectory);
            // getResources returns one URL per classpath root that holds this directory. Pages
            // from several directories or jars therefore merge into one target, and a later source
            // overwrites same-named files from an earlier one.
            Enumeration<URL> urlsEnum = classLoader.getResources("META-INF/design_rules_pages");
            while (urlsEnum.hasMoreElements()) {
                initPages(urlsEnum.nextElement());
            }
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    private void initPages(URL pagesDirectoryURL) throws IOException {
        String protocal = pagesDirectoryURL.getProtocol();
        File targetPagesDirectory = getTargetPagesDirectory();
        // A "file" URL is an unpacked directory and is copied whole. A "jar" URL is unpacked entry
        // by entry. Any other protocol is skipped.
        if ("file".equals(protocal)) {
            File sourcePagesDirectory = FileUtils.toFile(pagesDirectoryURL);
            FileUtils.copyDirectory(sourcePagesDirectory, targetPagesDirectory);

        } else if ("jar".equals(protocal)) {
            initPagesFromJar(pagesDirectoryURL.toExternalForm());
        }
    }

    private void initPagesFromJar(String pageDirectoryPathInJar) throws IOException {
        String jarRealPath = resolveJarRealPath(pageDirectoryPathInJar);
        JarFile jarFile = new JarFile(jarRealPath);
        try {
            String servletContextRealPath = getServletContext().getRealPath("/");
            File servletContextDirectory = new File(servletContextRealPath);
            Enumeration<JarEntry> jarEntiesEnum = jarFile.entries();
            while (jarEntiesEnum.hasMoreElements()) {
                JarEntry jarEntry = jarEntiesEnum.nextElement();
                String pathInJar = jarEntry.getName();
                // Only entries under the pages directory are copied, and each keeps its path
                // inside the jar. For example, META-INF/design_rules_pages/a/b.vm lands at the
                // context root plus that same path, which is the place getTargetPagesDirectory
                // points to.
                if (!pathInJar.startsWith("META-INF/design_rules_pages")) {
                    continue;
                }
                File targetFile = new File(servletContextDirectory, pathInJar);
                if (jarEntry.isDirectory()) {
                    makedirs(targetFile);
                } else {
                    // The parent directory is created first because a jar may list a file before
                    // its directory entry, or without one.
                    File targetFileParentDir = targetFile.getParentFile();
                    makedirs(targetFileParentDir);
                    InputStream inputStream = jarFile.getInputStream(jarEntry);
                    byte[] data;
                    try {
                        data = IOUtils.toByteArray(inputStream);
                    } finally {
                        IOUtils.closeQuietly(inputStream);
                    }
                    FileUtils.writeByteArrayToFile(targetFile, data);
                }
            }
        } finally {
            jarFile.close();
        }
    }

    /**
     * Creates the directory and its parents when they are absent. It only logs the outcome; it
     * neither throws nor returns whether creation worked.
     */
    private void makedirs(File targetFile) {
        if (!targetFile.exists()) {
            if (targetFile.mkdirs()) {
                if (logger.isInfoEnabled()) {
                    String message = String.format("目录[%s]创建成功！",
                                                   targetFile.getAbsolutePath());
                    logger.info(message);
                }
            } else {
                if (logger.isErrorEnabled()) {
                    String message = String.format("目录[%s]创建失败！",
                                                   targetFile.getAbsolutePath());
                    logger.error(message);
                }
            }
        } else {
            if (logger.isInfoEnabled()) {
                String message = String.format("目录[%s]已存在！", targetFile.getAbsolutePath());
                logger.info(message);
            }
        }
    }

    /**
     * Takes the text between the first "file:" and the first ".jar", then adds ".jar" back. For
     * example, "jar:file:/opt/lib/x.jar!/META-INF/design_rules_pages" gives "/opt/lib/x.jar".
     */
    private String resolveJarRealPath(String pageDirectoryPathInJar) {
        // If either marker is missing, substringBetween returns null and the result is "null.jar".
        String jarPath = StringUtils.substringBetween(pageDirectoryPathInJar, "file:", ".jar") + ".jar";
        return jarPath;
    }

    private File getTargetPagesDirectory() {
        ServletContext servletContext = this.getServletContext();
        String directoryPath = servletContext.getRealPath("META-INF/design_rules_pages");
        File targetPagesDirectory = new File(directoryPath);
        return targetPagesDirectory;
    }

    private void initLog4j() throws Exception {
        // Looks up log4j.xml through ClassLoaderUtil; when the file is absent, logging keeps its
        // existing configuration.
        URL url = ClassLoaderUtil.getResource("META-INF/conf/log4j.xml");
        if (url != null) {
            DOMConfigurator.configure(url);
        }
    }

    /**
     * A servlet context attribute takes precedence. Only when it is missing is the
     * applicationContextSupport bean taken from the Spring context that the extractor finds.
     * Returns null when neither source yields one.
     */
    protected ApplicationContextSupport getApplicationContextSupport(ServletContext servletContext) {
        Webx2ApplicationContextExtractor extractor = new Webx2ApplicationContextExtractor();
        ApplicationContextSupport applicationContextSupport = (ApplicationContextSupport) servletContext.getAttribute("applicationContextSupport");
        if (applicationContextSupport != null) {
            return applicationContextSupport;
        }
        ApplicationContext applicationContext = extractor.extract();
        if (applicationContext != null) {
            applicationContextSupport = (ApplicationContextSupport) applicationContext.getBean("applicationContextSupport");
        }
        return applicationContextSupport;
    }

    /**
     * Returns null instead of failing when no ApplicationContextSupport is found, and
     * processUpgrade treats that as nothing to do.
     */
    protected DesignRulesContentDiamondManager getDesignRulesContentDiamondManager(ServletContext servletContext) {
        ApplicationContextSupport applicationContextSupport = getApplicationContextSupport(servletContext);
        return applicationContextSupport == null ? null
                                                : applicationContextSupport.getDesignRulesContentDiamondManager();
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
                                                                                 throws IOException,
                                                                                 ServletException {
        String requestURI = request.getRequestURI();
        // The key is the full request URI, including the context path but not the query string, so
        // "/app/rules/save" and "/rules/save" are different keys.
        DesignRulesProcessor processor = designRulesProcessorsMap.get(requestURI);
        if (processor != null) {
            try {
                processor.process(request, response,
                                  getApplicationContextSupport(getServletContext()));
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    String message = String.format("%s对象执行错误！", processor.getClass().getName());
                    logger.error(message, e);
                }
                response.sendRedirect("/");
            }
        } else {
            // An unmapped URI only logs a warning and writes nothing to the response.
            if (logger.isWarnEnabled()) {
                String message = String.format("请求URI[%s]未绑定任何实现%s", requestURI,
                                               DesignRulesProcessor.class.getName());
                logger.warn(message);
            }
        }
    }

    /**
     * Delegates to processUpgrade with the permission flag set.
     */
    protected void processUpgradeDesignRulesPermission(HttpServletRequest request,
                                                       HttpServletResponse response)
                                                                                    throws IOException,
                                                                                    ServletException {
        processUpgrade(request, response, true);
    }

    private RuleContentDiamondManager getRuleContentDiamondManager(HttpServletRequest request) {
        // Goes through the session, so calling getSession creates a session for the request if it
        // has none.
        ServletContext servletContext = request.getSession().getServletContext();
        RuleContentDiamondManager ruleContentDiamondManager = getDesignRulesContentDiamondManager(servletContext);
        return ruleContentDiamondManager;
    }

    /**
     * Runs its checks in order. A manager must exist; otherwise it returns with nothing written.
     * The id must be non-blank and all digits. md5Token must equal the token that
     * Rules.generateUpgradeDesignRuleMD5 computes for that id. The content must be non-blank. Each
     * failed check writes a short message and stops. Only when every check passes is the content
     * published under the id and "success" written.
     */
    private void processUpgrade(HttpServletRequest request, HttpServletResponse response,
                                boolean isProcessedPermission) throws IOException, ServletException {
        RuleContentDiamondManager ruleContentDiamondManager = getRuleContentDiamondManager(request);
        if (ruleContentDiamondManager == null) {
            return;
        }
        String encoding = request.getParameter("encoding");
        // A missing encoding parameter falls back to the JVM's file.encoding.
        encoding = StringUtils.isBlank(encoding) ? SystemUtils.FILE_ENCODING : encoding;
        response.setContentType("text/html;charset=GBK");
        Writer writer = response.getWriter();
        String id = request.getParameter("id");
        // isNumeric accepts only digits, so "-1" or "1.5" is rejected with the ID error.
        if (StringUtils.isBlank(id) || !StringUtils.isNumeric(id)) {
            writer.write("ID错误");
            writer.flush();
            return;
        }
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
        // The parameter's characters are encoded with the platform default charset, and those
        // bytes are decoded again using the chosen encoding. For example, with encoding=GBK the
        // default-charset bytes are read as GBK text before publishing.
        content = new String(content.getBytes(), encoding); // 编码转换
        ruleContentDiamondManager.publish(id, content);
        writer.write("success");
        writer.flush();
    }

    /**
     * Delegates to processUpgrade with the permission flag cleared.
     */
    protected void processUpgradeDesignRules(HttpServletRequest request,
                                             HttpServletResponse response)
                                                                          throws IOException,
                                                                          ServletException {
        processUpgrade(request, response, false);
    }

}
