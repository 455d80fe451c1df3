/*
 * Loads the SDK configuration into JVM system properties before anything reads them. It reads
 * conf/sdk.std.properties under the SDK home directory and, in development mode, appends the
 * development properties file. It resolves placeholders in the combined text against system
 * properties. It then fixes the web port and resolves the same text again. Finally it copies each
 * resolved entry into the system properties unless that key is already set, logging both the
 * conflicts and the final property set.
 */
package com.taobao.tae.sdk.agent.impl;

import com.taobao.commons.lang.URLUtil;
import com.taobao.commons.util.placeholder.PlaceholderPropertiesExtensionRange;
import com.taobao.commons.util.placeholder.PlaceholderPropertiesResolver;
import com.taobao.tae.sdk.agent.AbstractPreMainAction;
import com.taobao.tae.sdk.util.SDKConstants;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;
import com.taobao.tae.sdk.util.SDKSystemUtil;
import com.taobao.tae.sdk.util.ServerInfo;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

public class SystemPropertiesSettingPreMainAction extends AbstractPreMainAction {

    @Override
    public void execute( String args, Instrumentation instrumentation ) throws Exception {
        // DCSDK_HOME is read directly: SDKConstants takes its values when first used, which must
        // come after these properties are set.
        final File sdkHome = new File( System.getProperty( SDKConstants.DCSDK_HOME_ENV_VARIABLE_NAME ) );
        // Building the path from a normalized absolute path means a relative SDK home still yields
        // a usable conf directory.
        final String sdkHomePath = URLUtil.normalizePath( sdkHome.getAbsolutePath() );

        File configDirectory = new File( sdkHomePath, "conf" );

        final File standardSDKPropertiesFile = new File( configDirectory, "sdk.std.properties" );

        final String standardSDKPropertiesFileContent =
            FileUtils.readFileToString( standardSDKPropertiesFile, SystemUtils.FILE_ENCODING );
        // The line separator stops the last line of the standard file from joining the first line
        // of the development file.
        final StringBuilder propertiesSourceBuilder =
            new StringBuilder( standardSDKPropertiesFileContent ).append( SystemUtils.LINE_SEPARATOR );

        boolean isDevelopmentMode = SDKSystemUtil.isDevelopmentMode();
        if( isDevelopmentMode ) {
            final File developmentSDKPropertiesFile = SDKFileSystemUtil.developmentSDKPropertiesFile();
            final String developmentSDKPropertiesFileContent =
                FileUtils.readFileToString( developmentSDKPropertiesFile, SystemUtils.FILE_ENCODING );
            propertiesSourceBuilder.append( developmentSDKPropertiesFileContent );
            if( logger.isInfoEnabled() ) {
                final String message = getMessage( "sdk.dev.mode.enabled" );
                logger.info( message );
            }
        }

        final String propertiesSource = propertiesSourceBuilder.toString();
        final PlaceholderPropertiesResolver placeholderPropertiesResolver = new PlaceholderPropertiesResolver();
        // This first resolve is used only to find the port. A sdk.web.port system property wins
        // over the file's value, and 8080 is used when neither sets one.
        Properties properties =
            placeholderPropertiesResolver.resolve( propertiesSource,
                new PlaceholderPropertiesExtensionRange[] { PlaceholderPropertiesExtensionRange.SYSTEM_PROPERTIIES } );
        // The port is settled first, so that the settings made from ${sdk.web.port} name the port taken.
        ServerInfo.getSingleton().setPort( Integer.parseInt( System.getProperty( "sdk.web.port", properties.getProperty( "sdk.web.port", "8080" ) ) ) );
        new SDKWebServerInitializationPreMainAction().changePortIfPreviousUnavaiable();
        // The same source text is resolved again, and this result replaces the first one.
        properties = placeholderPropertiesResolver.resolve( propertiesSource,
                new PlaceholderPropertiesExtensionRange[] { PlaceholderPropertiesExtensionRange.SYSTEM_PROPERTIIES } );

        final Properties systemProperties = System.getProperties();
        for( Map.Entry<Object, Object> entry : properties.entrySet() ) {
            Object key = entry.getKey();
            // Properties already set, for example by -D options, are kept. The file's value is
            // dropped and only logged.
            if( !systemProperties.containsKey( key ) ) {
                Object value = entry.getValue();
                systemProperties.put( key, value );
            } else {
                if( logger.isInfoEnabled() ) {
                    final String message =
                        getMessage( "sdk.property.exists", key, systemProperties.get( key ), key, entry.getValue() );
                    logger.info( message );
                }
            }
        }

        if( logger.isInfoEnabled() ) {
            // This is logged after the copy, so it reflects the properties just set.
            logger.info( SDKConstants.CAJA_JS_URL );
            final StringBuilder propertiesBuilder = new StringBuilder();
            // Every system property is listed, each on its own line as "key : value".
            for( Map.Entry<Object, Object> entry : System.getProperties().entrySet() ) {
                propertiesBuilder.append( SystemUtils.LINE_SEPARATOR ).append( entry.getKey() ).append( " : " ).append( entry.getValue() );
            }
            final String message = getMessage( "sdk.sys.properties", propertiesBuilder.toString() );
            logger.info( message );
        }
    }
}
