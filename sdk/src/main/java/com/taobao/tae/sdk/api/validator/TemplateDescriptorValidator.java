/*
 * Checks a site template descriptor and collects every problem as an error result in the results
 * container instead of throwing. doValidate first reads named String fields of the template by
 * reflection; a field that cannot be read counts as null, so it is reported as blank and measured
 * as length 0. It then hands the apply-site check to the superclass and walks the themes and pages
 * to check their thumbnails. A theme thumbnail that is not a remote URL is resolved against the
 * template directory and passed to the shared ThumbnailValidator.THEME, whose source file and
 * label are set before its doValidate runs.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.util.OuterImgFilterUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TemplateDescriptorValidator extends AbstractSDKValidator<SiteTemplate> {

    /**
     * Resolves display labels for fields through keys of the form "label." plus the field name.
     */
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    /**
     * Major code for the field checks, paired with minor code 9 for blank values and 10 for values
     * that are too long.
     */
    private static final int majorErrorCode = 1000;

    /** 单例实例 */
    public static final TemplateDescriptorValidator INSTANCE = new TemplateDescriptorValidator();

    /** 私有构造器 */
    private TemplateDescriptorValidator() {

    }
    
    
    
    @Override
    protected void doValidate(SiteTemplate siteTemplate, Map<String, Object> context, ValidationResults<String> results)
            throws NullPointerException, IllegalArgumentException, RuntimeException {
        
        // The checks never stop early, so one template can add several errors to results.
        validateFieldNotBlank(siteTemplate, "id", results);
        validateFieldNotBlank(siteTemplate, "name", results);
        validateFieldNotBlank(siteTemplate, "thumbnail", results);
        validateThumbnailOuterImg(siteTemplate, "thumbnail", results);
        validateFieldNotBlank(siteTemplate, "language", results);
        validateFieldNotBlank(siteTemplate, "version", results);
        validateFieldNotBlank(siteTemplate, "applySites", results);

        // 这两个可以放到数据库设定上去
        validateFieldMaxLength(siteTemplate, "description", 1024, results);
        validateFieldMaxLength(siteTemplate, "changeNotes", 1024, results);

        // 验证applysite的值是否符合要求.
        validateApplySitesValue(siteTemplate, context, results);
        
        // getThemes() and getPages() are dereferenced without a null check, so both containers
        // must be present.
        validateThemesThumbnail(siteTemplate, context, results);
        validatePagesThumbnail(siteTemplate, context, results);
    }
    
    
    private void validatePagesThumbnail(SiteTemplate siteTemplate, Map<String, Object> context, ValidationResults<String> results) {
        List<Page> pageList = siteTemplate.getPages().getPage();
        
        for (Page page : pageList) {
            validatePageThumbnail(page, context, results);
        }
    }
    
    protected void validatePageThumbnail(Page page, Map<String, Object> context, ValidationResults<String> results) {
        
        String thunmbnail = page.getThumbnail();

        // Only remote references that start with "http:", "https:" or "//" are checked here; a
        // local page thumbnail adds no error.
        if (StringUtils.isNotBlank(thunmbnail)
                && (thunmbnail.startsWith("http:") || thunmbnail.startsWith("//") || thunmbnail.startsWith("https:"))) {
            
            if (OuterImgFilterUtil.hasOuterImgLink(thunmbnail)) {
                // Pages use minor code 4 and themes use minor code 3 under the same major code
                // 1010, which tells the two sources apart.
                ValidationResult<String> filterRet = ValidatorUtil.newErrorResult(1010, 4, page.getName(),
                        page.getThumbnail());
                results.add(filterRet);
            }
            
            
            return;
        }
    }
    
    private void validateThemesThumbnail(SiteTemplate siteTemplate, Map<String, Object> context, ValidationResults<String> results) {
        File templateDirectory = new File(siteTemplate.getTemplateDirectoryAbsolutePath());
        List<Theme> themesList = siteTemplate.getThemes().getTheme();

        for (Theme theme : themesList) {
            validateThemeThumbnail(templateDirectory, theme, context, results);
        }
    }
    
    protected void validateThemeThumbnail(File templateDirectory, Theme theme, Map<String, Object> context,
            ValidationResults<String> results) {
        String thunmbnail = theme.getThumbnail();

        if (StringUtils.isNotBlank(thunmbnail)
                && (thunmbnail.startsWith("http:") || thunmbnail.startsWith("//") || thunmbnail.startsWith("https:"))) {
            
            if (OuterImgFilterUtil.hasOuterImgLink(thunmbnail)) {
                ValidationResult<String> filterRet = ValidatorUtil.newErrorResult(1010, 3, theme.getName(),
                        theme.getThumbnail());
                results.add(filterRet);
            }
            
            
            // A remote thumbnail skips the local file check below.
            return;
        }

        String label = theme.getName();

        // The same THEME instance is reused for every theme, so the source file and label are set
        // again before each doValidate.
        ThumbnailValidator instance = ThumbnailValidator.THEME;

        instance.setSourceFile(templateDirectory, context);

        instance.setSourceLabel(label, context);

        // A relative thumbnail resolves against the template directory; for example, "img/a.png"
        // under "/t" becomes "/t/img/a.png".
        File thumbnailFile = new File(templateDirectory, thunmbnail);

        instance.doValidate(thumbnailFile, context, results);
    }

    protected void validateApplySitesValue(SiteTemplate siteTemplate, Map<String, Object> context, ValidationResults<String> results) {
        // The superclass resolves the apply-site value and receives results; a negative value
        // makes this method return early.
        int applySite = super.getApplySite(siteTemplate, context, results);
        if (applySite < 0) {
            return;
        }
    }

    protected void validateFieldMaxLength(SiteTemplate siteTemplate, String fieldName, int maxLength,
            ValidationResults<String> results) {

        String value = getFieldValueAsString(siteTemplate, fieldName);

        // A null value counts as length 0; for example, a 1500-character description fails with
        // size 1500 and maximum 1024.
        int size = value == null ? 0 : value.length();

        if (size > maxLength) {
            results.add(ValidatorUtil.newErrorResult(majorErrorCode, 10, getFiledMessage(fieldName), size, maxLength));
        }
    }

    protected void validateFieldNotBlank(SiteTemplate siteTemplate, String fieldName, ValidationResults<String> results) {

        String value = getFieldValueAsString(siteTemplate, fieldName);

        if (StringUtils.isBlank(value)) {
            results.add(ValidatorUtil.newErrorResult(majorErrorCode, 9, getFiledMessage(fieldName)));
        }
    }
    
    protected void validateThumbnailOuterImg(SiteTemplate siteTemplate, String fieldName,ValidationResults<String> results) {
        String value = getFieldValueAsString(siteTemplate, fieldName);
        
        if (OuterImgFilterUtil.hasOuterImgLink(value)) {
            
            ValidationResult<String> filterRet = ValidatorUtil.newErrorResult(1000, 19, siteTemplate.getName(), value);
            results.add(filterRet);
            return;
        }
    }
    
    protected String getFieldValueAsString(SiteTemplate siteTemplate, String fieldName){
    	String value = null;
        try {
            // getDeclaredField finds only fields declared on the runtime class itself, not
            // inherited ones.
            Field field = siteTemplate.getClass().getDeclaredField(fieldName);

			field.setAccessible(true);

			// A missing field or a non-String value throws inside the try, and the method then
			// returns null.
			value = (String) field.get(siteTemplate);
		} catch (Exception e) {

		}
    	return value;
    }
    

    /**
     * Builds the lookup key; for example, "name" becomes "label.name".
     */
    private String getFiledMessage(String fieldName) {
        return defaultMessage.getMessage("label." + fieldName);
    }

}
