/*
 * Builds, compares, saves and deletes page layouts stored as layout rows, their named columns,
 * module instances placed in each column and each instance's parameters, working through the
 * layout, column and module DAOs plus the module and parameter managers. Read paths fill a Layout
 * in a fixed order: columns first, then the modules of each column, then each module's parameters.
 * One read path places modules from the stored column links and parses their module descriptors
 * from the template directory under htdocs; the other places modules from client-supplied
 * LayoutData. createLayoutIfRequired loads a stored layout, compares it with the JSON definition,
 * and only on a difference deletes it and rebuilds it through saveLayout and the module DAO.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.enums.LayoutType;
import com.taobao.tae.sdk.api.json.LayoutData;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.json.ModuleLayoutArea;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.json.PageLayoutData;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 布局管理器
 */
@Service(value = "layoutManager")
public class LayoutManager extends BaseManager {

    /**
     * Layout rows, found either by ID or by template directory, page file, layout type name and
     * order.
     */
    @Autowired
    private LayoutDAO layoutDAO;

    /**
     * Column rows, always listed by the ID of the layout they belong to.
     */
    @Autowired
    private LayoutColumnDAO layoutColumnDAO;

    /**
     * Module instance rows, listed per column ID; also creates the prototype module that new
     * instances are copied from.
     */
    @Autowired
    private ModuleDAO moduleDAO;

    @Autowired
    private ModuleManager moduleManager;
    
    /**
     * Supplies each instance's parameters, keyed by template directory, module ID and instance ID.
     */
    @Autowired
    private ModuleParameterManager moduleParameterManager;

    /**
     * Every layout in the DAO's map is filled in place by setLayout(Layout), and the same map is
     * returned. A module descriptor that fails to parse aborts the whole call with a
     * RuntimeException.
     */
    public Map<Integer, Layout> getLayoutsMap(String templateDirectoryName, String pageFileName) {
        Map<Integer, Layout> layoutsMap = layoutDAO.getLayoutsMap(templateDirectoryName, pageFileName);
        for (Map.Entry<Integer, Layout> layoutEntry : layoutsMap.entrySet()) {
            Layout layout = layoutEntry.getValue();
            setLayout(layout);
        }
        return layoutsMap;
    }

    /**
     * Builds the logged error text from the key "layout.cant.found.by.id" and the missing ID.
     */
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    /**
     * Returns null when nothing matches. Otherwise the layout comes back with columns, modules,
     * parameters and module templates attached, which createLayoutIfRequired needs for its
     * comparison.
     */
    public Layout getLayout(String templateDirectoryName, String pageFileName, String layoutTypeName, int layoutOrder) {
        Layout layout = layoutDAO.getLayout(templateDirectoryName, pageFileName, layoutTypeName, layoutOrder);
        if (layout == null) {
            return null;
        }
        setLayout(layout);
        return layout;
    }

    /**
     * When the ID is unknown, logs an error (only if error logging is enabled) and returns null
     * instead of throwing.
     */
    public Layout getLayout(Integer layoutID) {
        Layout layout = layoutDAO.findById(layoutID);
        if (layout == null) {
            if (logger.isErrorEnabled()) {
                String message = defaultMessage.getMessage("layout.cant.found.by.id", layoutID);
                logger.error(message);
            }
            return null;
        }
        setLayout(layout);
        return layout;
    }

    /**
     * Returns the layout row only, with no columns, modules or parameters attached. It returns
     * null when the column ID is unknown.
     */
    public Layout getLayoutByLayoutColumnID(Integer layoutColumnID) {
        LayoutColumn layoutColumn = layoutColumnDAO.findById(layoutColumnID);
        if (layoutColumn == null) {
            return null;
        }
        Integer layoutID = layoutColumn.getLayoutID();
        Layout layout = layoutDAO.findById(layoutID);
        return layout;
    }

    /**
     * 获取指定布局列ID的布局列对象
     * 
     * @param layoutColumnID 布局列ID
     * @return 该布局列ID的布局列对象
     */
    public LayoutColumn getLayoutColumn(Integer layoutColumnID) {
        LayoutColumn layoutColumn = layoutColumnDAO.findById(layoutColumnID);
        return layoutColumn;
    }

