/*
 * Holds one component's record as plain getters and setters, plus two string-backed key-value
 * views. The config and cssUrl strings are in java.util.Properties text format. Each is parsed
 * lazily into its own Properties cache the first time a keyed read or write needs it, and each
 * keyed write re-serializes the whole cache back into its string. Setting either string directly
 * drops its cache, so the next keyed call parses the new text. Nested enums map fixed integer
 * codes for status, type, owner type and cache mode to names; all but status offer a lookup by
 * code.
 */
package com.taobao.tae.domain;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

/**
 * 组件DO
 */
public class TaeComponentDO implements Serializable {
    /**
     * Fixed so serialized instances stay readable across rebuilds; configProperties and
     * cssUrlProperties are not transient, so the parsed caches travel with the strings.
     */
    private static final long serialVersionUID = -266586252573485237L;

    /** 配置项中的宽度配置选项 */
    public static final String FEATURE_KEY_DATA_WIDTH = "data-width";
    /** 配置项中用于标记组件是否老的sdk体系 */
    public static final String FEATURE_KEY_OLD_SDK = "oldSDK";

    private Integer id;
    private String name;
    private String title;
    private Integer type;
    private Integer language;
    private String owner;
    private Integer ownerType;
    private Integer cacheMod;
    private Integer status;
    private String version;
    private Long appVersionId;
    private String scriptCode;
    private String templateCode;
    private String editScript;
    private String editTemplate;
    /**
     * Properties-format text: it is the source configProperties is parsed from, and addConfig and
     * removeConfig overwrite it with the serialized cache.
     */
    private String config;
    private String defaultParams; //模块默认参数，key-value键值对
    private String scriptUrl;
    /**
     * Also Properties-format text, managed like config through cssUrlProperties by getSkinCss,
     * putSkinCss and removeSkinCss.
     */
    private String cssUrl; //这里是map的方式，key-value, key 是皮肤名，value是样式文件的url
    private String description; //组件介绍
    private String thumbnail;//组件图片
    @Deprecated
    private String adminUrl;
    private String paramConfig;//参数配置

    private Date gmtCreated;
    private Date gmtModified;

    /**
     * Parsed cache of config; null means it is not yet built, and setConfig resets it to null.
     */
    private Properties configProperties;
    /**
     * Parsed cache of cssUrl with the same lifecycle, reset and rebuilt by setCssUrl.
     */
    private Properties cssUrlProperties;

    /**
     * Status codes: NORMAL is 1 and DISABLED is 2; unlike the other enums here it offers no lookup
     * from a code.
     */
    public static enum TaeComponentStatus {
        NORMAL(1), DISABLED(2);

        private int value;

        private TaeComponentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * 组件类型
     */
    public static enum TaeComponentType {
        MODULE(1),//模块
        LAYOUT(2),//布局容器
        PAGE(3),//页面
        CEILING(4),//页头、页尾
        SKIN(5),//皮肤
        POST(6),//功能块
        COMMON_FUNCTION(7),//公共功能（TAE内部使用）
        TAE(8),//TAE功能
        SYSTEM_DESIGN(9),//系统模版
        ADMIN(10);//管理工具

        private int value;

