/*
 * Immutable holder for one site's TBML filter settings: config file name, config ID and version,
 * all kept as strings.
 */
package com.taobao.tae.sdk.api.config;

public class SiteTBMLFilterConfig {
    private final int siteID;
    private final String configID;
    private final String configFileName;
    private final String version;
    /**
     * The parameter order (file name, then config ID) differs from the field order, so positional
     * callers such as SiteTBMLFilterConfigResolver must pass the file name second.
     */
    public SiteTBMLFilterConfig(int siteID, String configFileName, String configID, String version) {
        this.siteID = siteID;
        this.configID = configID;
        this.configFileName = configFileName;
        this.version = version;
    }
    public int getSiteID() {
        return siteID;
    }

    public String getConfigID() {
        return configID;
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "SiteTBMLFilterConfig{" +
                "siteID=" + siteID +
                ", configID='" + configID + '\'' +
                ", configFileName='" + configFileName + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
