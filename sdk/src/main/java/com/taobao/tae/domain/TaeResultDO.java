/*
 * Declares a generic type with parameter T and no members.
 */
package com.taobao.tae.domain;

public class TaeResultDO<T> {
}
