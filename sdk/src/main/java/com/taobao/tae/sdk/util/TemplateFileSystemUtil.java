package com.taobao.tae.sdk.util;

import com.taobao.commons.lang.BaseUtil;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The local file system directory tree information for SDK Machine, especial for template retaining resource.
 * <br/>
 * <pre>
 * SDK_HOME/
 *     htdocs/
 *         {templateDirectory}/
 *             pages_backup/
 *             modules/
 *                 {moduleDirectory}/
 *                     module.xml
 * </pre>
 */
public final class TemplateFileSystemUtil extends BaseUtil {
	
	/**
	 * This builds a new File from the path text on each call. It does not touch the disk and does
	 * not check that the directory exists.
	 */
	public static File sdkHome() {
		return new File(TemplateConstants.SDK_HOME_PATH);
	}
	
	/**
	 * The {@link TemplateConstants#DB_DIR_NAME DB's dir} under {@link TemplateConstants#SDK_HOME_PATH }.
	 * @return the {@link File} obj of {@link TemplateConstants#DB_DIR_NAME DB's dir} under SDK home root.
	 */
	public static File dbDirectory() {
		// None of these locators create or check anything. They only join path components.
		return new File(sdkHome(),TemplateConstants.DB_DIR_NAME);
	}
	
	/**
	 * The {@link TemplateConstants#CONFIG_DIR_NAME Conf's dir} under {@link TemplateConstants#SDK_HOME_PATH }.
	 * @return the {@link File} obj of {@link TemplateConstants#CONFIG_DIR_NAME Conf's dir} under SDK home root.
	 */
	public static File configDirectory() {
		return new File(sdkHome(),TemplateConstants.CONFIG_DIR_NAME);
	}

	/**
	 * The {@link TemplateConstants#SYSTEM_PROPERTIES_CSV_FILE_NAME file}
	 *  在这个文件中保持着系统常用的配置参数.<br/>
	 * It is under {@link #dbDirectory() db} directory.   
	 * @return the system properties file in the home path.
	 */
	public static File systemPropertiesCsvFile() {
		return new File(dbDirectory(), TemplateConstants.SYSTEM_PROPERTIES_CSV_FILE_NAME);
	}
	
	/**
	 * The sdk home path has the {@link TemplateConstants#SDK_HOME_PATH } constant.   
	 * @return the SDKHome path
	 */
	public static String getSDKHomePath() {
		return TemplateConstants.SDK_HOME_PATH;
	}
	
	/**
	 * Get the all htdocs directory.For example {@code ${SDK_HOME}/htdocs}
	 * @return the htdocs directory.
	 */
	public static final File htdocs() {
		return new File(TemplateConstants.HTDOCS_PATH);
	}	
	/**
	 * The template's directory under {@link TemplateConstants#SDK_HOME_PATH }.
	 * @param templateDirName the templateName which it name must start with valid letter-string.
	 * @return a {@link File obj} of the {@link TemplateConstants#SDK_HOME_PATH } more {@linkplain TemplateConstants#HTDOCS_DIR_NAME 'htdocs'}
	 *  more template dir name.
	 */
	public static final File template(String templateDirName) {
		// new File(String, String) throws NullPointerException for a null child name. A name
		// containing separators is joined as is and resolves below htdocs.
		return new File(TemplateConstants.HTDOCS_PATH,templateDirName);
	}
	
	/**
	 * The modules's directory under {@link TemplateConstants#SDK_HOME_PATH } and {@link #template(String)}.
	 * @param templateDirName the templateName which it name must start with valid letter-string.
	 * @return a {@link File obj} of the {@link TemplateConstants#SDK_HOME_PATH } more 
	 * {@linkplain TemplateConstants#HTDOCS_DIR_NAME 'htdocs'} more template dir name more {@linkplain TemplateConstants#MODULES_DIR_NAME 'modules'}. 
	 */
	public static final File modules(String templateDirName) {
		// For example, with a home of /opt/sdk and a template of shop1 this gives
		// /opt/sdk/htdocs/shop1/modules.
		return new File(new File(TemplateConstants.HTDOCS_PATH,templateDirName),TemplateConstants.MODULES_DIR_NAME);
	}
	
