/*
 * Validates site template themes: it first requires a SiteTemplate from getSiteTemplate, then
 * hands the count and css-file checks to the shared TemplateThemeNumValidator instance, whose
 * errors land in the same results.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 站点内各模块的themes中theme的css属性文件验证器
 * themes内theme的css属性所指定的样式文件是否存在
 *TODO 待实现
 */
public class TemplateThemeValidator extends AbstractSDKValidator<File> {

	/**
	 * Reuses the single TemplateThemeNumValidator instance instead of creating one.
	 */
	private final TemplateThemeNumValidator templateThemeNumValidator = TemplateThemeNumValidator.INSTANCE;;

  
  @Override
  protected void doValidate(final File templateDirectory, final Map<String, Object> context, final ValidationResults<String> results)
      throws NullPointerException, IllegalArgumentException, RuntimeException {
    SiteTemplate siteTemplate = this.getSiteTemplate(templateDirectory, context, results);
    if (siteTemplate == null) {
        return;
    } 
    
    // Runs only when a SiteTemplate is available; the delegate loads the site template again
    // itself for its site checks.
    templateThemeNumValidator.doValidate(templateDirectory, context, results);
    
    Themes themes = siteTemplate.getThemes();
    themes.getTheme();
   
  }

  
  /**
   * TODO continue implement
   * @param templateDirectory 站点模板目录
   */
  protected void validateTemplateThemeCssFileExists(File templateDirectory, List<Theme> themesList, Map<String, Object> context, ValidationResults<String> results) {
  }

}
