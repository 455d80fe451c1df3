/*
 * Treats every entry of a modules directory as a module, turns each into a ModuleTemplate and
 * hands it to ModuleValidator. One shared context is used, so a repeated module ID is checked only
 * once. A failure on one entry becomes an error result, and the loop moves on to the next entry.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.model.ModuleTemplate;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ModulesValidator extends AbstractValidator<File, String> {

    public static final ModulesValidator INSTANCE = new ModulesValidator();

    private final ModuleValidator moduleValidator = ModuleValidator.INSTANCE;

    private ModulesValidator() {
        super();
    }

    protected void doValidate(File modulesDirectory, Map<String, Object> context, ValidationResults<String> results)
            throws NullPointerException, IllegalArgumentException, RuntimeException {
        validateSubFiles(modulesDirectory, context, results);
    }

    protected Set<File> validateSubFiles(File modulesDirectory, Map<String, Object> context,
                                         ValidationResults<String> results) {
        Set<File> moduleDirectoriesSet = Collections.emptySet();
        // listFiles gives null when the path is not a directory, and Array.getLength then throws
        // NullPointerException instead of adding a result. An existing directory with no entries
        // adds one error and returns.
        File[] subFiles = modulesDirectory.listFiles();
        if (Array.getLength(subFiles) < 1) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(1001, 1);
            results.add(result);
            return moduleDirectoriesSet;
        }
        for (File moduleDirectory : subFiles) {
            ModuleTemplate moduleTemplate = null;
            try {
                moduleTemplate = ValidatorUtil.getModuleTemplate(moduleDirectory, context);
                moduleValidator.doValidate(moduleTemplate, context, results);
            } catch (Exception e) {
                ValidationResult<String> result = ValidatorUtil.newErrorResult(130, 11, e.getMessage());
                results.add(result);
            }
        }
        return moduleDirectoriesSet;
    }

    private static final int majorErrorCode = 1001;
}