	/**
	 * The module's directory under {@link TemplateConstants#SDK_HOME_PATH } and {@link #modules(String)}.
	 * @param templateDirName the templateName which it name must start with valid letter-string.
	 * @param moduleDirName the module dir name
	 * @return a {@link File obj} of the {@link TemplateConstants#SDK_HOME_PATH } more 
	 * {@linkplain TemplateConstants#HTDOCS_DIR_NAME 'htdocs'} more template dir name more {@linkplain TemplateConstants#MODULES_DIR_NAME 'modules'}
	 *  more module's directory name. 
	 */
	public static final File module(String templateDirName,String moduleDirName) {
		return new File(modules(templateDirName),moduleDirName);
	}
	

	/**
	 * 
	 * @param templateDirName the templateName which it name must start with valid letter-string.
	 * @param moduleDirName the module dir name
	 * @return a {@link File obj} of the {@link TemplateConstants#SDK_HOME_PATH } more 
	 * {@linkplain TemplateConstants#HTDOCS_DIR_NAME 'htdocs'} more template dir name more {@linkplain TemplateConstants#MODULES_DIR_NAME 'modules'}
	 *  more module's directory name more 'module.xml'. 
	 */
	public static final File moduleDescriptor(String templateDirName,String moduleDirName) {
		return new File(module(templateDirName,moduleDirName),"module.xml");
	}
	
	/**
	 * 創建模塊package
	 * @param templateDirName
	 * @param moduleDirName
	 * @return the module directory, or null if it can't be created
	 */
	public static final File createModule(String templateDirName,String moduleDirName) {
		// The module directory is created with mkdir, not mkdirs, so the modules directory must
		// already exist. Otherwise mkdir fails and null is returned.
		File retPackage = module(templateDirName,moduleDirName);
		// An existing path is returned without being recreated, so calling this again is harmless.
		if(retPackage.exists())return retPackage;
		return retPackage.mkdir() ? retPackage : null;
	}


	/**
	 * Find for current father template dir for the {@code anyTemplateSubFile}.If else, throw @linkplain @IllegalArgumentException exception.
	 * 
	 * <p>
	 * It also check up the file system path.
	 * 
	 * @param anyTemplateSubFile 
	 * 		eg. {@literal ${SDK_HOME}/htdocs/template_one/modules/position_module/module.xml }  <br/>
	 * 		or {@literal ${SDK_HOME}/htdocs/template_two/modules/}<br/>
	 * 		or {@literal ${SDK_HOME}/htdocs/template_dir_name/} <br/>
	 * @return the tempalte's directory.
	 * @throws NullPointerException  anyTemplateSubFile is null.
	 * @throws IllegalArgumentException anyTemplateSubFile is nor sub dir or file in {@link TemplateConstants#SDK_HOME_PATH}.
	 */
	public final static File findTemplateDirectory(File anyTemplateSubFile) throws NullPointerException,IllegalArgumentException {
		// This gives a clear message instead of the later NullPointerException from
		// getAbsolutePath in the final throw.
		if(anyTemplateSubFile == null ) {
			throw new NullPointerException("The anyTemplateSubFile argument must not be null!");
		}
		// Each is* check walks parent by parent up to SDK home and requires every level to exist
		// on disk as a directory. A path anywhere else, or not yet created, falls through to the
		// IllegalArgumentException.
		if(isTemplateDirectory(anyTemplateSubFile)) {
			return anyTemplateSubFile;
		}
		/*
		 *  The directory structure tree
		 * 
		 * SDKHome->htdocs->template->modules->moduleAName->module.xml
		 */
		if(isModulesDirectory(anyTemplateSubFile)) {
			// The parent is known to be non-null here because isModulesDirectory has already
			// verified it.
			return anyTemplateSubFile.getParentFile();
		}
		if(isModuleDirectory(anyTemplateSubFile)) {
			return anyTemplateSubFile.getParentFile().getParentFile();
		}
		if(isModuleDescriptor(anyTemplateSubFile)) {
			// For example, /opt/sdk/htdocs/t1/modules/m1/module.xml climbs m1, then modules, then
			// t1.
			return anyTemplateSubFile
					.getParentFile() // module
					.getParentFile() // modules
					.getParentFile();// template
		}
		// The anyTemplateSubFile is nor sub dir or file order the {@link #SDK_HOME_PATH}.
		throw new IllegalArgumentException("The template directory can't be found at ["+anyTemplateSubFile.getAbsolutePath()+"].");
	}
	
