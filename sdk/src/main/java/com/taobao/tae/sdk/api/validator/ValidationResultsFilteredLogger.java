/*
 * Adapts a ValidationResults collector into a FilteredLogger. Each log call turns the filter
 * reason and its context into a message through the SdkTBMLFilters message bundle, and records it
 * as error 12345/1 in the wrapped results.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.filter.SdkTBMLFilters;
import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;
import com.taobao.top.tbml.logger.MessageBundle;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * 基于{@link SdkTBMLFilters}和{@link ValidationResults}的FilteredLogger实现
 * 
 *
 * @param <R> ValidationResults实例记录的结果类型
 */
public class ValidationResultsFilteredLogger<R> implements FilteredLogger {
  
  /**
   * results may be null, in which case log records nothing.
   */
  public static <R> ValidationResultsFilteredLogger<R> newInstance(@Nullable ValidationResults<R> results) {
    return new ValidationResultsFilteredLogger<R>(results);
  }
  
  protected final ValidationResults<R> results;
  protected final MessageBundle messageBundle = SdkTBMLFilters.getMessageBundle();
  
  protected ValidationResultsFilteredLogger(ValidationResults<R> results) {
    super();
    this.results = results;
  }
  
  @Override
  public void log(FilteredReason reason, Map<String, String> context) {
    String errorMessage = this.messageBundle.getMessage(reason, context);
    // Nothing is recorded when the bundle has no message for the reason or when no results were
    // supplied.
    if (errorMessage != null && results != null) {
      results.add(ValidatorUtil.newErrorResult(12345, 1, errorMessage), new ValidationResult[0]);
    }
  }
}
