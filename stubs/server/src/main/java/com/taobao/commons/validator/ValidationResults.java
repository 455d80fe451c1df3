/* Stand-in for the outside library com.taobao.commons (not served by any registry): the validation framework. */
package com.taobao.commons.validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ValidationResults<R> {

	private final List<ValidationResult<R>> results = new ArrayList<ValidationResult<R>>();

	public void add(ValidationResult<R> result) {
		results.add(result);
	}

	@SafeVarargs
	public final void add(ValidationResult<R> result, ValidationResult<R>... more) {
		results.add(result);
		Collections.addAll(results, more);
	}

	public void add(ValidationResults<R> other) {
		results.addAll(other.results);
	}

	public void clear() {
		results.clear();
	}

	public boolean isEmpty() {
		return results.isEmpty();
	}

	/** True while no result is an error; warnings keep it valid. */
	public boolean isValid() {
		return getAllErrorResults().isEmpty();
	}

	public List<ValidationResult<R>> getAllErrorResults() {
		List<ValidationResult<R>> errors = new ArrayList<ValidationResult<R>>();
		for (ValidationResult<R> result : results) {
			if (result.getStatus() == ValidationResultStatus.ERROR) {
				errors.add(result);
			}
		}
		return errors;
	}

	public List<ValidationResult<R>> getAllResults() {
		return Collections.unmodifiableList(results);
	}

	@Override
	public String toString() {
		return results.toString();
	}
}
