/*
 * Declares reads, writes and deletion of SiteSkin records. It also combines a skin with a page
 * widget into a map of strings. Results come back in TaeResultDO.
 */
package com.taobao.tae;

import com.taobao.tae.domain.SiteSkin;
import com.taobao.tae.domain.SiteWidgetDO;
import com.taobao.tae.domain.TaeResultDO;

import java.util.List;
import java.util.Map;

public interface SiteSkinService {

    public TaeResultDO<SiteSkin> findSkinById(Long id);

    public TaeResultDO<List<SiteSkin>> findByApplyTemplateId(Integer id);

    /**
     * The map's keys and values are both strings, built from the skin and the given widget.
     */
    public TaeResultDO<Map<String,String>> comboSkinAndJs(SiteSkin skin, SiteWidgetDO pageDo);

    public TaeResultDO<String> getCustomStyle(String pageIdx);

    public TaeResultDO<SiteSkin> putSkin(SiteSkin skin);

    public TaeResultDO<Boolean> updateSkin(SiteSkin skin);

    public TaeResultDO<List<SiteSkin>> findSkins(SiteSkin query);

    /**
     * 仅支持customStyle类型的皮肤
     * @param id
     * @return
     */
    public TaeResultDO<Boolean> deleteSkinById(Long id);
}
