package com.taobao.tae.common.util.page;

/**
 * One page of the results of a paged query.
 */
public class Pagination<T> {
}
