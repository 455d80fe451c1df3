/*
 * Loads, builds, rebuilds and deletes the layouts of a site template's pages, joining rows from
 * the layout, column and module DAOs with module data read from the template directories. Read
 * calls find a Layout and then pass it to setLayoutColumns, which loads its stored columns;
 * setLayoutColumnModules fills each column with modules and injects page rules when a page
 * template can be parsed. createPageLayouts feeds each page layout to createLayoutIfRequired,
 * which keeps a matching stored layout or removes it and rebuilds it. The rebuild goes through
 * saveLayout, which recreates the columns from the LayoutType, and then saves one module instance
 * per incoming entry.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.enums.LayoutType;
import com.taobao.tae.sdk.api.json.LayoutData;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.json.ModuleLayoutArea;
import com.taobao.tae.sdk.api.json.PageLayoutData;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.dao.LayoutColumnDAO;
import com.taobao.tae.sdk.dao.LayoutDAO;
import com.taobao.tae.sdk.dao.ModuleDAO;
import com.taobao.tae.sdk.model.Layout;
import com.taobao.tae.sdk.model.LayoutColumn;
import com.taobao.tae.sdk.model.Module;
import com.taobao.tae.sdk.model.ModuleParameter;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("layoutManager")
public class LayoutManager extends BaseManager {

    /**
     * Formats the "layout.cant.found.by.id" error message logged by the ID-based lookups below.
     */
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    @Autowired
    private LayoutDAO              layoutDAO;

    @Autowired
    private LayoutColumnDAO        layoutColumnDAO;

    @Autowired
    private ModuleDAO              moduleDAO;

    @Autowired
    private ModuleManager          moduleManager;

    @Autowired
    private ModuleParameterManager moduleParameterManager;

    /**
     * 获取某模板某页面的所有Layout<br/>
     * 用于获取页面布局<br/>
     *
     * @param templateDirectoryName 模板目录
     * @param pageFileName          某页面对应的模板文件名
     *
     * @return 该模板的该页面的布局列表
     *
     */
    public Map<Integer, Layout> getLayoutsMap(String templateDirectoryName, String pageFileName) {

        // The DAO's map is returned as is; only the layouts inside it are filled.
        Map<Integer, Layout> layoutsMap = layoutDAO.getLayoutsMap(templateDirectoryName, pageFileName);

        for (Map.Entry<Integer, Layout> layoutEntry : layoutsMap.entrySet()) {

            Layout layout = layoutEntry.getValue();

            // Loads the layout's columns and their modules in place, so every value in the
            // returned map carries its columns.
            setLayoutColumns(layout, pageFileName);

        }

        return layoutsMap;
    }

    /**
     * 获取某模板的某文件的某布局
     *
     * @param templateDirectoryName   模板目录
     * @param pageFileName 页面模板文件名
     * @param layoutTypeName          布局类型名称
     * @param layoutOrder 布局顺序,一个页面可能有多个一样的布局,加以区分
     */
    public Layout getLayout(String templateDirectoryName, String pageFileName, String layoutTypeName,
                            int layoutOrder) {

        Layout layout = layoutDAO.getLayout(templateDirectoryName, pageFileName, layoutTypeName,
                layoutOrder);

        // No matching layout gives null with nothing logged, unlike the ID-based lookups.
        if (layout == null) {
            return null;
        }

        setLayoutColumns(layout, pageFileName);

        return layout;
    }

    /**
     * 对于某些Module，需要pageFileName参数进一步获取rule信息
     *
     * @param layoutID
     * @param pageFileName 可以为null<br/>
     *            为header.json或footer.json时按index.json处理<br/>
     */
    public Layout getLayout(Integer layoutID, String pageFileName) {

        // A missing ID is logged at error level and gives null; the page file name only decides
        // which page rules are injected into system modules.
        Layout layout = (Layout) layoutDAO.findById(layoutID);

        if (layout == null) {

            if (logger.isErrorEnabled()) {
                String message = defaultMessage.getMessage("layout.cant.found.by.id", layoutID);
                logger.error(message);
            }

            return null;
        }

        setLayoutColumns(layout, pageFileName);

        return layout;
    }

    /**
     * 和getLayout(Integer layoutID, String pageFileName)的唯一区别是:<br/>
     * 这个不关心pageFileName，有些布局也确实不关心pageFileName<br/>
     * 如果关心pageFileName,应该使用getLayout(Integer layoutID, String pageFileName)<br/>
     * <br/>
     *
     * @param layoutID
     */
    public Layout getLayout(Integer layoutID) {

        Layout layout = (Layout) layoutDAO.findById(layoutID);

        if (layout == null) {

            if (logger.isErrorEnabled()) {
                String message = defaultMessage.getMessage("layout.cant.found.by.id", layoutID);
                logger.error(message);
            }

            return null;
        }

        // A null page file name makes setLayoutColumnModules skip the page template lookup, so no
        // rules are injected.
        setLayoutColumns(layout, null);

        return layout;
    }

    /**
     * @return 如果找不到该LayoutColumn或其所属Layout，则返回null<br/>
     */
    public Layout getLayoutByLayoutColumnID(Integer layoutColumnID) {

        LayoutColumn layoutColumn = (LayoutColumn) layoutColumnDAO.findById(layoutColumnID);

        if (layoutColumn == null) {

            return null;
        }

        Integer layoutID = layoutColumn.getLayoutID();

        // Returns the layout without loading its columns; callers that need modules must use a
        // getLayout overload instead.
        Layout layout = (Layout) layoutDAO.findById(layoutID);

        return layout;
    }

    public LayoutColumn getLayoutColumn(Integer layoutColumnID) {

        // Plain lookup by column ID with no layout loading or module filling.
        LayoutColumn layoutColumn = (LayoutColumn) layoutColumnDAO.findById(layoutColumnID);

        return layoutColumn;
    }

    /**
     * 获取布局
     *
     * @param layoutData 包含布局信息
     */
    public Layout getLayout(LayoutData layoutData) {

        Integer layoutID = layoutData.getLayoutID();

        Layout layout = (Layout) layoutDAO.findById(layoutID);

        if (layout == null) {

            if (logger.isErrorEnabled()) {
                String message = defaultMessage.getMessage("layout.cant.found.by.id", layoutID);
                logger.error(message);
            }

            return null;
        }

        // Columns are filled from the incoming layoutData, not from the modules stored for this
        // layout.
        setLayout(layout, layoutData);

        return layout;
    }

    /**
     * 对于layout，根据layoutData,填充数据到layout<br/>
     *
     * layout数据包括:<br/>
     * layout自身数据layoutID,layoutName,layoutOrder<br/>
     * 该布局内容包含的模块数据:ModuleInstanceID,ModuleID,Name,Module的自定义参数<br/>
     *
     * @param layout            待填充数据的layout<br/>
     * @param layoutData        来源layout数据<br/>
     */
    protected void setLayout(Layout layout, LayoutData layoutData) {

        // Each stored column is matched by name to layoutData's module areas, and each area is
        // persisted and then read back as a module; list position stands for module order.
        Integer layoutID = layout.getId();

        Map<String, List<ModuleLayoutArea>> layoutModulesMap = layoutData.getLayoutModulesMap();

        String                       templateDirectoryName = layout.getTemplateDirectoryName();
        List<LayoutColumn> layoutColumnsList = layoutColumnDAO.getLayoutColumnsList(layoutID);

        for (LayoutColumn layoutColumn : layoutColumnsList) {

            String layoutColumnName = layoutColumn.getName();
            // A column with no entry in layoutData gets an empty list, so it is still added to the
            // layout but holds no modules.
            List<ModuleLayoutArea> moduleLayoutAreasList = layoutModulesMap.get(layoutColumnName);
            if (moduleLayoutAreasList == null) {
                moduleLayoutAreasList = Collections.emptyList();
            }

            int          moduleLayoutAreasListSize = moduleLayoutAreasList.size();
            for (int moduleOrder = 0; moduleOrder < moduleLayoutAreasListSize; moduleOrder++) {

                ModuleLayoutArea moduleLayoutArea = moduleLayoutAreasList.get(moduleOrder);
                Integer                    moduleInstanceID = moduleLayoutArea.getModuleInstanceID();

                Module module = null;


                // Persists the area's data for this column before the module is resolved and read
                // back below.
                moduleManager.createOrUpdateModule(layoutColumn.getId(), moduleLayoutArea);

                String moduleID = moduleLayoutArea.getModuleID();

                // When the area carries no module ID, it is taken from the stored module instance
                // so the module directory can still be found.
                if(StringUtils.isBlank(moduleID)){
                    module = moduleManager.getModuleById(moduleInstanceID);
                    moduleID = module.getModuleID();
                }


                String   rootDirectoryName = SDKFileSystemUtil.getRootDirectoryName(
                        templateDirectoryName, moduleID);

                // If the module directory is not found, the error is logged and only this module
                // is skipped; the column is still added after the loop.
                try {

                    File moduleDirectory = getModuleDirectory(rootDirectoryName, moduleID);

                    module = moduleManager.getModule(moduleInstanceID, moduleDirectory);


                    layoutColumn.addModule(module);

                } catch (FileNotFoundException e) {

                    if (logger.isErrorEnabled()) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }

            layout.addLayoutColumn(layoutColumn);
        }
    }

    /**
     * Loads the column's stored modules, then injects the rules of the matching page template into
     * each one when that template can be found.
     */
    protected void setLayoutColumnModules(LayoutColumn layoutColumn,File templateDirectory,
                                String pageFileName) {

        Integer      layoutColumnID = layoutColumn.getId();

        List<Module> modulesList = moduleManager.getModulesList(layoutColumnID, templateDirectory);


        SiteTemplate siteTemplate = null;
        Page             page = null;
        // A failure to parse the site template is logged and leaves siteTemplate null, so the
        // modules are still added but get no rules.
        try {
            siteTemplate = getSiteTemplate(templateDirectory.getName());
        } catch (Exception e) {
            logger.error("parse template error!");

        }

        if (null != siteTemplate && null != pageFileName) {

            // Header and footer pages have no page template of their own, so they use the index
            // page's rules; for example "footer.json" looks up "index.json".
            if (pageFileName.equals("header.json") || pageFileName.equals("footer.json")) {
                pageFileName = "index.json";
            }

            page = siteTemplate.getPageTemplate(pageFileName);
        }

        for (Module module : modulesList) {

            if (page != null) {
                moduleManager.injectRuleIntoSystemModule(page, module);
            }

            layoutColumn.addModule(module);
        }
    }

    /**
     * 从数据库加载layout的布局列，并为每个布局列填充模块<br/>
     *
     * @param layout            待填充数据的layout<br/>
     * @param pageFileName      页面模板文件名，可以为null<br/>
     */
    protected void setLayoutColumns(Layout layout, String pageFileName) {

        Integer layoutID = layout.getId();

        // Module files are resolved under htdocsDirectory in the layout's template directory.
        File templateDirectory = new File(htdocsDirectory, layout.getTemplateDirectoryName());

        List<LayoutColumn> layoutColumnsList = layoutColumnDAO.getLayoutColumnsList(layoutID);

        for (LayoutColumn layoutColumn : layoutColumnsList) {

            setLayoutColumnModules(layoutColumn, templateDirectory, pageFileName);

            layout.addLayoutColumn(layoutColumn);
        }
    }

    /**
     * Never returns null: a missing layout with no stored columns gives an empty map.
     */
    @Nonnull
    public Map<String, LayoutColumn> getLayoutColumnsMap(Integer layoutID) {

        List<LayoutColumn> layoutColumnsList = layoutColumnDAO.getLayoutColumnsList(layoutID);

        Layout                       layout = (Layout) layoutDAO.findById(layoutID);

        // Insertion order is kept, so the map follows the DAO's column order or the LayoutType's
        // column name order.
        Map<String, LayoutColumn> layoutColumnsMap = Maps.newLinkedHashMap();

        // Columns are created lazily: a stored layout with no column rows gets one saved column
        // for each name of its prototype's LayoutType.
        if (layoutColumnsList.isEmpty() && layout != null) {

            Integer layoutPrototypeID = layout.getPrototypeID();

            LayoutType layoutType = LayoutType.getLayoutType(layoutPrototypeID);

            List<String> columnNamesList = layoutType.getColumnNamesList();

            for (String columnName : columnNamesList) {

                LayoutColumn layoutColumn = new LayoutColumn();

                layoutColumn.setLayoutID(layoutID);
                layoutColumn.setName(columnName);

                // The ID returned by save is set on the new column so callers can attach modules
                // to it at once.
                Integer layoutColumnID = (Integer) layoutColumnDAO.save(layoutColumn);

                layoutColumn.setId(layoutColumnID);

                layoutColumnsMap.put(columnName, layoutColumn);

            }

        } else {

            // If two stored columns share a name, the later one replaces the earlier in the map.
            for (LayoutColumn layoutColumn : layoutColumnsList) {
                String name = layoutColumn.getName();
                layoutColumnsMap.put(name, layoutColumn);
            }
        }

        return layoutColumnsMap;
    }

    /**
     * Deletes only the layout row; its columns, modules and parameters stay, unlike
     * removeLayout(Layout). The given name is matched as the layout type name.
     */
    public Layout removeLayout(String layoutName, String templateDirectoryName, String pageFileName,
                               int layoutOrder) {

        Layout layout = layoutDAO.getLayout(templateDirectoryName, pageFileName, layoutName,
                layoutOrder);

        if (layout == null) {

            return null;
        }

        layoutDAO.delete(layout);

        return layout;
    }

    /**
     * Cascades by hand: the layout row, then each of its columns, then each module in those
     * columns and that module's parameters.
     */
    public void removeLayout(Layout layout) {

        layoutDAO.delete(layout);

        Integer layoutID = layout.getId();

        // Columns are still found by the layout's ID after the layout row itself is deleted.
        List<LayoutColumn> layoutColumnsList = layoutColumnDAO.getLayoutColumnsList(layoutID);

        for (LayoutColumn layoutColumn : layoutColumnsList) {

            layoutColumnDAO.delete(layoutColumn);

            Integer layoutColumnID = layoutColumn.getId();

            List<Module> modulesList = moduleDAO.getModulesList(layoutColumnID);

            for (Module module : modulesList) {

                moduleDAO.delete(module);

                Integer moduleInstanceID = module.getId();

                // Parameters are removed by module instance ID after the module row is deleted.
                moduleParameterManager.removeModuleParameters(moduleInstanceID);
            }

        }
    }

    /**
     * 保存布局，并按布局类型重新创建其布局列<br/>
     * 本方法不会保存layout包含的module<br/>
     *
     * @param layout
     */
    public void saveLayout(Layout layout) {

        // layout自身
        Integer layoutID = (Integer) layoutDAO.save(layout);

        // 布局列
        layoutColumnDAO.removeLayoutColumnsList(layoutID);

        // The prototype ID picks the LayoutType whose column names define the fresh columns; the
        // old column rows were removed just above.
        Integer layoutTypeValue = layout.getPrototypeID();

        LayoutType layoutType = LayoutType.getLayoutType(layoutTypeValue);

        List<String> columnNamesList = layoutType.getColumnNamesList();

        for (String columnName : columnNamesList) {

            LayoutColumn layoutColumn = new LayoutColumn();

            layoutColumn.setLayoutID(layoutID);
            layoutColumn.setName(columnName);

            Integer layoutColumnID = (Integer) layoutColumnDAO.save(layoutColumn);

            layoutColumn.setId(layoutColumnID);

            layout.addLayoutColumn(layoutColumn);
        }

        // 更新后，layout的layoutID可能变化，所以这里重新设置layoutID
        layout.setId(layoutID);
    }

    /**
     * Each layout gets its position in the page's layout list as its order, starting at 0; the
     * page's name is used as the page file name.
     */
    public void createPageLayouts(com.taobao.tae.sdk.api.json.Page pageDate,
                                    String templateDirectoryName) throws Exception {

        int i = 0;

        for (com.taobao.tae.sdk.api.json.Layout layoutData : pageDate.getLayouts()) {
            createLayoutIfRequired(layoutData, templateDirectoryName,pageDate.getName(), i++);
        }
    }

    /**
     * 在页面中创建布局
     * 若已存在同样的布局且其模块没有变化，则直接返回已有布局
     */
    public Layout createLayoutIfRequired(com.taobao.tae.sdk.api.json.Layout layoutData,
                                            String templateDirectoryName, String pageFileName,
                                            int layoutOrder) throws Exception {

        // The layout type name and order find the stored layout, which is kept only if every
        // incoming column matches it exactly.
        String layoutTypeName = layoutData.getType();

        {
            //判断该layout是否需要创建

            Layout existedLayout = getLayout(templateDirectoryName, pageFileName, layoutTypeName,
                    layoutOrder);



            // A column is changed if it is missing, if its module count differs, or if any
            // position has a null stored order, a different order or a different module ID; stored
            // columns absent from the incoming data are not checked.
            if (existedLayout != null) {

                boolean updatedCase = false;

                Map<String, LayoutColumn> layoutColumnsMap = existedLayout.getLayoutColumnsMap();
                Map<String, List<ModuleLayout>> modulesMap = layoutData.getModules();

                for (Map.Entry<String, List<ModuleLayout>> modulesEntry : modulesMap.entrySet()) {

                    String columnName = modulesEntry.getKey();
                    List<ModuleLayout> moduleLayoutsList = modulesEntry.getValue();

                    LayoutColumn existedLayoutColumn = layoutColumnsMap.get(columnName);


                    if (existedLayoutColumn == null) {
                        updatedCase = true;
                        break;
                    }

                    List<Module> modulesList = existedLayoutColumn.getModulesList();

                    int modulesSize = modulesList.size();
                    int moduleLayoutsListSize = moduleLayoutsList.size();
                    if (modulesSize != moduleLayoutsListSize) {
                        updatedCase = true;
                        break;
                    }

                    for (int moduleOrder = 0; moduleOrder < moduleLayoutsListSize; moduleOrder++) {

                        ModuleLayout moduleLayout = moduleLayoutsList.get(moduleOrder);

                        String moduleID = moduleLayout.getModuleID();

                        Module existedModule = modulesList.get(moduleOrder);

                        Integer existedModuleOrder = existedModule.getModuleOrder();

                        // The Integer order is unboxed against the int position; for example
                        // incoming [a, b] against stored a at 0 and c at 1 fails at position 1 on
                        // the module ID.
                        boolean needUpdate = existedModuleOrder == null
                                || existedModuleOrder != moduleOrder
                                || !moduleID.equals(existedModule.getModuleID());

                        if (needUpdate) {
                            updatedCase = true;
                            break;
                        }
                    }
                }

                if (!updatedCase) {
                    return existedLayout;
                }



                // A changed layout is deleted with its columns, modules and parameters before a
                // new one is built, so no stale modules remain.
                removeLayout(existedLayout);

            }



            Layout layout = new Layout();
            File templateDirectory = new File(htdocsDirectory, templateDirectoryName);
            // Any failure to parse the site template here propagates to the caller, unlike in
            // setLayoutColumnModules.
            SiteTemplate siteTemplate = getSiteTemplate(templateDirectoryName);

            LayoutType layoutType = LayoutType.getLayoutType(layoutTypeName);


            //全局页脚页面中的head布局按foot处理
            if (LayoutType.HEAD.equals(layoutType) && pageFileName.equals(siteTemplate.getGlobalFooter())) {
                // A head layout on the page that is the template's global footer is stored with
                // the FOOT prototype, so its columns follow the foot type.
                layoutType = LayoutType.FOOT;
            }

            layout.setName(layoutTypeName);
            layout.setOrder(layoutOrder);
            layout.setPrototypeID(layoutType.getValue());
            layout.setPageFileName(pageFileName);
            layout.setTemplateDirectoryName(templateDirectoryName);

            // Saving creates the columns named by the layout type and adds them to the layout,
            // giving the column map read just below.
            saveLayout(layout);

            {
                Map<String, LayoutColumn> layoutColumnsMap = layout.getLayoutColumnsMap();
                Map<String, List<ModuleLayout>> moduleLayoutsMap = layoutData.getModules();

                Page pageTemplate = null;
                if (null != siteTemplate && null != pageFileName) {

                    // Same header and footer to index mapping as in setLayoutColumnModules, so new
                    // modules get the index page's rules.
                    if(pageFileName.equals("header.json")||pageFileName.equals("footer.json")){
                        pageFileName = "index.json";
                    }

                    pageTemplate = siteTemplate.getPageTemplate(pageFileName);
                }
                for (Map.Entry<String, List<ModuleLayout>> moduleLayoutEntry : moduleLayoutsMap.entrySet()) {

                    String layoutColumnName = moduleLayoutEntry.getKey();
                    LayoutColumn layoutColumn = layoutColumnsMap.get(layoutColumnName);
                    // Incoming column names not defined by the layout type are skipped with their
                    // modules.
                    if (layoutColumn == null) {
                        continue;
                    }

                    List<ModuleLayout> moduleLayoutsList = moduleLayoutEntry.getValue();

                    int moduleOrder = 0;
                    for (ModuleLayout moduleLayout : moduleLayoutsList) {

                        String moduleID = moduleLayout.getModuleID();

                        // Each module ID is resolved to its directory in the template, whose
                        // module.xml is parsed into the module template.
                        File moduleDirectory = moduleManager.makeModuleDirectory(templateDirectory,
                            moduleID);
                        File moduleDescriptor = new File(moduleDirectory, "module.xml");

                        ModuleTemplate moduleTemplate = TemplateUtil
                            .parseModule(moduleDescriptor);

                        Module module = moduleManager
                            .createPrototypeModuleIfAbsent(moduleTemplate);

                        // Clearing the ID before save lets the returned ID become this instance's
                        // ID, separate from the prototype module's own.
                        module.setId(null);

                        // The order is the position within the column's incoming list, which is
                        // what the change check above compares against.
                        module.setModuleOrder(moduleOrder);
                        module.setLayoutColumnID(layoutColumn.getId());

                        Integer moduleInstanceID = (Integer) moduleDAO.save(module);
                        module.setId(moduleInstanceID);

                        layoutColumn.addModule(module);

                        if (pageTemplate != null) {
                            moduleManager.injectRuleIntoSystemModule(pageTemplate, module);
                        }

                        moduleOrder++;
                    }

                    layout.addLayoutColumn(layoutColumn);

                }


            }

            return layout;
        }
    }



    /**
     * Saves one module instance per incoming entry in the column, in list order, like the inner
     * loop of createLayoutIfRequired but without rule injection.
     */
    private void module(File templateDirectory, LayoutColumn layoutColumn,
                        List<ModuleLayout> moduleLayoutsList)
                                                                     throws Exception {

        int moduleOrder = 0;
        for (ModuleLayout moduleLayout : moduleLayoutsList) {

            String moduleID = moduleLayout.getModuleID();

            File moduleDriectory = moduleManager.makeModuleDirectory(templateDirectory, moduleID);
            File moduleDescriptor = new File(moduleDriectory, "module.xml");

            ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);

            Module module = moduleManager.createPrototypeModuleIfAbsent(moduleTemplate);

            // The prototype's ID is cleared so the ID returned by save is set as this instance's
            // ID.
            module.setId(null);

            module.setModuleOrder(moduleOrder);
            module.setLayoutColumnID(layoutColumn.getId());

            Integer moduleInstanceID = (Integer) moduleDAO.save(module);
            module.setId(moduleInstanceID);

            layoutColumn.addModule(module);

            moduleOrder++;
        }

    }

    public void updatePageLayoutData(PageLayoutData pageLayoutData) {

    }

    /**
     * 获取修改后的模块配置参数,为修改做准备
     */
    public Map<Integer, Map<String, ModuleParameter>> getModuleParametersMap(LayoutData layoutData) {

        // The layout is rebuilt from layoutData, so the parameters read below are those of the
        // modules as they were just updated.
        Layout layout = getLayout(layoutData);

        if (layout == null) {

            if (logger.isErrorEnabled()) {

                Integer layoutID = layoutData.getLayoutID();
                String message = defaultMessage.getMessage("layout.cant.found.by.id", layoutID);
                logger.error(message);
            }

            // A layout that is not found gives an empty map, not null.
            return Collections.emptyMap();
        }

        Map<Integer, Map<String, ModuleParameter>> moduleParametersMap = Maps
            .newHashMap();

        for (LayoutColumn layoutColumn : layout.getLayoutColumnsMap().values()) {

            List<Module> modulesList = layoutColumn.getModulesList();

            for (Module module : modulesList) {

                Map<String, ModuleParameter> parametersMap = module.getModuleParametersMap();

                // Keyed by module instance ID; a module that shows up twice keeps its last
                // parameter map.
                moduleParametersMap.put(module.getId(), parametersMap);
            }
        }

        return moduleParametersMap;
    }

    public void updateLayoutColumn(LayoutColumn layoutColumn) {

    }

    /**
     * 更新布局
     */
    public void updateLayout(Layout exitedLayout) {

        layoutDAO.update(exitedLayout);
    }


    /**
     * Returns the template's layouts as the DAO gives them, without loading columns or modules.
     */
    public List<Layout> getLayout(String templateDirName) {
        return layoutDAO.getLayout(templateDirName);
    }

}