    /**
     * Only the layout ID is taken from layoutData to find the row. Which modules sit in which
     * column, and in what order, comes from layoutData rather than from stored column links.
     */
    public Layout getLayout(LayoutData layoutData) {
        Integer layoutID = layoutData.getLayoutID();
        Layout layout = layoutDAO.findById(layoutID);
        if (layout == null) {
            if (logger.isErrorEnabled()) {
                String message = defaultMessage.getMessage("layout.cant.found.by.id", layoutID);
                logger.error(message);
            }
            return null;
        }
        setLayout(layout, layoutData);
        return layout;
    }

    /**
     * 根据布局ID获取该布局下各布局列
     * 
     * @param layout 布局对象
     * @param layoutData 该布局的布局数据
     */
    protected void setLayout(Layout layout, LayoutData layoutData) {
        Integer layoutID = layout.getId();

        // Maps each column name to the module areas the client placed in it. The list index is the
        // module's position in that column.
        Map<String, List<ModuleLayoutArea>> layoutModulesMap = layoutData.getLayoutModulesMap();

        List<LayoutColumn> layoutColumnsList = layoutColumnDAO.getLayoutColumnsList(layoutID);
        for (LayoutColumn layoutColumn : layoutColumnsList) {
            String layoutColumnName = layoutColumn.getName();

            // Each stored column name is expected to be a key of the map, because the list is used
            // without a null check.
            List<ModuleLayoutArea> moduleLayoutAreasList = layoutModulesMap.get(layoutColumnName);
            int moduleLayoutAreasListSize = moduleLayoutAreasList.size();

            for (int moduleOrder = 0; moduleOrder < moduleLayoutAreasListSize; ++moduleOrder) {
                ModuleLayoutArea moduleLayoutArea = moduleLayoutAreasList.get(moduleOrder);
                Integer moduleInstanceID = moduleLayoutArea.getModuleInstanceID();

                // An instance ID with no stored module is skipped, so the column can end up with
                // fewer modules than the client listed. No module template is attached on this
                // path.
                Module module = moduleDAO.findById(moduleInstanceID);

                if (module != null) {
                    layoutColumn.addModule(module);
                    String templateDirectoryName = layout.getTemplateDirectoryName();
                    String moduleID = module.getModuleID();
                    List<ModuleParameter> moduleParametersList = moduleParameterManager.getModuleParametersList(templateDirectoryName, moduleID, moduleInstanceID);
                    for (ModuleParameter moduleParameter : moduleParametersList) {
                        module.addModuleParameter(moduleParameter);
                    }
                }
            }
            // The column is attached to the layout only after all of its modules and their
            // parameters are filled in.
            layout.addLayoutColumn(layoutColumn);
        }
    }

    protected void setLayout(Layout layout) {
        Integer layoutID = layout.getId();
        // Module descriptors are resolved under htdocs/<template directory name of the layout>.
        File web = SDKFileSystemUtil.htdocs();
        File templateDirectory = new File(web, layout.getTemplateDirectoryName());
        String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
        // Cache local to this call, mapping module ID to parsed template. For example, two
        // instances of the same module ID in different columns parse its descriptor once and share
        // one ModuleTemplate.
        Map<String, ModuleTemplate> moduleTemplatesMap = Maps.newHashMap();
        layout.getLayoutColumnsMap();
        List<LayoutColumn> layoutColumnsList = layoutColumnDAO.getLayoutColumnsList(layoutID);
        for (LayoutColumn layoutColumn : layoutColumnsList) {
            layout.addLayoutColumn(layoutColumn);
            Integer layoutColumnID = layoutColumn.getId();
            List<Module> modulesList = moduleDAO.getModulesList(layoutColumnID);
            for (Module module : modulesList) {
                layoutColumn.addModule(module);
                {
                    // Parameters are loaded per instance, so two instances of the same module ID
                    // keep separate values.
                    Integer moduleInstanceID = module.getId();
                    String templateDirectoryName = layout.getTemplateDirectoryName();
                    String moduleID = module.getModuleID();
                    List<ModuleParameter> moduleParametersList = moduleParameterManager.getModuleParametersList(templateDirectoryName, moduleID, moduleInstanceID);
                    for (ModuleParameter moduleParameter : moduleParametersList) {
                        module.addModuleParameter(moduleParameter);
                    }
                }

                String moduleID = module.getModuleID();
                ModuleTemplate moduleTemplate = moduleTemplatesMap.get(moduleID);
                if (moduleTemplate == null) {

                    // A descriptor is parsed only on the first miss for its module ID in this
                    // call.
                    File moduleDescriptor = FileSystemUtil.moduleDescriptor(templateDirectoryAbsolutePath, moduleID);
                    try {
                        moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
                        moduleTemplatesMap.put(moduleID, moduleTemplate);
                    } catch (Exception e) {
                        // Any parse failure is rethrown unchecked. Columns and modules already
                        // attached stay on the layout object.
                        throw new RuntimeException(e);
                    }
                }
                module.setModuleTemplate(moduleTemplate);
            }
        }
    }