	/**
	 * Find for current father template's directory's site descriptor 'site.xml'.
	 * 
	 * The method via {@link #findTemplateDirectory(File)} to find it out.
	 * 
	 * @param anyTemplateSubFile 
	 * 		eg. {@literal ${SDK_HOME}/htdocs/template_one/modules/position_module/module.xml }  <br/>
	 * 		or {@literal ${SDK_HOME}/htdocs/template_two/modules/}<br/>
	 * 		or {@literal ${SDK_HOME}/htdocs/template_dir_name/} <br/>
	 * @return the tempalte's site descriptor file.
	 * @throws NullPointerException  anyTemplateSubFile is null.
	 * @throws IllegalArgumentException anyTemplateSubFile is nor sub dir or file in {@link TemplateConstants#SDK_HOME_PATH}.
	 */
	public final static File findTemplateSiteDescriptor(File anyTemplateSubFile) 
		throws NullPointerException,IllegalArgumentException{
		return new File(findTemplateDirectory(anyTemplateSubFile),"site.xml");				
	}
	
	/**
	 * Check up the file is a module descriptor 'module.xml' inside a module directory.
	 * @param moduleDescriptor {@literal .../htdocs/tempDirName/modules/moduleDirName/module.xml}
	 * @return whether is passed check up.
	 * @throws NullPointerException the {@code moduleDescriptor} is null.
	 */
	private static boolean isModuleDescriptor(File moduleDescriptor)
		throws NullPointerException {
		// isFile() also requires the file to exist, so a module.xml not yet written is rejected.
		return 	moduleDescriptor.isFile()
					&& "module.xml".equals(moduleDescriptor.getName())
					&& isModuleDirectory(moduleDescriptor.getParentFile());
	}
	
	/**
	 * Check up  the directory is a sub dir of a {@link TemplateConstants#MODULES_DIR_NAME modules directory}.
	 * @param moduleDirectory {@literal .../htdocs/tempDirName/modules/moduleDirName}.
	 * @return whether is passed check up.
	 */
	private static boolean isModuleDirectory(File moduleDirectory) {
		// getParentFile() works on the path text and returns null when no parent component
		// remains, so a relative path must spell out every ancestor up to SDK home.
		return 	moduleDirectory != null
					&& moduleDirectory.isDirectory()
					&& isModulesDirectory(moduleDirectory.getParentFile());
	}
	
	/**
	 * Check up the directory is the {@link TemplateConstants#MODULES_DIR_NAME modules directory} of a template directory.
	 * @param modulesDirectory {@literal .../htdocs/tempDirName/modules}
	 * @return whether is passed check up.
	 */
	private static boolean isModulesDirectory(File modulesDirectory){
		// The name match is exact and case-sensitive against "modules". Template and module
		// directory names themselves are never checked.
		return 	modulesDirectory != null
					&& modulesDirectory.isDirectory()
					&& TemplateConstants.MODULES_DIR_NAME.equals(modulesDirectory.getName())
					&& isTemplateDirectory(modulesDirectory.getParentFile());
	}
	
	/**
	 * Check up  the templateDirecotry is the {@link TemplateConstants#HTDOCS_DIR_NAME htdocs directory}'s child.
	 * @param templateDirectory {@literal .../htdocs/tempDirName}
	 * @return whether is passed check up
	 */
	private static boolean isTemplateDirectory(File templateDirectory) {
		return 	templateDirectory != null
					&& templateDirectory.isDirectory()
					&& isHtdocsDirectory(templateDirectory.getParentFile());
	}
	
	/**
	 * Check up  the directory is the {@link TemplateConstants#HTDOCS_DIR_NAME htdocs directory} under the SDK home.
	 * @param htdocsDirectory {@literal ${SDK_HOME}/htdocs}
	 * @return whether is passed check up
	 */
	private static boolean isHtdocsDirectory(File htdocsDirectory){
		// The parent of htdocs must be exactly SDK home, so a nested folder named htdocs elsewhere
		// is not accepted.
		return 	htdocsDirectory !=null && htdocsDirectory.isDirectory()
					&& TemplateConstants.HTDOCS_DIR_NAME.equals(htdocsDirectory.getName()) 
					&& isSDKHomeDirectory(htdocsDirectory.getParentFile()); 
	}
	
