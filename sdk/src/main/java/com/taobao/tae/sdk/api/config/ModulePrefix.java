/*
 * Holds one site's module prefixes: an optional local prefix and a set of system prefixes, filled
 * one at a time through addSysteModulePrefix or replaced as a whole. Equality and hash code cover
 * all three fields, so instances can serve as set members or map keys while they are not mutated.
 */
package com.taobao.tae.sdk.api.config;

import com.google.common.collect.Sets;

import java.util.Set;

public class ModulePrefix implements Cloneable {

    private final int siteID;
    private String localModulePrefix;
    /**
     * Starts empty so addSysteModulePrefix works right after construction; a prefix added twice is
     * stored once.
     */
    private Set<String> systemModulePrefix = Sets.newHashSet();

    public ModulePrefix(int siteID) {
        this.siteID = siteID;
    }

    public void addSysteModulePrefix(String prefix) {
        systemModulePrefix.add(prefix);
    }

    public int getSiteID() {
        return siteID;
    }

    public String getLocalModulePrefix() {
        return localModulePrefix;
    }

    public Set<String> getSystemModulePrefix() {
        return systemModulePrefix;
    }

    public void setSystemModulePrefix(Set<String> systemModulePrefix) {
        this.systemModulePrefix = systemModulePrefix;
    }

    public void setLocalModulePrefix(String localModulePrefix) {
        this.localModulePrefix = localModulePrefix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ModulePrefix that = (ModulePrefix) o;

        if (siteID != that.siteID) {
            return false;
        }
        // A null local prefix equals only another null; otherwise String equality decides.
        if (localModulePrefix != null ? !localModulePrefix.equals(that.localModulePrefix)
                : that.localModulePrefix != null) {
            return false;
        }
        if (!systemModulePrefix.equals(that.systemModulePrefix)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = siteID;
        result = 31 * result + (localModulePrefix != null ? localModulePrefix.hashCode() : 0);
        // A set's hash code is the sum of its element hashes, so insertion order does not affect
        // it, matching set equality.
        result = 31 * result + systemModulePrefix.hashCode();
        return result;
    }

    @Override
    public ModulePrefix clone() {
        ModulePrefix clone = null;
        try {
            // super.clone copies fields shallowly, so the clone shares the same systemModulePrefix
            // set and an addition through either instance shows in both.
            clone = (ModulePrefix) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return clone;
    }

    @Override
    public String toString() {
        return "ModulePrefix{" +
                "siteID=" + siteID +
                ", localModulePrefix='" + localModulePrefix + '\'' +
                ", systemModulePrefix=" + systemModulePrefix +
                '}';
    }
}
