/*
 * Renders the app.yaml configuration text from a Config object using one Velocity template that is
 * loaded once, when the object is built. The constructor reads engine settings from a classpath
 * properties file, initialises the engine with them, and then fetches the template. Each generate
 * call merges a fresh context that exposes the config under "config". The file variant writes that
 * rendered string in the JVM's default file encoding.
 */
package com.taobao.tae.sdk.service.util;

import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.tae.config.domain.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.stereotype.Component;

/**
 * 用来生成ace的配置文件app.yaml的工具类
 *
 */
@Component
public class AppYamlConfigFileGenerator {

    private final VelocityEngine velocityEngine;

    /**
     * Shared by every generate call; each call builds its own context and writer around it.
     */
    private final Template template;

    public AppYamlConfigFileGenerator() throws IOException {
        velocityEngine = new VelocityEngine();
        URL resourceURL = ClassLoaderUtil.getResource("META-INF/velocity/config.properties");

        InputStream inputStream = null;
        try {
            inputStream = resourceURL.openStream();

            Properties properties = new Properties();
            properties.load(inputStream);

            // The engine must be initialised before getTemplate, because the resource-loader
            // settings in the properties decide where the template path is resolved.
            velocityEngine.init(properties);
            template = velocityEngine.getTemplate("META-INF/velocity/templates/app-yaml-template.vm");
        } finally {
            // Runs whether loading, init or template lookup succeeds or throws, and closeQuietly
            // tolerates the null left when openStream fails.
            IOUtils.closeQuietly(inputStream);
        }
    }

    public String generate(final Config config) {

        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("config", config);

        StringWriter stringWriter = new StringWriter();

        template.merge(velocityContext, stringWriter);

        return stringWriter.toString();
    }

    public void generate(final Config config, File appYamlConfigFile) throws IOException {
        String content = generate(config);
        // FileUtils.write creates or overwrites the whole file with the rendered text.
        FileUtils.write(appYamlConfigFile, content, SystemUtils.FILE_ENCODING);
    }
}
