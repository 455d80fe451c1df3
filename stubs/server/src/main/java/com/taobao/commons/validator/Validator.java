/* Stand-in for the outside library com.taobao.commons (not served by any registry): the validation framework. */
package com.taobao.commons.validator;

public interface Validator<T, R> {

	ValidationResults<R> validate(T validatedObject);
}
