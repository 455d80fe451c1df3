/*
 * At bean start-up, runs each .sql file that the FileScanner returns from
 * SDKFileSystemUtil.tablesInitDataDirectory against the JdbcTemplate, one statement at a time. A
 * failure in one file or in one statement is logged and the rest still run, so a broken script
 * does not abort start-up.
 */
package com.taobao.tae.sdk.manager;

import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SdkDBTablesInitializer {

    @Resource
    private JdbcTemplate jdbcTemplate;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private static final String TABLES_INIT_SQL_SCRIPTS_RESOURCE_PATH = "META-INF/db/init/tables";

    private static final String SQL_SCRIPT_FILE_EXT_NAME = ".sql";

    @PostConstruct
    public void init() {
        FileScanner fileScanner = FileScanner.getSingleton();
        Set<File> tableInitScriptFiles =
                fileScanner.scan(SDKFileSystemUtil.tablesInitDataDirectory(), new SuffixFileFilter(SQL_SCRIPT_FILE_EXT_NAME), true);
        for (File tableInitScriptFile : tableInitScriptFiles) {
            try {
                this.initTable(tableInitScriptFile);
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }
    
    private void initTable(File tableInitScriptFile) throws Exception {
        // The table name is the file name up to .sql, e.g. users.sql gives users; the script text
        // is read in the platform's default file encoding.
        String tableName = StringUtils.substringBefore(tableInitScriptFile.getName(), SQL_SCRIPT_FILE_EXT_NAME);
        String tableInitScript = FileUtils.readFileToString(tableInitScriptFile, SystemUtils.FILE_ENCODING);
        this.initTable(tableName, tableInitScript);
    }

    private void initTable(String tableName, String tableInitScript) throws Exception {
        this.executeInitScript(tableInitScript);
    }

    private void executeInitScript(String tableInitScript) throws Exception {
        // The script is split on every semicolon and each piece runs as its own statement; the
        // split drops empty pieces, and pieces holding only whitespace, such as the text after the
        // final semicolon, are skipped below.
        String[] statements = StringUtils.split(tableInitScript, ";");
        for (String statement : statements) {
            if (StringUtils.isBlank(statement)) {
                continue;
            }
            try {
                jdbcTemplate.execute(statement);
            } catch (DataAccessException e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    private boolean isEmptyTable(String tableName) throws Exception {
        // True only when count(*) on the named table returns zero.
        int dataCount = jdbcTemplate.queryForObject("SELECT count(*) FROM " + tableName, Integer.class);
        return dataCount == 0;
    }

}
