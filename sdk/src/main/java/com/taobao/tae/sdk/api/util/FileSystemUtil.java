package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.nodejs.less.NativeNodeJsLessCompiler;
import com.taobao.tae.sdk.api.validator.PageFileValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.PrefixFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.lesscss.LessCompiler;
import org.lesscss.LessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件系统工具类
 * 
 */

public class FileSystemUtil {

	/**
	 * 图片后缀名过滤
	 */
	public static final IOFileFilter IMAGE_FILE_FILE_FILTER = new SuffixFileFilter(
			Arrays.asList(".jpg", ".gif", ".png"));

	/**
	 * Accepts an entry only when isModular holds, that is, its module.xml parses and the CSS file
	 * of its default theme exists; findModularDirectories lists the template's modules directory
	 * through it.
	 */
	static final FileFilter modularDirectoryFilter = new ModularDirectoryFilter();

	private static final Logger logger = LoggerFactory
			.getLogger(FileSystemUtil.class);

	/**
	 * Holds two kinds of entries for this class: the cached template verdict strings under
	 * "error.message:" plus an absolute path, written by isTemplateDirectory0, and the
	 * LessCompiler under its class name, written by getLessCompiler.
	 */
	private static final ThreadLocalContext threadLocalContext = ThreadLocalContext
			.getSingleton();

	private static final FileScanner fileScanner = FileScanner.getSingleton();
	/**
	 * SuffixFileFilter tests only the entry name, case-sensitively, so a subdirectory whose name
	 * ends in ".json" passes as well.
	 */
	private static final FileFilter JSON_FILE_FILTER = new SuffixFileFilter(
			".json");

	/**
	 * 获取模板目录对象
	 * 
	 * @param templateDirectoryAbsolutePath
	 *            模板目录的绝对路径
	 * @return
	 * @throws NullPointerException
	 *             如果目录绝对路径为空
	 */
	public static final File template(String templateDirectoryAbsolutePath)
			throws NullPointerException, IllegalStateException {
		// StringUtils.isEmpty is true for both null and "", so either gives the
		// NullPointerException; a nonblank path is turned into a File without checking that it
		// exists or is absolute.
		if (StringUtils.isEmpty(templateDirectoryAbsolutePath)) {
			throw new NullPointerException(CallerClassMessage.DEFAULT
					.getMessage("template.dir.path.nonnull"));
		}
		File templateDirectory = new File(templateDirectoryAbsolutePath);
		return templateDirectory;
	}

	@Nonnull
	public static final File templateMetaInfoFile(
			String templateDirectoryAbsolutePath) throws NullPointerException,
			IllegalStateException {
		// Only the path of sdk.tmi in the template root is built; the file is neither created nor
		// checked.
		return new File(template(templateDirectoryAbsolutePath), "sdk.tmi");
	}
	/**
	 * Lists the direct .json children of the template directory; listFiles returns null when the
	 * path is not a directory or cannot be read, and that case yields an empty list. With
	 * validated false every match is returned unchecked, in listing order.
	 */
	@Nonnull
	@ReadOnly
	public static final List<File> findPageFilesList(
			@Nonnull final File templateDirectory, final boolean validated,
			final boolean thrownException) throws IllegalStateException {
		final File[] jsonPageFiles = templateDirectory
				.listFiles(JSON_FILE_FILTER);
		if (jsonPageFiles == null) {
			return Collections.emptyList();
		}
		List<File> jsonPageFilesList = null;
		// Each file goes through PageFileValidator; valid files are kept in listing order, while
		// invalid ones are dropped and their error messages are joined, one per line, for a single
		// report after the loop.
		if (validated) {
			StringBuilder errorMessage = new StringBuilder();
			jsonPageFilesList = Lists.newLinkedList();
			PageFileValidator pageFileValidator = PageFileValidator.INSTANCE;
			for (File jsonPageFile : jsonPageFiles) {
				ValidationResults<Page> results = pageFileValidator
						.validate(jsonPageFile);
				if (results.isValid()) {
					jsonPageFilesList.add(jsonPageFile);
				} else {
					for (ValidationResult<Page> result : results
							.getAllErrorResults()) {
						errorMessage.append(result.getMessage()).append(
								SystemUtils.LINE_SEPARATOR);
					}
				}
			}
			if (errorMessage.length() > 0) {
				// When thrownException is true, one invalid file discards the whole result, valid
				// files included, and the caller gets only the combined message; otherwise the
				// errors are logged and the valid subset is returned.
				if (thrownException) {
					throw new IllegalStateException(errorMessage.toString());
				} else {
					if (logger.isErrorEnabled()) {
						logger.error(errorMessage.toString());
					}
				}
			}
		} else {
			jsonPageFilesList = Arrays.asList(jsonPageFiles);
		}
		// The list is wrapped read-only in both branches; in the unvalidated branch it is backed
		// by the local array from listFiles, which nothing else references.
		return Collections.unmodifiableList(jsonPageFilesList);
	}

	
	/**
	 * 获得给定模板目录下的 themes 目录
	 * 
	 * @param templateDirectoryAbsolutePath
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static File templateThemesDirectory(
			String templateDirectoryAbsolutePath) throws NullPointerException,
			IllegalArgumentException {
		// Only the path <template>/themes is composed; template() supplies the empty-path check.
		File templateDirectory = template(templateDirectoryAbsolutePath);
		File templateThemesDirectory = new File(templateDirectory, "themes");
		return templateThemesDirectory;
	}
	
	/**
	 * 获取应用目录对象
	 * 
	 * @param appDirectoryAbsolutePath
	 *            应用目录的绝对路径
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final File appDirectory(String appDirectoryAbsolutePath)
			throws NullPointerException, IllegalArgumentException {
		// Same rule as template(): null or "" raises NullPointerException, and any other string
		// becomes a File without touching the disk.
		if (StringUtils.isEmpty(appDirectoryAbsolutePath)) {
			throw new NullPointerException(CallerClassMessage.DEFAULT
					.getMessage("app.dir.path.nonnull"));
		}
		return new File(appDirectoryAbsolutePath);
	}

	/**
	 * 获取应用 services 目录对象
	 * 
	 * @param appDirectoryAbsolutePath
	 *            应用目录的绝对路径
	 * @return 返回services目录
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final File appServicesDirectory(String appDirectoryAbsolutePath)
			throws NullPointerException, IllegalArgumentException {
		return new File(appDirectory(appDirectoryAbsolutePath), "services");
	}

	/**
	 * 获取视图文件
	 * 
	 * @param appDirectoryAbsolutePath
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	@Nonnull
	@ReadOnly
	public static final Collection<File> findAppViewPhpFiles(
			String appDirectoryAbsolutePath) throws NullPointerException,
			IllegalArgumentException {
		// Collects .php files anywhere under the app directory except those under its services,
		// modules and dao subdirectories; all four paths come from the same string, so they share
		// one base.
		File appDirectory = appDirectory(appDirectoryAbsolutePath);
		File appServicesDirectory = appServicesDirectory(appDirectoryAbsolutePath);
		File appModulesDirectory = appModulesDirectory(appDirectoryAbsolutePath);
		File appDaoDirectory = appDaoDirectory(appDirectoryAbsolutePath);

		// AndFileFilter accepts a file only when all four filters accept it. The exclusions are
		// plain text prefixes of absolute paths: with app at /a, the file /a/services/x.php is
		// dropped, and so is /a/services2/y.php, because it also starts with /a/services.
		AndFileFilter andFileFilter = new AndFileFilter();
		andFileFilter.addFileFilter(new SuffixFileFilter(".php"));
		andFileFilter
				.addFileFilter(new FilePathExcludingFileFilter(appServicesDirectory));
		andFileFilter
				.addFileFilter(new FilePathExcludingFileFilter(appModulesDirectory));
		andFileFilter.addFileFilter(new FilePathExcludingFileFilter(
				appDaoDirectory));

		// The scan starts at the app root and the filters decide per file; the set comes back as
		// FileScanner returns it, without a read-only wrapper.
		Set<File> appViewPhpFiles = fileScanner.scan(appDirectory,
				andFileFilter, true);

		return appViewPhpFiles;
	}

	/**
	 * 根据给定应用目录，获取应用的模块（modules）目录对象
	 * 
	 * @param appDirectoryAbsolutePath
	 *            应用目录的绝对路径
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final File appModulesDirectory(
			String appDirectoryAbsolutePath) throws NullPointerException,
			IllegalArgumentException {
		// Composes <app>/modules; nothing on disk is checked.
		return new File(appDirectory(appDirectoryAbsolutePath), "modules");
	}

	/**
	 * 根据给定应用目录，获取应用的DAO目录对象
	 * 
	 * @param appDirectoryAbsolutePath
	 *            应用目录的绝对路径
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final File appDaoDirectory(String appDirectoryAbsolutePath)
			throws NullPointerException, IllegalArgumentException {
		// Composes <app>/dao; nothing on disk is checked.
		return new File(appDirectory(appDirectoryAbsolutePath), "dao");

	}

	/**
	 * 获取模板modules目录对象
	 * 
	 * @param templateDirectoryAbsolutePath
	 *            模板目录的绝对路径
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 * 
	 */
	public static final File modules(String templateDirectoryAbsolutePath)
			throws NullPointerException, IllegalArgumentException {
		// Composes <template>/modules; the empty-path rule of template() applies.
		return new File(template(templateDirectoryAbsolutePath), "modules");
	}

