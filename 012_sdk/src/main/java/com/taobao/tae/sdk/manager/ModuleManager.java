/*
 * Manages page-design modules on disk and in the module store. It creates module directories with
 * their descriptor, asset folders, theme CSS and PHP files, and it builds prototype modules that
 * form the catalogue of addable modules. It also turns prototypes into placed instances.
 * Prototypes are records with layout column -1: system ones are built on the fly from the
 * inherited system module cache, and local ones are looked up and saved through ModuleDAO under an
 * ID hashed from the module's path. Instances read through getModule or getModulesList are
 * refreshed from module.xml by upgradeModuleInfo, which attaches the parsed template, merges
 * stored parameters and deletes an instance whose descriptor is gone. Design rules from the
 * inherited rule container set each system prototype's flags and encode its supported widths into
 * a context string.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.design.rules.core.FooterRuleDO;
import com.taobao.tae.design.rules.core.HeaderRuleDO;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.filter.ImagePathAttributeCallback;
import com.taobao.tae.sdk.api.json.ModuleLayoutArea;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.Param;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.render.ModuleRender;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.util.YamlConfigFileLocator;
import com.taobao.tae.sdk.api.validator.ThumbnailValidator;
import com.taobao.tae.sdk.dao.ModuleDAO;
import com.taobao.tae.sdk.model.Module;
import com.taobao.tae.sdk.model.ModuleParameter;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 模块.
 */
@Service("moduleManager")
public class ModuleManager extends BaseManager
{
    /**
     * 系统模块默认版本号. 并不是真实的版本号, 根据版本号的规则
     */
    public static final String             DEFAULT_SYSTEM_MODULE_VERSION  = "1.0.0";
    
    /**
     * Holds one render per module type and is filled by initModuleRendersMap after injection.
     * getModuleRender only reads this map, so a lookup made before that callback finds nothing.
     * The map is sized for every ModuleType value.
     */
    private final Map<ModuleType, ModuleRender> moduleRendersMap           = Maps
            .newHashMapWithExpectedSize(ModuleType.values().length);
    
    /**
     * 默认缩略图文件位置
     */
    protected static final String          DEFAULT_THUMBNAIL_IMAGE_RESOURCE_PATH = "/META-INF/static-resources/images/default-thumbnail-250-390.png";
    
    /**
     * 默认缩略图文件名
     */
    protected static final String          DEFAULT_THUMBNAIL_IMAGE_FILE_NAME     = "default-thumbnail.png";
    
    /**
     * 模块默认最大扩展数量
     */
    protected static final Integer         DEFAULT_DESIGNER_MODULE_MAX_APPEND = Integer.valueOf(5);
    
    /**
     * Message source for log texts and for the default names, descriptions and thumbnails of new
     * templates; getMessage delegates to it.
     */
    private final CallerClassMessage       defaultMessage                 = CallerClassMessage.DEFAULT;
    
    private final ThreadLocalContext       threadLocalContext             = ThreadLocalContext.getSingleton();
    
    private final Logger                   logger                         = LoggerFactory
            .getLogger(getClass());
    
    /**
     * This initializer runs while the instance is constructed, after the BaseManager constructor
     * has finished, so the inherited htdocsDirectory must already be non-null at that point.
     */
    private final String                   htdocsPath                     = htdocsDirectory.getAbsolutePath();
    
    /**
     * Resolves relative thumbnail paths of app modules in resolvedAppModule.
     */
    private final ImagePathAttributeCallback imagePathAttributeCallback     = new ImagePathAttributeCallback();
    
    /**
     * Spring context that initModuleRendersMap queries for every ModuleRender bean.
     */
    @Autowired
    private ApplicationContext             applicationContext;
    
    /**
     * Store for both prototype and instance records. Prototypes are told apart by layout column
     * -1.
     */
    @Autowired
    private ModuleDAO                      moduleDAO;
    
    /**
     * Removes parameters when instances or module directories are deleted, and loads stored
     * parameters in upgradeModuleInfo.
     */
    @Autowired
    private ModuleParameterManager         moduleParameterManager;
    
    /**
     * Creates the default theme CSS and synchronizes module themes with the site's themes in
     * updateModuleDescriptor.
     */
    @Autowired
    private ThemeManager                   themeManager;
    
    /**
     * Supplies the YAML config locators whose app directories getAllAppPrototypeModulesMap scans.
     */
    @Autowired
    private AppManager                     appManager;
    
    /**
     * getSystemPrototypeModulesMap compares these values with Module.getId. For system prototypes
     * that ID equals the component ID set in createSystemPrototypeModule. The values are used only
     * for that comparison and for ordering.
     */
    private static ImmutableList<Integer>  systemModuleSortIdList         = new ImmutableList.Builder<Integer>()
                                                                                  .add(16026)
                                                                                  .add(16025)
                                                                                  .add(16028)
                                                                                  .add(16022)
                                                                                  .add(16007)
                                                                                  .add(16001)
                                                                                  .add(16014)
                                                                                  .add(16013)
                                                                                  .add(16008)
                                                                                  .build();
    
    /**
     * Runs once after injection. Each ModuleRender bean is keyed by the type it reports, so when
     * two beans report the same type, the one iterated later replaces the earlier one.
     */
    @PostConstruct
    public void initModuleRendersMap()
    {
        for (final Map.Entry<String, ModuleRender> moduleRenderEntry : applicationContext
                .getBeansOfType(ModuleRender.class).entrySet())
        {
            final ModuleRender moduleRender = moduleRenderEntry.getValue();
            final ModuleType moduleType = moduleRender.getModuleType();
            moduleRendersMap.put(moduleType, moduleRender);
        }
    }
    
    /**
     * Classifies the ID with ModuleUtil.identify and then does a plain map lookup. A result
     * therefore exists only if initModuleRendersMap found a bean for that type.
     */
    @Nonnull
    public ModuleRender getModuleRender(String moduleID) throws NullPointerException,
            IllegalArgumentException
    {
        final ModuleType moduleType = ModuleUtil.identify(moduleID);
        return moduleRendersMap.get(moduleType);
    }
    
    /**
     * Persists one layout entry and writes the stored state back into the same ModuleLayoutArea,
     * so the caller sees the IDs, name and prototype after the call. An entry without an instance
     * makes a new instance from its prototype. An existing instance gets its column and order
     * updated, which is also how a move between columns is stored.
     */
    public void createOrUpdateModule(
            Integer newLayoutColumnID,
            ModuleLayoutArea moduleLayout)
    {
        Integer moduleID = moduleLayout.getModuleInstanceID();
        final Integer modulePrototypeID = moduleLayout.getModulePrototypeID();
        Integer moduleInstanceID = moduleID;
        final Integer moduleOrder = moduleLayout.getModuleOrder();
        Module module = null;
        // A null ID and 0 both mean that no instance exists yet.
        if (moduleID == null || moduleID.intValue() == 0)
        {
            // This is either a fresh Module built from the system cache or the stored prototype
            // record. Its ID is cleared so that save yields a new instance ID, which is then set
            // back on the object.
            final Module prototypeModule = getPrototypeModule(modulePrototypeID
                    .intValue());
            module = prototypeModule;
            module.setId(null);
            module.setLayoutColumnID(newLayoutColumnID);
            module.setModuleOrder(moduleOrder);
            moduleInstanceID = (Integer) moduleDAO.save(module);
            module.setId(moduleInstanceID);
        }
        else
        {
            // Only the column and order of an existing instance change; its stored name and
            // prototype are kept.
            module = (Module) moduleDAO.findById(moduleInstanceID);
            // 移到其它column会直接修改layoutColumnID
            module.setLayoutColumnID(newLayoutColumnID);
            module.setModuleOrder(moduleOrder);
            moduleDAO.update(module);
        }
        // Copies the stored values back so the layout entry carries the instance ID assigned above
        // and the module's own ID, name, prototype and system flag.
        moduleLayout.setModuleID(module.getModuleID());
        moduleLayout.setModuleInstanceID(moduleInstanceID);
        moduleLayout.setModuleName(module.getName());
        moduleLayout.setModulePrototypeID(module.getPrototypeID());
        moduleLayout.setSystemModule(module.isSystemModule());
    }
    
