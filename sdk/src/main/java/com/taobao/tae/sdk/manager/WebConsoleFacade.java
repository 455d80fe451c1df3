package com.taobao.tae.sdk.manager;

import com.taobao.tae.openservice.domain.OpenShopDO;
import com.taobao.tae.openservice.domain.OpenUserDO;

import java.util.List;

/**
 * Looks up users and shops and imports data into the SDK database. Users are looked up by a long
 * ID, shops by an int ID.
 */
public interface WebConsoleFacade {

    /**
     * 查找用户列表
     * 
     * @return
     */
    public List<OpenUserDO> queryAllUsers() ;
    
    /**
     * 通过用户ID查找店铺列表
     * 
     * @param joinUserID
     * @return
     */
    public List<OpenShopDO> queryShopsByUser(long joinUserID) ;
    
    /**
     * 通过用户ID查找用户
     * 
     * @param id
     * @return
     */
    public OpenUserDO getUserById(long id);
    
    /**
     * 通过店铺ID查找店铺
     * 
     * @param shopid
     * @return
     */
    public OpenShopDO getShopById(int shopid) ;
    
    /**
     * 导入数据到SDK数据库
     * 
     * @param type
     */
    public void importDataToSdkDB(String type);
    
}
