/*
 * Base for SDK validators whose results carry String messages, with helpers shared by subclasses.
 * It loads a JSON page or a site template and turns any failure into an error result. It resolves
 * the apply site from the context or from the template's apply-sites setting. It also looks up
 * messages and builds coded errors. The one-argument validate starts each run from a new, empty
 * context map.
 */
package com.taobao.tae.sdk.api.validator;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.PageUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 隐式定义的属性参数，放在Context中<br>
 * 1. applySite:Integer，site template中指定的resources.properties:apply-site，
 * PageUtil使用<br>
 * 2. modulePrototypeCache:Map,PageUtil使用<br>
 * 3. map{page-region-name, template json file}:Map<String,File>
 * 对于每个模板目录中含有多个page文件，page volcano需要，其他validator暂无<br>
 * 4. site prototype:SiteTemplate
 * 暂时只有一个validator用到，以前的Validator forSiteTemplate需要此属性<br>
 * 5. map{page-region-name, page}:Map,其他validator暂无<br>
 */
public abstract class AbstractSDKValidator<T> extends AbstractValidator<T, String> {

    protected static final Logger  logger = LoggerFactory.getLogger(AbstractSDKValidator.class);

    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    public AbstractSDKValidator() {
    }

    @Override
    public final ValidationResults<String> validate(T validatedObject) throws NullPointerException,
                                                                      RuntimeException {
        // Each call gets its own new map, so nothing placed in the context carries over from one
        // validation to the next.
        return this.validate(validatedObject, Maps.newHashMap());
    }

    protected Page getJsonPage(File jsonFile, Map<String, Object> context,
                               ValidationResults<?> results) {
        // A page found through ValidatorUtil is stored in the context under the file's context
        // name; a parse failure yields error 140/1 with the file name and the exception message,
        // and null is returned.
        Page page = ValidatorUtil.getJsonPage(jsonFile, context);
        if (page == null) {
            try {
                page = PageUtil.parseJSONPage(jsonFile);
            } catch (Exception e) {
                ValidationResult result = ValidatorUtil.newErrorResult(140, 1, jsonFile.getName(),
                    e.getMessage());
                results.add(result);
            }
        } else {
            String contextName = ValidatorUtil.getJsonPageContextName(jsonFile);
            context.put(contextName, page);
        }
        return page;
    }

    @Nullable
    protected String getMessage(String messageKey, Object... arguments) {
        return this.defaultMessage.getMessage(messageKey, arguments);
    }

    @Nullable
    protected SiteTemplate getSiteTemplate(File templateDirectory, Map<String, Object> context,
                                     ValidationResults<String> results) {
        SiteTemplate siteTemplate = null;
        try {
            // Any exception is logged and becomes error 150/1 with the directory's absolute path,
            // and null is returned.
            siteTemplate = ValidatorUtil.getSiteTemplate(templateDirectory, context);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
            ValidationResult<String> result = ValidatorUtil.newErrorResult(150, 1, 
        		    templateDirectory.getAbsolutePath(), e.getMessage());
            results.add(result);
        }
        return siteTemplate;
    }

    public int getApplySite(SiteTemplate siteTemplate, Map<String, Object> context,
                            ValidationResults<?> results) {
        // A positive value from ValidatorUtil is used directly; otherwise the site is read from
        // the template's comma-separated apply-sites string.
        int applySiteValue = ValidatorUtil.getApplySite(siteTemplate, context, -1);
        if (applySiteValue > 0) {
            return applySiteValue;
        }

        // Needs a non-null siteTemplate once no positive value has been found.
        String applySitesString = siteTemplate.getApplySites();
        List<String> applySitesList = StringUtil.toList(applySitesString, ",");
        int applySitesSize = applySitesList.size();
        // Exactly one site must be listed: "1,2" gives error 1000/13 and returns the non-positive
        // value from the lookup.
        if (applySitesSize != 1) {
            this.addErrorResult(results, 1000, 13, applySitesString);
            return applySiteValue;
        }

        String applySite = applySitesList.get(0);
        // isNumber also accepts forms such as "1.5", and isInteger rejects those as well as values
        // beyond int range; either case leads to error 1000/14.
        if (NumberUtils.isNumber(applySite) && isInteger(applySite)) {
            applySiteValue = Integer.parseInt(applySite);
            Collection<Integer> applySites = Configs.getApplySiteIDsSet();
            // A parsed site outside Configs' known IDs records error 1000/15, which lists the
            // allowed IDs, but the parsed value is still returned.
            if (applySites.contains(applySiteValue)) {
            	ValidatorUtil.getApplySite(siteTemplate, context, applySiteValue);
            } else {
                this.addErrorResult(results, 1000, 15, applySiteValue, applySites);
            }
        } else {
            this.addErrorResult(results, 1000, 14, applySitesString);
        }
        return applySiteValue;
    }

    /**
     * True only when Integer.parseInt accepts the text, so an overflowing value such as
     * "99999999999" is rejected.
     */
    private static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    protected void addErrorResult(ValidationResults<?> results, int majorErrorCode,
                                  int minorErrorCode, Object... arguments) {
        // General counterpart of addRuleErrorResult that takes any major code.
        ValidationResult result = ValidatorUtil.newErrorResult(majorErrorCode, minorErrorCode,
            arguments);
        results.add(result);
    }
}
