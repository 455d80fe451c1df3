package com.taobao.tae.sdk.api.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A layout of a JSON page: its layout type name and, per column name, the modules of that column
 * in order.
 */
public class Layout {

    private String type;

    private Map<String, List<ModuleLayout>> modules = new LinkedHashMap<String, List<ModuleLayout>>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, List<ModuleLayout>> getModules() {
        return modules;
    }

    public void setModules(Map<String, List<ModuleLayout>> modules) {
        this.modules = modules;
    }

    /** Adds the module to the column's list, making the list if the column has none; a null module only makes it. */
    public void addModuleLayout(String column, ModuleLayout moduleLayout) {
        if (!modules.containsKey(column)) {
            modules.put(column, new ArrayList<ModuleLayout>());
        }
        if (moduleLayout != null) {
            modules.get(column).add(moduleLayout);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Layout)) {
            return false;
        }
        Layout that = (Layout) o;
        return (type == null ? that.type == null : type.equals(that.type)) && modules.equals(that.modules);
    }

    @Override
    public int hashCode() {
        return 31 * (type != null ? type.hashCode() : 0) + modules.hashCode();
    }
}
