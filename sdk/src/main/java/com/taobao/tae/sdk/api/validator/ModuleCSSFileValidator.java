/*
 * Validates a module's theme CSS files. doValidate first checks the theme count against
 * configuration. It then resolves each theme's CSS path, reporting missing files, and reports CSS
 * files in the module directory that no theme names. Finally it reads each existing theme CSS file
 * and validates its content. Content checks run the CSS through a ModuleCssFilter built from the
 * site's TBML filter config, then test every selector against the module ID and every attribute
 * value against fixed rules. A file with no errors yields a normal result carrying the filtered
 * CSS. File checks use major code 130 and content checks use 160.
 */
package com.taobao.tae.sdk.api.validator;

import com.google.common.collect.Lists;
import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.config.SiteTBMLFilterConfig;
import com.taobao.tae.sdk.api.filter.ModuleCssFilter;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.top.tbml.css.filter.CssAttribute;
import com.taobao.top.tbml.filter.TBMLFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 模块CSS文件验证器
 */
public class ModuleCSSFileValidator extends AbstractValidator<ModuleTemplate, String>{
	
    /**
     * Substring searched for in attribute values; any value that contains it is reported.
     */
    private static final String IMPORTANT_CSS_ATTRIBUTE_VALUE = "!important";
    
    public static ModuleCSSFileValidator INSTANCE = new ModuleCSSFileValidator();
    
    
    private ModuleCSSFileValidator(){
        
    }

	@Override
	public void doValidate(ModuleTemplate module, Map<String, Object> context,
			ValidationResults<String> results) throws NullPointerException{
		
		//1. 验证模块的主题个数
	    validateThemeCssFileNumber(module, results);
	    
	    //2. 验证模块的主题CSS文件存在性
	    List<File> cssFilesList = this.validateThemeCSSFileExists(module, results);
	    
	    //3. 检查在所有模块主题CSS文件之外，是否存在未被授权的CSS文件；
	    File moduleDirectory = new File(module.getModuleDirectoryAbsolutePath());
	    module.getSiteTemplate().getTemplateDirectory();
	    this.validateUnauthorisedThemeCssFiles(moduleDirectory, cssFilesList, results);
	    
	    String moduleID = module.getId();
	    
	    // Only theme CSS files that exist reach this loop. A read failure adds minor code 18 for
	    // that file, and the loop continues with the next file.
	    for(File cssFile : cssFilesList){
            String cssFileContent;
            try {
                cssFileContent = FileUtils.readFileToString(cssFile,SystemUtils.FILE_ENCODING);
                // validateContent builds its own result set, which is added to the caller's
                // results here.
                results.add(this.validateContent(cssFileContent, module, cssFile, context));
            } catch (IOException e) {
                results.add(ValidatorUtil.newErrorResult(130, 18, moduleID, cssFile.getAbsolutePath()));
            }
	    }
		
	}

    protected void validateThemeCssFileNumber(ModuleTemplate module, ValidationResults<String> results) {
        // The theme count is the size of the declared theme list, not the number of CSS files
        // found.
        int moduleThemeNumber = module.getThemes().getTheme().size();
        int maxModuleThemeNumber = Configs.getTemplateThemeNum();
        if(moduleThemeNumber > maxModuleThemeNumber){
            String moduleID = module.getId();
            ValidationResult<String> result = ValidatorUtil
                    .newErrorResult( 130,32,moduleID,moduleThemeNumber,maxModuleThemeNumber);
            results.add(result);
        }
    }
    
