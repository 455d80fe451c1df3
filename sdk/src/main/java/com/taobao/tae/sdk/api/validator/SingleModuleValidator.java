/*
 * Checks one module directory on its own, without a surrounding site. It loads the ModuleTemplate
 * and attaches a SiteTemplate built with default values. It then runs the directory, PHP page, CSS
 * and JavaScript checks in that order, stopping as soon as the results are no longer valid. After
 * loading, errors therefore come from at most one stage.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.engine.EngineLanguage;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.ModuleUtil;

import java.io.File;
import java.util.Map;

public class SingleModuleValidator extends AbstractSDKValidator<File> {

    public static final SingleModuleValidator INSTANCE = new SingleModuleValidator();

    private SingleModuleValidator() {
        super();
    }

    private ModulePhpPageFileValidator modulePhpPageFileValidator = ModulePhpPageFileValidator.INSTANCE;

    private ModuleDirectoryValidator moduleDirectoryValidator = ModuleDirectoryValidator.INSTANCE;

    private ModuleCSSFileValidator moduleCSSFileValidator = ModuleCSSFileValidator.INSTANCE;

    private ModuleJavaScriptFileValidator moduleJavaScriptFileValidator = ModuleJavaScriptFileValidator.INSTANCE;

    @Override
    protected void doValidate(File moduleDirectory, Map<String, Object> context,
                              ValidationResults<String> results) throws NullPointerException,
            IllegalArgumentException, RuntimeException {
        ModuleTemplate module = null;
        try {
            module = ValidatorUtil.getModuleTemplate(moduleDirectory, context);
        } catch (Exception e) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(130, 11, e.getMessage());
            results.add(result);
        }

        // The isValid check also stops here when the results passed in already held errors from
        // earlier work.
        if (module == null || results.isValid() == false) {
            return;
        }

        // What matters in this call is module.setSiteTemplate inside it, which happens before any
        // sub-validator runs.
        SiteTemplate site = mockSiteTemplate(null, module);//use default applySiteId;

        this.moduleDirectoryValidator.doValidate(moduleDirectory, context, results);
        if (!results.isValid()) {
            return;
        }
        this.modulePhpPageFileValidator.doValidate(module, context, results);
        if (!results.isValid()) {
            return;
        }
        this.moduleCSSFileValidator.doValidate(module, context, results);
        if (!results.isValid()) {
            return;
        }
        this.moduleJavaScriptFileValidator.doValidate(moduleDirectory, context, results);
    }
    /**
     * A null applySiteId falls back to AE_WINPORT_BASIC's string value; any other ID is written as
     * text, so 3 becomes "3". The language is always PHP, and the template path is the module's
     * app directory.
     */
    private SiteTemplate mockSiteTemplate(Integer applySiteId, ModuleTemplate module){
        SiteTemplate mock = new SiteTemplate();
        mock.setApplySites(applySiteId==null? ApplySites.AE_WINPORT_BASIC.getValueAsString():applySiteId.toString());
        mock.setTemplateDirectoryAbsolutePath(ModuleUtil.getAppDirectory(module).getAbsolutePath());
        mock.setLanguage(EngineLanguage.PHP.toString());
        module.setSiteTemplate(mock);
        return mock;
    }

}
