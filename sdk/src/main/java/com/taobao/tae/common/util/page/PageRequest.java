package com.taobao.tae.common.util.page;

/**
 * The page of a paged query that is asked for.
 */
public class PageRequest {
}