    /**
     * 获取某一布局下的布局列数组.
     * 
     * @param layoutID 布局对象ID
     * @return 布局列数组
     */
    @Nonnull
    public Map<String, LayoutColumn> getLayoutColumnsMap(Integer layoutID) {
        // If the layout has no stored columns but the layout row exists, this creates and persists
        // one column for each name its layout type defines. Otherwise it maps the stored columns
        // by name, and a later duplicate name replaces an earlier one. The result is never null:
        // it is empty when neither columns nor the layout exist.
        List<LayoutColumn> layoutColumns = layoutColumnDAO.getLayoutColumnsList(layoutID);
        Layout layout = layoutDAO.findById(layoutID);
        // A linked map keeps columns in the type's declared order, or in the order the DAO lists
        // them.
        Map<String, LayoutColumn> layoutColumnsMap = Maps.newLinkedHashMap();
        if (layoutColumns.isEmpty() && layout != null) {
            Integer layoutPrototypeID = layout.getPrototypeID();
            // The stored prototype ID is the LayoutType's integer value, the same value
            // saveLayout's callers set through setPrototypeID.
            LayoutType layoutType = LayoutType.getLayoutType(layoutPrototypeID.intValue());
            List<String> columnNamesList = layoutType.getColumnNamesList();
            for (String columnName : columnNamesList) {
                LayoutColumn layoutColumn = new LayoutColumn();
                layoutColumn.setLayoutID(layoutID);
                layoutColumn.setName(columnName);
                // The generated ID returned by save is written back so callers get columns they
                // can attach modules to.
                Integer layoutColumnID = layoutColumnDAO.save(layoutColumn);
                layoutColumn.setId(layoutColumnID);
                layoutColumnsMap.put(columnName, layoutColumn);
            }
        }
        else {
            for (LayoutColumn layoutColumn : layoutColumns) {
                String name = layoutColumn.getName();
                layoutColumnsMap.put(name, layoutColumn);
            }
        }
        return layoutColumnsMap;
    }

    /**
     * 移除一个布局对象
     * 
     * @param layoutName 布局名
     * @param templateDirectoryName 模板目录名
     * @param pageFileName html文件名
     * @param layoutOrder 布局次序。在同样的布局名下，布局次序从0开始
     * @return 被移除的布局对象
     */
    public Layout removeLayout(String layoutName, String templateDirectoryName, String pageFileName, int layoutOrder) {
        // Deletes only the layout row. Its columns, modules and parameters are left in place,
        // unlike the cascading removeLayout(Layout).
        Layout layout = layoutDAO.getLayout(templateDirectoryName, pageFileName, layoutName, layoutOrder);
        if (layout == null) {
            return null;
        }
        layoutDAO.delete(layout);
        return layout;
    }

