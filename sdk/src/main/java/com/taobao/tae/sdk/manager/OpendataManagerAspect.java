/*
 * Intercepts every method execution on six service manager types through AspectJ around advice,
 * each handing its join point to one shared helper. The static currentMode field decides whether
 * the target method runs, so setting it switches behaviour for all advised calls at once.
 */
package com.taobao.tae.sdk.manager;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class OpendataManagerAspect {
    
    /**
     * Static and shared by every caller; while unset it is null and all calls proceed.
     */
    public static String currentMode;
    public static String NULLMODE = "null";
    
    /**
     * Matches every method of this type, whatever its arguments or return type; the five pointcuts
     * below follow the same pattern.
     */
    @Around(value = "execution(* com.taobao.tae.openservice.service.ItemManager.*(..))")
    public Object aroundItemManager(ProceedingJoinPoint pjp) throws Throwable {
        return this.invokeMethod(pjp);
    }
    
    @Around(value = "execution(* com.taobao.tae.openservice.service.FriendLinkManager.*(..))")
    public Object aroundFriendLinkManager(ProceedingJoinPoint pjp) throws Throwable {
        return this.invokeMethod(pjp);
    }
    
    @Around(value = "execution(* com.taobao.tae.openservice.service.PromotionManager.*(..))")
    public Object aroundPromotionManager(ProceedingJoinPoint pjp) throws Throwable {
        return this.invokeMethod(pjp);
    }
    
    @Around(value = "execution(* com.taobao.tae.openservice.service.ShopCategoryManager.*(..))")
    public Object aroundShopCategoryManager(ProceedingJoinPoint pjp) throws Throwable {
        return this.invokeMethod(pjp);
    }
    
    @Around(value = "execution(* com.taobao.tae.openservice.service.URIManager.*(..))")
    public Object aroundURIManager(ProceedingJoinPoint pjp) throws Throwable {
        return this.invokeMethod(pjp);
    }
    
    @Around(value = "execution(* com.taobao.tae.openservice.service.UserInfoQueryManager.*(..))")
    public Object aroundUserInfoQueryManager(ProceedingJoinPoint pjp) throws Throwable {
        return this.invokeMethod(pjp);
    }
    
    // In null mode the advised call is skipped and null is returned instead.
    private Object invokeMethod(ProceedingJoinPoint pjp) throws Throwable {
        // Calling equals on NULLMODE keeps a null currentMode from throwing.
        if (NULLMODE.equals(currentMode)) {
            return null;
        }
        // Runs the target with its original arguments and passes its result or exception through.
        return pjp.proceed();
    }
}
