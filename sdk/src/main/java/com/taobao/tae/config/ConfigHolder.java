/*
 * Caches one parsed Config per application name in a static map shared by all callers. The
 * two-argument getConfig loads or reloads an entry from app.yml, while the other getter and
 * removeConfig only read or evict, returning null for names never loaded.
 */
package com.taobao.tae.config;

import com.taobao.tae.common.util.CopyOnWriteHashMap;
import com.taobao.tae.config.domain.Config;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigHolder {
    private static Logger logger          = LoggerFactory.getLogger(ConfigHolder.class);
    private static final String           CONFIG_PATH = "app.yml";
    private static CopyOnWriteHashMap<String, Config> configs     = new CopyOnWriteHashMap<String, Config>();
    
    public static Config getConfig(String appName) {
    	return configs.get(appName);
    }
    
    public static Config removeConfig(String appName) {
        return configs.remove(appName);
    }
    
    public static Config getConfig(String uniqueAppName, File appPath) throws ConfigParseException, IOException {
        Config config = configs.get(uniqueAppName);
        File configFile = new File(appPath, CONFIG_PATH);;
        // Reparses when nothing is cached or the stored timestamp differs from the file's, e.g.
        // cached 1000 against file 2000.
        if(config == null || config.lastModified != configFile.lastModified()) {
            logger.debug("before parse "+configFile);
            // The file is decoded as GBK; if reading fails, the IOException propagates and the
            // cache is left unchanged.
            config = ConfigParser.parse(FileUtils.readFileToString(configFile, "GBK"));
            logger.debug("success parsing "+configFile);
            config.setLastModified(configFile.lastModified());
            // Replaces any earlier entry for this name.
            configs.put(uniqueAppName, config);
        }
        
        return config;
    }
}
