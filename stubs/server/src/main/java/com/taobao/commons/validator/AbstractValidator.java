/* Stand-in for the outside library com.taobao.commons (not served by any registry): the validation framework. */
package com.taobao.commons.validator;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractValidator<T, R> implements Validator<T, R> {

	@Override
	public ValidationResults<R> validate(T validatedObject) {
		return validate(validatedObject, new HashMap<String, Object>());
	}

	/** Runs doValidate, then postValidate, on one new result list. */
	public ValidationResults<R> validate(T validatedObject, Map<String, Object> context) {
		ValidationResults<R> results = Validators.newValidationResults();
		doValidate(validatedObject, context, results);
		postValidate(validatedObject, context, results);
		return results;
	}

	protected abstract void doValidate(T validatedObject, Map<String, Object> context, ValidationResults<R> results);

	protected void postValidate(T validatedObject, Map<String, Object> context, ValidationResults<R> results) {
	}
}