    /**
     * 模块相关验证
     * @param cssFileContent
     * @param module
     * @param cssFileForModuleTheme
     * @param context
     * @return
     */
	protected ValidationResults<String> validateContent(
			String cssFileContent, ModuleTemplate module, File cssFileForModuleTheme, 
			Map<String, Object> context) {
		
	    // Blank or whitespace-only CSS returns an empty result set without being filtered, so it
	    // yields neither errors nor a normal result.
	    if(StringUtils.isBlank(cssFileContent)){
	        return Validators.emptyValidationResults();
	    }
	    
	    String moduleID = module.getId();
	    ValidationResults<String> results = Validators.newValidationResults();
	    
	    // The filter's logger writes into this local results set, so problems found while
	    // filtering count as errors in the test below.
	    ModuleCssFilter filter = createCssFilter(module, cssFileForModuleTheme, context, results);
	    
	    String filteredCSSContent = filter.filterCss(cssFileContent, "");
	    
	    // Each key of the CSS structure is one selector, held as a list of its parts.
	    Set<ArrayList<String>> selectors = filter.getCssStructure().keySet();
	    
	    this.validateSelectors(selectors, results, moduleID);
	    
    	//验证CSS属性的取值
        this.validateCssAttributeValue(filter.getCssAttributesList(), results, moduleID);
	    
	    // The filtered CSS is passed on as a normal result only when neither the filter nor the
	    // selector and attribute checks produced an error.
	    if(results.getAllErrorResults().isEmpty()){
	    	ValidationResult<String> result = Validators.newNormalResult(filteredCSSContent);
			results.add(result);
	    }
	    return results;
	}

    protected void validateCssAttributeValue(List<CssAttribute> cssAttributesList, ValidationResults<String> results, String moduleID) {
        for (CssAttribute cssAttribute : cssAttributesList) {
            String attributeName = cssAttribute.getName(); 
            String attributeValue = cssAttribute.getValue();
            
            //CSS属性取值中不允许出现"!important"
            if(StringUtils.contains(attributeValue, IMPORTANT_CSS_ATTRIBUTE_VALUE)){
                ValidationResult<String> result = ValidatorUtil
                        .newErrorResult(160,15,moduleID,attributeName,IMPORTANT_CSS_ATTRIBUTE_VALUE);
                results.add( result);
            }
            
            //position属性不允许取值为fixed
            if("position".equals(attributeName) && "fixed".equals(attributeValue)){
                ValidationResult<String> result = ValidatorUtil
                            .newErrorResult(160, 13,moduleID,attributeName);
                results.add( result);
            }
            
            // Non-numeric z-index values such as "auto" are not checked. Numeric values must lie
            // in 1..99, so "0" and "100" are reported (minor code 14) while "50" passes.
            if("z-index".equals(attributeName) && NumberUtils.isNumber(attributeValue) ){
                double zIndexValue = NumberUtils.createNumber(attributeValue).doubleValue();
                int minValue = 1;
                int maxValue = 99;
                if(!(minValue <= zIndexValue && zIndexValue <= maxValue)){
                    ValidationResult<String> result = ValidatorUtil
                            .newErrorResult( 160,14,moduleID,attributeName,minValue,maxValue);
                    results.add( result);
                }
            }
        }
    }

    protected void validateSelectors(Set<ArrayList<String>> selectors, ValidationResults<String> results, String moduleID) {
        // Every selector must contain the module's class. For example, module ID "m1" requires
        // ".m1" somewhere in the joined selector (minor code 11).
        String fullSelectorName = "."+moduleID;
	    for(ArrayList<String> selector : selectors){
	        
	        //验证选择器标准化（必须使用模块id，不能单独定义#id）
	        
	        StringBuilder selectorNameStringBuilder = new StringBuilder();
            for (String selectorName : selector) {
                // Parts are trimmed and joined with single spaces, leaving a trailing space. For
                // example, ["#page", "#content", ".m1 a"] becomes "#page #content .m1 a ". Because
                // of that trailing space, the contains test is what decides.
                selectorNameStringBuilder.append(selectorName.trim()).append(" ");
            }
	        
            String selectorName = selectorNameStringBuilder.toString();
            if(!selectorName.equals(fullSelectorName) && !selectorName.contains(fullSelectorName)){
                ValidationResult<String> result = ValidatorUtil
                        .newErrorResult(160,11,moduleID,selectorName, fullSelectorName);
                results.add( result);
            }
            //前缀处理呀
            String prefix = "#page #content ";
            String subSelectorName = selectorName.startsWith(prefix)
                ? StringUtils.substringAfter(selectorName, prefix)
                : selectorName;
            //判断CSS是否存在#号id的使用，存在则报错
            if(subSelectorName.contains("#")){
            	ValidationResult<String> result = ValidatorUtil
            			.newErrorResult(160,12,moduleID,subSelectorName);
            	results.add( result);
            }
	    }
    }
    

