/*
 * Collects the file, directory and key names used for site templates, modules and themes, plus the
 * allowed parameter form types and value types. Some values are built from others when the class
 * loads: the default theme CSS paths join DEFAULT_STYLESHEETS with file names, and the two type
 * lists are filled from the single-name constants above them. PAGE_TYPE_LIST holds every PageType
 * value in declaration order. The lists are single shared objects, so any change made to one
 * through a caller is seen by every other reader.
 */
package com.taobao.tae.sdk.api.constants;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.tae.sdk.api.model.PageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 模板配置常量类
 * 
 *
 */
public class TemplateConfigConstants {
    
    /**
     * 模块目录名
     */
    public static final String MODULES_DIR= "modules";
    
    /**
     * 主题相对于web资源目录
     */
    public static final String THEMES_DIRECTORY_NAME = "themes";
    
    /**
     * 模块描述文件
     */
    public static final String MODULE_DESCRIBE = "module.xml";
    
    /**
     * 模块schema
     */
    public static final String MODULE_SCHEMA_FILE = "module.xsd";
    
    /**
     * 公用schema
     */
    public static final String COMMON_SCHEMA_FILE = "common.xsd";
    
    /**
     * 资源目录名
     */
    public static final String ASSETS_DIR = "assets";

    /**
     * 图片资源目录名
     */
    public static final String IMAGE_DIR = "images";

    /**
     * css资源目录名
     */
    public static final String STYLESHEETS_DIR = "stylesheets";

    /**
     * 包目录
     */
    public static final String PACKAGES_DIR = "packages";

    /**
     * 站点描述文件
     */
    public static final String SITE_DESCRIBE = "site.xml";
    
    /**
     * 站点schema
     */
    public static final String SITE_SCHEMA_FILE = "site.xsd";
    
    /**
     * 公共CSS
     */
    public static final String GLOBAL_CSS_FILE = "global.css";
    
    /**
     * 文本参数录入
     */
    public static final String PARAM_FORM_TYPE_TEXT = "text";
    
    /**
     * select录入
     */
    public static final String PARAM_FORM_TYPE_SELECT = "select";
    
    /**
     * 文本域录入
     */
    public static final String PARAM_FORM_TYPE_TEXTAREA = "textarea";
    
    /**
     * 范围性录入
     */
    public static final String PARAM_FORM_TYPE_RANGE = "range";
    
    /**
     * 多选框类型
     */
    public static final String PARAM_FORM_TYPE_CHECKBOX = "checkbox";
    
    /**
     * 物品录入类型
     */
    public static final String PARAM_FORM_TYPE_ITEMFORM = "itemform";
    
    /**
     * 分类录入类型
     */
    public static final String PARAM_FORM_TYPE_CATEGORYFORM = "categoryform";

    /**
     * 所有参数录入类型
     */
    public static final List<String> PARAM_FORM_TYPES = new ArrayList<String>() {
        // The anonymous ArrayList subclass is Serializable, so it declares its own
        // serialVersionUID.
        private static final long serialVersionUID = 4997115309547164978L;
        {
            // Adding order is the list's iteration order; a new form-type constant is only part of
            // PARAM_FORM_TYPES if it is also added here.
            add(PARAM_FORM_TYPE_TEXT);
            add(PARAM_FORM_TYPE_SELECT);
            add(PARAM_FORM_TYPE_TEXTAREA);
            add(PARAM_FORM_TYPE_RANGE);
            add(PARAM_FORM_TYPE_CHECKBOX);
            add(PARAM_FORM_TYPE_ITEMFORM);
            add(PARAM_FORM_TYPE_CATEGORYFORM);
        }
    };
    
    /**
     * "text" and "textarea" are the same strings as PARAM_FORM_TYPE_TEXT and
     * PARAM_FORM_TYPE_TEXTAREA, so a string alone does not tell a form type from a value type.
     */
    public static final String PARAM_VALUE_TYPE_URL = "url";
    
    public static final String PARAM_VALUE_TYPE_TEXT = "text";
    
    public static final String PARAM_VALUE_TYPE_TEXTAREA = "textarea";
    
    public static final String PARAM_VALUE_TYPE_HTMLAREA = "htmlarea";
    
    public static final String PARAM_VALUE_TYPE_EMAIL = "email";
    
    public static final String PARAM_VALUE_TYPE_DATE = "date";
    
    public static final String PARAM_VALUE_TYPE_NUMBER = "number";
    
    public static final String PARAM_VALUE_TYPE_ITEM = "item";
    
    public static final String PARAM_VALUE_TYPE_CATEGORY = "category";
    
    /**
     * Double-brace initialization: an anonymous ArrayList subclass whose instance initializer adds
     * all nine value types; email is added before htmlarea, unlike the order of the declarations
     * above.
     */
    public static final List<String> PARAM_VALUE_TYPES = new ArrayList<String>(){{
        add(PARAM_VALUE_TYPE_URL);
        add(PARAM_VALUE_TYPE_TEXT);
        add(PARAM_VALUE_TYPE_TEXTAREA);
        add(PARAM_VALUE_TYPE_EMAIL);
        add(PARAM_VALUE_TYPE_HTMLAREA);
        add(PARAM_VALUE_TYPE_DATE);
        add(PARAM_VALUE_TYPE_NUMBER);
        add(PARAM_VALUE_TYPE_ITEM);
        add(PARAM_VALUE_TYPE_CATEGORY);
    }};
    
    
    /**
     * Page type names as plain strings, apart from the PageType enum used by PAGE_TYPE_LIST.
     */
    public static final String PAGE_TYPE_INDEX = "index";
    