	/**
	 * Check up  the directory is the SDK home directory.
	 * @param sdkHomeDirectory {@linkplain TemplateConstants#SDK_HOME_PATH}
	 * @return whether is passed check up
	 */
	private static boolean isSDKHomeDirectory(File sdkHomeDirectory)  {
		// The comparison is textual on absolute paths. A path reached through a symbolic link, or
		// one containing "." or ".." segments, does not match even if it names the same directory.
		return 	sdkHomeDirectory !=null && sdkHomeDirectory.isDirectory()
					&& TemplateConstants.SDK_HOME_PATH.equals(sdkHomeDirectory.getAbsolutePath()) ; 
	}

	/**
	 * Find for current father template dir for the {@code anyTemplateSubFilePath} String name.
	 * 
	 * It just wrapped {@link #findTemplateDirectory(File)} 's {@literal anyTemplateSubFilePath}'
	 *  {@link File} wrapper implementation.
	 * @param anyTemplateSubFilePath 
	 * 		eg. {@literal ${SDK_HOME}/htdocs/template_one/modules/position_module/module.xml }  <br/>
	 * 		or {@literal ${SDK_HOME}/htdocs/template_two/modules/}<br/>
	 * 		or {@literal ${SDK_HOME}/htdocs/template_dir_name/} <br/>
	 * @return the templates's directory.
	 * @throws NullPointerException  anyTemplateSubFile is null.
	 * @throws IllegalArgumentException anyTemplateSubFile is nor sub dir or file in {@link TemplateConstants#SDK_HOME_PATH}.
	 */
	public final static File findTemplateDirectory(String anyTemplateSubFilePath) throws NullPointerException,IllegalArgumentException {
		// new File(String) throws NullPointerException for a null path before the explicit check
		// in the File overload is reached.
		return findTemplateDirectory(new File(anyTemplateSubFilePath));
	}
	
	
	/**
	 * Find the site descriptor 'site.xml' for the {@code templateDirName}.
	 * @param templateDirName it not just get the template file from the {@link TemplateConstants#SDK_HOME_PATH} ,  must not be null.
	 * @return template's site descriptor file obj.
	 * @throws NullPointerException anyTemplateSubFile is null.
	 */
	public final static File siteDescriptor(String templateDirName)throws NullPointerException {
		// This does not check that the template or site.xml exists. It only names the location.
		return new File(template(templateDirName),"site.xml");
	}
	
	/**
	 * The template page backup directory 'pages_backup' in {@linkplain #template(String)}.
	 * @param templateDirName it not just get the template file from the {@link TemplateConstants#SDK_HOME_PATH} ,  must not be null.
	 * @return template's page backup file obj.
	 * @throws NullPointerException anyTemplateSubFile is null.
	 */
	public final static File pagesBackupDirectory(String templateDirName)throws NullPointerException {
		return new File(template(templateDirName),"pages_backup");
	}
	

	/**
	 *Public System Modules 的描述CSV文件
	 * @return the public ysstem modules cvs file
	 */
	public final static File publicSystemModulesCVSFile() {
		return new File(dbDirectory(),TemplateConstants.PUBLIC_SYSTEM_MODULES_CVS_FILE_NAME);
	}
	
	/**
	 * This is the JSON counterpart kept in the same db directory as the CSV files.
	 */
	public final static File systemModulesJSONFile() {
		return new File(dbDirectory(),TemplateConstants.SYSTEM_MODULES_JSON_FILE_NAME);
	}
	
	/**
	 * @return the public modules directory
	 */
	public final static File publicModulesDirectory() {
		return new File(dbDirectory(),TemplateConstants.PUBLIC_MODULES_DIR_NAME);
	}
	
	/**
	 * The SDK shops entity CSV file in directory {@link TemplateConstants#SDK_HOME_PATH} and sub directory {@link TemplateConstants#DB_DIR_NAME}.
	 * 
	 * @return current SDK shops entity CSV file.
	 */
	public final static File sdkShopsCSVFile() {
		return new File(dbDirectory(),TemplateConstants.SDK_SHOPS_CSV_FILE_NAME);
	}
	