	/**
	 * 获取指定模块目录对象
	 * 
	 * @param templateDirectoryAbsolutePath
	 * @param moduleDirectoryName
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 * 
	 */
	public static final File module(String templateDirectoryAbsolutePath,
			String moduleDirectoryName) throws NullPointerException,
			IllegalArgumentException {
		// The module name is appended as given, so a name containing separators reaches deeper
		// paths; nothing is checked on disk.
		return new File(modules(templateDirectoryAbsolutePath),
				moduleDirectoryName);
	}

	/**
	 * 获取模块的PHP模板文件对象
	 * 
	 * @param templateDirectoryAbsolutePath
	 * @param moduleDirectoryName
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws JAXBException
	 */
	public static final File modulePhpFile(String templateDirectoryAbsolutePath,
			String moduleDirectoryName) throws NullPointerException,
			IllegalArgumentException, IOException, JAXBException {
		// Reads the module's module.xml through TemplateUtil.parseModule and resolves the file it
		// names relative to the module directory; parse and I/O failures propagate unchanged as
		// IOException or JAXBException.
		File moduleDirectory = module(templateDirectoryAbsolutePath,
				moduleDirectoryName);
		File moduleDescriptor = moduleDescriptor(
				templateDirectoryAbsolutePath, moduleDirectoryName);
		ModuleTemplate moduleTemplate = TemplateUtil
				.parseModule(moduleDescriptor);
		return new File(moduleDirectory, moduleTemplate.getFile());
	}

	/**
	 * 获取模块描述文件对象
	 * 
	 * @param templateDirectoryAbsolutePath
	 * @param moduleDirectoryName
	 * @return
	 * @throws IllegalArgumentException
	 * 
	 */
	public static final File moduleDescriptor(
			String templateDirectoryAbsolutePath, String moduleDirectoryName)

	throws IllegalArgumentException {
		// Composes <template>/modules/<name>/module.xml without checking that it exists.
		return new File(module(templateDirectoryAbsolutePath,
				moduleDirectoryName), "module.xml");
	}

	/**
	 * 判断指定模块目录是否为模块化目录
	 * 
	 * @param moduleDirectory
	 *            模块目录
	 * @return
	 */
	public static boolean isModular(File moduleDirectory) {
		// A null directory is simply not modular instead of raising an exception.
		if (moduleDirectory == null) {
			return false;
		}
		File moduleCSSFile = null;
		// moduleDefaultThemeCSSFile wraps failures to parse module.xml, and a default theme the
		// module does not declare, in IllegalArgumentException; both are treated here as "not
		// modular".
		try {
			moduleCSSFile = moduleDefaultThemeCSSFile(moduleDirectory);
		} catch (IllegalArgumentException e) {
			moduleCSSFile = null;
		}
		// A module is modular only when the default theme's CSS file actually exists on disk; a
		// parsable module.xml alone is not enough.
		return moduleCSSFile != null ? moduleCSSFile.exists() : false;
	}
	public static boolean isJavaScriptedModule(File moduleDirectory){
		// A module counts as JavaScript-based only if it is modular, ModuleUtil.isLocalModule
		// accepts its directory name, and assets/javascripts/module.js exists in it.
		if(isModular(moduleDirectory) && ModuleUtil.isLocalModule(moduleDirectory.getName()))
			return isJavaScriptedModule0(moduleDirectory);
		else
			return false;
	}
	/**
	 * Any exception while building the module.js path, for example a directory without two parent
	 * levels, is swallowed and reported as false, so callers never see it.
	 */
	private static boolean isJavaScriptedModule0(File moduleDirectory){
		boolean returnValue= false;
		try {
			File javascriptFile = moduleJavaScriptFile(moduleDirectory);
			returnValue= javascriptFile.exists();
		}catch(Exception ignored){}
		
		return returnValue;
	}
	/**
	 * 创建 新的模块
	 * 
	 * @param templateDirectoryAbsolutePath
	 * @param moduleDirectoryName
	 * @return
	 */
	public static final File createModule(String templateDirectoryAbsolutePath,
			String moduleDirectoryName) {
		// An existing path is returned unchanged; otherwise mkdir creates only the last level, so
		// the template's modules directory must already exist, and null is returned when creation
		// fails.
		File module = module(templateDirectoryAbsolutePath, moduleDirectoryName);
		return module.exists() ? module : (module.mkdir() ? module : null);
	}

	/**
	 * 获取模板目录
	 * 
	 * @param anyTemplateSubFile
	 *            模版下任意文件对象
	 * @return
	 * @throws NullPointerException
	 */
	public static final File findTemplateDirectory(File anyTemplateSubFile)
			throws NullPointerException {
		// A null start raises NullPointerException here, unlike findModuleDirectory, which returns
		// null.
		if (anyTemplateSubFile == null) {
			throw new NullPointerException(CallerClassMessage.DEFAULT
					.getMessage("arg.nonnull", "anyTemplateSubFile"));
		}
		// Walks upward one parent at a time until isTemplateDirectory accepts a directory: from
		// /t/modules/m/module.xml it tests module.xml, m and modules, then returns /t if /t holds
		// the required children. Each directory tested has its verdict cached by
		// isTemplateDirectory0.
		if (isTemplateDirectory(anyTemplateSubFile)) {
			return anyTemplateSubFile;
		}

		File parentFile = anyTemplateSubFile.getParentFile();
		if (parentFile != null) {
			return findTemplateDirectory(parentFile);
		}
		// Reaching the filesystem root without a match yields null.
		return null;
	}

	public static final File findModuleDirectory(File moduleDirectoryOrSubFile)
			throws NullPointerException {
		// Null input, and therefore reaching past the root, ends the upward walk with null.
		if (moduleDirectoryOrSubFile == null) {
			return null;
		}
		// The first directory up the chain that directly contains a file named module.xml is taken
		// as the module directory.
		if (isModuleDirectory(moduleDirectoryOrSubFile)) {
			return moduleDirectoryOrSubFile;
		}

		File parentFile = moduleDirectoryOrSubFile.getParentFile();
		return findModuleDirectory(parentFile);

	}

	/**
	 * 获取模板的site.xml文件对象
	 * 
	 * @param anyTemplateSubFile
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final File findTemplateSiteDescriptor(
			File anyTemplateSubFile) throws NullPointerException,
			IllegalArgumentException {
		// If no template directory is found, File(null, "site.xml") behaves like File("site.xml"),
		// giving a path relative to the working directory.
		return new File(findTemplateDirectory(anyTemplateSubFile), "site.xml");
	}

	/**
	 * 获取指定模板目录及其子目录下的所有图片文件,包括模块目录下的图片文件
	 * 
	 * @param templateDirectory
	 * @return
	 */
	@Nonnull
	@ReadOnly
	public static final Set<File> findTemplateAllImageFilesSet(
			File templateDirectory) throws NullPointerException {
		// Includes the images of every modular directory under the template's modules directory.
		return findTemplateImageFilesSet(templateDirectory, true);
	}

	/**
	 * 获取模板assets/images目录下的所有的文件 .
	 * 
	 * @param templateDirectory
	 * @return
	 */
	@Nonnull
	@ReadOnly
	public static final Set<File> findTemplateImageFilesSet(
			File templateDirectory) throws NullPointerException {
		// Only the template's own assets/images tree is searched.
		return findTemplateImageFilesSet(templateDirectory, false);
	}