    public static final String PAGE_TYPE_DETAIL = "detail";
    
    /**
     * Left and right section names of a detail page; the same words start the detail_left and
     * detail_right JSON file names below.
     */
    public static final String DETAIL_SECTION_LEFT = "left";
    
    public static final String DETAIL_SECTION_RIGHT = "right";
    
    public static final String DOM_ID_CREATOR = "dom_id_creator";
    
    public static final String MODULES_BACKUP_DIR_NAME = "modules_backup";
    
    public static final String PAGES_BACKUP_DIR_NAME = "pages_backup";
    
    /**
     * Arrays.asList over PageType.values() gives a fixed-size list backed by a fresh array, so set
     * works but add and remove throw UnsupportedOperationException.
     */
    public static final List<PageType> PAGE_TYPE_LIST = Arrays.asList(PageType.values());
    
    public static final String TEMPLATE_ABS_PATH_CONTEXT_KEY = "template.absolute.path";
    
    public static final String HTDOCS_DIR_NAME = "htdocs";

    
    public static final String SITE_TEMPLATE_THREAD_LOCAL_CONTEXT_ID = "SITE_TEMPLATE";
    
    public static final String SITE_TEMPLATE_MAP_OBJECT_ID = "site_template_map";

    public static final String MODULE_TEMPLATE_MAP_OBJECT_ID = "module_template_map";
    
    public static final String DEFAULT_THEME_CSS_FILE_NAME = "default.css";
    
    public static final String DEFAULT_THEME_JSON_FILE_NAME = "default.json";
    
    public static final String DEFAULT_THEME_EXTRA_CSS_FILE_NAME = "extra.css";

    public static final String DEFAULT_THEME_NAME = "default";
    
    public static final String DEFAULT_THEME_ID = "default";
    
    public static final String DEFAULT_STYLESHEETS = "assets/stylesheets/";
    
    /**
     * Built when the class loads: "assets/stylesheets/" + "default.css" gives
     * "assets/stylesheets/default.css".
     */
    public static final String DEFAULT_MODULE_THEME_CSS_PATH = DEFAULT_STYLESHEETS + DEFAULT_THEME_CSS_FILE_NAME;
    
    /**
     * "assets/stylesheets/" + "default" + "/" + "extra.css" gives
     * "assets/stylesheets/default/extra.css"; changing DEFAULT_THEME_NAME changes this path too.
     */
    public static final String DEFAULT_THEME_EXTRA_CSS_PATH = DEFAULT_STYLESHEETS + DEFAULT_THEME_NAME + "/" +  DEFAULT_THEME_EXTRA_CSS_FILE_NAME;
    
    public static final String DEFAULT_MODULE_PHP_FILE_NAME = "module.php";
    
    /**
     * One JSON file name per page part: index, detail, list, the two detail sections, header and
     * footer.
     */
    public static final String DEFAULT_INDEX_PAGE_FILE_NAME = "index.json"; 
    
    public static final String DEFAULT_DETAIL_LEFT_FILE_NAME = "detail_left.json";
    
    public static final String DEFAULT_DETAIL_FILE_NAME = "detail.json";
    
    public static final String DEFAULT_LIST_FILE_NAME = "list.json";
    
    public static final String DEFAULT_DETAIL_RIGHT_FILE_NAME = "detail_right.json";
    
    public static final String DEFAULT_HEADER_FILE_NAME = "header.json";
    
    public static final String DEFAULT_FOOTER_FILE_NAME = "footer.json";
    
    /**
     * 模块支持的宽度(逗号分割)
     */
    @Deprecated
    public static final String MODULE_SUPPORTED_WIDTH_LIST_VALUE = "190,750,950"; 
    
    /**
     * 模块支持的宽度
     */
    @Deprecated
    @ReadOnly
    public static final List<Integer> MODULE_SUPPORTED_WIDTH_LIST
    = Arrays.asList(new Integer []{190, 750, 950});
    
    /**
     * Directory names for category data, item data and JavaScript assets.
     */
    public static final String CATEGORY_DATA_DIRECTORY_NAME = "category-data";
    
    public static final String ITEM_DATA_DIRECTORY_NAME = "item-data";
    
    public static final String JAVASCRIPT_DIRECTORY_NAME = "javascripts";
    
    public static final String MODULE_JAVASCRIPT_FILE_NAME = "module.js";
    
    public static final String TEMPLATE_COMMON_LESS_FILE_NAME = "common.less";
    
    /**
     * Template meta info file name, plus two property names for a meta id and a list of files.
     */
    public static final String TEMPLATE_META_INFO_FILE_NAME = "sdk.tmi";

    public static final String TEMPLATE_META_ID_PROPERTY_NAME = "meta-id";
    
    public static final String TEMPLATE_META_FILE_LISTS_PROPERTY_NAME = "files-list";
    
    public static final String COMMON_MODULE_NAME = "common.php";
    
    public static final String COMMON_SEPARATOR_LOCAL = "<!--common_separator_local-->";
    
    public static final String CHECK_BOX_MODULE_PARAM_MULTIPLE_VALUE_SEPARATOR = "@_@";
}
