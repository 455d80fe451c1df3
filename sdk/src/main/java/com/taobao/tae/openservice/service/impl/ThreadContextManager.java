/*
 * Keeps per-thread request context in static ThreadLocals: the shop, the user, the environment
 * mode, the request URI and a map of method counts. The add methods set the current thread's
 * value, the get methods read it, and the clear methods remove it. clearAll removes all five. A
 * value set on one thread is not visible to others. A pooled thread keeps its values until they
 * are cleared, so clearAll has to run when each unit of work ends.
 */
package com.taobao.tae.openservice.service.impl;

import com.taobao.shopservice.core.client.domain.ShopDO;
import com.taobao.uic.common.domain.BaseUserDO;

import java.util.Map;

/**
 * 当前线程上下文管理器，类似ThreadLocal
 */
public class ThreadContextManager {
    /**当前店铺
     */
    private static ThreadLocal<ShopDO> currentShop = new ThreadLocal<ShopDO>();
    /**当前用户
     */
    private static ThreadLocal<BaseUserDO> currentUser = new ThreadLocal<BaseUserDO>();
    /**环境模式
     */
    private static ThreadLocal<String> currentEnvMode = new ThreadLocal<String>();
    /**当前request请求uri
     */
    private static ThreadLocal<String> requestUri = new ThreadLocal<String>();
    

    /**
     * Holds the map reference passed to addCurrentMethodCount, so later changes the caller makes
     * to that map are visible through getCurrentMethodCount.
     */
    private static ThreadLocal<Map<String, Integer>> methodCount = new ThreadLocal<Map<String, Integer>>();
    
    

    /**
     * Overwrites any shop already set on this thread; null is accepted and then reads back as
     * null.
     */
    public static void addCurrentShop(ShopDO shopDO) {
        currentShop.set(shopDO);
    }
    
    public static ShopDO getCurrentShop() {
        return currentShop.get();
    }
    
    public static void addCurrentUser(BaseUserDO user) {
        currentUser.set(user);
    }
    
    public static void addCurrentRequestUri(String uri) {
        requestUri.set(uri);
    }
    
    public static BaseUserDO getCurrentUser() {
        return currentUser.get();
    }
    
    public static void addCurrentEnvMode(String envMode) {
        currentEnvMode.set(envMode);
    }
    
    public static void clearUser() {
        currentUser.remove();
    }

    public static void clearShop() {
        currentShop.remove();
    }
    
    public static void clearEnvMode() {
        currentEnvMode.remove();
    }

    public static String getCurrentEnvMode() {
        return currentEnvMode.get();
    }
    
    public static String getCurrentRequestUri() {
        return requestUri.get();
    }
    
    
    /**判断当前用户和店铺是否都已设置
     * */
    public static boolean wellSetted() { 
        // Environment mode and request URI are not checked, so this can be true while
        // getCurrentEnvMode still returns null.
        return (getCurrentUser() != null) && (getCurrentShop() != null);
    }
    
    public static void clearRequestUri() {
        requestUri.remove();
    }
    
    /**
     * Returns null on any thread where addCurrentMethodCount has not been called since the last
     * clear.
     */
    public static Map<String, Integer> getCurrentMethodCount() {
        return methodCount.get();
    }
    
    public static void addCurrentMethodCount(Map<String, Integer> count) {
        methodCount.set(count);
    }
    
    public static void clearMethdoCount() {
        methodCount.remove();
    }
    
    /**
     * The five clears are independent, so their order does not matter; after this call every
     * getter returns null on this thread.
     */
    public static void clearAll(){
        clearShop();
        clearUser();
        clearEnvMode();
        clearRequestUri();
        clearMethdoCount();
    }
}