    /**
     * 创建模块目录，模块目录必须在模板目录下
     */
    public File makeModuleDirectory(ModuleTemplate moduleTemplate)
            throws Exception
    {
        // Builds the module folder, then assets with its stylesheets and images folders, and only
        // then the type-specific files. Each step returns null at the first folder that can't be
        // made, and folders already created are left in place.
        if (moduleTemplate == null)
        {
            return null;
        }
        final File moduleDirectory = new File(
                moduleTemplate.getModuleDirectoryAbsolutePath());
        // The type comes from the value stored on the template; makeModuleDirectory(File, String)
        // sets that value from ModuleUtil.identify before calling here.
        final ModuleType moduleType = ModuleType.toModuleType(moduleTemplate
                .getModuleTypeValue());
        if (!makeDir(moduleDirectory))
        {
            return null;
        }
        
        // FileSystemUtil decides where the assets folder goes. Its stylesheets and images
        // subfolders match the paths assets/stylesheets/default.css and assets/images used when a
        // new descriptor is written.
        final File moduleAssetsDirectory = FileSystemUtil
                .moduleAssetsDirectory(moduleDirectory);
        if (!makeDir(moduleAssetsDirectory))
        {
            return null;
        }
        final File moduleStyleSheetsDirectory = new File(moduleAssetsDirectory,
                "stylesheets");
        if (!makeDir(moduleStyleSheetsDirectory))
        {
            return null;
        }
        
        final File moduleImagesDirectory = new File(moduleAssetsDirectory,
                "images");
        if (!makeDir(moduleImagesDirectory))
        {
            return null;
        }
        
        // 模板目录
        final File templateDirectory = FileSystemUtil
                .findTemplateDirectory(moduleDirectory);
        
        // LOCAL writes module.xml, the PHP files and a saved prototype. SYSTEM writes module.xml
        // and builds the prototype. Any other type gets only the folders.
        switch (moduleType)
        {
            case LOCAL:
                if (!createLocalModuleSubFiles(templateDirectory,
                        moduleDirectory, moduleTemplate))
                {
                    return null;
                }
                break;
            case SYSTEM:
                if (!createSystemModuleSubFiles(templateDirectory,
                        moduleDirectory, moduleTemplate))
                {
                    return null;
                }
                break;
            default:
                break;
        }
        return moduleDirectory;
    }
    
    /**
     * Returns true when the template's PHP file already exists; otherwise it writes <directory
     * name>.php from the bundled template. For local modules whose descriptor was new, the two
     * names match, because updateModuleDescriptor sets the template file to that same name. An
     * IOException from reading the resource or writing the file becomes false instead of
     * propagating.
     */
    private boolean createModulePhpFile(
            File moduleDirectory,
            ModuleTemplate moduleTemplate)
    {
        final String modulePhpFileName = moduleTemplate.getFile();
        boolean vaild = true;
        File modulePhpFile = new File(moduleDirectory, modulePhpFileName);
        if (!modulePhpFile.exists())
        {
            try
            {
                final String moduleSelectorName = moduleDirectory.getName();
                modulePhpFile = new File(moduleDirectory, moduleSelectorName
                        .concat(".php"));
                String moduleTemplatePhpFileContent = loadModuleTemplatePhpFileContent(moduleSelectorName);
                FileUtils.write(modulePhpFile, moduleTemplatePhpFileContent,
                        SystemUtils.FILE_ENCODING);
            }
            catch (final IOException e)
            {
                vaild = false;
            }
        }
        return vaild;
    }
    
    /**
     * Creates the common PHP file shared by the template's modules only once. An existing file is
     * left untouched, and an IOException yields false.
     */
    private boolean createModuleCommonPhpFile(File templateDirectory)
    {
        boolean valid = true;
        final File moduleCommonPhpFile = FileSystemUtil
                .moduleCommonPhpFile(templateDirectory);
        if (!moduleCommonPhpFile.exists())
        {
            try
            {
                String comModuleTemplatePhpFileContent = loadCommonModuleTemplatePhpFileContent();
                FileUtils.writeStringToFile(moduleCommonPhpFile,
                        comModuleTemplatePhpFileContent,
                        SystemUtils.FILE_ENCODING);
            }
            catch (final IOException e)
            {
                valid = false;
            }
        }
        return valid;
    }
    
    /**
     * Fills the bundled module.php with String.format, passing the selector name, the configured
     * style class whitelist and then the selector name again. The resource's format specifiers
     * take these arguments in that order, and any literal percent sign in it must be written as
     * %%.
     */
    private String loadModuleTemplatePhpFileContent(String moduleSelectorName)
            throws IOException
    {
        final URL moduleTemplatePhpFileURL = ClassLoaderUtil
                .getResource("/META-INF/module-template/module.php");
        final String moduleTemplatePhpFileContent = IOUtils.toString(
                moduleTemplatePhpFileURL, SystemUtils.FILE_ENCODING);
        final String moduleContent = String.format(
                moduleTemplatePhpFileContent,
                moduleSelectorName,
                Configs.getModuleStyleClassSelectorsWhileLists(),
                moduleSelectorName);
        return moduleContent;
    }
    
    /**
     * Reads the bundled common.php unchanged; unlike module.php, it is not passed through
     * String.format.
     */
    private String loadCommonModuleTemplatePhpFileContent() throws IOException
    {
        final URL comTemplatePhpFileURL = ClassLoaderUtil
                .getResource("/META-INF/module-template/common.php");
        final String phpContent = IOUtils.toString(comTemplatePhpFileURL,
                SystemUtils.FILE_ENCODING);
        return phpContent;
    }
    