        private TaeComponentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * 获取某个值对应的enum
         * 
         * @param value
         * @return 对应的枚举，如果不存在指定值的枚举则返回null
         */
        public static TaeComponentType valueof(int value) {
            // Linear scan over the ten constants: valueof(5) returns SKIN, while valueof(0) or
            // valueof(11) returns null, so callers must check for null.
            TaeComponentType[] ts = TaeComponentType.values();
            for (TaeComponentType t : ts) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * 组件拥有类型
     */
    public static enum TaeComponentOwnerType {
        OFFICIAL(1),//TAE官方
        ISV(2),//ISV
        DESIGNER(3),//商家
        DEVELOPER(4);//工具性质

        private int value;

        private TaeComponentOwnerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * 获取某个值对应的enum
         * 
         * @param value
         * @return 对应的枚举，如果不存在指定值的枚举则返回null
         */
        public static TaeComponentOwnerType valueof(int value) {
            // Same scan over the four owner codes: valueof(3) gives DESIGNER, and any code outside
            // 1 to 4 gives null.
            TaeComponentOwnerType[] ts = TaeComponentOwnerType.values();
            for (TaeComponentOwnerType t : ts) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * 组件缓存模式
     */
    public static enum TaeComponentCacheMod {
        /** 本地缓存，js在页面里写入，css文件单独引入。该模式主要适用于公共模块 */
        LOCAL(1),
        /** 远程缓存，js和css文件都单独引入。该模式主要适用于页面特有的模块，这样可以不收影响的升级该模块代码而无需保证缓存里的数据完全匹配 */
        REMOTE(2);

        private int value;

        private TaeComponentCacheMod(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * 获取某个值对应的enum
         * 
         * @param value
         *            枚举的值
         * @return
         * @throws IllegalArgumentException
         *             如果不存在指定值的枚举。
         */
        public static TaeComponentCacheMod valueof(int value) {
            // Unlike the type and owner lookups, an unknown code here fails instead of returning
            // null; valueof(3), for example, throws.
            TaeComponentCacheMod[] ms = TaeComponentCacheMod.values();
            for (TaeComponentCacheMod m : ms) {
                if (m.value == value) {
                    return m;
                }
            }

            throw new IllegalArgumentException("不存在的缓存模式值: " + value);
        }

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public String getScriptCode() {
        return scriptCode;
    }

    public void setScriptCode(String scriptCode) {
        this.scriptCode = scriptCode;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(Date gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Integer getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(Integer ownerType) {
        this.ownerType = ownerType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Raw stored code; passing it to TaeComponentCacheMod.valueof unboxes it, so a null here fails
     * with NullPointerException before the lookup runs.
     */
    public Integer getCacheMod() {
        return cacheMod;
    }

    public void setCacheMod(Integer cacheMod) {
        this.cacheMod = cacheMod;
    }

    public String getDefaultParams() {
        return defaultParams;
    }

    public void setDefaultParams(String defaultParams) {
        this.defaultParams = defaultParams;
    }

    public Long getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(Long appVersionId) {
        this.appVersionId = appVersionId;
    }

    public String getEditScript() {
        return editScript;
    }

    public void setEditScript(String editScript) {
        this.editScript = editScript;
    }

    public String getEditTemplate() {
        return editTemplate;
    }

    public void setEditTemplate(String editTemplate) {
        this.editTemplate = editTemplate;
    }

    public String getAdminUrl() {
        return adminUrl;
    }

    public void setAdminUrl(String adminUrl) {
        this.adminUrl = adminUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getConfig() {
        return config;
    }

    /**
     * 设置新的组件配置信息
     * 
     * @param config
     */
    public void setConfig(String config) {
        this.config = config;
        // Without this reset the map parsed from the old text would keep answering keyed reads,
        // since loadProperties only reparses when the cache is null or empty.
        this.configProperties = null;
    }

    /**
     * 获取组件配置信息中的某个key的值
     * 
     * @param key
     * @return
     */
    public String getConfig(String key) {
        // Returns null when config is null or lacks the key; the map is built from config on first
        // use.
        loadProperties();
        return configProperties.getProperty(key);
    }

    /**
     * 获取组件配置信息的某个key，并提供默认值
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    public String getConfig(String key, String defaultValue) {
        // Falls back to defaultValue in exactly the cases where the one-argument form returns
        // null.
        loadProperties();
        return configProperties.getProperty(key, defaultValue);
    }

    /**
     * 在组件配置信息里增加一组 k-v
     * 
     * @param key
     * @param value
     */
    public void addConfig(String key, String value) {
        // A null key or value fails with NullPointerException from the underlying Hashtable.
        loadProperties();
        if (configProperties.containsKey(key))
            configProperties.remove(key);
        configProperties.put(key, value);
        // Rewrites config from the whole map, so comments, ordering and layout of the original
        // text are lost; the new text starts with a "#save" comment and a timestamp comment line.
        this.config = storeProperties();
    }

    /**
     * 从配置信息里删去某个key
     * 
     * @param key
     */
    public void removeConfig(String key) {
        loadProperties();
        // Removing an absent key leaves the map unchanged, but config is still rewritten in the
        // normalized form.
        configProperties.remove(key);
        this.config = storeProperties();
    }

    private String storeProperties() {
        // Both callers here load first, so for them the cache is never null and they always get
        // the serialized map.
        if (configProperties == null)
            return "";
        StringWriter sw = new StringWriter();
        try {
            // Writing to a StringWriter raises no IOException, so the catch only satisfies the
            // checked signature of store.
            configProperties.store(sw, "save");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sw.toString();
    }

    private void loadProperties() {
        // Reparses whenever the cache is empty, not only when it is null, so config text with no
        // keys is parsed again on every call; because the map is empty beforehand, no stale
        // entries mix with the new ones.
        if (configProperties == null || configProperties.isEmpty()) {
            if (this.configProperties == null)
                configProperties = new Properties();
            if (this.config != null) {
                try {
                    // Only IOException is caught here; a malformed Unicode escape in the text
                    // raises IllegalArgumentException, which reaches the caller.
                    configProperties.load(new StringReader(this.config));
                } catch (IOException e) {
                }
            }
        }
    }

    public String getCssUrl() {
        return cssUrl;
    }

    public void setCssUrl(String cssUrl) {
        // Drops the cached mapping and parses the new value.
        this.cssUrl = cssUrl;
        this.cssUrlProperties = null;
        // Parsing eagerly means a malformed Unicode escape in the new text surfaces from this
        // setter rather than from a later read.
        loadCssUrlProperties();
    }

    public String getSkinCss(String skin) {
        loadCssUrlProperties();
        // Returns null for an unknown skin or when cssUrl is null.
        return this.cssUrlProperties.getProperty(skin);
    }

    public void putSkinCss(String skin, String cssUrl) {
        loadCssUrlProperties();
        if (this.cssUrlProperties.containsKey(skin)) {
            this.cssUrlProperties.remove(skin);
        }
        this.cssUrlProperties.put(skin, cssUrl);
        // Re-serializes every skin entry into cssUrl, keeping it the single persisted form of the
        // mapping; a null skin or url throws NullPointerException.
        this.cssUrl = this.storeCssUrlProperties();
    }

    public void removeSkinCss(String skin) {
        loadCssUrlProperties();
        this.cssUrlProperties.remove(skin);
        // cssUrl is rewritten even when the skin was absent.
        this.cssUrl = this.storeCssUrlProperties();
    }

    /**
     * Only renders the cache and leaves cssUrl unchanged; it returns an empty string if no load
     * has happened yet.
     */
    public String storeCssUrlProperties() {
        if (cssUrlProperties == null)
            return "";
        StringWriter sw = new StringWriter();
        try {
            cssUrlProperties.store(sw, "save");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sw.toString();
    }

    private void loadCssUrlProperties() {
        // Same reparse-on-empty rule as loadProperties, with the same exception behaviour on
        // malformed text.
        if (cssUrlProperties == null || cssUrlProperties.isEmpty()) {
            if (cssUrlProperties == null)
                cssUrlProperties = new Properties();
            if (cssUrl != null) {
                try {
                    cssUrlProperties.load(new StringReader(cssUrl));
                } catch (IOException e) {
                }
            }
        }
    }

    public String getParamConfig() {
        return paramConfig;
    }

    public void setParamConfig(String paramConfig) {
        this.paramConfig = paramConfig;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getScriptUrl() {
        return scriptUrl;
    }

    public void setScriptUrl(String scriptUrl) {
        this.scriptUrl = scriptUrl;
    }

    public Properties getConfigProperties() {
        // Returns the live cache, not a copy: edits through it change getConfig at once but reach
        // the config string only when a later addConfig or removeConfig re-serializes the map.
        // Clearing the map makes the next call reparse the unchanged config text.
        loadProperties();
        return this.configProperties;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only id, name, type and title are printed; the script, template and config text are left
        // out.
        sb.append("TaeComponentDO[").append("id=").append(this.id).append(",name=").append(this.name).append(",type=")
                .append(this.type).append(",title=").append(this.title).append("]");
        return sb.toString();
    }

}