	/**
	 * 获取指定模板目录下的所有图片文件
	 * 
	 * @param templateDirectory
	 *            模板目录
	 * @param includeModuleImageFiles
	 *            是否包含模块目录下的图片文件
	 * @return
	 * @throws NullPointerException
	 */
	@Nonnull
	@ReadOnly
	public static final Set<File> findTemplateImageFilesSet(
			File templateDirectory, boolean includeModuleImageFiles)
			throws NullPointerException {
		// A path that is not a recognised template yields the shared immutable empty set rather
		// than an exception or a scan.
		Set<File> templateImageFilesSet = Collections.emptySet();
		if (isTemplateDirectory(templateDirectory)) {
			templateImageFilesSet = Sets.newHashSet();
			// Images are matched by the case-sensitive suffixes .jpg, .gif and .png, so a file
			// named A.PNG is not collected.
			File templateImagesDirectory = new File(templateDirectory, "assets"
					+ SystemUtils.FILE_SEPARATOR + "images");
			templateImageFilesSet.addAll(fileScanner.scan(
					templateImagesDirectory, IMAGE_FILE_FILE_FILTER, true));
			if (includeModuleImageFiles) {
				// Module images come from modular directories (default theme CSS present), not
				// from every directory containing a module.xml.
				List<File> moduleDirectoriesList = findModularDirectoriesList(templateDirectory);
				for (File moduleDirectory : moduleDirectoriesList) {
					Set<File> moduleImageFilesSet = findModuleImageFilesSet0(moduleDirectory);
					if (!moduleImageFilesSet.isEmpty()) {
						templateImageFilesSet.addAll(moduleImageFilesSet);
					}
				}
			}
			// The HashSet removes duplicates across the template and module scans before it is
			// wrapped read-only.
			templateImageFilesSet = Collections
					.unmodifiableSet(templateImageFilesSet);
		}
		return templateImageFilesSet;
	}

	@Nonnull
	@ReadOnly
	public static final Set<File> findModuleImageFilesSet(File moduleDirectory)
			throws NullPointerException {
		// Unlike the template variant, this only requires a module.xml file in the directory;
		// otherwise the immutable empty set is returned.
		Set<File> moduleImageFilesSet = Collections.emptySet();
		if (isModuleDirectory(moduleDirectory)) {
			moduleImageFilesSet = findModuleImageFilesSet0(moduleDirectory);
		}
		return moduleImageFilesSet;
	}

	private static final Set<File> findModuleImageFilesSet0(
			File moduleDirectory) throws NullPointerException {
		// Scans <module>/assets/images with the same case-sensitive image suffix filter.
		File moduleImagesDirectory = new File(moduleDirectory, "assets"
				+ SystemUtils.FILE_SEPARATOR + "images");
		return fileScanner.scan(moduleImagesDirectory, IMAGE_FILE_FILE_FILTER,
				true);
	}

	public static boolean isModuleDescriptor(File moduleDescriptor) {
		// Requires a regular file named exactly module.xml whose parent directory also qualifies
		// as a module directory.
		return isModuleDescriptor0(moduleDescriptor)
				&& isModuleDirectory(moduleDescriptor.getParentFile());
	}

	private static boolean isModuleDescriptor0(File moduleDescriptor) {
		return isFile(moduleDescriptor)
				&& "module.xml".equals(moduleDescriptor.getName());
	}

	public static boolean isModuleDirectory(File moduleDirectory) {
		// Null and non-directories fail; an empty directory also fails because no child can be
		// module.xml.
		boolean isValid = isDirectory(moduleDirectory);
		if (isValid) {
			boolean isModuleDescriptor = false;
			// Once a module.xml child has been found, the remaining children are no longer tested,
			// although the loop still runs to the end of the listing.
			for (File subFile : moduleDirectory.listFiles()) {
				if (!isModuleDescriptor) {
					isModuleDescriptor = isModuleDescriptor0(subFile);
				}
			}
			isValid &= isModuleDescriptor;
		}
		return isValid;
	}

	public static File templateThemeJSONFile(
			String templateDirectoryAbsolutePath, String templateTheme)
			throws NullPointerException, IllegalArgumentException {
		File templateThemeDirectory = templateThemeDirectory(
				templateDirectoryAbsolutePath, templateTheme);
		// The JSON file shares the theme's name: theme "red" gives <template>/themes/red/red.json.
		return new File(templateThemeDirectory, templateTheme + ".json");
	}