    /**
     * 移除一个布局对象
     * 
     * @param layout 布局对象
     */
    public void removeLayout(Layout layout) {
        // Deletion cascades from the layout row to each of its columns, then to each column's
        // modules, then to each module's parameters. Children are looked up by parent ID after the
        // parent row is deleted.
        layoutDAO.delete(layout);
        Integer layoutID = layout.getId();

        List<LayoutColumn> layoutColumnsList = layoutColumnDAO.getLayoutColumnsList(layoutID);
        for (LayoutColumn layoutColumn : layoutColumnsList) {
            layoutColumnDAO.delete(layoutColumn);
            Integer layoutColumnID = layoutColumn.getId();

            List<Module> modulesList = moduleDAO.getModulesList(layoutColumnID);
            for (Module module : modulesList) {
                moduleDAO.delete(module);
                Integer moduleInstanceID = module.getId();
                moduleParameterManager.removeModuleParameters(moduleInstanceID);
            }
        }
    }

    /**
     * 保存布局
     * 
     * @param layout 布局
     */
    public void saveLayout(Layout layout) {
        // The ID returned by save is used to drop any columns already stored under it and to
        // recreate them from the layout type's column names. Every call therefore replaces the
        // column set. Module rows are not touched here.
        Integer layoutID = layoutDAO.save(layout);
        layoutColumnDAO.removeLayoutColumnsList(layoutID);
        {
            Integer layoutTypeValue = layout.getPrototypeID();
            LayoutType layoutType = LayoutType.getLayoutType(layoutTypeValue.intValue());
            List<String> columnNamesList = layoutType.getColumnNamesList();
            for (String columnName : columnNamesList) {
                LayoutColumn layoutColumn = new LayoutColumn();
                layoutColumn.setLayoutID(layoutID);
                layoutColumn.setName(columnName);
                Integer layoutColumnID = layoutColumnDAO.save(layoutColumn);
                layoutColumn.setId(layoutColumnID);
                layout.addLayoutColumn(layoutColumn);
            }
        }
        // The ID is set on the layout only after the columns are built; the columns take their
        // layout ID from the local value.
        layout.setId(layoutID);
    }

    /**
     * 创建页面的布局
     * 
     * @param jsonPage 页面定义json数据
     * @param templateDirectoryName 模板目录名.调用本方法前必须确认该模板目录存在并有效
     */
    public void createPageLayouts(Page jsonPage, String templateDirectoryName) throws Exception {

        // The order counts layouts in page order starting at 0, across all types. For example, the
        // third layout gets order 2 whatever its type, and getLayout looks layouts up by type name
        // together with this order.
        int layoutOrder = 0;
        for (com.taobao.tae.sdk.api.json.Layout jsonLayout : jsonPage.getLayouts()) {
            createLayoutIfRequired(jsonLayout, templateDirectoryName, jsonPage.getName(), layoutOrder++);
        }
    }

