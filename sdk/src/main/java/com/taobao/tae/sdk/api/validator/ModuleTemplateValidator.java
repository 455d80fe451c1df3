/*
 * Validates a module directory. It first loads its ModuleTemplate; if loading fails, error 130/11
 * is added with the exception message and nothing else runs. It then checks the module ID's kind,
 * that the name is non-blank, the listed widths against the column widths of the site layout for
 * the apply site, and the description's length. Each check adds its own error and does not stop
 * the next. Parameter checks always run at the end and their results are merged into the same
 * results.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.config.SiteLayout;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.ModuleUtil;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 模块校验器，校验一个模块对应的文件夹
 * 
 */
public class ModuleTemplateValidator extends AbstractSDKValidator<File> {

    public static final ModuleTemplateValidator INSTANCE = new ModuleTemplateValidator();

    private ModuleTemplateValidator() {

    }

    private static final int majorErrorCode = 130;

    /**
     * The shared parameter validator, whose results are merged in at the end.
     */
    private final ModuleParameterValidator instance = ModuleParameterValidator.INSTANCE;

    protected void doValidate(File moduleDirectory, Map<String, Object> context, ValidationResults<String> results)
            throws NullPointerException, IllegalArgumentException, RuntimeException {

        ModuleTemplate moduleTemplate = null;

        try {
            moduleTemplate = ValidatorUtil.getModuleTemplate(moduleDirectory, context);
        } catch (Exception e) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode,
                    11, e.getMessage());
            results.add(result);
            return;
        }

        SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
        // Chooses which site layout's column widths are treated as allowed below.
        int applySite = getApplySite(siteTemplate, context, results);
        SiteLayout siteLayout = Configs.getSiteLayout(applySite);
        Set<String> supportedWidthSet = siteLayout.getSiteLayoutColumnWidthSet();

        String moduleID = moduleTemplate.getId();
        // 模块ID必须是本地模块或者系统模块
        if ( !ModuleUtil.isSystemModule(moduleID) && !ModuleUtil.isLocalModule(moduleID)) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode,
                    13, moduleID);
            results.add(result);
        }

        String moduleName = moduleTemplate.getName();
        // 必须填写名称
        if (StringUtils.isBlank(moduleName)) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode,
                    34, moduleID);
            results.add(result);
        }

        String supportedWidth = moduleTemplate.getSupportedWidth();
        if (StringUtils.isNotBlank(supportedWidth)) {

            // 支持的栏位宽度有错误
            boolean invalid = false;
            try {
                // StringUtils.split drops empty tokens, so "190,,750" is read as 190 and 750. With
                // allowed widths 190, 750 and 950, "190,750" passes but "190,300" gives error 35,
                // which lists the allowed set.
                String[] supportedWidthArray = StringUtils.split(supportedWidth, ",");
                for (String width : supportedWidthArray) {
                    if ( !supportedWidthSet.contains(width)) {
                        invalid = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception while checking counts as invalid widths rather than escaping.
                invalid = true;
            }

            if (invalid) {
                ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode,
                        35, moduleID, supportedWidth, supportedWidthSet);
                results.add(result);
            }

        }

        // 描述不为null时需要进行检查长度
        Object descriptionObject = moduleTemplate.getDescription();
        // A missing description is allowed; any other object is checked through its toString form.
        if (descriptionObject != null) {
            String description = descriptionObject.toString();
            int descriptionLength = description.length();
            // The limit is inclusive: 1024 characters pass and 1025 give error 37, which carries
            // the length and the limit.
            if (descriptionLength > 1024) {// 长度超过
                addErrorResult(results, majorErrorCode, 37,
                        moduleID, descriptionLength, 1024);
            }
        }
        
        // Runs even when earlier checks failed, so one call reports template and parameter errors
        // together.
        results.add(this.instance.validate(moduleTemplate, context));
    }
}
