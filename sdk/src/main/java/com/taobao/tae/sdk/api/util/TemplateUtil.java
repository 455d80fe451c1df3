/*
 * Parses and writes the XML descriptors of site templates, modules and parameter sets through
 * JAXB, and merges per-module CSS into a template's global stylesheet. Class initialization first
 * resolves the three XSD schema URLs, then builds fixed deserializer and serializer configs keyed
 * by model class, which every parse and write looks up by exact class. File-based parses of sites
 * and modules go through two resource caches, and the two parsers call each other: a module links
 * to the site.xml two directories above it, and a site may load every module descriptor under its
 * directory. The CSS helpers wrap each module stylesheet in marker comments named after the file,
 * so a later merge can find and replace that block instead of appending it again.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.io.file.resource.ResourceFile;
import com.taobao.commons.io.file.resource.ResourceFileModelCache;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.jar.JarUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.commons.xml.jaxb.JAXBDeserializer;
import com.taobao.commons.xml.jaxb.JAXBDeserializerConfig;
import com.taobao.commons.xml.jaxb.JAXBSerializer;
import com.taobao.commons.xml.jaxb.JAXBSerializerConfig;
import com.taobao.commons.xml.jaxb.util.JAXBUtil;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.json.TemplateTheme;
import com.taobao.tae.sdk.api.json.TemplateThemeRule;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Parameters;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.validator.TemplateDescriptorValidator;
import com.taobao.tae.sdk.api.validator.ValidatorUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TemplateUtil {

    /**
     * Setting this system property to true (case-insensitive, as Boolean.getBoolean reads it)
     * before the class loads makes findSchemaLocation return null, so every config below gets a
     * null schema URL; it is read once at class initialization, so changing it later has no
     * effect.
     */
    public static final String DISABLED_SCHEMA_VALIDATION_PROPERTY_NAME = "disabled.schema.validation";

    /**
     * 是否禁用schema验证
     */
    private static final boolean disabledSchemaValidation = Boolean.getBoolean(DISABLED_SCHEMA_VALIDATION_PROPERTY_NAME);

    /**
     * The deserializer and serializer are shared by every parse and write method; each call passes
     * its own per-type config from the maps below.
     */
    private static final JAXBDeserializer jaxbDeserializer = JAXBUtil.loadJAXBDeserializer();

    private static final JAXBSerializer jaxbSerializer = JAXBUtil.loadJAXBSerializer();

    /**
     * 公共Schema文件路径
     */
    public static final URL COMMON_SCHEME_LOCATION = initCommonSchemaLocation();


    /**
     * 站点Schema文件路径
     */
    public static final URL SITE_SCHEMA_LOCATION = initSiteSchemaLocation();

    /**
     * 模块Schema文件路径
     */
    public static final URL MODULE_SCHEME_LOCATION = initModuleSchemaLocation();

    /**
     * Deserializer configs keyed by exact model class: site and module descriptors use their own
     * schemas, Parameters uses the common schema. The static block that fills this map must stay
     * after the schema URL fields, because static initializers run in textual order and would
     * otherwise read null URLs.
     */
    private static final Map<Class<?>, JAXBDeserializerConfig> jaxbDeserializerConfigsMap;

    /**
     * Serializer configs exist only for SiteTemplate and ModuleTemplate, pretty-printed with a
     * 4-space indent, the platform line separator and Configs.XML_LINE_WIDTH; a lookup for any
     * other class, Parameters included, yields null.
     */
    private static final Map<Class<?>, JAXBSerializerConfig> jaxbSerializerConfigsMap;

    static {
        Map<Class<?>, JAXBDeserializerConfig> _jaxbDeserializerConfigsMap = Maps.newHashMap();
        JAXBDeserializerConfig siteJAXBDeserializerConfig = new JAXBDeserializerConfig();
        siteJAXBDeserializerConfig.setEncoding(SystemUtils.FILE_ENCODING);
        siteJAXBDeserializerConfig.setSchemaURL(SITE_SCHEMA_LOCATION);
        _jaxbDeserializerConfigsMap.put(SiteTemplate.class, siteJAXBDeserializerConfig);

        JAXBDeserializerConfig moduleJAXBDeserializerConfig = new JAXBDeserializerConfig();
        moduleJAXBDeserializerConfig.setEncoding(SystemUtils.FILE_ENCODING);
        moduleJAXBDeserializerConfig.setSchemaURL(MODULE_SCHEME_LOCATION);
        _jaxbDeserializerConfigsMap.put(ModuleTemplate.class, moduleJAXBDeserializerConfig);

        JAXBDeserializerConfig parametersJAXBDeserializerConfig = new JAXBDeserializerConfig();
        parametersJAXBDeserializerConfig.setEncoding(SystemUtils.FILE_ENCODING);
        parametersJAXBDeserializerConfig.setSchemaURL(COMMON_SCHEME_LOCATION);
        _jaxbDeserializerConfigsMap.put(Parameters.class, parametersJAXBDeserializerConfig);

        // 不可变
        jaxbDeserializerConfigsMap = Collections.unmodifiableMap(_jaxbDeserializerConfigsMap);

    }

    static {
        Map<Class<?>, JAXBSerializerConfig> _jaxbSerializerConfigsMap = Maps.newHashMap();
        JAXBSerializerConfig siteJAXBSerializerConfig = new JAXBSerializerConfig();
        siteJAXBSerializerConfig.setEncoding(SystemUtils.FILE_ENCODING);
        siteJAXBSerializerConfig.setFormattedOutput(true);
        siteJAXBSerializerConfig.setIndent(4);
        siteJAXBSerializerConfig.setLineSeparator(SystemUtils.LINE_SEPARATOR);
        siteJAXBSerializerConfig.setLineWidth(Configs.XML_LINE_WIDTH);
        siteJAXBSerializerConfig.setSchemaURL(SITE_SCHEMA_LOCATION);
        _jaxbSerializerConfigsMap.put(SiteTemplate.class, siteJAXBSerializerConfig);

        JAXBSerializerConfig moduleJAXBSerializerConfig = new JAXBSerializerConfig();
        moduleJAXBSerializerConfig.setEncoding(SystemUtils.FILE_ENCODING);
        moduleJAXBSerializerConfig.setFormattedOutput(true);
        moduleJAXBSerializerConfig.setIndent(4);
        moduleJAXBSerializerConfig.setLineSeparator(SystemUtils.LINE_SEPARATOR);
        moduleJAXBSerializerConfig.setLineWidth(Configs.XML_LINE_WIDTH);
        moduleJAXBSerializerConfig.setSchemaURL(MODULE_SCHEME_LOCATION);
        _jaxbSerializerConfigsMap.put(ModuleTemplate.class, moduleJAXBSerializerConfig);

        jaxbSerializerConfigsMap = Collections.unmodifiableMap(_jaxbSerializerConfigsMap);
    }


    /**
     * Throws instead of staying empty so that even reflective instantiation fails; the class holds
     * only static members.
     */
    private TemplateUtil() {
        throw new IllegalStateException();
    }


    /**
     * Exact-class lookup: a subclass of a registered model, or any other type, gets null, and the
     * deserializer is then called with a null config.
     */
    static JAXBDeserializerConfig getJAXBDeserializerConfig(Class<?> type) {
        return jaxbDeserializerConfigsMap.get(type);
    }

    static JAXBSerializerConfig getJAXBSerializerConfig(Class<?> type) {
        return jaxbSerializerConfigsMap.get(type);
    }

    /**
     * This runs from a static field initializer, so a missing common.xsd makes class
     * initialization fail with an ExceptionInInitializerError wrapping the
     * IllegalArgumentException.
     */
    private static URL initCommonSchemaLocation() {
        return findSchemaLocation("common.xsd");
    }


    /**
     * Caches of parsed models keyed by descriptor file, used by parseSite and parseModule when
     * requiredCache is set. These and the fields below are initialized after the schema URLs, so
     * findSchemaLocation must not use them: they are still null while it runs during class
     * initialization.
     */
    private static final ResourceFileModelCache<SiteTemplate> siteTemplateCache = ResourceUtil
            .newResourceFileModelCache();

    private static final ResourceFileModelCache<ModuleTemplate> moduleTemplateCache = ResourceUtil
            .newResourceFileModelCache();

    private static final String encoding = SystemUtils.FILE_ENCODING;


    private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    private static final Logger logger = LoggerFactory.getLogger(TemplateUtil.class);

    /**
     * Looks up a message by key through the caller-class message source and formats it with the
     * arguments; it supplies the logged and rethrown error texts.
     */
    private static String getMessage(String messageKey, Object... formatArguments) {
        return defaultMessage.getMessage(messageKey, formatArguments);
    }

    /**
     * Get the {@link URL} of schema
     *
     * @param schemaFileName
     * @return
     * @throws IllegalArgumentException if the schema file can't be found
     */
    @Nonnull
    public static URL findSchemaLocation(String schemaFileName) throws IllegalArgumentException {

        // With validation disabled no lookup happens and null is returned, which the configs then
        // store as their schema URL.
        if (disabledSchemaValidation) {
            return null;
        }

        URL schemaLocation = null;
        // The generic resource path of the schema file
        String resourcePath = "/schema/sdk/" + schemaFileName;

        try {

            // List all schema locations from Classpath
            List<URL> schemaLocationsList = ClassLoaderUtil.getResourcesList(TemplateUtil.class.getClassLoader(), resourcePath);
            // An empty result is turned into an IOException so the single catch below reports it
            // as an IllegalArgumentException that names the file.
            if (schemaLocationsList.isEmpty()) {
                throw new IOException();
            }

            // fetch one schema location
            schemaLocation = schemaLocationsList.get(0);

            // A non-blank result means the schema lives inside a jar; a schema found on a plain
            // directory classpath keeps its original URL.
            String jarAbsolutePath = JarUtil.resolveJarAbsolutePath(schemaLocation);

            // resolve the Jar absolute path
            if (StringUtils.isNotBlank(jarAbsolutePath)) {
                File jarFile = new File(jarAbsolutePath);
                File rootFile = jarFile;
                // Walks up the parent chain to the filesystem root of the jar's path; for example
                // /home/u/lib/sdk.jar ends at /.
                while (true) {
                    File parentFile = rootFile.getParentFile();
                    if (parentFile == null) {
                        break;
                    }
                    rootFile = parentFile;
                }

                // When the root is writable, the schema is copied to <root>/.sdk-schema/<name> and
                // that file's URL replaces the in-jar URL. The copy is deleted and rewritten on
                // every lookup, so it matches the jar currently loaded. When the root is not
                // writable, the in-jar URL is returned unchanged.
                if (rootFile.canWrite()) {
                    File schemaDirectory = new File(rootFile, ".sdk-schema");
                    File schemaFile = new File(schemaDirectory, schemaFileName);
                    if (schemaFile.exists()) {
                        // remove the existing copy
                        FileUtils.deleteQuietly(schemaFile);
                    }
                    // Open the inputStream for schema file
                    InputStream inputStream = schemaLocation.openStream();
                    // copy the schema to the schema directory
                    FileUtils.copyInputStreamToFile(inputStream, schemaFile);
                    schemaLocation = schemaFile.toURI().toURL();
                }
            }

        } catch (IOException e) {
            // Any IO failure, whether in the lookup or in the copy, surfaces as an
            // IllegalArgumentException that keeps the cause.
            throw new IllegalArgumentException(String.format("无法找到名为%s的schema文件", schemaFileName), e);
        }

        return schemaLocation;

    }

    /**
     * 获取site.xml描述文件对应的schema文件路径 <br/>
     *
     * @return schema文件路径
     * @throws IllegalArgumentException
     */
    public static URL initSiteSchemaLocation() throws IllegalArgumentException {
        return findSchemaLocation("site.xsd");
    }

    /**
     * 获取模块描述文件对应的schema文件路径
     *
     * @return schema文件路径
     * @throws IllegalArgumentException
     */
    public static URL initModuleSchemaLocation() throws IllegalArgumentException {
        return findSchemaLocation("module.xsd");
    }

    /**
     * 根据{@link File 模板文件}描述文件的{@link File 绝对路径}解析并返回对应的{@link SiteTemplate 模板文件}对象
     * <p>
     * Note : this method only create a {@link SiteTemplate} object. if you need all matched {@link ModuleTemplate}
     * objects , please call {@link #parseSite(File, boolean,boolean)}
     *
     * @param templateDescriptor 模板描述文件
     * @return {@link SiteTemplate}对象
     * @throws IOException
     * @throws JAXBException
     */
    public static SiteTemplate parseSite(File templateDescriptor) throws IOException, JAXBException {
        // Defaults are no modules and cache on. Because a cached site is returned whether or not
        // it holds modules, the result may include modules if an earlier call loaded them.
        return parseSite(templateDescriptor, false, true);
    }

    /**
     * Parse site defination from {@link InputStream}
     *
     * @param inputStream
     * @return
     * @throws IOException
     * @throws JAXBException
     */
    public static SiteTemplate parseSite(InputStream inputStream) throws IOException, JAXBException {
        // Reads the whole stream in the platform encoding; IOUtils.toString does not close it, so
        // the caller keeps ownership. No cache is used, and no directory fields are set on the
        // result.
        return parse(inputStream, SiteTemplate.class);
    }

    /**
     * 根据{@link File 模板文件}描述文件的{@link File 绝对路径}解析并返回对应的{@link SiteTemplate 模板文件}对象
     *
     * @param templateDescriptor 模板描述文件
     * @return {@link SiteTemplate}， 并将所属的所有{@link ModuleTemplate} 对象关联
     * @throws IOException
     * @throws JAXBException
     */
    public static SiteTemplate parseSite(File templateDescriptor, boolean withModuleDescriptorsList,
                                         boolean requiredCache) throws IOException, JAXBException {
        SiteTemplate siteTemplate = null;
        ResourceFile<SiteTemplate> siteTemplateResourceFile = null;
        // The cache is keyed on the descriptor file alone. A new entry is created with a null
        // model, and a stored model is returned only while the file is unchanged, and when modules
        // are asked for, only if it holds some.
        if (requiredCache) {
            siteTemplateResourceFile = siteTemplateCache.getResourceFile(templateDescriptor);
            if (siteTemplateResourceFile == null) {
                siteTemplateResourceFile = siteTemplateCache.put(templateDescriptor, null);
            }
            siteTemplate = siteTemplateResourceFile.isModified() ? null : siteTemplateResourceFile.getModel();

            if (siteTemplate != null && (!withModuleDescriptorsList || !siteTemplate.getModules().isEmpty())) {
                return siteTemplate;
            }
        }

        // Reached on a cache miss, on a changed file, with caching off, or when modules were
        // requested but the cached model has none.
        siteTemplate = parseXMLFile(templateDescriptor, SiteTemplate.class);

        // The descriptor's parent is the template directory; its path and name are stored on the
        // model, and getIncludedAppNameAndVersionMap later reads the path back to reparse.
        File templateDirectory = templateDescriptor.getParentFile();
        String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
        siteTemplate.setTemplateDirectory(templateDirectory);
        siteTemplate.setTemplateDirectoryAbsolutePath(templateDirectoryAbsolutePath);
        siteTemplate.setDirName(templateDirectory.getName());

        // Each module found under the template directory is parsed with the same cache setting.
        // parseModule itself parses the site.xml it finds two levels above the module directory,
        // so with caching off every module adds another read of a site descriptor.
        if (withModuleDescriptorsList) {

            List<File> moduleDescriptorsList = FileSystemUtil
                    .findModuleDescriptorsList(templateDescriptor.getParentFile());
            for (File moduleDescriptor : moduleDescriptorsList) {
                ModuleTemplate moduleTemplate = parseModule(moduleDescriptor, requiredCache);
                siteTemplate.addModule(moduleTemplate);
            }
        }
        // Stores the freshly parsed site, with modules if they were loaded, so later calls that
        // find the file unmodified get it back without parsing.
        if (requiredCache && siteTemplateResourceFile != null) {
            siteTemplateResourceFile.update(siteTemplate);
        }

        return siteTemplate;
    }

    @Nonnull
    public static String getApplyUser(SiteTemplate siteTemplate) {
        return Configs.getUserNick(siteTemplate.getApplyUser());
    }

    @Nonnull
    public static String getUserNick(SiteTemplate siteTemplate) {
        // Falls back to "system" when the apply user is null, empty or whitespace; otherwise it
        // returns the value unchanged.
        return StringUtils.isBlank(siteTemplate.getApplyUser()) ? "system" : siteTemplate.getApplyUser();
    }

    /**
     * Get the value of {@link ApplySites}
     *
     * @param siteTemplate {@link SiteTemplate}
     * @return the value of {@link ApplySites}
     * @throws IllegalArgumentException if invalid
     */
    public static int getApplySite(SiteTemplate siteTemplate) throws IllegalArgumentException {

        // The validator collects errors in results instead of throwing; a fresh empty map is
        // passed on each call.
        TemplateDescriptorValidator validator = TemplateDescriptorValidator.INSTANCE;

        ValidationResults<String> results = Validators.newValidationResults();

        int applySiteValue = validator.getApplySite(siteTemplate, Maps.newHashMap(), results);

        // All collected errors are joined with the line separator into one exception message.
        if (!results.isValid()) {
            String message = ValidatorUtil.getErrorMessage(results, SystemUtils.LINE_SEPARATOR);
            throw new IllegalArgumentException(message);
        }

        return applySiteValue;
    }

    public static boolean isTmallBrandSite(SiteTemplate siteTemplate) {
        // True only when the formatted applySites string equals the TMALL_BRAND_SELF value string
        // exactly.
        return ApplySites.TMALL_BRAND_SELF.getValueAsString().equals(ApplySites.format(siteTemplate.getApplySites()));
    }

    public static boolean isYYZSite(SiteTemplate siteTemplate) {
        // Compares numeric values: any apply-sites value above that of MICRO_SHOP counts, so the
        // result follows the numeric ordering of the ApplySites values.
        return ApplySites.toApplySites(siteTemplate.getApplySites()).getValue() > ApplySites.MICRO_SHOP.getValue();
    }

    public static boolean isTmallBrandSite(File templateDirectory) {

        // A missing site.xml and any parse or evaluation failure both give false, so callers
        // cannot tell an error from a negative answer.
        File siteDescriptor = new File(templateDirectory, "site.xml");
        if (!siteDescriptor.exists()) {
            return false;
        }

        try {
            SiteTemplate siteTemplate = parseSite(siteDescriptor);
            return isTmallBrandSite(siteTemplate);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isYYZSite(File templateDirectory) {

        // As in isTmallBrandSite(File), an absent descriptor and any exception both yield false.
        File siteDescriptor = new File(templateDirectory, "site.xml");
        if (!siteDescriptor.exists()) {
            return false;
        }

        try {
            SiteTemplate siteTemplate = parseSite(siteDescriptor);
            return isYYZSite(siteTemplate);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 根据模块描述文件的{@link File 绝对路径}解析并返回对应的{@link ModuleTemplate 模块对象}
     *
     * @param moduleDescriptor 模块描述文件
     * @return {@link ModuleTemplate 模块对象}
     * @throws IOException
     * @throws JAXBException
     */
    public static ModuleTemplate parseModule(File moduleDescriptor) throws IOException, JAXBException {
        // Delegates with caching on.
        return parseModule(moduleDescriptor, true);
    }

    public static ModuleTemplate parseModule(File moduleDescriptor, boolean requiredCache) throws IOException,
            JAXBException {

        ModuleTemplate moduleTemplate = null;
        ResourceFile<ModuleTemplate> moduleTemplateResourceFile = null;
        // Unlike parseSite, any cached non-null model is reused as it is while the file is
        // unmodified; on first sight of a file, the entry is created with a null model.
        if (requiredCache) {
            moduleTemplateResourceFile = moduleTemplateCache.getResourceFile(moduleDescriptor);
            if (moduleTemplateResourceFile == null) {
                moduleTemplateResourceFile = moduleTemplateCache.put(moduleDescriptor, null);
            }
            moduleTemplate = moduleTemplateResourceFile.isModified() ? null : moduleTemplateResourceFile.getModel();

            if (moduleTemplate != null) {
                return moduleTemplate;
            }
        }

        // parseXMLFile logs and rethrows failures, so the cache entry keeps whatever model it held
        // and update is never reached.
        moduleTemplate = parseXMLFile(moduleDescriptor, ModuleTemplate.class);


        moduleTemplate.setModuleDescriptor(moduleDescriptor);

        // Expected layout is <template>/<modules dir>/<module dir>/<descriptor>: the template
        // directory is two parents above the module directory, and a descriptor fewer levels deep
        // makes getParentFile return null in this chain.
        File moduleDirectory = moduleDescriptor.getParentFile();
        String moduleDirectoryAbsolutePath = moduleDirectory.getAbsolutePath();
        moduleTemplate.setModuleDirectoryAbsolutePath(moduleDirectoryAbsolutePath);

        // 设置所在的模板文件
        File modulesDirectory = moduleDirectory.getParentFile();
        File templateDirectory = modulesDirectory.getParentFile();

        String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
        File siteDescriptor = new File(templateDirectoryAbsolutePath,
                "site.xml");
        // The site link is optional: without a site.xml there, the module's site stays unset. The
        // site is parsed without modules, so this call never recurses back into parseModule.
        if (siteDescriptor.exists()) {
            SiteTemplate siteTemplate = parseSite(siteDescriptor, false, requiredCache);
            moduleTemplate.setSiteTemplate(siteTemplate);
        }

        // The cache is updated only after the site link is set, so the cached model includes it.
        if (requiredCache && moduleTemplateResourceFile != null) {
            moduleTemplateResourceFile.update(moduleTemplate);
        }

        return moduleTemplate;
    }

    /**
     * Parse a {@link ModuleTemplate} from {@link InputStream}
     *
     * @param inputStream
     * @return
     * @throws IOException
     * @throws JAXBException
     */
    public static ModuleTemplate parseModule(InputStream inputStream) throws IOException, JAXBException {
        // Same stream rules as parseSite(InputStream): read fully, not closed, no cache.
        return parse(inputStream, ModuleTemplate.class);
    }

    /**
     * @param inputStream
     * @param type
     * @param <T>
     * @return
     * @throws IOException
     * @throws JAXBException
     */
    private static <T> T parse(InputStream inputStream, Class<T> type) throws IOException, JAXBException {
        // The config comes from the exact-class map, so only SiteTemplate, ModuleTemplate and
        // Parameters get a schema-bearing config here.
        String xmlContent = IOUtils.toString(inputStream, SystemUtils.FILE_ENCODING);
        JAXBDeserializerConfig config = getJAXBDeserializerConfig(type);
        return jaxbDeserializer.deserialize(xmlContent, type, config);
    }

    /**
     * Parser {@link String parametersXMLContent} to {@link Parameters}
     *
     * @param parametersXMLContent
     * @return
     * @throws IOException
     * @throws JAXBException
     */
    public static Parameters parseParameters(String parametersXMLContent) throws IOException, JAXBException {
        // Uses the common-schema config registered for Parameters; the content string is
        // deserialized as given, with no file or encoding step.
        Class<?> type = Parameters.class;
        JAXBDeserializerConfig config = getJAXBDeserializerConfig(type);
        return (Parameters) jaxbDeserializer.deserialize(parametersXMLContent, type, config);
    }

    /**
     * 解析XML文件并映射成javambean对象
     *
     * @param xmlFile XML文件
     * @param type    目标JavaBean类型
     * @return 解析XML文件对应的对象
     * @throws IOException
     * @throws JAXBException
     */
    protected static <T> T parseXMLFile(File xmlFile, Class<T> type) throws IOException, JAXBException {
        // The config is resolved before the file is read; a type with no entry gets a null config.
        JAXBDeserializerConfig config = getJAXBDeserializerConfig(type);
        T value = null;
        try {
            String xmlContent = FileUtils.readFileToString(xmlFile, SystemUtils.FILE_ENCODING);
            value = jaxbDeserializer.deserialize(xmlContent, type, config);
        } catch (IOException e) {
            String message = getMessage("xml.file.open.error", xmlFile.getAbsoluteFile());
            if (logger.isErrorEnabled()) {
                logger.error(message, e);
            }
            throw new IOException(message);
        } catch (JAXBException e) {
            String message = getMessage("xml.file.format.error", xmlFile.getAbsoluteFile());
            if (logger.isErrorEnabled()) {
                logger.error(message, e);
            }
            throw new JAXBException(message);
        }
        return value;
    }


    /**
     * 将{@link Parameters 参数对象}转换为XML{@link String 字符串}
     *
     * @param parameters {@link Parameters 参数对象}
     * @return XML格式描述的{@link Parameters 参数对象}
     * @throws JAXBException
     */
    public static String parseParameters(Parameters parameters) throws JAXBException {
        // Serializes through parse2String; since no serializer config is registered for
        // Parameters, the serializer receives a null config.
        String parametersDescriptor = parse2String(parameters);
        return parametersDescriptor;
    }

    /**
     * Parse the {@link T xmlModelObject} to {@link String XML content}
     *
     * @param xmlModelObject the XML model object
     * @return XML {@link String}
     * @throws JAXBException
     */
    static <T> String parse2String(T xmlModelObject) throws JAXBException {
        // Null input gives null output rather than an exception; otherwise the config is chosen by
        // the object's runtime class.
        if (xmlModelObject == null) {
            return null;
        }
        Class<?> type = xmlModelObject.getClass();
        JAXBSerializerConfig config = getJAXBSerializerConfig(type);
        return jaxbSerializer.serialize(xmlModelObject, config);
    }

    /**
     * 将{@link ModuleTemplate 模块对象}转换成XML格式化的字符串并写入到{@link File 模块描述文件}
     *
     * @param module 模块对象
     * @param moduleDescriptor xml文件
     * @throws IOException
     * @throws JAXBException
     */
    public static void writeModule(ModuleTemplate module, File moduleDescriptor) throws IOException, JAXBException {
        write(module, moduleDescriptor);
    }

    /**
     * 将{@link SiteTemplate 模板对象}转换成XML格式化的字符串并写入到{@link File 模板描述文件}
     *
     * @param site           模板对象
     * @param siteDescriptor xml文件
     * @throws IOException
     * @throws JAXBException
     */
    public static void writeSite(SiteTemplate site, File siteDescriptor) throws IOException, JAXBException {
        write(site, siteDescriptor);
    }

    /**
     * Persist the {@link T xmlModelObject} to target{@link File xml file}
     *
     * @param xmlModelObject XML model object
     * @param targetXmlFile  the target{@link File xml file}
     * @param <T>            the type of XML model object
     * @throws IOException
     * @throws JAXBException
     */
    static <T> void write(T xmlModelObject, File targetXmlFile) throws IOException, JAXBException {

        // The object is dereferenced at once, so unlike parse2String a null model fails before any
        // file is touched. FileUtils.write creates missing parent directories and overwrites an
        // existing file.
        Class<?> type = xmlModelObject.getClass();
        JAXBSerializerConfig config = getJAXBSerializerConfig(type);
        try {
            String xmlContent = jaxbSerializer.serialize(xmlModelObject, config);
            FileUtils.write(targetXmlFile, xmlContent, SystemUtils.FILE_ENCODING);
        } catch (IOException e) {
            String message = getMessage("xml.file.write.error", targetXmlFile.getAbsolutePath());
            if (logger.isErrorEnabled()) {
                logger.error(message, e);
            }
            // The rethrown IOException wraps the original, while a serialization failure is
            // replaced by a JAXBException that carries only the message.
            throw new IOException(e);
        } catch (JAXBException e) {
            String message = getMessage("xml.file.parse.error");
            if (logger.isErrorEnabled()) {
                logger.error(message, e);
            }
            throw new JAXBException(message);
        }
    }


    /**
     * 获取指定的模板目录的CSS文件信息
     *
     * @param templateDirectoryAbsolutePath
     * @return CSS内容，失败时返回null
     */
    public static String getTemplateCSSContent(String templateDirectoryAbsolutePath) {

        // Uses the site's default theme; any failure, such as a missing descriptor, theme, JSON or
        // CSS file, is swallowed and null is returned.
        File siteDescriptor = FileSystemUtil.siteDescriptor(templateDirectoryAbsolutePath);

        String content = null;

        try {
            SiteTemplate siteTemplate = parseSite(siteDescriptor);
            Themes themes = siteTemplate.getThemes();
            Theme theme = themes.get(themes.getDefault());
            content = getTemplateCSSContent(templateDirectoryAbsolutePath, theme);
        } catch (Exception e) {
        }

        return content;
    }


    /**
     * 获取模板目录下的特定主题的CSS文件信息
     * <p>先拼接全局css、再拼接主题的额外css，然后再拼接局部模块css
     *
     * @param templateDirectoryAbsolutePath 模板目录
     * @param theme                         指定主题
     * @return
     * @throws IOException
     */
    public static String getTemplateCSSContent(String templateDirectoryAbsolutePath, Theme theme)
            throws IOException {

        // The theme's css path is resolved relative to the template directory.
        String extraCssPath = theme.getCss();

        File templateDirectory = FileSystemUtil.template(templateDirectoryAbsolutePath);
        File tempalteExtraCssFile = new File(templateDirectory, extraCssPath);

        // 获取全局css文件
        File templateGlobalCSSFile = FileSystemUtil.templateGlobalCSSFile(templateDirectoryAbsolutePath);

        String themeName = theme.getName();

        // The per-theme JSON file lists rules that pair a module ID with a module theme; they
        // decide which module stylesheets are merged in.
        File templateThemeJSONFile = FileSystemUtil.templateThemeJSONFile(templateDirectoryAbsolutePath, themeName);
        String templateThemeFileContent = FileUtils.readFileToString(templateThemeJSONFile, encoding);

        TemplateTheme templateTheme = JacksonUtil.parse(templateThemeFileContent, TemplateTheme.class);

        List<TemplateThemeRule> rules = templateTheme.getRules();

        String templateGlobalCSSFileContent = FileUtils.readFileToString(templateGlobalCSSFile, encoding);
        String tempalteExtraCssFileContent = FileUtils.readFileToString(tempalteExtraCssFile, encoding);
        // Order is global CSS, one line separator, then the theme's extra CSS. Module blocks are
        // merged into this text one rule at a time, so an appended block follows those of earlier
        // rules.
        String cotnent = templateGlobalCSSFileContent + SystemUtils.LINE_SEPARATOR + tempalteExtraCssFileContent;

        for (TemplateThemeRule rule : rules) {
            String moduleID = rule.getModuleID();
            String moduleTheme = rule.getModuleTheme();

            // 获取模块css文件
            File moduleThemeCSSFile = FileSystemUtil.moduleThemeCSSFile(templateDirectoryAbsolutePath, moduleID,
                    moduleTheme);

            // Each merge re-splits the accumulated text into lines, so blank lines disappear once
            // any rule is applied; with no rules, the plain concatenation is returned.
            cotnent = combineGlobalCSSConentWithLocalModule(cotnent, moduleThemeCSSFile);
        }

        return cotnent;
    }

    /**
     * 组装模块化CSS文件到全局CSS文件中
     */
    public static String combineGlobalCSSConentWithLocalModules(File globalCSSFile) throws IOException {
        // Derives the template directory from the global CSS file, then merges the default-theme
        // CSS of every modular directory found under it.
        File templateDirectory = FileSystemUtil.findTemplateDirectory(globalCSSFile);
        File[] modularDirectories = FileSystemUtil.findModularDirectories(templateDirectory);
        return combineGlobalCSSConentWithLocalModules(globalCSSFile, modularDirectories);
    }

    /**
     * 组装模块化CSS文件到全局CSS文件中
     */
    public static String combineGlobalCSSConentWithLocalModules(File globalCSSFile, File[] modularDirectories)
            throws IOException {

        String encoding = SystemUtils.FILE_ENCODING;

        String combinedCSSContent = "";

        String globalCSSContent = FileUtils.readFileToString(globalCSSFile, encoding);

        combinedCSSContent = globalCSSContent;

        // Modules are merged in array order, and an empty array returns the global CSS unchanged.
        // Each file must pass the modular-CSS check, or the IOException aborts the whole merge.
        for (File moduleDirectory : modularDirectories) {

            File moduleThemeCSSFile = FileSystemUtil.moduleDefaultThemeCSSFile(moduleDirectory);

            combinedCSSContent = combineGlobalCSSConentWithLocalModule(combinedCSSContent, moduleThemeCSSFile);
        }

        return combinedCSSContent;
    }

    public static String combineGlobalCSSConentWithLocalModule(String globalCSSContent, File moduleThemeCSSFile)
            throws IOException {

        // StringUtils.split treats each character of the separator as a delimiter and drops empty
        // tokens, so blank lines vanish and a "\r\n" pair splits cleanly; for example "a\n\nb"
        // becomes [a, b].
        List<String> globalCSSContentLines = Arrays.asList(StringUtils.split(globalCSSContent.toString(),
                SystemUtils.LINE_SEPARATOR));

        return combineGlobalCSSConentWithLocalModule(globalCSSContentLines, moduleThemeCSSFile);
    }

    private static void assertModuleCSSFile(File moduleThemeCSSFile) throws IOException {
        if (!FileSystemUtil.isModularCSSFile(moduleThemeCSSFile)) {
            throw new IOException("The argument moduleThemeCSSFile[" + moduleThemeCSSFile.getAbsolutePath()
                    + "] is not a modular CSS file!");
        }
    }

    public static String combineGlobalCSSConentWithLocalModule(List<String> globalCSSContentLines, File moduleThemeCSSFile)
            throws IOException {

        // Rejects files that FileSystemUtil does not classify as modular CSS before anything is
        // read.
        assertModuleCSSFile(moduleThemeCSSFile);

        String encoding = SystemUtils.FILE_ENCODING;
        String moduleThemeCSSFileName = moduleThemeCSSFile.getName();
        // The CSS file is expected three levels below the modular directory, whose name
        // ModuleUtil.handleImageURL uses to process image URLs in the module CSS.
        File modularDirectory = moduleThemeCSSFile.getParentFile().getParentFile().getParentFile();

        String moduleThemeCSSFileContent = FileUtils.readFileToString(moduleThemeCSSFile, encoding);

        moduleThemeCSSFileContent = ModuleUtil.handleImageURL(moduleThemeCSSFileContent, modularDirectory.getName());

        // Blocks are identified by the file name in brackets, for example "[default.css]", so
        // marker lines must contain exactly this text.
        final String identity = token(moduleThemeCSSFileName);

        int lineCount = globalCSSContentLines.size();

        StringBuilder tempContentStringBuilder = new StringBuilder();

        int beginLineNumber = -1;
        int endLineNumber = -1;
        boolean isContainModuleCSS = false;
        // One pass records begin as the first line after the beginning marker and end as the last
        // line before the end marker, while copying every line back joined by the separator with
        // no trailing one. For example, lines [a, M1, old, M2], with M1 and M2 as markers, give
        // begin 2 and end 2.
        for (int i = 0; i < lineCount; i++) {
            String lineContent = globalCSSContentLines.get(i);
            if (lineContent.contains(identity)) {
                if (lineContent.contains(" beginning line")) {
                    beginLineNumber = i + 1;
                } else if (lineContent.contains(" end line")) {
                    endLineNumber = i - 1;
                    if (beginLineNumber != -1 || endLineNumber > beginLineNumber) {
                        isContainModuleCSS = true;
                    }
                }
            }

            tempContentStringBuilder.append(lineContent);

            if (i < lineCount - 1) {
                tempContentStringBuilder.append(SystemUtils.LINE_SEPARATOR);
            }
        }

        // When no matching end marker was seen, the module CSS is appended after a separator,
        // wrapped in new beginning and end marker comments.
        if (!isContainModuleCSS) {
            tempContentStringBuilder.append(SystemUtils.LINE_SEPARATOR).append(
                    getContentWithComments(moduleThemeCSSFileContent, moduleThemeCSSFileName));
        }

        // When a non-empty marked block exists, its text is rebuilt from the original lines and
        // replaced by the new module CSS; in the example, "old" becomes the new CSS and the
        // markers stay. StringUtils.replace swaps every occurrence of that text, not only the one
        // inside the block.
        if (beginLineNumber > 0 && endLineNumber >= beginLineNumber) {

            String content = getContent(globalCSSContentLines, beginLineNumber, endLineNumber);

            String tempContent = tempContentStringBuilder.toString();

            String newContent = StringUtils.replace(tempContent, content, moduleThemeCSSFileContent);

            return newContent;
        }

        return tempContentStringBuilder.toString();
    }

    /**
     * Produces separator, beginning marker, separator, CSS, separator, end marker, separator, so
     * each marker stands on its own line for the line scan.
     */
    private static final String getContentWithComments(String moduleThemeCSSFileContent, String moduleThemeCSSFileName) {
        StringBuilder contentWithComments = new StringBuilder();
        contentWithComments.append(moduleCommentsStartLine(moduleThemeCSSFileName)).append(moduleThemeCSSFileContent)
                .append(modleCommentsEndLine(moduleThemeCSSFileName));
        return contentWithComments.toString();
    }


    /**
     * Joins lines begin through end inclusive with the separator and no trailing one, matching how
     * the same span appears in the rebuilt text.
     */
    private static final String getContent(List<String> globalCSSContentLines, int beginLineNumber, int endLineNumber) {
        StringBuilder content = new StringBuilder();
        for (int i = beginLineNumber; i <= endLineNumber; i++) {
            String lineContent = globalCSSContentLines.get(i);
            content.append(lineContent);
            if (i < endLineNumber) {
                content.append(SystemUtils.LINE_SEPARATOR);
            }
        }

        return content.toString();
    }

    private static final String commentsLine(StringBuilder comments) {
        comments.insert(0, SystemUtils.LINE_SEPARATOR + "/* ").append(" */").append(SystemUtils.LINE_SEPARATOR);
        return comments.toString();
    }

    private static final String token(final String moduleThemeCSSFileName) {
        return "[" + moduleThemeCSSFileName + "]";
    }

    /**
     * The marker is prefix, bracketed file name, " beginning line" and postfix; the scan relies
     * only on the bracketed name and the " beginning line" or " end line" phrase, so those parts
     * must stay as they are.
     */
    private static final String moduleCommentsStartLine(String moduleThemeCSSFileName) {
        StringBuilder line = new StringBuilder(commonPrefix()).append(token(moduleThemeCSSFileName))
                .append(" beginning line").append(commonPostfix());
        return commentsLine(line);
    }

    private static final String BEGINNING_LINE = " beginning line";

    private static final String END_LINE = " end line";

    private static final String modleCommentsEndLine(String moduleThemeCSSFileName) {
        StringBuilder line = new StringBuilder(commonPrefix()).append(token(moduleThemeCSSFileName)).append(END_LINE)
                .append(commonPostfix());
        return commentsLine(line);
    }

    /**
     * The prefix and postfix only decorate the generated comment; matching ignores them.
     */
    private static final String commonPrefix() {
        return "模块化CSS样式：";
    }

    private static final String commonPostfix() {
        return " is generated by SDK（请不要修改该注释，否则模块化样式可能重复定义！）：";
    }

    /**
     * 创建模板ID
     *
     * @return 模板的ID
     */
    public static String createTemplateID() {
        // A random UUID's 36-character form, minus its four dashes, gives a 32-character hex ID.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    @Nonnull
    public static Map<String, String> getIncludedAppNameAndVersionMap(SiteTemplate siteTemplate) {

        Map<String, String> includedAppNameAndVersionMap = Maps.newHashMap();

        Collection<ModuleTemplate> moduleTemplates = siteTemplate.getModules();

        // A site parsed without modules, for example by the single-argument parseSite, is reparsed
        // from its stored directory with modules and no cache; if that fails the collection stays
        // empty and the map comes back empty.
        if (moduleTemplates.isEmpty()) {
            String templateDirectoryAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
            File templateDescriptor = new File(templateDirectoryAbsolutePath, "site.xml");
            try {
                SiteTemplate newSiteTemplate = parseSite(templateDescriptor, true, false);
                moduleTemplates = newSiteTemplate.getModules();
            } catch (Exception ignored) {
            }
        }

        // Blank app names are skipped; when two modules name the same app, the version seen later
        // in iteration order wins.
        for (ModuleTemplate moduleTemplate : moduleTemplates) {
            String appName = moduleTemplate.getIncludedApp();
            String appVersion = moduleTemplate.getVersion();
            if (StringUtils.isNotBlank(appName)) {
                includedAppNameAndVersionMap.put(appName, appVersion);
            }
        }

        return includedAppNameAndVersionMap;
    }


    @Nonnull
    @ReadOnly
    public static Set<String> getIncludedAppNamesSet(File templateDirectory) {

        List<File> moduleDescriptorsList = FileSystemUtil.findModuleDescriptorsList(templateDirectory);
        Set<String> includedAppNamesSet = Sets.newHashSet();

        for (File moduleDescriptor : moduleDescriptorsList) {

            String moduleDirectoryName = moduleDescriptor.getParentFile().getName();

            // Only modules whose directory name ModuleUtil classifies as local are parsed, through
            // the cached parseModule; modules that fail to parse are skipped silently.
            if (ModuleUtil.isLocalModule(moduleDirectoryName)) {
                try {
                    ModuleTemplate moduleTemplate = parseModule(moduleDescriptor);
                    String includedApp = moduleTemplate.getIncludedApp();
                    if (StringUtils.isNotBlank(includedApp)) {
                        includedAppNamesSet.add(includedApp);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // The returned set is read-only, and it is empty when no descriptors are found.
        return Collections.unmodifiableSet(includedAppNamesSet);
    }
}