    /**
     * 创建或重建布局.本方法将首先确定是否需要建立布局.
     * <p>
     * 如果待建的布局和库中已存在的布局结构一致，则不会进行重建工作。
     * <p>
     * <b>注</b>：本方法会把附加的布局数据丢弃。
     * 
     * @param jsonLayout 布局
     * @param templateDirectoryName 模板目录名
     * @param pageFileName 页面文件名
     * @param layoutOrder 布局次序
     */
    public Layout createLayoutIfRequired(com.taobao.tae.sdk.api.json.Layout jsonLayout, String templateDirectoryName, String pageFileName, int layoutOrder) throws Exception {

        String layoutTypeName = jsonLayout.getType();
        // A stored match comes back fully populated, so its modules can be compared below.
        // Descriptor parse errors propagate to the caller.
        Layout existedLayout = getLayout(templateDirectoryName, pageFileName, layoutTypeName, layoutOrder);
        if (existedLayout != null) {
            boolean changed = false;

            // A rebuild is triggered when a JSON column is missing from the stored columns, its
            // module count differs, or the module at index i has a stored order other than i or a
            // different module ID. For example, stored [a,b] with orders 0 and 1 against JSON
            // [a,b] keeps the layout, while JSON [b,a] rebuilds it. Stored columns absent from the
            // JSON do not trigger a rebuild.
            Map<String, LayoutColumn> layoutColumnsMap = existedLayout.getLayoutColumnsMap();
            Map<String, List<ModuleLayout>> modulesMap = jsonLayout.getModules();
            for (Map.Entry<String, List<ModuleLayout>> modulesEntry : modulesMap.entrySet()) {
                String columnName = modulesEntry.getKey();
                List<ModuleLayout> moduleLayoutsList = modulesEntry.getValue();
                LayoutColumn existedLayoutColumn = layoutColumnsMap.get(columnName);
                if (existedLayoutColumn == null) {
                    changed = true;
                    break;
                }
                List<Module> modulesList = existedLayoutColumn.getModulesList();
                int modulesSize = modulesList.size();
                int moduleLayoutsListSize = moduleLayoutsList.size();
                if (modulesSize != moduleLayoutsListSize) {
                    changed = true;
                    break;
                }
                // 确保json定义的模块次序和所建模块的次序、类型完全一致
                for (int moduleOrder = 0; moduleOrder < moduleLayoutsListSize; ++moduleOrder) {
                    ModuleLayout moduleLayout = moduleLayoutsList.get(moduleOrder);
                    String moduleID = moduleLayout.getModuleID();
                    Module existedModule = modulesList.get(moduleOrder);
                    Integer existedModuleOrder = existedModule.getModuleOrder();
                    if (existedModuleOrder == null || existedModuleOrder.intValue() != moduleOrder || !moduleID.equals(existedModule.getModuleID())) {
                        changed = true;
                        break;
                    }
                }
            }
            if (!changed) {
                return existedLayout;
            }
            // The old layout and all its columns, instances and parameters are deleted, so
            // parameter values set on the old instances are lost.
            removeLayout(existedLayout);
        }

        Layout layout = new Layout();

        File web = SDKFileSystemUtil.htdocs();
        File templateDirectory = new File(web, templateDirectoryName);
        // The site template supplies the global footer's page file name for the check below.
        SiteTemplate siteTemplate = getSiteTemplate(templateDirectoryName);

        LayoutType layoutType = LayoutType.getLayoutType(layoutTypeName);
        // 全局页脚页面中的HEAD布局应当作为FOOT布局
        if (LayoutType.HEAD.equals(layoutType) && pageFileName.equals(siteTemplate.getGlobalFooter())) {
            layoutType = LayoutType.FOOT;
        }
        // The name keeps the JSON type string even when the type became FOOT, so later lookups by
        // type name and order still find this layout.
        layout.setName(layoutTypeName);
        layout.setOrder(layoutOrder);
        layout.setPrototypeID(layoutType.getValue());
        layout.setPageFileName(pageFileName);
        layout.setTemplateDirectoryName(templateDirectoryName);
        // saveLayout must run before modules are added, because it assigns the layout ID and
        // creates the columns whose IDs the instances need.
        saveLayout(layout);

        Map<String, LayoutColumn> layoutColumnsMap = layout.getLayoutColumnsMap();
        Map<String, List<ModuleLayout>> moduleLayoutsMap = jsonLayout.getModules();
        for (Map.Entry<String, List<ModuleLayout>> moduleLayoutEntry : moduleLayoutsMap.entrySet()) {
            String layoutColumnName = moduleLayoutEntry.getKey();
            // Each JSON column name must be one of the columns the layout type defines; the
            // instance's column ID is read from the column found here.
            LayoutColumn layoutColumn = layoutColumnsMap.get(layoutColumnName);

            List<ModuleLayout> moduleLayoutsList = moduleLayoutEntry.getValue();
            int moduleOrder = 0;
            for (ModuleLayout moduleLayout : moduleLayoutsList) {

                String moduleID = moduleLayout.getModuleID();

                // The module directory is made under the template directory, and its module.xml
                // descriptor is parsed to find or create the prototype module.
                File moduleDriectory = moduleManager.makeModuleDirectory(templateDirectory, moduleID);

                File moduleDescriptor = new File(moduleDriectory, "module.xml");
                ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);

                Module module = moduleDAO.createPrototypeModuleIfAbsent(moduleTemplate);
                // The prototype's ID is cleared and the ID returned by save becomes the instance
                // ID, so each placement gets its own instance. Its order is its 0-based index in
                // the JSON list.
                module.setId(null);
                module.setModuleOrder(moduleOrder);
                module.setLayoutColumnID(layoutColumn.getId());
                Integer moduleInstanceID = moduleDAO.save(module);

                module.setId(moduleInstanceID);
                layoutColumn.addModule(module);

                moduleOrder++;
            }
            // The column is already in the layout's map, so this re-adds the same object.
            layout.addLayoutColumn(layoutColumn);
        }

