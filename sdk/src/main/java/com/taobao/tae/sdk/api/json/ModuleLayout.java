/*
 * Identifies a module in a layout by id, with a version kept out of JSON. Equality and hash code
 * use moduleID alone, so entries with the same id but different versions are equal and count as
 * duplicates in sets.
 */
package com.taobao.tae.sdk.api.json;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ModuleLayout {
    private String moduleID;
    @JsonIgnore
    private String moduleVersion;

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    @JsonIgnore
    public String getModuleVersion() {
        return moduleVersion;
    }

    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ModuleLayout)) {
            return false;
        }

        ModuleLayout that = (ModuleLayout) o;

        // Two null ids count as equal.
        if (moduleID != null ? !moduleID.equals(that.moduleID) : that.moduleID != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return moduleID != null ? moduleID.hashCode() : 0;
    }
}
