package com.taobao.tae.sdk.app.openapi;

public interface CacheService {

    /**
     * 通过key来获取缓存value
     * 
     * @param key
     * @return 当key存在 并且缓存中存在对应的key时 返回对应的value
     */
    public String get(String key);

    /**
     * 
     * 删除缓存中的 key,value
     * 
     * @param key
     * @return 返回是否成功删除
     */
    public boolean delete(String key);

    /**
     * 
     * 缓存中set一个key-value,若key存在,则value会被替换
     * 
     * @param key
     * @param value
     * @param expired 数据失效时间(秒为单位)
     * @return 是否成功
     */
    public boolean set(String key, String value, int expired);

}