    /**
     * Returns true when the path already exists or when mkdirs creates it together with any
     * missing parents. A false result from mkdirs or a SecurityException gives false. An existing
     * path counts as success without a check that it is a directory.
     */
    private boolean makeDir(File directory)
    {
        if (!directory.exists())
        {
            boolean denyCreation = false;
            try
            {
                denyCreation = !directory.mkdirs();
            }
            catch (final SecurityException e)
            {
                denyCreation = true;
            }
            if (denyCreation)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 创建模块主题css文件
     */
    protected boolean createModuleThemeFilesIfAbsent(
            String templateDirectoryAbsolutePath,
            ModuleTemplate moduleTemplate,
            File moduleDescriptor) throws IOException
    {
        // The module ID is taken from the name of the descriptor's folder, not from the template.
        // For each declared theme, the loop makes the theme folder and an empty CSS file when they
        // are missing. The first folder or file that can't be created stops the loop with false,
        // and existing CSS files are never rewritten.
        final File moduleDirectory = moduleDescriptor.getParentFile();
        final String moduleID = moduleDirectory.getName();
        final Themes themes = moduleTemplate.getThemes();
        for (final Theme theme : themes.getTheme())
        {
            final String moduleThemeName = theme.getName();
            final File moduleThemeCSSFile = FileSystemUtil.moduleThemeCSSFile(
                    templateDirectoryAbsolutePath,
                    moduleID,
                    moduleThemeName);
            final File moduleThemeDirectory = moduleThemeCSSFile
                    .getParentFile();
            if (!moduleThemeDirectory.exists())
            {
                if (!moduleThemeDirectory.mkdirs())
                {
                    if (logger.isErrorEnabled())
                    {
                        final String message = defaultMessage.getMessage(
                                "module.theme.directory.create.failed",
                                moduleThemeDirectory.getAbsolutePath());
                        logger.error(message);
                    }
                    return false;
                }
                else if (logger.isInfoEnabled())
                {
                    final String message = defaultMessage.getMessage(
                            "module.theme.directory.create.success",
                            moduleThemeDirectory.getAbsolutePath());
                    logger.info(message);
                }
            }
            if (!moduleThemeCSSFile.exists())
            {
                // createNewFile returns false when the file could not be made. An I/O error
                // instead throws IOException out of this method.
                if (moduleThemeCSSFile.createNewFile())
                {
                    if (logger.isInfoEnabled())
                    {
                        final String message = defaultMessage.getMessage(
                                "module.theme.css.file.create.success",
                                moduleThemeDirectory.getAbsolutePath());
                        logger.info(message);
                    }
                    continue;
                }
                else
                {
                    if (logger.isErrorEnabled())
                    {
                        final String message = defaultMessage.getMessage(
                                "module.theme.css.file.create.failed",
                                moduleThemeDirectory.getAbsolutePath());
                        logger.error(message);
                    }
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * 必须创建好module.xml，module.php，同步创建模块Theme和Theme的css文件
     */
    protected boolean createLocalModuleSubFiles(
            @Nonnull File templateDirectory,
            @Nonnull File moduleDirectory,
            ModuleTemplate moduleTemplate) throws Exception
    {
        // The descriptor is always module.xml in the module folder. Order matters here:
        // updateModuleDescriptor first writes the descriptor and fixes the PHP file name, the
        // prototype is then built from the template it returns, and the PHP files come last. The
        // && skips the common file when the module file fails.
        final File moduleDescriptor = new File(moduleDirectory, "module.xml");
        if (moduleTemplate == null)
        {
            return false;
        }
        // Returns the same template object after filling in the file name, thumbnail, themes and
        // site template as needed.
        moduleTemplate = updateModuleDescriptor(moduleDirectory,
                moduleDescriptor,
                moduleTemplate,
                false);
        
        final Module module = createPrototypeModuleIfAbsent(moduleTemplate);
        final Integer modulePrototypeID = module.getPrototypeID();
        // Needs the prototype ID produced on the line before; it is passed with the folder to the
        // inherited registration method.
        registerModuleJavaScriptFileChangeNotificationListener(moduleDirectory,
                modulePrototypeID);
        return createModulePhpFile(moduleDirectory, moduleTemplate)
                && createModuleCommonPhpFile(templateDirectory);
    }
    
    private ModuleTemplate updateModuleDescriptor(
            @Nonnull File moduleDirectory,
            @Nonnull File moduleDescriptor,
            ModuleTemplate moduleTemplate,
            boolean isSystemModule) throws Exception
    {
        // changed decides whether module.xml is rewritten: always when the file is new, otherwise
        // only when the parsed file differs from the given template by equals.
        boolean changed = false;
        if (!moduleDescriptor.exists())
        {
            // A new local module gets <directory name>.php as its PHP file and has caching turned
            // on. A new system module instead gets / as its directory path.
            if (!isSystemModule)
            {
                final String modulePhpFileName = moduleDirectory.getName()
                        .concat(".php");
                moduleTemplate.setFile(modulePhpFileName);
                moduleTemplate.setRequiredCache(true);
            }
            else
            {
                moduleTemplate.setModuleDirectoryAbsolutePath("/");
            }
            
            // For TAE modules, ThumbnailValidator checks the thumbnail the template names. If the
            // check fails, the bundled default image is copied into the images folder and the
            // template points to assets/images/default-thumbnail.png.
            if (ModuleUtil.isTaeModule(moduleTemplate.getId()))
            {
                final ThumbnailValidator instance = ThumbnailValidator.TEMPLATE;
                final Map<String, Object> context = Maps.newHashMap();
                instance.setSourceFile(moduleDirectory, context);
                instance.setSourceLabel(moduleDirectory.getName(), context);
                final File thumbnailFile = new File(moduleDirectory,
                        moduleTemplate.getThumbnail());
                final ValidationResults<String> results = instance.validate(
                        thumbnailFile, context);
                if (!results.isValid())
                {
                    final String imagesRelativePath = "assets"
                            .concat("/")
                            .concat("images")
                            .concat("/");
                    final File imagesDirectory = new File(moduleDirectory,
                            imagesRelativePath);
                    // Copy errors are only logged, so the thumbnail path below is set even when
                    // the image was not written.
                    copyDefaultThumbnailImage(imagesDirectory);
                    moduleTemplate.setThumbnail(imagesRelativePath
                            .concat(DEFAULT_THUMBNAIL_IMAGE_FILE_NAME));
                }
            }
            
            // Every new descriptor gets a single theme named default whose CSS is
            // assets/stylesheets/default.css, and ThemeManager creates that CSS file if it is
            // absent.
            final Themes themes = new Themes();
            themes.setDefault("default");
            final Theme defaultTheme = new Theme();
            defaultTheme.setName("default");
            defaultTheme.setCss("assets/stylesheets/default.css");
            themes.getTheme().add(defaultTheme);
            moduleTemplate.setThemes(themes);
            
            changed = true;
            final String moduleID = moduleTemplate.getId();
            final File moduleCssFile = new File(moduleDirectory,
                    "assets/stylesheets/default.css");
            themeManager.createModuleThemeCssFileIfAbsent(moduleCssFile,
                    moduleID,
                    "default");
        }
        else
        {
            // A parse failure propagates as an exception. The comparison relies on
            // ModuleTemplate.equals.
            final ModuleTemplate existedModuleTemplate = TemplateUtil
                    .parseModule(moduleDescriptor);
            changed = !existedModuleTemplate.equals(moduleTemplate);
        }
        if (changed)
        {
            TemplateUtil.writeModule(moduleTemplate, moduleDescriptor);
        }
        // After the descriptor is written, the module's themes are synchronized with the site's
        // themes when both a template folder and a site template are found. The site template is
        // either passed in or parsed from site.xml, and a parsed one is stored on the module
        // template for later callers.
        final File templateDirectory = FileSystemUtil
                .findTemplateDirectory(moduleDescriptor);
        if (templateDirectory != null)
        {
            final File siteDescriptor = new File(templateDirectory, "site.xml");
            SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
            if (siteTemplate == null && siteDescriptor.exists())
            {
                siteTemplate = TemplateUtil.parseSite(siteDescriptor);
                moduleTemplate.setSiteTemplate(siteTemplate);
            }
            if (siteTemplate != null)
            {
                final Themes templateThemes = siteTemplate.getThemes();
                themeManager.synchronizeModuleThemes(templateDirectory,
                        templateThemes,
                        Arrays.asList(moduleDescriptor));
            }
        }
        return moduleTemplate;
    }
    
    /**
     * Copies the bundled default thumbnail into the given folder under
     * DEFAULT_THUMBNAIL_IMAGE_FILE_NAME, replacing any file of that name. Failures, including a
     * missing resource or a missing folder, are logged and swallowed. The finally block closes
     * both streams even after the early return.
     */
    private void copyDefaultThumbnailImage(File imagesDirectory)
    {
        final URL defaultThumbnailImageResource = ClassLoaderUtil
                .getResource(DEFAULT_THUMBNAIL_IMAGE_RESOURCE_PATH);
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try
        {
            inputStream = defaultThumbnailImageResource.openStream();
            outputStream = new FileOutputStream(new File(imagesDirectory,
                    DEFAULT_THUMBNAIL_IMAGE_FILE_NAME));
            IOUtils.copy(inputStream, outputStream);
        }
        catch (final Exception e)
        {
            final String message = getMessage("copy.default.thumbnail.image.failed",
                    DEFAULT_THUMBNAIL_IMAGE_RESOURCE_PATH);
            if (logger.isErrorEnabled())
            {
                logger.error(message, e);
            }
            return;
        }
        finally
        {
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
        }
    }
    
    protected boolean createSystemModuleSubFiles(
            @Nonnull File templateDirectory,
            @Nonnull File moduleDirectory,
            ModuleTemplate moduleTemplate) throws Exception
    {
        // Uses the descriptor already recorded on the template, falling back to module.xml in the
        // module folder.
        File moduleDescriptor = moduleTemplate.getModuleDescriptor();
        if (moduleDescriptor == null)
        {
            moduleDescriptor = new File(moduleDirectory, "module.xml");
        }
        // For system modules, the template ID is the CSS selector name, which is the key into the
        // system module cache.
        final String systemModuleCssSelectorName = moduleTemplate.getId();
        SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
        // site.xml is parsed only when the template has no site template yet, and the result is
        // stored on the template; a parse error propagates.
        if (siteTemplate == null)
        {
            final File siteDescriptor = new File(templateDirectory, "site.xml");
            siteTemplate = TemplateUtil.parseSite(siteDescriptor);
            moduleTemplate.setSiteTemplate(siteTemplate);
        }
        
        final SystemModule systemModule = getSystemModule(siteTemplate,
                systemModuleCssSelectorName);
        // The descriptor's name comes from the current system module definition, so a renamed
        // system module updates module.xml through the equals check in updateModuleDescriptor.
        final String name = systemModule.getModuleName();
        moduleTemplate.setName(name);
        updateModuleDescriptor(moduleDirectory,
                moduleDescriptor,
                moduleTemplate,
                true);
        createPrototypeModuleIfAbsent(moduleTemplate);
        // Always returns true; any failure in this method surfaces as an exception rather than as
        // a false result.
        return true;
    }
    
    /**
     * Looks up a message by key from the default CallerClassMessage and fills it with the given
     * arguments.
     */
    protected String getMessage(String key, Object... arguments)
    {
        return defaultMessage.getMessage(key, arguments);
    }
    
    /**
     * 获得系统定义的模块
     * 
     * @param siteTemplate
     * @param moduleID
     */
    public SystemModule getSystemModule(
            SiteTemplate siteTemplate,
            String moduleID)
    {
        // The cache is keyed by apply site, user nick and selector. Here applySites must parse as
        // a single integer, whereas injectRuleIntoSystemModule first splits it on commas; a value
        // such as 1,2 makes parseInt throw NumberFormatException.
        final String userNick = TemplateUtil.getApplyUser(siteTemplate);
        final int applySite = Integer.parseInt(siteTemplate.getApplySites());
        final SystemModule systemModule = systemModuleCache.get(applySite,
                userNick,
                moduleID);
        // Null when the cache has no such module; makeModuleDirectory and syncAllModules test for
        // that.
        return systemModule;
    }
    
    /**
     * 删除模块文件夹
     * 
     * @param moduleDirectory
     */
    public boolean removeModuleDirectory(File moduleDirectory)
    {
        // A module folder that does not exist returns false without touching backups or
        // parameters.
        boolean success = false;
        if (moduleDirectory.exists())
        {
            // 先备份到上两级目录下的modules_backup文件夹
            final String modulesPath = moduleDirectory.getParentFile()
                    .getParent()
                    + File.separator
                    + "modules_backup"
                    + File.separator
                    + moduleDirectory.getName();
            // Example: /w/t/modules/m is backed up to /w/t/modules_backup/m.
            final File modulesBackupDirectory = new File(modulesPath);
            if (!modulesBackupDirectory.exists())
            {
                modulesBackupDirectory.mkdirs();
            }
            
            // Parameters are removed after the copy and delete. A failed copy or delete is logged
            // and returns false with the directory and its parameters still present.
            String moduleID = moduleDirectory.getName();
            try
            {
                // copyDirectory merges into an existing backup folder and replaces files of the
                // same name, so repeated removals of one module keep the latest copy of each file.
                FileUtils.copyDirectory(moduleDirectory,
                        modulesBackupDirectory);
                FileUtils.forceDelete(moduleDirectory);
                this.moduleParameterManager.removeModuleParametersByModuleID(moduleID);
                success = true;
            }
            catch (IOException e)
            {
                if (logger.isErrorEnabled())
                {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        return success;
    }
    
    public File makeModuleDirectory(File templateDirectory, String moduleID)
            throws Exception
    {
        // System or Local
        final ModuleType moduleType = ModuleUtil.identify(moduleID);
        
        final String templateDirectoryAbsolutePath = templateDirectory
                .getAbsolutePath();
        // The descriptor path is derived from the template folder and module ID, and the module
        // folder is its parent, whether or not either exists yet.
        final File moduleDescriptor = FileSystemUtil.moduleDescriptor(
                templateDirectoryAbsolutePath,
                moduleID);
        final File moduleDirectory = moduleDescriptor.getParentFile();
        final String moduleDirectoryAbsolutePath = moduleDirectory
                .getAbsolutePath();
        ModuleTemplate moduleTemplate = null;
        // The template has three possible sources: an existing module.xml, defaults for a new
        // local module, or the system module definition found through site.xml. A system module
        // missing from the cache leaves the template null, and the method then returns null
        // without touching the disk.
        if (moduleDescriptor.exists())
        {
            moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
        }
        else if (ModuleType.LOCAL.equals(moduleType)) // 本地模块描述信息采用默认值初始化
        {
            moduleTemplate = createLocalModuleTemplate(moduleID);
        }
        else
        // 系统模块描述根据系统模块定义初始化
        {
            final File siteDescriptor = new File(templateDirectory, "site.xml");
            final SiteTemplate siteTemplate = TemplateUtil
                    .parseSite(siteDescriptor);
            final SystemModule systemModule = getSystemModule(siteTemplate,
                    moduleID);
            if (systemModule != null)
            {
                moduleTemplate = createModuleTemplate(systemModule);
            }
        }
        if (moduleTemplate != null)
        {
            // The path and type are set on every template, parsed ones included, because
            // makeModuleDirectory(ModuleTemplate) reads both.
            moduleTemplate
                    .setModuleDirectoryAbsolutePath(moduleDirectoryAbsolutePath);
            moduleTemplate.setModuleTypeValue(moduleType.getValue());
            return makeModuleDirectory(moduleTemplate);
        }
        return null;
    }
    
    @Nonnull
    @ReadOnly
    public Map<String, File> makeSystemModuleDirectories(File templateDirectory)
            throws Exception
    {
        // Holds one entry per system selector whose folder could be made; a null result is left
        // out. A selector whose creation throws is logged by its message only and skipped, and the
        // returned map is an unmodifiable view.
        final Map<String, File> moduleDirectoriesMap = Maps.newHashMap();
        final Collection<String> moduleIDs = ModuleUtil
                .getSystemModuleCssSelectors();
        for (final String moduleID : moduleIDs)
        {
            try
            {
                final File moduleDirectory = makeModuleDirectory(
                        templateDirectory, moduleID);
                if (moduleDirectory != null)
                {
                    moduleDirectoriesMap.put(moduleID, moduleDirectory);
                }
            }
            catch (final Exception e)
            {
                if (logger.isErrorEnabled())
                {
                    logger.error(e.getMessage());
                }
                // 继续执行剩余的....
            }
        }
        return Collections.unmodifiableMap(moduleDirectoriesMap);
    }
    
    /**
     * 同步模块
     */
    public void syncAllModules(SiteTemplate siteTemplate, File templateDirectory)
            throws Exception
    {
        {
            // 同步最新的系统模块
            final Integer applySites = Integer.valueOf(siteTemplate
                    .getApplySites());
            // First pass: make or refresh the folder of each system module that the cache
            // currently holds for this site and user.
            final String applyUser = siteTemplate.getApplyUser();
            // The map's keys are the module selectors passed on as module IDs.
            final Map<String, SystemModule> systemModulesMap = systemModuleCache
                    .getSystemModulesMap(applySites.intValue(), applyUser);
            for (final String systemModuleID : systemModulesMap.keySet())
            {
                // 过滤外部模块
                if (ModuleUtil.isSystemModule(systemModuleID))
                {
                    makeModuleDirectory(templateDirectory, systemModuleID);
                }
            }
            // 删除被移除的模块
            final List<File> moduleDirectoriesList = FileSystemUtil
                    .findModularDirectoriesList(templateDirectory);
            // Second pass: each system module folder on disk whose module getSystemModule no
            // longer finds is backed up and deleted by removeModuleDirectory. Local module folders
            // are skipped.
            for (final File moduleDirectory : moduleDirectoriesList)
            {
                final String moduleID = moduleDirectory.getName();
                if (!ModuleUtil.isSystemModule(moduleID))
                {
                    continue;
                }
                final SystemModule systemModule = getSystemModule(siteTemplate,
                        moduleID);
                if (systemModule == null)
                {
                    removeModuleDirectory(moduleDirectory);
                }
            }
        }
    }
    
    /**
     * 原型模块
     * 
     * @param moduleID
     * @param modulePrototypeID
     * @return Module 当不存在时，返回null
     */
    @Nonnull
    private Module getPrototypeModule(String moduleID, int modulePrototypeID)
    {
        // Queries by example for a stored prototype, using layout column -1 together with the
        // prototype ID and module ID. When several records match, the first one the DAO returns is
        // used; an empty result gives null.
        final Module exampleInstance = new Module();
        exampleInstance.setLayoutColumnID(-1);
        exampleInstance.setPrototypeID(modulePrototypeID);
        exampleInstance.setModuleID(moduleID);
        final List<Module> modulesList = moduleDAO.findByExample(
                exampleInstance, new String[0]);
        return modulesList.isEmpty() ? null : modulesList.get(0);
    }
    
    /**
     * Builds an unsaved prototype from a cached system module. Its record ID and prototype ID are
     * both the component ID, which lets getSystemPrototypeModulesMap key by getId and compare
     * against the sort list. Order -1 and column -1 mark it as a prototype, and it is never a
     * scripted module.
     */
    public Module createSystemPrototypeModule(SystemModule systemModule)
    {
        final Integer systemModulePrototypeID = systemModule.getComponentID();
        final String moduleName = systemModule.getModuleName();
        final String thumbnail = systemModule.getThumbnailURL();
        final Module module = new Module();
        module.setId(systemModulePrototypeID);
        module.setModuleID(systemModule.getCssSelectorName());
        module.setName(moduleName);
        module.setThumbnail(thumbnail);
        module.setLayoutColumnID(-1);
        module.setPrototypeID(systemModulePrototypeID);
        module.setDescription(moduleName);
        module.setModuleOrder(-1);
        module.setContent(systemModule.getHtmlContent());
        module.setJavaScriptedModule(false);
        return module;
    }
    
    /**
     * 原型模块, 用于初始化模块列表
     * 
     * @param modulePrototypeID
     */
    public Module getPrototypeModule(int modulePrototypeID)
    {
        // Indexes the cache map by the integer prototype ID. A hit yields a freshly built system
        // prototype; a miss falls back to a stored prototype looked up with a null module ID.
        final SystemModule systemModule = (SystemModule) systemModuleCache
                .getSystemModulesMap().get(modulePrototypeID);
        if (systemModule == null)
        {
            return getPrototypeModule(null, modulePrototypeID);
        }
        
        return createSystemPrototypeModule(systemModule);
    }
    
    public Module createPrototypeModuleIfAbsent(ModuleTemplate moduleTemplate)
    {
        // Returns the prototype for a template and saves one only when none is found. The template
        // is attached to the result in every case.
        Module module = null;
        Integer modulePrototypeID = null;
        final String moduleID = moduleTemplate.getId();
        if (ModuleUtil.isLocalModule(moduleID))
        {
            final String moduleDirectoryAbsolutePath = moduleTemplate
                    .getModuleDirectoryAbsolutePath();
            // 原型ID由模块目录相对于上四级目录的路径计算
            final File moduleDescriptor = moduleTemplate
                    .getModuleDescriptor();
            // Requires the template's module descriptor to be set. Example: the descriptor
            // /r/t/x/m/module.xml gives the root /r, so the ID source is /t/x/m and the ID is the
            // absolute value of that string's hash. Moving /r elsewhere keeps the ID; renaming t,
            // x or m changes it, so the lookup misses and a new prototype is saved.
            final File rootDirectory = moduleDescriptor.getParentFile()
                    .getParentFile().getParentFile().getParentFile();
            final String modulePrototypeIDSource = StringUtils.substringAfter(
                    moduleDirectoryAbsolutePath, rootDirectory.getAbsolutePath());
            modulePrototypeID = Math.abs(modulePrototypeIDSource.hashCode());
            module = getPrototypeModule(moduleID, modulePrototypeID.intValue());
            // A found prototype is refreshed from the template's thumbnail, name and description,
            // and its parameters are reloaded. These changes are not written back through the DAO
            // here.
            if (module != null)
            {
                module.setThumbnail(moduleTemplate.getThumbnail());
                module.setName(moduleTemplate.getName());
                module.setDescription(moduleTemplate.getDescription());
                upgradeModuleInfo(module, moduleTemplate);
            }
        }
        else if (ModuleUtil.isSystemModule(moduleID))
        {
            // System prototypes are rebuilt from the cache on every call and are not saved.
            final SystemModule systemModule = getSystemModule(
                    moduleTemplate.getSiteTemplate(),
                    moduleID);
            if (systemModule != null)
            {
                module = createSystemPrototypeModule(systemModule);
            }
        }
        // This branch is reached for a local prototype not yet stored, for a system module missing
        // from the cache, or for an ID of neither kind. In the last two cases the saved prototype
        // ID stays null.
        if (module == null)
        {
            // 不存在时新建并保存原型模块
            module = new Module();
            module.setLayoutColumnID(-1);
            module.setModuleID(moduleID);
            module.setPrototypeID(modulePrototypeID);
            module.setName(moduleTemplate.getName());
            final Integer id = (Integer) moduleDAO.save(module);
            module.setId(id);
        }
        module.setModuleTemplate(moduleTemplate);
        return module;
    }
    
    protected ModuleTemplate createModuleTemplate(SystemModule systemModule)
    {
        // Template for a system module that has no module.xml yet. Its ID is the CSS selector and
        // its description comes from a message. The file is null because system modules get no PHP
        // file.
        final ModuleTemplate moduleTemplate = new ModuleTemplate();
        final String name = systemModule.getModuleName();
        final String description = getMessage(
                "system.module.init.description",
                name);
        final String thumbnail = systemModule.getThumbnailURL();
        moduleTemplate.setId(systemModule.getCssSelectorName());
        moduleTemplate.setName(name);
        moduleTemplate.setThumbnail(thumbnail);
        moduleTemplate.setDescription(description);
        moduleTemplate.setFile(null);
        return moduleTemplate;
    }
    
    protected ModuleTemplate createLocalModuleTemplate(String moduleID)
    {
        // Defaults for a new local module, all taken from messages keyed by the module ID. When
        // the descriptor is first written, updateModuleDescriptor replaces module.php with
        // <directory name>.php.
        final ModuleTemplate moduleTemplate = new ModuleTemplate();
        final String name = getMessage("local.module.init.name", moduleID);
        final String description = getMessage("local.module.init.description",
                moduleID);
        final String thumbnail = getMessage("local.module.init.thumbnail",
                moduleID);
        final String supportedWidth = getMessage("local.module.init.supported.width");
        
        moduleTemplate.setId(moduleID);
        moduleTemplate.setName(name);
        moduleTemplate.setDescription(description);
        moduleTemplate.setThumbnail(thumbnail);
        moduleTemplate.setSupportedWidth(supportedWidth);
        moduleTemplate.setFile("module.php");
        return moduleTemplate;
    }
    
    /**
     * 扫描模板目录下的本地模块并创建相应的原型模块
     */
    public Map<Integer, Module> getLocalPrototypeModulesMap(File templateDirectory)
            throws Exception
    {
        // Every module folder must hold a module.xml that parses, or the exception ends the scan.
        // Only local modules are kept, and each receives the designer defaults of
        // injectRuleIntoLocalModule. If two folders yield the same prototype ID, the later one
        // stays in the map.
        final Map<Integer, Module> localPrototypeModules = Maps.newHashMap();
        for (final File moduleDirectory : FileSystemUtil
                .findModularDirectoriesList(templateDirectory))
        {
            final File moduleDescriptor = new File(moduleDirectory, "module.xml");
            final ModuleTemplate moduleTemplate = TemplateUtil
                    .parseModule(moduleDescriptor);
            final String moduleID = moduleTemplate.getId();
            if (!ModuleUtil.isLocalModule(moduleID))
            {
                continue;
            }
            final Module module = createPrototypeModuleIfAbsent(moduleTemplate);
            injectRuleIntoLocalModule(moduleTemplate, module);
            localPrototypeModules.put(module.getPrototypeID(), module);
        }
        return localPrototypeModules;
    }
    
    @Nonnull
    public Map<Integer, Module> getAppPrototypeModulesMap(File appDirectory)
            throws Exception
    {
        // Runs the same scan for an app directory, then resolves the thumbnail of each prototype.
        final Map<Integer, Module> allAppPrototypeModulesMap = getLocalPrototypeModulesMap(appDirectory);
        for (final Module module : allAppPrototypeModulesMap.values())
        {
            resolvedAppModule(module);
        }
        return allAppPrototypeModulesMap;
    }
    
    private void resolvedAppModule(Module module)
    {
        String thumbnail = module.getThumbnail();
        if (!StringUtils.startsWith(thumbnail, "http://"))
        {
            final ModuleTemplate moduleTemplate = module.getModuleTemplate();
            thumbnail = imagePathAttributeCallback.handleImageURLFromModule(
                    thumbnail, moduleTemplate.getModuleDescriptor());
            module.setThumbnail(thumbnail);
        }
    }
    
    @Nonnull
    public Map<Integer, Module> getAllAppPrototypeModulesMap()
            throws Exception
    {
        // Merges the prototypes of every app directory; when two apps share a prototype ID, the
        // app listed later wins.
        final List<YamlConfigFileLocator> yamlConfigFileLocatorList = appManager
                .getAllYamlConfigFileLocatorList();
        final Map<Integer, Module> allAppPrototypeModulesMap = Maps
                .newHashMap();
        for (final YamlConfigFileLocator yamlConfigFileLocator : yamlConfigFileLocatorList)
        {
            allAppPrototypeModulesMap.putAll(getAppPrototypeModulesMap(yamlConfigFileLocator
                    .getAppDirectory()));
        }
        return allAppPrototypeModulesMap;
    }
    
    /**
     * 获得可添加的系统原型模块
     * 
     * @param page
     */
    public Map<Integer, Module> getSystemPrototypeModulesMap(Page page)
            throws RuntimeException
    {
        final SiteTemplate siteTemplate = page.getSiteTemplate();
        final int applySite = TemplateUtil.getApplySite(siteTemplate);
        final String applyUser = TemplateUtil.getApplyUser(siteTemplate);
        Map<String, SystemModule> systemModulesMap = systemModuleCache
                .getSystemModulesMap(applySite, applyUser);
        
        // An empty cache read triggers one forced synchronization and a second read. If the cache
        // is still empty after that, the result is an empty map.
        if (systemModulesMap.isEmpty())
        {
            // 尝试强制同步
            systemModuleSynchronizator.synchronize(applySite, applyUser, true);
            systemModulesMap = systemModuleCache.getSystemModulesMap(applySite,
                    applyUser);
        }
        final Map<Integer, Module> systemPrototypeModules = Maps
                .newHashMapWithExpectedSize(systemModulesMap.size());
        // Each prototype receives the page's design rules before it is filtered. One with no
        // matching rule keeps the addable value that Module starts with.
        for (final SystemModule systemModule : systemModulesMap.values())
        {
            final Module module = createSystemPrototypeModule(systemModule);
            injectRuleIntoSystemModule(page, module);
            if (module.isAddable())
            {
                systemPrototypeModules.put(module.getId(), module);
            }
        }
        // 按预定义顺序排列, 不在列表中的模块被丢弃
        final Map<Integer, Module> systemPrototypeModulesSorted = new LinkedHashMap<Integer, Module>(systemModulesMap.size());
        // The output order comes from the fixed list, not from the cache. For example, if only
        // 16008 and 16026 are addable, 16026 comes first.
        for (Integer mid : systemModuleSortIdList)
        {
            Module module = systemPrototypeModules.get(mid);
            if (null != module)
            {
                systemPrototypeModulesSorted.put(mid, module);
            }
        }
        // Only the temporary map is cleared; the sorted map keeps its own references to the
        // modules.
        systemPrototypeModules.clear();
        return systemPrototypeModulesSorted;
    }
    
    /**
     * 注入本地模块的设计规约数据
     */
    protected void injectRuleIntoLocalModule(
            ModuleTemplate moduleTemplate,
            Module module)
    {
        // Local modules get fixed designer flags: deletable, editable and movable, with no appends
        // yet and at most DEFAULT_DESIGNER_MODULE_MAX_APPEND appends. Their context lists the same
        // supported widths for header, body and footer, and the addable flag is not touched.
        module.setDeletable(true);
        module.setEditable(true);
        module.setMovable(true);
        module.setHasAppend(0);
        module.setMaxAppend(DEFAULT_DESIGNER_MODULE_MAX_APPEND);
        final String context = getLocalModuleSupportedWidthContext(moduleTemplate);
        module.setContext(context);
    }
    
    /**
     * 注入系统模块的设计规约数据
     */
    public void injectRuleIntoSystemModule(Page page, Module module)
    {
        // Only the first entry of the comma-separated apply sites is used; for example, 3,7 uses
        // 3.
        final SiteTemplate siteTemplate = page.getSiteTemplate();
        final List<String> applySitesList = StringUtil.toList(siteTemplate.getApplySites(), ",");
        final String applySiteString = applySitesList.get(0);
        final int applySite = Integer.parseInt(applySiteString);
        final int pageTypeID = page.getType().getID();
        // The rule container is initialized on every call, before the page, header and footer
        // rules are read.
        designRuleContainer.initRuleContainer();
        final PageRuleDO pageRule = designRuleContainer.getPageRule(applySite, pageTypeID);
        final HeaderRuleDO headerRule = designRuleContainer.getHeaderRule(applySite);
        final FooterRuleDO footerRule = designRuleContainer.getFooterRuleDO(applySite);
        final Map<Integer, ModuleRuleDO> moduleRulesMap = pageRule.getModuleRulesMap();
        final Integer moduleComponentID = module.getPrototypeID();
        final ModuleRuleDO bodyModuleRule = moduleRulesMap.get(moduleComponentID);
        final ModuleRuleDO headerModuleRule = (ModuleRuleDO) headerRule.getModuleRuleMap().get(moduleComponentID);
        final ModuleRuleDO footerModuleRule = (ModuleRuleDO) footerRule.getModuleRuleMap().get(moduleComponentID);
        // The rule is looked up by prototype ID, preferring the body rule, then the header rule,
        // then the footer rule. A module with none of them keeps its current flags.
        final ModuleRuleDO moduleRule = bodyModuleRule == null ? 
                headerModuleRule == null ? footerModuleRule : headerModuleRule : bodyModuleRule;
        if (moduleRule == null)
        {
            return;
        }
        // The module is deletable when the rule allows deletion or when the module is not
        // required; deleteable false with required false still gives true. System modules are
        // never editable.
        boolean deleteable = moduleRule.getDeleteable() || !moduleRule.getRequired();
        int maxAppend = moduleRule.getMaxAppend();
        boolean movable = moduleRule.getMovable();
        final boolean editable = false;
        module.setEditable(editable);
        module.setHasAppend(0);
        module.setMaxAppend(maxAppend);
        module.setDeletable(deleteable);
        module.setMovable(movable);
        module.setAddable(moduleRule.isAddable());
        // The context is built from all three rules, not only the chosen one, so a module that
        // appears in both header and body rules lists both sets of widths.
        final String context = getContext(bodyModuleRule, headerModuleRule, footerModuleRule);
        module.setContext(context);
    }
    
    private String getLocalModuleSupportedWidthContext(
            ModuleTemplate moduleTemplate)
    {
        // Repeats the same width list for header, body and footer, prefixing each width with h, b
        // or f and joining them with dashes. For example, widths 190 and 750, in the order the set
        // yields them, give h190-h750-b190-b750-f190-f750. An empty set gives an empty string.
        final String supportedWidth = moduleTemplate.getSupportedWidth();
        final StringBuilder contextBuilder = new StringBuilder();
        final Set<Integer> supportedWidthsSet = StringUtil.toIntegerSet(supportedWidth, ",");
        for (final Integer supportedWidthValue : supportedWidthsSet)
        {
            contextBuilder.append("h").append(supportedWidthValue).append("-");
        }
        for (final Integer supportedWidthValue : supportedWidthsSet)
        {
            contextBuilder.append("b").append(supportedWidthValue).append("-");
        }
        for (final Integer supportedWidthValue : supportedWidthsSet)
        {
            contextBuilder.append("f").append(supportedWidthValue).append("-");
        }
        if (contextBuilder.length() > 0)
        {
            contextBuilder.deleteCharAt(contextBuilder.length() - 1);
        }
        return contextBuilder.toString();
    }
    
    private String getContext(ModuleRuleDO bodyModuleRule, ModuleRuleDO headerModuleRule, ModuleRuleDO footerModuleRule)
    {
        // Adds header widths, then body widths, then footer widths, each prefixed with h, b or f;
        // a null rule adds nothing. For example, header {950} and footer {950} with no body rule
        // give h950-f950.
        final StringBuilder contextBuilder = new StringBuilder();
        if (headerModuleRule != null)
        {
            final Set<Integer> headerSupportWidth = headerModuleRule.getSupportWidth();
            for (final Integer supportWidth : headerSupportWidth)
            {
                contextBuilder.append("h").append(supportWidth).append("-");
            }
        }
        if (bodyModuleRule != null)
        {
            final Set<Integer> bodySupportWidth = bodyModuleRule.getSupportWidth();
            for (final Integer supportWidth : bodySupportWidth)
            {
                contextBuilder.append("b").append(supportWidth).append("-");
            }
        }
        if (footerModuleRule != null)
        {
            final Set<Integer> footerSupportWidth = footerModuleRule.getSupportWidth();
            for (final Integer supportWidth : footerSupportWidth)
            {
                contextBuilder.append("f").append(supportWidth).append("-");
            }
        }
        // Drops the trailing dash. The step is skipped when no width was added, so an empty
        // builder is never cut.
        if (contextBuilder.length() > 0)
        {
            contextBuilder.deleteCharAt(contextBuilder.length() - 1);
        }
        return contextBuilder.toString();
    }
    
    public void remove(Module removedModule)
    {
        // The ID is read before the delete so that the instance's parameters can still be removed
        // after the record is gone.
        final Integer moduleInstanceID = removedModule.getId();
        moduleDAO.delete(removedModule);
        moduleParameterManager.removeModuleParameters(moduleInstanceID);
    }
    
    @Nonnull
    public List<Module> getModulesList(
            Integer layoutColumnID,
            File templateDirectory)
    {
        // Each stored instance in the column is refreshed from its module.xml, with the root
        // folder found from the template folder's name and the module ID. An instance whose
        // descriptor is missing is deleted from storage but still appears in the returned list.
        final List<Module> modulesList = moduleDAO.getModulesList(layoutColumnID);
        for (final Module module : modulesList)
        {
            final String moduleID = module.getModuleID();
            final File rootDirectory = SDKFileSystemUtil.getRootDirectory(
                    templateDirectory.getName(),
                    moduleID);
            final String rootDirectoryAbsolutePath = rootDirectory
                    .getAbsolutePath();
            final File moduleDirectory = FileSystemUtil.module(
                    rootDirectoryAbsolutePath,
                    moduleID);
            upgradeModuleInfo(module, moduleDirectory);
        }
        return modulesList;
    }
    
    protected void upgradeModuleInfo(Module module, File moduleDirectory)
    {
        // Without a module.xml, the instance and its parameters are deleted and nothing else is
        // refreshed.
        final File moduleDescriptor = new File(moduleDirectory, "module.xml");
        if (!moduleDescriptor.exists())
        {
            remove(module);
            return;
        }
        try
        {
            final ModuleTemplate moduleTemplate = TemplateUtil
                    .parseModule(moduleDescriptor);
            if (module == null) // 模块实例不存在时重新创建原型模块
            {
                module = createPrototypeModuleIfAbsent(moduleTemplate);
                moduleParameterManager.removeModuleParameters(module.getId());
            }
            else
            {
                upgradeModuleInfo(module, moduleTemplate);
            }
        }
        catch (final Exception e)
        {
            if (logger.isErrorEnabled())
            {
                logger.error(e.getMessage(), e);
            }
            // Any failure, including a parse error, is logged and rethrown unchecked, which is why
            // getModule declares RuntimeException.
            throw new RuntimeException(e);
        }
    }
    
    protected void upgradeModuleInfo(
            Module module,
            ModuleTemplate moduleTemplate)
    {
        // The template folder is taken as two levels above the module folder, so /w/t/modules/m
        // gives /w/t; its name keys the stored parameters.
        final File moduleDirectory = new File(
                moduleTemplate.getModuleDirectoryAbsolutePath());
        SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
        final File templateDirectory = moduleDirectory.getParentFile()
                .getParentFile();
        // A site.xml that fails to parse is ignored, and the site template stays null.
        if (siteTemplate == null)
        {
            final File siteDescriptor = FileSystemUtil
                    .siteDescriptor(templateDirectory.getAbsolutePath());
            if (siteDescriptor.exists())
            {
                try
                {
                    siteTemplate = TemplateUtil.parseSite(siteDescriptor);
                    moduleTemplate.setSiteTemplate(siteTemplate);
                }
                catch (final Exception e)
                {
                }
            }
        }
        // System modules only get the template attached; parameters and the script flag are
        // refreshed only for other modules.
        if (!moduleTemplate.isSystemModule())
        {
            final String templateDirectoryName = templateDirectory.getName();
            final String moduleID = module.getModuleID();
            // Holds the stored parameters of this instance, keyed by name. Every parameter
            // declared in the template is added to the module, reusing the stored one when the
            // names match or creating one from the declaration, and updateNotValue is applied with
            // the declaration in both cases. Stored parameters with no declaration are not added.
            final Map<String, ModuleParameter> moduleParametersMap = moduleParameterManager
                    .getModuleParametersMap(
                            templateDirectoryName,
                            moduleID,
                            module.getId());
            final List<Param> paramsList = moduleTemplate.getAllParamsList();
            module.setModuleTemplate(moduleTemplate);
            if (!paramsList.isEmpty())
            {
                for (final Param param : paramsList)
                {
                    final String parameterName = param.getName();
                    final ModuleParameter existedModuleParameter = moduleParametersMap
                            .get(parameterName);
                    ModuleParameter moduleParameter = existedModuleParameter;
                    if (existedModuleParameter == null)
                    {
                        moduleParameter = ModuleParameter
                                .toModuleParameter(param);
                    }
                    moduleParameter.updateNotValue(param);
                    module.addModuleParameter(moduleParameter);
                }
            }
            
            // Recomputed from the folder's contents on every refresh.
            final boolean isJavaScriptedModule = FileSystemUtil
                    .isJavaScriptedModule(moduleDirectory);
            module.setJavaScriptedModule(isJavaScriptedModule);
        }
        module.setModuleTemplate(moduleTemplate);
    }
    
    /**
     * 获得模块实例
     * 
     * @param moduleInstanceID
     * @param moduleDirectory
     * @throws RuntimeException
     */
    @Nonnull
    public Module getModule(int moduleInstanceID, File moduleDirectory)
            throws RuntimeException
    {
        // Loads the instance and refreshes it from module.xml in the given folder. A missing
        // descriptor deletes the instance, but the deleted object is still returned.
        final Module module = (Module) moduleDAO.findById(moduleInstanceID);
        upgradeModuleInfo(module, moduleDirectory);
        return module;
    }
    
    void backupSystemModule(
            File systemModuleDataBackupDirectory,
            String moduleID,
            String systemModuleHtmlContent)
    {
        // The file name is <moduleID>.<timestamp>.html with a timestamp accurate to the second, so
        // two backups of one module within the same second overwrite each other. Write errors are
        // only logged.
        final String currentDate = DateFormatUtils.format(
                System.currentTimeMillis(),
                "yyyy-MM-dd-HH.mm.ss");
        final File systemModuleDataBackupFile = new File(
                systemModuleDataBackupDirectory, moduleID
                        .concat(".")
                        .concat(currentDate)
                        .concat(".html"));
        try
        {
            FileUtils.write(systemModuleDataBackupFile,
                    systemModuleHtmlContent,
                    SystemUtils.FILE_ENCODING);
        }
        catch (final IOException e)
        {
            if (logger.isErrorEnabled())
            {
                final String message = defaultMessage
                        .getMessage(
                                "system.module.html.backup.file.write.error",
                                moduleID,
                                systemModuleDataBackupFile.getAbsolutePath());
                logger.error(message, e);
            }
        }
    }
    
    /**
     * 根据模块实例ID获得模块
     * 
     * @param moduleInstanceID
     */
    @Nonnull
    public Module getModuleById(Integer moduleInstanceID)
    {
        // A plain lookup without the module.xml refresh that getModule applies.
        return (Module) moduleDAO.findById(moduleInstanceID);
    }
    
    /**
     * 检查是否已经切割好common php文件
     */
	public boolean checkModuleCommon(File templateDirectory,
			String moduleID) throws IOException, JAXBException {
		// True only for a local module whose PHP file exists and contains the common separator
		// marker; system modules always give false.
		boolean isExist = false;
		if (ModuleUtil.isLocalModule(moduleID)) {
			final File modulePhpFile = FileSystemUtil.modulePhpFile(
					templateDirectory.getAbsolutePath(), moduleID);
			if (modulePhpFile.exists()) {
				final String modulePhpFileContent = FileUtils.readFileToString(
						modulePhpFile, SystemUtils.FILE_ENCODING);
				if (modulePhpFileContent.indexOf("<!--common_separator_local-->") > -1) {
					isExist = true;
				}
			}
		}
		return isExist;
	}

	/**
	 * 实现切割module，common php文件
	 */
	public void split(File templateDirectory,
			String moduleID) throws IOException, JAXBException {
			// Expects the marker to be present in the module's PHP file, which checkModuleCommon
			// reports. Without it, indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException.
			final File modulePhpFile = FileSystemUtil.modulePhpFile(
					templateDirectory.getAbsolutePath(), moduleID);
			// 读取模块
			final String modulePhpFileContent = FileUtils.readFileToString(
					modulePhpFile, SystemUtils.FILE_ENCODING);
			// common 文件放在模板目录里.
			final File moduleCommonPhpFile = FileSystemUtil
					.moduleCommonPhpFile(templateDirectory);
			// 切割
			final int splitPosition = modulePhpFileContent
					.indexOf("<!--common_separator_local-->");
			// Example: A<!--common_separator_local-->B gives the common part A and the module part
			// B. Only the first marker splits the file, so any later ones stay in the module part.
			final String moduleCommonPhpFileContent = modulePhpFileContent
					.substring(0, splitPosition);
			final String realModulePhpFileContent = modulePhpFileContent
					.substring(splitPosition
							+ "<!--common_separator_local-->".length());
			// 输出common
			if (!moduleCommonPhpFile.exists()) {
				// An existing common file is kept, so only the first split in a template writes
				// it, while the module file is always overwritten with the part after the marker.
				FileUtils.writeStringToFile(moduleCommonPhpFile,
						moduleCommonPhpFileContent, SystemUtils.FILE_ENCODING);
			}
			// 输出模块
			FileUtils.writeStringToFile(modulePhpFile,
					realModulePhpFileContent, SystemUtils.FILE_ENCODING, false);
	}
}