        return layout;
    }

    /**
     * 自身数据库局部，建立该模板局列下的模块.
     * <p>
     * 该调用将对数据库局部重建数据,使得数据和json一致
     * 
     * @param templateDirectory 模板目录
     * @param layoutColumn 该模板局列
     * @param moduleLayoutsList 该模版所包含模块列表
     */
    private void module(File templateDirectory, LayoutColumn layoutColumn, List<ModuleLayout> moduleLayoutsList)
            throws Exception {
        // Creates one instance per JSON module entry in the given column, following the same steps
        // and 0-based ordering as the rebuild loop in createLayoutIfRequired.
        int moduleOrder = 0;
        for (ModuleLayout moduleLayout : moduleLayoutsList) {

            String moduleID = moduleLayout.getModuleID();

            File moduleDriectory = moduleManager.makeModuleDirectory(templateDirectory, moduleID);

            File moduleDescriptor = new File(moduleDriectory, "module.xml");
            ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);

            Module module = moduleDAO.createPrototypeModuleIfAbsent(moduleTemplate);
            module.setId(null);
            module.setModuleOrder(moduleOrder);
            module.setLayoutColumnID(layoutColumn.getId());
            Integer moduleInstanceID = moduleDAO.save(module);
            module.setId(moduleInstanceID);
            layoutColumn.addModule(module);

            moduleOrder++;
        }
    }

    public void updatePageLayoutData(PageLayoutData pageLayoutData) {
    }

    /**
     * 获取某一布局中所有模块的参数.
     * <p>
     * 输入的布局将作为判别参考作用，参数值最终以布局中的模块参数值为准
     * 
     * @param layoutData 该布局模块的数据
     * @return 该布局中各模块的参数
     */
    public Map<Integer, Map<String, ModuleParameter>> getModuleParametersMap(LayoutData layoutData) {
        // When the layout is unknown, the result is an empty immutable map.
        Layout layout = getLayout(layoutData);
        if (layout == null) {
            if (logger.isErrorEnabled()) {
                Integer layoutID = layoutData.getLayoutID();
                String message = defaultMessage.getMessage("layout.cant.found.by.id", layoutID);
                logger.error(message);
            }
            return Collections.emptyMap();
        }
        // Keyed by module instance ID. Modules skipped because their instance no longer exists do
        // not appear.
        Map<Integer, Map<String, ModuleParameter>> moduleParametersMap = Maps.newHashMap();

        Map<String, LayoutColumn> layoutColumnsMap = layout.getLayoutColumnsMap();
        for (LayoutColumn layoutColumn : layoutColumnsMap.values()) {
            List<Module> modulesList = layoutColumn.getModulesList();
            for (Module module : modulesList) {
                Map<String, ModuleParameter> parametersMap = module.getModuleParametersMap();
                moduleParametersMap.put(module.getId(), parametersMap);
            }
        }
        return moduleParametersMap;
    }

    public void updateLayoutColumn(LayoutColumn layoutColumn) {
        // XXX 需要更新布局列下模块次序.对数据库操作，为了优化可以仅更新模块次序不同的模块. 此处建议用批量save or update方式
    }

    /**
     * Updates the layout row only; columns and modules are not written.
     */
    public void updateLayout(Layout exitedLayout) {
        layoutDAO.update(exitedLayout);
    }

    /**
     * All layouts of one template directory, returned as stored, without columns or modules
     * attached.
     */
    public List<Layout> getLayout(String templateDirName){
    	return layoutDAO.getLayout(templateDirName);
    }
}
