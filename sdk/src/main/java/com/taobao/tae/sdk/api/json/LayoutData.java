/*
 * Describes one page layout as bound to JSON: its id and prototype id, plus the module areas of
 * the main, sub and extra columns. A type string is kept out of JSON. getLayoutModulesMap gathers
 * the three column lists into a map whose iteration follows the insertion order main, sub, extra.
 */
package com.taobao.tae.sdk.api.json;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class LayoutData {
    @JsonProperty("id")
    private Integer layoutID;
    @JsonProperty("pid")
    private Integer layoutPrototypeID;
    /**
     * Held in memory only; both the field and its getter are marked to be left out of JSON.
     */
    @JsonIgnore
    private String type;
    @JsonProperty("main")
    private List<ModuleLayoutArea> mainLayoutModulesList;
    @JsonProperty("sub")
    private List<ModuleLayoutArea> subLayoutModulesList;
    @JsonProperty("extra")
    private List<ModuleLayoutArea> extraLayoutModulesList;

    @JsonIgnore
    public Map<String, List<ModuleLayoutArea>> getLayoutModulesMap() {
        Map<String, List<ModuleLayoutArea>> layoutModulesMap = Maps.newLinkedHashMap();

        // The lists go in as held, not copied, so changes through the map's values reach this
        // object. A column that was never set maps to null.
        layoutModulesMap.put("main", getMainLayoutModulesList());
        layoutModulesMap.put("sub", getSubLayoutModulesList());
        layoutModulesMap.put("extra", getExtraLayoutModulesList());

        return layoutModulesMap;
    }

    @JsonIgnore
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The getters repeat the fields' JSON names, so reading and writing use the same keys.
     */
    @JsonProperty("id")
    public Integer getLayoutID() {
        return layoutID;
    }

    public void setLayoutID(Integer layoutID) {
        this.layoutID = layoutID;
    }

    @JsonProperty("pid")
    public Integer getLayoutPrototypeID() {
        return layoutPrototypeID;
    }

    public void setLayoutPrototypeID(Integer layoutPrototypeID) {
        this.layoutPrototypeID = layoutPrototypeID;
    }

    @Nonnull
    @JsonProperty("main")
    public List<ModuleLayoutArea> getMainLayoutModulesList() {
        // Returns the field directly, so the result is null until it is set or read from JSON.
        return mainLayoutModulesList;
    }

    public void setMainLayoutModulesList(List<ModuleLayoutArea> mainLayoutModulesList) {
        this.mainLayoutModulesList = mainLayoutModulesList;
    }

    @Nonnull
    @JsonProperty("sub")
    public List<ModuleLayoutArea> getSubLayoutModulesList() {
        return subLayoutModulesList;
    }

    public void setSubLayoutModulesList(List<ModuleLayoutArea> subLayoutModulesList) {
        this.subLayoutModulesList = subLayoutModulesList;
    }

    @JsonProperty("extra")
    public List<ModuleLayoutArea> getExtraLayoutModulesList() {
        return extraLayoutModulesList;
    }

    public void setExtraLayoutModulesList(List<ModuleLayoutArea> extraLayoutModulesList) {
        this.extraLayoutModulesList = extraLayoutModulesList;
    }
}
