/*
 * Parses a module's rendered content as an HTML body fragment and checks its top-level structure.
 * The body must hold exactly one child element: zero gives error 130/4 and more than one gives
 * 130/5. That single root must have at least one non-blank class and must carry the module ID,
 * "module" and "module-thirdparty" as classes; each one missing gives error 130/7. When the
 * results stay valid, the normal result is added and the root element is stored in the context
 * under "module.page.element" for later validators.
 */
package com.taobao.tae.sdk.api.validator;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResultStatus;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validator;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.sdk.api.model.ModuleTemplate;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A validator got a page which is module page, get the page root element and
 * store it into context.
 */
class ModuleRootElementValidator extends AbstractValidator<ModuleTemplate, String> implements
        Validator<ModuleTemplate, String> {

    public static final ModuleRootElementValidator INSTANCE = new ModuleRootElementValidator();

    private ModuleRootElementValidator() {

    }

    @Override
    public ValidationResults<String> validate(ModuleTemplate validatedObject) throws NullPointerException,
            RuntimeException {
        // Uses a fresh context, so the stored root element is not visible to this method's caller.
        return super.validate(validatedObject, Maps.<String, Object> newHashMap());
    }

    public void doValidate(ModuleTemplate module, Map<String, Object> context, ValidationResults<String> results)
            throws NullPointerException {

        String pageContent = module.getContent();

        // body children elements;
        List<Element> childrenElements = findBodyChildrenElements(pageContent);
        // Never null: validateRootElement returns either an error or a normal result.
        ValidationResult<String> result = validateRootElement(childrenElements, module);
        ValidationResultStatus status = result.getStatus();
        Element element = null;
        switch (status) {
            case ERROR:
                results.add(result);
                break;
            // A non-error status only comes from the one-child case, so get(0) always has an
            // element to return here.
            default:
                element = childrenElements.get(0);
                if (childrenElements.size() > 0) {
                    ValidationResults<String> otherResults = validateUserModuleClass(element, module);
                    if ( !otherResults.getAllErrorResults().isEmpty()) {
                        results.add(otherResults);
                    }
                }
                break;
        }

        // This checks the whole results object, including anything the caller added before. The
        // element is therefore stored only when nothing in it has failed.
        if (results.isValid()) {
            results.add(result);
            context.put("module.page.element", element);
        }
    }

    private ValidationResult<String> validateRootElement(List<Element> bodyChildrenElements, ModuleTemplate module) {

        ValidationResult<String> result = null;

        int size = bodyChildrenElements.size();

        String moduleID = module.getId();
        // For example, an empty fragment or plain text with no tags has no child elements and
        // gives error 4; two sibling divs give error 5.
        if (size < 1) {
            result = ValidatorUtil.newErrorResult(130,
                    4, moduleID);
        }

        else if (size > 1) {
            result = ValidatorUtil.newErrorResult(130,
                    5, moduleID);
        } else {

            Element childElement = bodyChildrenElements.get(0);

            result = Validators.newNormalResult(module.getContent());
        }

        return result;

    }

    private ValidationResults<String> validateUserModuleClass(Element divRootElement, ModuleTemplate module) {

        String moduleID = module.getId();

        ValidationResults<String> results = Validators.newValidationResults();

        Set<String> styleClasses = divRootElement.classNames();

        // style class from user input
        int size = 0;
        // Counts only non-blank classes; a root with no class attribute counts zero.
        for (String styleClass : styleClasses) {

            // class样式任意，但是不为空排除空格等空白字符
            if ( !StringUtils.isBlank(styleClass)) {
                size++;
            }
        }
        
        /**
         * 必须有用户输入的类名定义
         */
        String userModuleStyleClassName = moduleID;
        // Without any class, one error 7 naming the module ID is reported instead of a check of
        // each required class.
        if (size < 1) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(
                    130, 7,
                    moduleID, userModuleStyleClassName);
            results.add(result);
        } else {
            
            /**
             * 增加“module”,”module-thirdparty”样式的检查
             */
            Set<String> requiredClassNames = Sets.newHashSet();
            requiredClassNames.add(userModuleStyleClassName);
            requiredClassNames.add("module");
            requiredClassNames.add("module-thirdparty");
            
            for(String requiredClassName : requiredClassNames) {
                if(!styleClasses.contains(requiredClassName)) {
                    ValidationResult<String> result = ValidatorUtil.newErrorResult(
                            130, 7,
                            moduleID, requiredClassName);
                    results.add(result);
                }
            }
        }
        
        return results;
    }

    private Element bodyElement(String pageContent) {
        // Jsoup wraps the fragment in a full document, so text and comments around the root are
        // not counted as children.
        Document doc = Jsoup.parseBodyFragment(pageContent);
        Element bodyElement = doc.body();
        return bodyElement;
    }

    /**
     * find the child elements of the page body
     * 
     * @param pageContent page content
     * @return child elements of the body element
     */
    private List<Element> findBodyChildrenElements(String pageContent) {
        Element bodyElement = bodyElement(pageContent);
        Elements childElements = bodyElement.children();
        return childElements;
    }

}
