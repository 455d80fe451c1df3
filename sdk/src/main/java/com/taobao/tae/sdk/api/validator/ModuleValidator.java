/*
 * Runs the per-module checks on one ModuleTemplate and checks each module ID at most once per
 * context map. The set of IDs already checked lives in the shared context. Callers such as
 * ModulesValidator pass one context through many modules, so repeated IDs are skipped. The six
 * sub-validators are called through doValidate in a fixed order, and all of them run even after an
 * earlier one has recorded errors.
 */
package com.taobao.tae.sdk.api.validator;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.model.ModuleTemplate;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleValidator extends
        AbstractValidator<ModuleTemplate, String> {

    public static final ModuleValidator INSTANCE = new ModuleValidator();

    /**
     * Starts from a new empty context, so the set of checked IDs is empty and this module is
     * always checked.
     */
    @Override
    public ValidationResults<String> validate(ModuleTemplate validatedObject) throws NullPointerException, RuntimeException {
        return super.validate(validatedObject, Maps.<String, Object>newHashMap());
    }

    @Nonnull
    private Set<String> getValidatedModuleIDsSet(Map<String, Object> context) {
        String ID = "validated.module.ids.set";
        Set<String> validatedModuleIDsSet = (Set<String>) context.get(ID);
        if (validatedModuleIDsSet == null) {
            validatedModuleIDsSet = Sets.newHashSet();
            context.put(ID, validatedModuleIDsSet);
        }
        return validatedModuleIDsSet;
    }

    private ModulePhpPageFileValidator modulePhpPageFileValidator = ModulePhpPageFileValidator.INSTANCE;

    private ModuleDirectoryValidator moduleDirectoryValidator = ModuleDirectoryValidator.INSTANCE;

    private ModuleTemplateValidator moduleTemplateValidator = ModuleTemplateValidator.INSTANCE;

    private ModuleCSSFileValidator moduleCSSFileValidator = ModuleCSSFileValidator.INSTANCE;

    private ModuleJavaScriptFileValidator moduleJavaScriptFileValidator = ModuleJavaScriptFileValidator.INSTANCE;

    private ModuleTaeValidator moduleTaeValidator = ModuleTaeValidator.INSTANCE;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    protected void doValidate(ModuleTemplate module, Map<String, Object> context,
                              ValidationResults<String> results) throws NullPointerException {
        String moduleID = module.getId();
        Set<String> validatedModuleIDsSet = getValidatedModuleIDsSet(context);
        if (!validatedModuleIDsSet.contains(moduleID)) {
            File moduleDirectory = new File(module.getModuleDirectoryAbsolutePath());
            this.moduleDirectoryValidator.doValidate(moduleDirectory, context, results);
            this.moduleTemplateValidator.doValidate(moduleDirectory, context, results);
            this.modulePhpPageFileValidator.doValidate(module, context, results);
            this.moduleCSSFileValidator.doValidate(module, context, results);
            this.moduleJavaScriptFileValidator.doValidate(moduleDirectory, context, results);
            this.moduleTaeValidator.doValidate(module,context,results);
            // The ID is recorded only after all six checks return. If one of them throws, the
            // module stays unrecorded, and a later call with the same context checks it again.
            validatedModuleIDsSet.add(moduleID);
        } else if (logger.isInfoEnabled()) {
            String message = String.format("Module[%s] has been validated", moduleID);
            logger.info(message);
        }
    }
}
