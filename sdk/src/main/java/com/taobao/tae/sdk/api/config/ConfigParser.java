package com.taobao.tae.sdk.api.config;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * 配置项解析器
 *
 * @param <T>
 */
public interface ConfigParser<T> {

    /**
     * 解析配置内容
     *
     * @param configContent
     * @throws Exception
     */
    @Nonnull
    Map<String/*configName*/, T> parse(String configContent) throws Exception;
}