	public static File templateThemeDirectory(
			String templateDirectoryAbsolutePath, String themeName)
			throws NullPointerException, IllegalArgumentException {
		File templateThemesDirectory = templateThemesDirectory(templateDirectoryAbsolutePath);
		return new File(templateThemesDirectory, themeName);
	}
	/**
	 * Resolves the CSS file that module.xml assigns to a named theme, relative to the module
	 * directory: a theme whose css is assets/stylesheets/red.css gives
	 * <template>/modules/<id>/assets/stylesheets/red.css. The file's existence is not checked.
	 */
	public static File moduleThemeCSSFile(
			String templateDirectoryAbsolutePath, String moduleID,String moduleTheme)
			throws NullPointerException, IllegalArgumentException {
		File moduleDescriptor = FileSystemUtil.moduleDescriptor(
				templateDirectoryAbsolutePath, moduleID);
		ModuleTemplate moduleTemplate = null;
		File moduleThemeCSSFile = null;
		try {
			moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
			Themes moduleThemes = moduleTemplate.getThemes();
			Theme theme= moduleThemes.get(moduleTheme);
			// A theme name the module does not declare is reported as IllegalArgumentException
			// naming the template, module and theme; getModuleThemeCssFilesSet relies on this to
			// skip such pairs.
			if(theme==null){
				String message = CallerClassMessage.DEFAULT.getMessage("module.theme.not.found", templateDirectoryAbsolutePath,moduleID,moduleTheme);
				throw new IllegalArgumentException(message);
			}
			String themeCssPath = theme.getCss();
			moduleThemeCSSFile = new File(moduleDescriptor.getParentFile(),
					themeCssPath);
		} catch (JAXBException e) {
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return moduleThemeCSSFile;
	}
	public static File templateGlobalCSSFile(
			String templateDirectoryAbsolutePath)
			throws NullPointerException, IllegalArgumentException {
		// Composes <template>/assets/stylesheets/global.css, the fixed name that isGlobalCSSFile
		// also uses as its default.
		File templateStyleSheetsDirectory = templateStyleSheetsDirectory(templateDirectoryAbsolutePath);
		File templateGlobalCSSFile = new File(templateStyleSheetsDirectory,
				"global.css");
		return templateGlobalCSSFile;
	}
	public static File templateCommonLessFile(
			String templateDirectoryAbsolutePath)
			throws NullPointerException, IllegalArgumentException {
		// The common.less composed here is what compileModuleThemeLessFile places ahead of every
		// module theme's LESS source.
		File templateStyleSheetsDirectory = templateStyleSheetsDirectory(templateDirectoryAbsolutePath);
		File templateCommonLessFile = new File(templateStyleSheetsDirectory,
				"common.less");
		return templateCommonLessFile;
	}
	public static boolean isTemplateDirectory(File templateDirectory) {
		// Never throws the missing-children message; it is logged at debug level instead.
		return isTemplateDirectory0(templateDirectory, false);
	}

	private static boolean isTemplateDirectory0(File templateDirectory,
			boolean throwException) throws IllegalStateException {
		StringBuilder errorMessageBuilder = new StringBuilder();
		// A null directory raises NullPointerException here, before any check.
		String templateDirectoryAbsolutePath = templateDirectory
				.getAbsolutePath();
		String objectID = "error.message:" + templateDirectoryAbsolutePath;
		String errorMessage = (String) threadLocalContext.get(objectID);
		// An empty cached string records a valid template; any other cached text is the joined
		// list of missing parts and replays the same throw-or-log outcome without reading the disk
		// again.
		if (errorMessage != null) {
			// 该线程中处理逻辑，可能会多次判断某文件是否是模板目录
			if (errorMessage.isEmpty()) {
				return true;
			} else {
				if (throwException) {
					throw new IllegalStateException(errorMessage);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(errorMessage);
					}
				}
				return false;
			}
		}
		// A path that is not a directory returns false without a message and without a cache
		// entry, so it is tested again on the next call.
		boolean isValid = isDirectory(templateDirectory);
		if (isValid) {
			// Four direct children are required: any .json file, a site.xml file, a directory
			// named assets and a directory named modules. Each flag stays true once set, and
			// directories are matched by name only.
			File[] subFiles = templateDirectory.listFiles();
			boolean hasJSONFile = false;
			boolean hasSiteDescriptor = false;
			boolean hasAssetsDirecotry = false;
			boolean hasModulesDirectory = false;
			for (File subFile : subFiles) {
				if (isFile(subFile)) {
					String fileName = subFile.getName();
					if (!hasJSONFile) {
						hasJSONFile =// 只判断文件后缀,布局文件并不与模板同名
								fileName.endsWith(".json");
					}
					if (!hasSiteDescriptor) {
						hasSiteDescriptor = isSiteDescriptor0(subFile);
					}
				} else if (isDirectory(subFile)) {
					if (!hasAssetsDirecotry) {
						hasAssetsDirecotry = isTemplateAssetsDirectory0(subFile);
					}
					if (!hasModulesDirectory) {
						hasModulesDirectory = isModulesDirectory0(subFile);
					}
				}
			}
			// The non-short-circuit & keeps the combination plain; every missing part then gets
			// its own line, so a folder with only site.xml reports three lines, for the layout
			// JSON, assets and modules.
			isValid = hasJSONFile & hasSiteDescriptor & hasAssetsDirecotry
					& hasModulesDirectory;
			if (!hasJSONFile) {
				String message = CallerClassMessage.DEFAULT.getMessage(
						"template.file.required", templateDirectoryAbsolutePath, "布局JSON");
				errorMessageBuilder.append(message).append(
						SystemUtils.LINE_SEPARATOR);
			}
			if (!hasSiteDescriptor) {
				String message = CallerClassMessage.DEFAULT.getMessage(
						"template.file.required", templateDirectoryAbsolutePath, "site.xml");
				errorMessageBuilder.append(message).append(
						SystemUtils.LINE_SEPARATOR);
			}
			if (!hasAssetsDirecotry) {
				String message = CallerClassMessage.DEFAULT.getMessage(
						"template.directory.required", templateDirectoryAbsolutePath, "assets");
				errorMessageBuilder.append(message).append(
						SystemUtils.LINE_SEPARATOR);
			}
			if (!hasModulesDirectory) {
				String message = CallerClassMessage.DEFAULT.getMessage(
						"template.directory.required", templateDirectoryAbsolutePath, "modules");
				errorMessageBuilder.append(message).append(
						SystemUtils.LINE_SEPARATOR);
			}
			// The verdict is cached even when valid, as an empty string, which the cache lookup
			// above reads as success.
			errorMessage = errorMessageBuilder.toString();
			threadLocalContext.set(objectID, errorMessage);
			// Only assertTemplateDirectory asks for an exception; every other caller gets false
			// plus a debug log.
			if (!isValid) {
				if (throwException) {
					throw new IllegalStateException(errorMessage);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(errorMessage);
					}
				}
			}
		}
		return isValid;
	}

	/**
	 * 判断是否是模板目录
	 * 
	 * @param templateDirectory
	 * @throws IllegalStateException
	 */
	public static void assertTemplateDirectory(File templateDirectory)
			throws IllegalStateException {
		// Throws IllegalStateException carrying the joined missing-part messages when the
		// directory lacks any required child; the boolean result is not needed.
		isTemplateDirectory0(templateDirectory, true);
	}

	public static boolean isTemplateAssetsDirectory(File templateAssetsDirectory) {
		// The checks short-circuit from cheapest to costliest: directory, parent recognised as a
		// template (served from the cache after the first time), then the name "assets".
		return isDirectory(templateAssetsDirectory)
				&& isTemplateDirectory(templateAssetsDirectory.getParentFile())
				&& isTemplateAssetsDirectory0(templateAssetsDirectory);
	}

	private static boolean isTemplateAssetsDirectory0(
			File templateAssetsDirectory) {
		return "assets".equals(templateAssetsDirectory.getName());
	}

	public static boolean isTemplateStyleSheetsDirectory(
			File templateStyleSheetsDirectory) {
		// Requires the chain <template>/assets/stylesheets, with each level verified by the
		// methods above.
		return isDirectory(templateStyleSheetsDirectory)
				&& isTemplateAssetsDirectory(templateStyleSheetsDirectory
						.getParentFile())
				&& "stylesheets".equals(templateStyleSheetsDirectory.getName());
	}
	
	public static boolean isGlobalCSSFile(File globalCSSFile,String globalCSSFileName) {
		// A null or empty expected name falls back to "global.css"; the comparison with the actual
		// name is case-sensitive.
		String finalglobalCSSFileName= StringUtils.isEmpty(globalCSSFileName)? "global.css":globalCSSFileName;
		return isFile(globalCSSFile)
				&& isTemplateStyleSheetsDirectory(globalCSSFile.getParentFile())
				&& globalCSSFile.getName().equals(finalglobalCSSFileName);
	}

	

	public static boolean isSiteDescriptor(File siteDescriptor) {
		// A site.xml counts only when its parent is a full template directory, which is stricter
		// than the name test used while scanning a template.
		return isFile(siteDescriptor)
				&& isTemplateDirectory(siteDescriptor.getParentFile())
				&& isSiteDescriptor0(siteDescriptor);
	}

	private static boolean isSiteDescriptor0(File siteDescriptor) {
		return "site.xml".equals(siteDescriptor.getName());
	}

	public static boolean isModulesDirectory(File modulesDirectory) {
		// Only the name is tested; whether the directory lies inside a template is not.
		return isDirectory(modulesDirectory) && isModulesDirectory0(modulesDirectory);
	}

	private static boolean isModulesDirectory0(File modulesDirectory) {
		return "modules".equals(modulesDirectory.getName());
	}
	private static boolean isThemesDirectory0(File themeDirectory) {
		return "themes".equals(themeDirectory.getName());
	}
	public static boolean isModuleAssetsDirectory(File moduleAssetsDirectory) {
		// The parent must contain module.xml, so an assets folder outside a module is rejected.
		return isDirectory(moduleAssetsDirectory)
				&& "assets".equals(moduleAssetsDirectory.getName())
				&& isModuleDirectory(moduleAssetsDirectory.getParentFile());
	}

	public static boolean isModuleStyleSheetsDirectory(
			File moduleStyleSheetsDirectory) {
		// Requires <module>/assets/stylesheets, each level checked upward through
		// isModuleAssetsDirectory.
		return isDirectory(moduleStyleSheetsDirectory)
				&& "stylesheets".equals(moduleStyleSheetsDirectory.getName())
				&& isModuleAssetsDirectory(moduleStyleSheetsDirectory
						.getParentFile());
	}

	public static boolean isModuleImagesDirectory(File moduleImagesDirectory) {
		// Requires <module>/assets/images, with the same upward checks as the stylesheets variant.
		return isDirectory(moduleImagesDirectory)
				&& "images".equals(moduleImagesDirectory.getName())
				&& isModuleAssetsDirectory(moduleImagesDirectory.getParentFile());
	}

	/**
	 * A CSS file is modular only when it sits in a module's assets/stylesheets directory and
	 * module.xml lists it as the css of one of its themes.
	 */
	public static boolean isModularCSSFile(File moduleCSSFile) {
		boolean isValid = isFile(moduleCSSFile)
				&& isModuleStyleSheetsDirectory(moduleCSSFile.getParentFile());
		if (isValid) {
			// Three levels up from the CSS file, through stylesheets and assets, is the module
			// directory that holds module.xml.
			File moduleDirectory = moduleCSSFile.getParentFile().getParentFile().getParentFile();
			File moduleDescriptor = new File(moduleDirectory, "module.xml");
			try {
				ModuleTemplate moduleTemplate = TemplateUtil
						.parseModule(moduleDescriptor);
				Themes themes = moduleTemplate.getThemes();
				isValid = false;
				for (Theme theme : themes.getTheme()) {
					String cssPath = theme.getCss();
					File themeCssFile = new File(moduleDirectory, cssPath);
					// File.equals compares the pathnames as composed, so module.xml must give a
					// relative path that composes to exactly the same string as the file being
					// tested.
					if(moduleCSSFile.equals(themeCssFile)){
						isValid = true;
						break;
					}
				}
			} catch (Exception e) {
				isValid = false;
			}
		}
		return isValid;
	}

	private static boolean isFile(File file) {
		return file != null && file.isFile();
	}

	private static boolean isDirectory(File file) {
		return file != null && file.isDirectory();
	}

	/**
	 * 获取模板目录
	 * 
	 * @param anyTemplateSubFilePath
	 *            模版下任意文件对象路径
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final File findTemplateDirectory(String anyTemplateSubFilePath)
			throws NullPointerException, IllegalArgumentException {
		// File(String) itself rejects a null path with NullPointerException before the upward
		// search begins.
		return findTemplateDirectory(new File(anyTemplateSubFilePath));
	}

	public static final File siteDescriptor(String templateDirectoryAbsolutePath) throws NullPointerException {
		// Composes <template>/site.xml; unlike findTemplateSiteDescriptor it does not search
		// upward.
		return new File(template(templateDirectoryAbsolutePath), "site.xml");
	}

	/**
	 * 获得模板头文件page对象
	 * 
	 * @param templateDirectoryAbsolutePath
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final File getHeaderPageFile(
			String templateDirectoryAbsolutePath) throws NullPointerException,
			IllegalArgumentException {
		File siteDescriptor = siteDescriptor(templateDirectoryAbsolutePath);
		SiteTemplate siteTemplate = null;
		// Any failure to parse site.xml, including a missing file, is rethrown as
		// IllegalArgumentException.
		try {
			siteTemplate = TemplateUtil.parseSite(siteDescriptor);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		// The header path from site.xml is resolved against the raw path string as given, not
		// through template().
		File headerFilePage = new File(templateDirectoryAbsolutePath, siteTemplate.getGlobal().getHeader());
		return headerFilePage;
	}

	/**
	 * 获取模板尾文件page对象
	 * 
	 * @param templateDirectoryAbsolutePath
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final File getFooterPageFile(
			String templateDirectoryAbsolutePath) throws NullPointerException,
			IllegalArgumentException {
		File siteDescriptor = siteDescriptor(templateDirectoryAbsolutePath);
		SiteTemplate siteTemplate = null;
		try {
			// As with the header, parse failures become IllegalArgumentException and the footer
			// path is resolved against the given template path.
			siteTemplate = TemplateUtil.parseSite(siteDescriptor);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		File footerPageFile = new File(templateDirectoryAbsolutePath, siteTemplate.getGlobal().getFooter());
		return footerPageFile;
	}

	/**
	 * 模板pages_backup目录
	 * 
	 * @param templateDirectoryAbsolutePath
	 * @return
	 * @throws NullPointerException
	 */
	public static final File pagesBackupDirectory(
			String templateDirectoryAbsolutePath) throws NullPointerException {
		// Composes <template>/pages_backup; nothing is created.
		return new File(template(templateDirectoryAbsolutePath),
				"pages_backup");
	}

	public static File moduleDefaultThemeCSSFile(File templateDirectory,
			String moduleDirectoryName) throws NullPointerException,
			IllegalArgumentException {
		// The template directory must be non-null and exist, and the module name must be
		// non-empty; the module directory itself is not checked before module.xml is parsed.
		if (templateDirectory == null) {
			throw new NullPointerException(CallerClassMessage.DEFAULT
					.getMessage("arg.nonnull", "templateDirectory"));
		}
		if (StringUtils.isEmpty(moduleDirectoryName)) {
			throw new NullPointerException(CallerClassMessage.DEFAULT
					.getMessage("arg.nonempty.string", "moduleDirectoryName"));
		}
		if (!templateDirectory.exists()) {
			throw new IllegalArgumentException(
					CallerClassMessage.DEFAULT.getMessage("file.not.exists",
							templateDirectory.getAbsolutePath()));
		}
		String templateDirectotyAbsolutePath = templateDirectory
				.getAbsolutePath();
		File moduleDirectory = module(templateDirectotyAbsolutePath,
				moduleDirectoryName);
		return moduleDefaultThemeCSSFile(moduleDirectory);
	}

	
	/**
	 * Swaps the last ".css" in the absolute path for ".less":
	 * /t/modules/m/assets/stylesheets/red.css gives .../red.less. Without ".css" in the path, the
	 * whole path gets ".less" appended.
	 */
	public static @Nonnull File moduleThemeLessFile(File moduleThemeCssFile) throws NullPointerException {
		String moduleThemeCssFileAbsolutePath = moduleThemeCssFile.getAbsolutePath();
		String moduleThemeLessFileAbsolutePath = StringUtils.substringBeforeLast(moduleThemeCssFileAbsolutePath, ".css")+".less";
		File moduleThemeLessFile = new File(moduleThemeLessFileAbsolutePath);
		return moduleThemeLessFile;
	}
	/**
	 * Inverse of moduleThemeLessFile: the last ".less" becomes ".css", and a path without ".less"
	 * gets ".css" appended.
	 */
	public static @Nonnull File moduleThemeCssFile(File moduleThemeLessFile) throws NullPointerException {
		String moduleThemeLessFileAbsolutePath = moduleThemeLessFile.getAbsolutePath();
		String moduleThemeCssFileAbsolutePath = StringUtils.substringBeforeLast(moduleThemeLessFileAbsolutePath, ".less")+ ".css";
		File moduleThemeCssFile = new File(moduleThemeCssFileAbsolutePath);
		return moduleThemeCssFile;
	}
	/**
	 * Reads the default theme name from module.xml and resolves its CSS through
	 * moduleThemeCSSFile, which parses module.xml a second time.
	 */
	public static final File moduleDefaultThemeCSSFile(File moduleDirectory)
			throws NullPointerException, IllegalArgumentException {
		if (moduleDirectory == null) {
			throw new NullPointerException(CallerClassMessage.DEFAULT.getMessage("arg.nonnull","moduleDirectory"));
		}
		File moduleDescriptor = new File(moduleDirectory, "module.xml");
		ModuleTemplate moduleTemplate = null;
		try {
			moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		Themes themes = moduleTemplate.getThemes();
		String defaultThemeName = themes.getDefault();
		// The module is taken to sit in <template>/modules/<id>: for /t/modules/m the template is
		// /t and the module ID is m.
		File templateDirectory = moduleDirectory.getParentFile()
				.getParentFile();
		String moduleID = moduleDirectory.getName();
		return FileSystemUtil.moduleThemeCSSFile(templateDirectory.getAbsolutePath(), moduleID, defaultThemeName);
	}

	/**
	 * 获取模块的资源目录
	 * 
	 * @param templateDirectoryAbsolutePath
	 * @param moduleDirectoryName
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final File moduleAssetsDirectory(
			String templateDirectoryAbsolutePath, String moduleDirectoryName)
			throws NullPointerException, IllegalArgumentException {
		// Composes <template>/modules/<name>/assets.
		return new File(module(templateDirectoryAbsolutePath,
				moduleDirectoryName), "assets");
	}

	public static final File moduleStyleSheetsDirectory(
			String templateDirectoryAbsolutePath, String moduleDirectoryName)
			throws NullPointerException, IllegalArgumentException {
		return new File(moduleAssetsDirectory(templateDirectoryAbsolutePath,
				moduleDirectoryName), "stylesheets");
	}
	public static final File moduleStyleSheetsDirectory(
			File moduleDirectory)
			throws NullPointerException, IllegalArgumentException {
		// Composes the stylesheets directory under the path that moduleAssetsDirectory(File)
		// rebuilds.
		return new File(moduleAssetsDirectory(moduleDirectory), "stylesheets");
	}

	public static final File moduleJavaScriptDirectory(
			File moduleDirectory)
			throws NullPointerException, IllegalArgumentException {
		// Composes the javascripts directory under that rebuilt assets path.
		return new File(moduleAssetsDirectory(moduleDirectory), "javascripts");
	}
	
	public static final File moduleJavaScriptFile(File moduleDirectory)
	throws NullPointerException, IllegalArgumentException {
		// isJavaScriptedModule0 and getModuleType look for this module.js when classifying a
		// module.
		return new File(
				moduleJavaScriptDirectory(moduleDirectory),"module.js");
	}

	/**
	 * 模块的资源目录
	 * 
	 * @param moduleDirectory
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final File moduleAssetsDirectory(File moduleDirectory)
			throws NullPointerException, IllegalArgumentException {
		// The path is rebuilt from the grandparent and the directory name, so /t/modules/m gives
		// /t/modules/m/assets, while /t/other/m would give /t/modules/m/assets.
		String moduleDirectoryName = moduleDirectory.getName();
		File templateDirectory = moduleDirectory.getParentFile()
				.getParentFile();
		return moduleAssetsDirectory(templateDirectory.getAbsolutePath(),
				moduleDirectoryName);
	}

	public static final File templateAssetsDirectory(File templateDirectory)
			throws NullPointerException, IllegalArgumentException {
		// Delegates through the absolute path so the empty-path check of template() applies.
		return templateAssetsDirectory(templateDirectory.getAbsolutePath());
	}

	public static final File templateStyleSheetsDirectory(
			String templateDirectoryAbsolutePath)
			throws NullPointerException, IllegalArgumentException {
		return new File(templateAssetsDirectory(templateDirectoryAbsolutePath),
				"stylesheets");
	}

	public static final File templateImagesDirectory(
			String templateDirectoryAbsolutePath)
			throws NullPointerException, IllegalArgumentException {
		return new File(templateAssetsDirectory(templateDirectoryAbsolutePath),
				"images");
	}

	public static final File templateAssetsDirectory(
			String templateDirectoryAbsolutePath) throws NullPointerException,
			IllegalArgumentException {
		// All template asset paths (stylesheets, images, global.css, common.less) derive from this
		// <template>/assets.
		return new File(template(templateDirectoryAbsolutePath), "assets");
	}

	/**
	 * 获取可识别的模块化文件对象
	 * 
	 * @param templateDirectory
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 * 
	 */
	public static final List<File> findModularDirectoriesList(
			File templateDirectory) throws NullPointerException,
			IllegalArgumentException {
		File[] modularDirectories = findModularDirectories(templateDirectory);
		// A missing or unreadable modules directory makes listFiles return null, which becomes an
		// empty list; otherwise the list is a fixed-size view of the array.
		return modularDirectories == null ? Collections
				.<File> emptyList() : Arrays.asList(modularDirectories);
	}

	public final static File[] findModularDirectories(File templateDirectory)
			throws NullPointerException, IllegalArgumentException {
		String templateDirectoryAbsolutePath = templateDirectory
				.getAbsolutePath();
		File modulesDirectory = modules(templateDirectoryAbsolutePath);
		// Each child of the modules directory is tested with isModular, so every candidate has its
		// module.xml parsed and its default theme CSS checked.
		File[] modularDirectories = modulesDirectory
				.listFiles(modularDirectoryFilter);
		return modularDirectories;
	}

	public static final List<File> findModuleDescriptorsList(
			File templateDirectory) throws NullPointerException,
			IllegalArgumentException {
		List<File> modularDirectoriesList = findModularDirectoriesList(templateDirectory);
		// Builds one <module>/module.xml path per modular directory, in the order of the directory
		// listing, and returns them read-only.
		List<File> moduleDescriptorsList = Lists
				.newArrayListWithCapacity(modularDirectoriesList.size());
		for (File modularDirectory : modularDirectoriesList) {
			File moduleDescriptor = new File(modularDirectory, "module.xml");
			moduleDescriptorsList.add(moduleDescriptor);
		}
		return Collections.unmodifiableList(moduleDescriptorsList);
	}

	/**
	 * 获取模版目录
	 * 
	 * @param htdocsDirectory
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 * 
	 */
	public static final List<File> findTemplateDirectoriesList(
			File htdocsDirectory) throws NullPointerException,
			IllegalArgumentException {
		// Only direct children of the htdocs directory that pass the full template check are
		// returned; each check leaves a cached verdict in threadLocalContext.
		File[] templateDirectories = htdocsDirectory
				.listFiles(TemplateDirectoryFilter.INSTANCE);
		return Arrays.asList(templateDirectories);
	}

	/**
	 * 获取模块common.php文件对象
	 * 
	 * @param templateDirectory
	 * @return
	 * @throws NullPointerException
	 */
	public final static File moduleCommonPhpFile(File templateDirectory)
			throws NullPointerException {
		// Only the path <given directory>/common.php is composed.
		return new File(templateDirectory, "common.php");
	}

	protected static LessCompiler getLessCompiler() {
		String id = LessCompiler.class.getName();
		// Created lazily on first use and stored in threadLocalContext under the class name, so
		// later compilations that see the same context reuse one instance.
		LessCompiler lessCompiler =  (LessCompiler) threadLocalContext.get(id);
		if(lessCompiler==null){
			lessCompiler = new LessCompiler();
			threadLocalContext.set(id, lessCompiler);
		}
		return lessCompiler;
	}
	/**
	 * 生成所有已配置模板风格的模块css文件
	 * 
	 * @param commonLessFile
	 * @throws LessException 
	 */
	public static void updateAllModuleThemeCssFile(File commonLessFile) throws LessException{
		// The template root is the path text before the first "assets" anywhere in the path:
		// /t/assets/stylesheets/common.less gives /t/. The common.less file is not read here; the
		// compilations below read it themselves.
		String templatePath = StringUtils.substringBefore(commonLessFile.getAbsolutePath(), "assets");
		File templateDirectory = new File(templatePath);
		Set<File> cssFileSets = FileSystemUtil.getModuleThemeCssFilesSet(templateDirectory);
		// Only CSS files with a sibling .less source are regenerated; the others are left as they
		// are.
		for(File cssFile : cssFileSets){
			File lessFile = FileSystemUtil.moduleThemeLessFile(cssFile);
			if(lessFile.exists())
				generateModuleThemeCssFile(lessFile);
		}
	}
	/**
	 * 生成模块风格的css文件
	 * 
	 * @param moduleThemeLessFile
	 * @throws LessException 
	 */
	public static void generateModuleThemeCssFile(File moduleThemeLessFile) throws LessException{
		// A missing .less source is a silent no-op.
		if(!moduleThemeLessFile.exists())
			return;
		File moduleThemeCssFile = FileSystemUtil.moduleThemeCssFile(moduleThemeLessFile);
		// Three levels up from the .less file, through stylesheets and assets, is the module
		// directory that the compiler needs.
		File moduleStyleSheetsDirectory = moduleThemeLessFile.getParentFile();
		File moduleAssetsDirectory = moduleStyleSheetsDirectory.getParentFile();
		File moduleDirectory = moduleAssetsDirectory.getParentFile();
		String compiledModuleThemeCssContent = compileModuleThemeLessFile(moduleDirectory, moduleThemeCssFile);
		// A null or blank compilation result leaves the existing CSS file untouched.
		if(StringUtils.isBlank(compiledModuleThemeCssContent)){
			return;
		}
		File moduleThemeCssBackupFile= null;
		try {
			// The current CSS is read in the platform encoding, and a missing file reads as null,
			// so the comparison below always leads to a write in that case.
			String moduleThemeCssFileContent = moduleThemeCssFile.exists() ? FileUtils.readFileToString(moduleThemeCssFile, SystemUtils.FILE_ENCODING) : null;
			// Identical content skips the write, which avoids a backup and a changed file time.
			if(!compiledModuleThemeCssContent.equals(moduleThemeCssFileContent)){
				if (!moduleThemeCssFile.exists()) {
					moduleThemeCssFile.createNewFile();
				} else {
					// A backup is taken only when an existing file is about to be overwritten; on
					// success this method does not delete it.
					moduleThemeCssBackupFile = FileUtil
							.backupFile(moduleThemeCssFile);
				}
				FileUtils
						.write(moduleThemeCssFile,
								compiledModuleThemeCssContent,
								SystemUtils.FILE_ENCODING);
			}
		} catch (IOException e) {
			// On an I/O failure the backup, when there is one, is copied back over the CSS file;
			// errors during the copy are ignored, and the backup is then deleted quietly,
			// deleteQuietly(null) being a no-op.
			if (moduleThemeCssBackupFile != null) {
				if (logger.isErrorEnabled()) {
					String message = FileSystemUtil
					.getMessage(
							"module.theme.css.file.save.failed",
							moduleThemeCssFile,
							moduleThemeCssBackupFile);
					logger.error(message,e);
				}
				try {
					FileUtils.copyFile(moduleThemeCssBackupFile,
							moduleThemeCssFile);
				} catch (IOException ignored) {
				}
			} else if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			FileUtils.deleteQuietly(moduleThemeCssBackupFile);
		}
	}
	private static String toCssCommentForErrorMessages(List<String> errorMessagesListRecorder){
		StringBuilder errorMessageAsCssComment = new StringBuilder(
				SystemUtils.LINE_SEPARATOR).append("/*")
				.append(SystemUtils.LINE_SEPARATOR);
		for (String errorMessage : errorMessagesListRecorder) {
			errorMessageAsCssComment.append(errorMessage).append(
					SystemUtils.LINE_SEPARATOR);
		}
		errorMessageAsCssComment.append("*/").append(
				SystemUtils.LINE_SEPARATOR);
		return errorMessageAsCssComment.toString();
	}
	/**
	 * 根据公用乐斯文件及模块风格乐斯文件 编译成风格css文件内容
	 * 
	 * @param moduleDirectory
	 * @param moduleThemeCssFile
	 * @return 
	 * @throws LessException 
	 */
	public static @Nullable
	String compileModuleThemeLessFile(File moduleDirectory,
			File moduleThemeCssFile) throws LessException {
		// Returns null when the theme's .less file is missing or when the combined LESS source is
		// blank.
		String moduleThemeCssContent = null;
		String moduleID = moduleDirectory.getName();
		File moduleThemeLessFile = moduleThemeLessFile(moduleThemeCssFile);
		if(!moduleThemeLessFile.exists()){
			return moduleThemeCssContent;
		}
		// The template is assumed to be the module directory's grandparent, the module sitting in
		// <template>/modules.
		File templateDirectory = moduleDirectory.getParentFile().getParentFile();
		String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
		File templateCommonLessFile = FileSystemUtil.templateCommonLessFile(templateDirectoryAbsolutePath);
		// This error log sits next to the CSS file. It is written on failure only when it did not
		// exist before this call, and deleted after a successful compile if it existed at the
		// start.
		File lessLogFile =new File(moduleThemeCssFile.getParentFile(),"LESS编译错误日志.log");
		boolean lessLogFileExists = lessLogFile.exists();
		// Both sources are read as bytes through ResourceFilesCache and decoded with the platform
		// file encoding.
		byte[] templateCommonLessContentBytes = ResourceFilesCache.read(templateCommonLessFile, true);
		byte[] moduleThemeLessFileContentBytes = ResourceFilesCache.read(moduleThemeLessFile, true);
		StringBuilder moduleThemeLessContentBuilder = new StringBuilder();
		String templateCommonLessContent = null;
		String moduleThemeLessFileContent = null;
		String encoding = SystemUtils.FILE_ENCODING;
		// common.less comes first and the theme's LESS follows with nothing in between; an empty
		// source, or an unsupported encoding, just leaves that part out.
		if (templateCommonLessContentBytes.length > 0) {
			try {
				templateCommonLessContent = new String(
						templateCommonLessContentBytes, encoding);
				moduleThemeLessContentBuilder.append(templateCommonLessContent);
			} catch (UnsupportedEncodingException ignored) {
			}
		}
		if (moduleThemeLessFileContentBytes.length > 0) {
			try {
				moduleThemeLessFileContent = new String(
						moduleThemeLessFileContentBytes, encoding);
				moduleThemeLessContentBuilder.append(moduleThemeLessFileContent);
			} catch (UnsupportedEncodingException ignored) {
			}
		}
		String moduleThemeLessContent =moduleThemeLessContentBuilder.toString();
		if (StringUtils.isBlank(moduleThemeLessContent)) {
			return moduleThemeCssContent;
		}
		try{
			if (StringUtils.isNotBlank(moduleThemeLessContent)) {
				NativeNodeJsLessCompiler nativeNodeJsLessCompiler = NativeNodeJsLessCompiler.INSTANCE;
				// With the Node.js compiler, the combined source is written as UTF-8 to a
				// temporary .less file in a directory under java.io.tmpdir that mirrors the CSS
				// file's location relative to the template, and the output is decoded as UTF-8.
				if (nativeNodeJsLessCompiler.isAvailable()) {
					String relativePath = FileUtil.relativePath(templateDirectory,moduleThemeCssFile.getParentFile());
					File tempLessDirectory = new File(SystemUtils.getJavaIoTmpDir(),relativePath);
					if(!tempLessDirectory.exists())
						tempLessDirectory.mkdirs();
					moduleThemeCssFile.getName();
					// The CSS file name is used as the temporary file's prefix, and the finally
					// block removes the temporary file whether the compile succeeds or not.
					File tempLessFile = File.createTempFile(moduleThemeCssFile.getName(), ".less",
							tempLessDirectory);
					try {
						FileUtils.write(tempLessFile, moduleThemeLessContent,
								"UTF-8");
						ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
						nativeNodeJsLessCompiler.compile(tempLessFile, byteOutputStream);
						moduleThemeCssContent = byteOutputStream.toString("UTF-8");
					} finally {
						FileUtils.deleteQuietly(tempLessFile);
					}
				}else{
					// Without Node.js, the lesscss compiler works on the combined string directly,
					// without temporary files.
					LessCompiler lessCompiler = getLessCompiler();
					moduleThemeCssContent = lessCompiler.compile(moduleThemeLessContent);
				}
			}
		}catch(Exception  e){
			// Every failure, whichever compiler raised it, becomes a LessException whose message
			// names the module ID, the .less path and the original error, after it has been logged
			// and written to the error log.
			String message = FileSystemUtil.getMessage("module.less.file.compile.error",moduleID,moduleThemeLessFile.getAbsolutePath(),e.getMessage());
			if (logger.isErrorEnabled()) {
				logger.error(message,e);
			}
			try {
				if (!lessLogFileExists&& lessLogFile.createNewFile()) {
					FileUtils.write(lessLogFile, message,encoding);
				}
			} catch (IOException ioE) {
				if (logger.isErrorEnabled()) {
					logger.error(ioE.getMessage(),e);
				}
			}
			throw new LessException(message,e);
		}
		// A successful compile removes an error log left by an earlier failed run.
		if(lessLogFileExists){
			FileUtils.deleteQuietly(lessLogFile);
		}
		return moduleThemeCssContent;
	}

	public static String getMessage(String messageKey,
			Object... arguments) {
		// Message keys are resolved through CallerClassMessage.DEFAULT, the same source used
		// throughout this class.
		return CallerClassMessage.DEFAULT.getMessage(messageKey,arguments);
	}	
	
	
	
	public static final File appYamlConfigFile(File appDirectory)
			throws NullPointerException {
		// Composes <app>/app.yml without checking that it exists.
		File appYmalConfigFile = new File(appDirectory,"app.yml");
		return appYmalConfigFile;
	}
	
	/**
	 * 判断模块是否是less文件编写
	 * @param moduleFile
	 * @return
	 */
	public static Boolean moduleFileWithLess(File moduleFile) {
		// Builds <module>/assets/stylesheets/ with "/" separators, which java.io.File accepts on
		// every platform.
		String moduleCssFilePath =new StringBuilder()
				.append(moduleFile.getAbsolutePath())
				.append("/")
				.append("assets")
				.append("/")
				.append("stylesheets")
				.append("/").toString();
		File styleFileDirectory =  new File (moduleCssFilePath);   
		boolean isLess = isLessFile(styleFileDirectory);
		return isLess;
	}
	/**
	 * 判断目录下是否有.less文件
	 * @param styleFileDirectory
	 * @return 
	 */
	public static Boolean isLessFile(File styleFileDirectory) {
		// A missing directory has no LESS files. The search recurses into subdirectories and stops
		// at the first file whose last five characters equal ".less" in any case, so both a.LESS
		// and a file named just ".less" match.
		if (!styleFileDirectory.exists()){ 
			return false;
		}
		File[] subFiles = styleFileDirectory.listFiles();
		for(File subFile : subFiles){
			if(subFile.isFile()){
				String  subFileName = subFile.getName();
				// Names shorter than five characters cannot end in ".less" and are skipped before
				// substring would fail.
				if(subFileName.length() < 5){
					continue;
				}
				String subFileSuffix = subFileName.substring(subFileName.length()-5);
				if(subFileSuffix.equalsIgnoreCase(".less")){
					  return true;
				}
			}else{
				if(isLessFile(subFile)){
					return true;
				}
			}
		}
		return false;		
	}
	
	/**
	 * 取得模块所有主题css文件
	 * @param templateDirectory
	 * @param moduleDirectory
	 * @return
	 */
	public static Set<File> getModuleThemeCssFiles(File templateDirectory,File moduleDirectory) {
		// Maps every theme declared in site.xml to this module's CSS file for that theme. One try
		// block covers the whole loop, so the first theme the module lacks, or any parse failure,
		// silently ends the collection with what has been gathered so far.
		Set<File> moduleThemeCssFilesSet = new HashSet<File>();
		String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
		File siteDescriptor = siteDescriptor(templateDirectoryAbsolutePath);
		SiteTemplate siteTemplate = null;
		try {
			siteTemplate = TemplateUtil.parseSite(siteDescriptor);
			Themes themes = siteTemplate.getThemes();
			List<Theme> themesList = themes.getTheme();
			for(Theme theme : themesList){
				String themeName = theme.getName();
				String moduleID = moduleDirectory.getName();
				File moduleThemeCSSFile = moduleThemeCSSFile(
						templateDirectoryAbsolutePath, moduleID, themeName);
				moduleThemeCssFilesSet.add(moduleThemeCSSFile);
			}
		} catch (Exception e) {
		}
		
		return moduleThemeCssFilesSet;
	}
	
	@Nonnull
	@ReadOnly
	public static Set<File> getModuleThemeCssFilesSet(File templateDirectory) {
		// Builds the cross product of the themes declared in site.xml and the modular directories.
		// For example, 3 themes and 4 modules give 12 paths. A site theme that a module does not
		// declare is skipped for that module; a site.xml that fails to parse is logged.
		Set<File> moduleThemeCssFilesSet = Collections.emptySet();
		String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
		File siteDescriptor = FileSystemUtil.siteDescriptor(templateDirectoryAbsolutePath);
		SiteTemplate siteTemplate = null;
		try {
			siteTemplate = TemplateUtil.parseSite(siteDescriptor);
			Themes themes = siteTemplate.getThemes();
			List<Theme> themesList = themes.getTheme();
			List<File> moduleDirectoriesList= FileSystemUtil.findModularDirectoriesList(templateDirectory);
			// The set is sized for the full theme-by-module product, since each pair can add one
			// file.
			int size = themesList.size()*moduleDirectoriesList.size();
			moduleThemeCssFilesSet = Sets.newHashSetWithExpectedSize(size);
			for(Theme theme : themesList){
				String themeName = theme.getName();
				for(File moduleDirectory : moduleDirectoriesList) {
					String moduleID = moduleDirectory.getName();
					// The try block per pair keeps one missing module theme from stopping the
					// remaining pairs, in contrast to getModuleThemeCssFiles.
					try {
						File moduleThemeCSSFile = FileSystemUtil.moduleThemeCSSFile(
								templateDirectoryAbsolutePath, moduleID, themeName);
						moduleThemeCssFilesSet.add(moduleThemeCSSFile);
					} catch (IllegalArgumentException e) {
						logger.warn(e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// After an outer failure the set is either the initial empty set or the partly filled one;
		// both come back read-only.
		return Collections.unmodifiableSet(moduleThemeCssFilesSet);
	}
	
	/**
	 *判断模板是否是js模板 
	 *@param templateDirectory
	 */
	public static boolean isJSTemplate(File templateDirectory){
		// Returns true at the first modular directory that ModuleUtil.isLocalModule accepts and
		// that holds assets/javascripts/module.js; isJavaScriptedModule repeats the modular and
		// local checks.
		List<File> moduleFiles = findModularDirectoriesList(templateDirectory);
		for(File moduleFile : moduleFiles){
			moduleFile.getName();
			if(ModuleUtil.isLocalModule(moduleFile.getName())&& isJavaScriptedModule(moduleFile)){
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * 目录过滤文件
	 * @param filterFile
	 * @param regex
	 * @return
	 */
	public static File[] filter(File filterFile,final String regex){
		// The pattern is compiled once per call, as a field of the filter, and must match the
		// whole file name: ".*\\.css" accepts a.css but not a.css.bak. An invalid regex raises
		// PatternSyntaxException when the filter is created.
		FilenameFilter filenameFilter = new  FilenameFilter() {
			Pattern pattern = Pattern.compile(regex);
			@Override
			public boolean accept(File dir, String name) {
				return pattern.matcher(name).matches();
			}
		};
		// A path that is not a readable directory makes listFiles return null, which is passed
		// straight to the caller.
		File[] files = filterFile.listFiles(filenameFilter);
		return files;
	}
	@Nonnull
	public static ModuleType getModuleType(File moduleDirectory){
		// Only modular directories are classified. A name that ModuleUtil.isSystemModule accepts
		// gives SYSTEM. For a local name, a non-blank includedApp in module.xml gives TAE,
		// otherwise an existing module.js gives JS; a local module with neither, or one whose
		// module.xml fails to parse, stays UNKNOWN.
		ModuleType moduleType = ModuleType.UNKNOWN;
		if (isModular(moduleDirectory)){
			String moduleDirectoryName  = moduleDirectory.getName();
			if(ModuleUtil.isSystemModule(moduleDirectoryName )){
				 moduleType = ModuleType.SYSTEM;
			}else if(ModuleUtil.isLocalModule(moduleDirectoryName)){						
				File moduleDescriptor = new File(moduleDirectory, "module.xml");
				try {
					ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
					String includedApp = moduleTemplate.getIncludedApp();
					if(StringUtils.isNotBlank(includedApp)){
						moduleType = ModuleType.TAE;
					}else if(isJavaScriptedModule0(moduleDirectory)){
						moduleType = ModuleType.JS;
					}
				} catch (Exception ignored) {}
				
			}
		}
		return moduleType;
		
	}
	
	public static File programBinDirectory(File binRootDirectory) {
		File programBinDirectory = null;
		// The win, linux or mac subdirectory of the root is chosen from the running OS; any other
		// OS yields null.
		if (SystemUtils.IS_OS_WINDOWS) {
			programBinDirectory = windowBinDirectory(binRootDirectory);
		} else if (SystemUtils.IS_OS_LINUX) {
			programBinDirectory = linuxBinDirectory(binRootDirectory);
		} else if (SystemUtils.IS_OS_MAC) {
			programBinDirectory = macBinDirectory(binRootDirectory);
		}
		return programBinDirectory;
	}

	public static File windowBinDirectory(File binRootDirectory) {
		File windowBinDirectory = binDirectory(new File(binRootDirectory,"win"));
		return windowBinDirectory;
	}

	private  static File binDirectory(File binRootDirectory) {
		File binDirectory = null;
		// os.arch "amd64" selects x64 and every other value selects x86: root/linux on amd64 gives
		// root/linux/x64.
		if ("amd64".equals(SystemUtils.OS_ARCH)) {
			binDirectory = new File(binRootDirectory, "x64");
		} else {
			binDirectory = new File(binRootDirectory, "x86");
		}
		// When the architecture subdirectory is missing, the OS directory itself is used, so
		// binaries can live directly under win, linux or mac.
		if (binDirectory != null && !binDirectory.exists()) {
			binDirectory = binRootDirectory;
		}
		return binDirectory;
	}

	public static File linuxBinDirectory(File binRootDirectory) {
		File linuxBinDirectory = binDirectory(new File(binRootDirectory,"linux"));
		return linuxBinDirectory;
	}

	public static File macBinDirectory(File binRootDirectory) {
		File macBinDirectory = binDirectory(new File(binRootDirectory,"mac"));
		return macBinDirectory;
	}

	/**
	 * Returns the first entry whose name starts with the prefix, case-sensitively, or null when
	 * none does; listFiles guarantees no order, so with several matches the pick is not fixed.
	 */
	public static File findProgramFile(File binRootDirectory,
			String programFileNamePrefix) {
		File programBinDirectory = programBinDirectory(binRootDirectory);
		File programFile = null;
		FileFilter filter = new PrefixFileFilter(programFileNamePrefix);
		File[] files = programBinDirectory.listFiles(filter);
		if (files != null && files.length > 0) {
			programFile = files[0];
		}
		return programFile;
	}

	/**
	 * Rejects every file whose absolute path starts, as text, with the given file's absolute path,
	 * including that file itself and siblings sharing the prefix.
	 */
	static final class FilePathExcludingFileFilter extends AbstractFileFilter {
		private final String path;

		FilePathExcludingFileFilter(File file) {
			// The absolute path is computed once at construction, so later changes to the working
			// directory do not affect what is excluded.
			this.path = file.getAbsolutePath();
		}

		public boolean accept(File file) {
			String absolutePath = file.getAbsolutePath();
			return !(absolutePath.startsWith(path));
		}
	}

	/**
	 * Used through the shared modularDirectoryFilter; plain files are rejected too, because no
	 * module.xml can be parsed beneath them.
	 */
	public final static class ModularDirectoryFilter implements FileFilter {

		@Override
		public boolean accept(File subFile) {
			return isModular(subFile);
		}
	}

	public final static class TemplateDirectoryFilter implements FileFilter {
		/**
		 * A single shared, stateless instance; each accept call runs the cached template check for
		 * the entry.
		 */
		public static final TemplateDirectoryFilter INSTANCE = new TemplateDirectoryFilter();

		@Override
		public boolean accept(File pathname) {
			return isTemplateDirectory(pathname);
		}
	}



}