	/**
	 * 获取模块CSS文件出错消息
	 * 
	 * @param actualSelectorName
	 * @param expectedSelectorName
	 * @param moduleID
	 * @return
	 */
	String getWarnMessage(String actualSelectorName,
			String expectedSelectorName,String moduleID) {
		// Builds a suggestion, naming the module, that the actual selector be renamed to the
		// expected one.
		StringBuilder warnMessage = new StringBuilder();
		warnMessage.append("建议在模块[").append(moduleID).append(
				"]的模块化CSS文件中，选择器:").append(actualSelectorName).append(
				" 命名为：").append(expectedSelectorName);
		return warnMessage.toString();
	}
	
	/**
	 * 创建CssFilter,同时初始化基本配置
	 * 
	 * @param moduleTemplate
	 * @param moduleThemeCssFile
	 * @param context 
	 * @return
	 */
	private ModuleCssFilter createCssFilter(ModuleTemplate moduleTemplate,
			File moduleThemeCssFile, Map<String, Object> context, ValidationResults<String> results) {
		// The logger is bound to this module, CSS file and results, so the TBML filter's messages
		// end up in the content results.
		ModuleCssFileValidationResultsFilteredLogger logger = new ModuleCssFileValidationResultsFilteredLogger(
				moduleTemplate, moduleThemeCssFile, results);

		SiteTBMLFilterConfig siteTBMLFilterConfig = null;
		SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
		// The filter config is chosen by the site template's apply site; its config ID and version
		// select the TBML filter rules.
		int siteID = TemplateUtil.getApplySite(siteTemplate);
		siteTBMLFilterConfig = Configs.getSiteTBMLFilterConfig(siteID);
		
		String configId = siteTBMLFilterConfig.getConfigID();
		String version = siteTBMLFilterConfig.getVersion();
		
		TBMLFilter filter = new TBMLFilter(configId,
				logger, version);
		ModuleCssFilter moduleCssFilter = new ModuleCssFilter(filter, moduleTemplate.getId(),
				logger);
		return moduleCssFilter;
	}
    
    protected void validateUnauthorisedThemeCssFiles(File moduleDirectory, List<File> authorisedCssFilesList, ValidationResults<String> results) {
        FileScanner fileScanner = FileScanner.getSingleton();
        // Scans the module directory recursively for files ending in ".css". Any file not in the
        // authorised list is reported with minor code 31, its path relative to the module
        // directory, and the directory name as the module ID.
        Set<File> allModuleCssFiles = fileScanner.scan(moduleDirectory,
                new SuffixFileFilter(".css"), true);
        for (File moduleCssFile : allModuleCssFiles) {
            if (!authorisedCssFilesList.contains(moduleCssFile)) {
                String moduleID = moduleDirectory.getName();
                String relativePath = FileUtil.relativePath(moduleDirectory, moduleCssFile);
                ValidationResult<String> result = ValidatorUtil.newErrorResult(130, 31, moduleID, relativePath);
                results.add(result);
            }
        }
    }

    protected List<File> validateThemeCSSFileExists(
            ModuleTemplate module, ValidationResults<String> results) {
        String moduleDirectoryAbsolutePath = module.getModuleDirectoryAbsolutePath();
        Themes themes = module.getThemes();
        List<Theme> themesList = themes.getTheme();
        List<File> cssFilesList = Lists.newLinkedList();
        for(Theme theme : themesList){
            String cssRelativePath = theme.getCss();
            // Theme CSS paths are relative to the module directory. Missing files are reported
            // with minor code 17 and left out of the returned list, so later steps only read files
            // that exist.
            File cssFile = new File(moduleDirectoryAbsolutePath,cssRelativePath);
            if (!cssFile.exists()) {
                String themeName = theme.getName();
                ValidationResult<String> result = ValidatorUtil
                            .newErrorResult( 130,17, module.getId(),themeName,cssFile.getAbsolutePath());
                results.add(result);
            }else{
                cssFilesList.add(cssFile);
            }
        }
        return cssFilesList;
    }

	
}
