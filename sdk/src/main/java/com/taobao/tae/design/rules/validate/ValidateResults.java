/*
 * Gathers ValidateResult entries from validation steps into one list, merges other collections
 * into it, and reports on the whole list. Since the constructor is private, instances come only
 * from newInstance or getAuthResults. Each instance gets a label numbered by a shared counter, and
 * the add methods return this so that calls can be chained.
 */
package com.taobao.tae.design.rules.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.SystemUtils;

public class ValidateResults {

    public List<ValidateResult> validateResultList = new LinkedList<ValidateResult>();

    private final static AtomicInteger idGenerator = new AtomicInteger(0);

    /**
     * The static AtomicInteger gives each instance a distinct number even when instances are
     * created on several threads; for example, the first one is labelled "ValidateResults-1".
     */
    private final String label = this.getClass().getSimpleName() + "-"
                                 + idGenerator.incrementAndGet();

    private ValidateResults() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(label).append("，信息：")
            .append(getAllMessages());
        return sb.toString();
    }

    public ValidateResults addErrorValidateResult(String message) {
        ValidateResult result = new ValidateResult();
        result.setSuccess(false);
        result.setErrorType(ValidateResult.ErrorType.NORMAL);
        result.setErrorMessage(message);
        validateResultList.add(result);
        return this;
    }

    /**
     * Adds the given results exactly as they are, whether or not they succeeded, and keeps their
     * order; others may be null or empty.
     */
    public ValidateResults addErrorValidateResult(ValidateResult one, ValidateResult... others) {
        validateResultList.add(one);
        if (others != null && others.length > 0) {
            validateResultList.addAll(Arrays.asList(others));
        }
        return this;
    }

    public ValidateResults addValidateResults(ValidateResults one, ValidateResults... others) {
        List<ValidateResults> validateResultsList = new ArrayList<ValidateResults>();
        validateResultsList.add(one);
        if (others != null && others.length > 0) {
            validateResultsList.addAll(Arrays.asList(others));
        }
        // Copies the entries each source holds at this moment, in argument order, so entries added
        // to a source later do not show up here.
        for (ValidateResults e : validateResultsList) {
            validateResultList.addAll(e.getValidateResultList());
        }
        return this;
    }

    public static ValidateResults getAuthResults(ValidateResults results) {
        ValidateResults authResults = new ValidateResults();
        for (ValidateResult result : results.getValidateResultList()) {
            // Keeps only the entries whose category is AUTH; the same objects are shared with the
            // source collection.
            if (ValidateResult.ErrorType.AUTH.equals(result.getErrorType())) {
                authResults.addErrorValidateResult(result);
            }
        }
        return authResults;
    }

    public String getAllMessages() {
        StringBuffer sb = new StringBuffer();
        for (ValidateResult result : validateResultList) {
            // Every entry contributes, successful or not, followed by an HTML break and the
            // platform line separator. A null message appears as "null".
            sb.append(result.getErrorMessage()).append("<br />").append(SystemUtils.LINE_SEPARATOR);
        }
        return sb.toString();
    }

    public List<ValidateResult> getValidateResultList() {
        return validateResultList;
    }

    public List<ValidateResult> getErrorValidateResultsList() {
        List<ValidateResult> errorValidateResultsList = new LinkedList<ValidateResult>();
        for (ValidateResult validateResult : validateResultList) {
            if (!validateResult.isSuccess()) {
                errorValidateResultsList.add(validateResult);
            }
        }
        return errorValidateResultsList;
    }

    public static ValidateResults newInstance() {
        return new ValidateResults();
    }

    public boolean isSuccess() {
        // Starts as true, so an empty collection counts as success; a single failed entry makes
        // the result false.
        boolean success = true;
        for (ValidateResult e : validateResultList) {
            success &= e.isSuccess();
        }
        return success;
    }

}
