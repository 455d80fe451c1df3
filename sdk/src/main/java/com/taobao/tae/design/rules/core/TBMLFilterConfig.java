/*
 * JAXB-bound value with three optional string settings: config file name, config id and version,
 * written in that element order under tbmlFilterConfig. equals and hashCode cover all three
 * fields, and clone makes a field-by-field copy, which is enough because Strings are immutable.
 */
package com.taobao.tae.design.rules.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "configFileName", "configId", "version" })
@XmlRootElement(name = "tbmlFilterConfig")
public class TBMLFilterConfig implements Cloneable, DesignRulesInfo {
	@XmlElement(name = "configFileName", required = false)
	private String configFileName;

	@XmlElement(name = "configId", required = false)
	private String configId;

	@XmlElement(name = "version", required = false)
	private String version;

	public String getConfigFileName() {
		return configFileName;
	}

	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TBMLFilterConfig that = (TBMLFilterConfig) o;

        // Each check treats two nulls as equal and a null against a non-null as different.
        if (configFileName != null ? !configFileName.equals(that.configFileName) : that.configFileName != null) return false;
        if (configId != null ? !configId.equals(that.configId) : that.configId != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Worked case: with only version set to "a", the result is 31*(31*0+0)+97 = 97, because
        // "a".hashCode() is 97.
        int result = configFileName != null ? configFileName.hashCode() : 0;
        result = 31 * result + (configId != null ? configId.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TBMLFilterConfig{" +
                "configFileName='" + configFileName + '\'' +
                ", configId='" + configId + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
    
    // Kept protected, so only this package and subclasses can call it.
    @Override
    protected TBMLFilterConfig clone() {
        TBMLFilterConfig copy = null;
		try {
			copy = (TBMLFilterConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen while the class implements Cloneable. It is wrapped as unchecked
			// so the signature stays free of the checked exception.
			throw new RuntimeException(e);
		}
        return copy;
    }
}
