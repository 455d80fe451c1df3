package com.taobao.tae.sdk.backflow;

import java.util.Collection;
import java.util.Map;

/**
 * 数据backFlow，将远程获取的数据持久化到本地
 * @param <T> 领域对象
 */
public interface BackFlow<T> {

    /**
     * 将待backFlow的数据持久化到数据库
     * @param domains 待backFlow的数据
     */
    void save(Collection<T> domains);

    /**
     * 对远程返回的数据进行解析，生成相应的领域对象
     * @param content 将第三方返回的数据
     * @param params 请求参数
     * @return 解析后转换成领域对象
     */
    Collection<T> parse(String content, Map<String, Object> params);

    /**
     * 根据params将远程数据持久化到本地库中
     * @param params 请求参数
     */
    void doBackFlow(Map<String, Object> params);

    /**
     * 根据params将远程数据查询出来，但不对本地库进行更新
     * @param params 请求参数
     * @return 远程数据生成的领域对象集合
     */
    Collection<T> unBackFlow(Map<String, Object> params);

}