	/**
	 * The SDK shops entity JSON String text file in directory {@link TemplateConstants#SDK_HOME_PATH} and sub directory {@link TemplateConstants#DB_DIR_NAME}.
	 * 
	 * @return current SDK shops entity JSON file.
	 */
	public final static File sdkShopsJSONFile() {
		return new File(dbDirectory(),TemplateConstants.SDK_SHOPS_JSON_FILE_NAME);
	}
	
	/**
	 * Gets logs directory.
	 * @return the logs directory.
	 */
	public final static File logsDirectory() {
		return new File(sdkHome(),TemplateConstants.SDK_LOGS_DIRECTORY_NAME);
	}
	
	
	/**
	 * Gets debug directory.
	 * @return the debug directory.
	 */
	public final static File debugDirectory() {
		
		return new File(sdkHome(),TemplateConstants.DEBUG_DIRECTORY_NAME);
	}
	
	

	/**
	 * Gets template debug directory.
	 * @param templateDirectoryName the template directory name
	 * @return the template debug directory.
	 */
	public final static File templateDebugDirectory(String templateDirectoryName) {
		
		// For example, a template of t1 gives ${SDK_HOME}/debug/t1.
		return new File(debugDirectory(),templateDirectoryName);
	}
	
	
	/**
	 * Gets template page errors directory, eg.${SDK_HOME}/debug/{templateDirectoryName}/page_errors.
	 * @param templateDirectoryName the template directory name
	 * @return the template page errors directory
	 */
	public final static File templatePageErrorsDirectory(String templateDirectoryName) {
		
		return new File(templateDebugDirectory(templateDirectoryName),TemplateConstants.PAGE_ERRORS_DIRECTORY_NAME);
	}
	
	/**
	 * Gets template css errors directory, eg.${SDK_HOME}/debug/{templateDirectoryName}/css_errors.
	 * @param templateDirectoryName the template directory name
	 * @return the template css errors directory
	 */
	public final static File templateCSSErrorsDirectory(String templateDirectoryName) {
		
		return new File(templateDebugDirectory(templateDirectoryName),TemplateConstants.CSS_ERRORS_DIRECTORY_NAME);
	}

	/**
	 * Gets template page debug file.
	 * 
	 * @param templateDirectoryName the template directory name
	 * @param debugedFileName the debuged file name
	 * @return the template page debug file
	 */
	public final static File templatePageDebugFile(String templateDirectoryName,String debugedFileName) {
		// The suffix is appended to the full name, extension included. For example, index.html
		// becomes index.html.debug.
		String fileName = debugedFileName + ".debug";
		return new File(templatePageErrorsDirectory(templateDirectoryName),fileName);
	}
	
	/**
	 * Template CSS debug file
	 * @param templateDirectoryName the template directory name
	 * @param debugedCSSFileName the debuged css file name
	 * @return the debug file
	 */
	public final static File templateCSSDebugFile(String templateDirectoryName,String debugedCSSFileName) {
		// This uses the same suffix rule as page debug files, so style.css becomes
		// style.css.debug.
		String fileName = debugedCSSFileName + ".debug";
		return new File(templateCSSErrorsDirectory(templateDirectoryName),fileName);
	}
	
	/********************Messages**********************/
	
	/**
	 * Gets messages directory.
	 * @return the messages directory
	 */
	public final static File messagesDirectory() {
		return new File(sdkHome(),TemplateConstants.MESSAGES_DIRECTORY_NAME);
	}
	
	/**
	 * The zero-padded year-month-day pattern makes directory names sort in calendar order.
	 * Formatting uses the JVM default time zone.
	 */
	private static final DateFormat currentMessagesDirectoryDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Gets current messages directory.
	 * @return the current messages directory
	 */
	public final static File currentMessagesDirectory() {
		// A new directory name begins at local midnight. The directory is only named here and is
		// not created.
		String directoryName;
		synchronized (currentMessagesDirectoryDateFormat) {
			directoryName = currentMessagesDirectoryDateFormat.format(new Date(System.currentTimeMillis()));
		}
		return new File(messagesDirectory(),directoryName);
	}
	
}
