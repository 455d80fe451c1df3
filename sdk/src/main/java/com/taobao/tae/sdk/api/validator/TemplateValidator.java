/*
 * Runs the full site template validation as a chain of singleton validators that share one context
 * map and one results collector. After the SiteTemplate is obtained, the chain checks meta-info,
 * then the descriptor, directory structure, extra css files, JSON page files, modules, themes and
 * designer module count. After each step it checks results.isValid() and returns at the first step
 * that leaves errors. Directory-based validators receive the template directory or its modules
 * subdirectory, while the others receive the parsed SiteTemplate, and the finally block clears the
 * thread-local context however the chain ends.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.model.SiteTemplate;

import java.io.File;
import java.util.Map;

/**
 * 站点验证器
 * 根据站点模板目录生成的SiteTemplate实例，按一定顺序，逐一检查站点模板内存在的文件，
 * 如果发现某个非法错误，不再继续后续验证
 *
 */
public class TemplateValidator extends AbstractSDKValidator<File> {
  
  /**
   * Single shared instance, created once; the constructor is private.
   */
  public static final TemplateValidator INSTANCE = new TemplateValidator();
  
  private final TemplateDirectoryValidator templateDirectoryValidator = TemplateDirectoryValidator.INSTANCE;
  private final JsonPageFilesValidator jsonPageFilesValidator   = JsonPageFilesValidator.INSTANCE;
  private final ModulesValidator modulesValidator  = ModulesValidator.INSTANCE;
  private final DesignerModuleNumValidator designerModuleValidator = DesignerModuleNumValidator.INSTANCE;
  private final TemplateExtraCssFileValidator templateExtraCssFileValidator = TemplateExtraCssFileValidator.INSTANCE;
  private final TemplateDescriptorValidator templateDescriptorValidator = TemplateDescriptorValidator.INSTANCE;
  private final TemplateMetaInfoValidator templateMetaInfoValidator = TemplateMetaInfoValidator.INSTANCE;
  private final TemplateThemeNumValidator templateThemeNumValidator = TemplateThemeNumValidator.INSTANCE;

    private TemplateValidator() {

    }

    /**
     * @see AbstractSDKValidator#doValidate(Object, Map, ValidationResults)
     */
    @Override
    protected void doValidate(File templateDirectory, Map<String, Object> context, ValidationResults<String> results)
            throws NullPointerException, IllegalArgumentException, RuntimeException {
        // The try/finally clears ThreadLocalContext on every exit path, including early returns
        // and exceptions thrown by any delegate.
        try {
            SiteTemplate siteTemplate = getSiteTemplate(templateDirectory, context, results);
            if (siteTemplate == null) {
                return;
            }
            //验证站点meta-info文件
            templateMetaInfoValidator.doValidate(templateDirectory, context, results);
            // Stops at the first failing step: a stale meta-info file, for example, leaves only
            // the meta-info error, with no descriptor or directory errors after it.
            if (!results.isValid()) {
                return;
            }

            //验证站点描述
            templateDescriptorValidator.doValidate(siteTemplate, context, results);
            if (!results.isValid()) {
                return;
            }

            //验证模板目录结构
            templateDirectoryValidator.doValidate(templateDirectory, context, results);
            if (!results.isValid()) {
                return;
            }

            //验证多余的css文件
            templateExtraCssFileValidator.doValidate(siteTemplate, context, results);
            if (!results.isValid()) {
                return;
            }

            jsonPageFilesValidator.doValidate(siteTemplate, context, results);
            if (!results.isValid()) {
                return;
            }

            // Both the modules validator and the designer module count validator work on this
            // modules subdirectory.
            File modulesDirectory = new File(templateDirectory, "modules");
            modulesValidator.doValidate(modulesDirectory, context, results);
            if (!results.isValid()) {
                return;
            }

            //主题个数及主题样式文件验证
            templateThemeNumValidator.doValidate(templateDirectory, context, results);
            if (!results.isValid()) {
                return;
            }
            //设计页模块个数验证
            designerModuleValidator.doValidate(modulesDirectory, context, results);
            if (results.isValid()) {
                return;
            }

        } finally {
            // Removes the current thread's context value so state from this validation does not
            // carry into the next one run on the same thread.
            ThreadLocalContext.getSingleton().remove();
        }

    }

}
