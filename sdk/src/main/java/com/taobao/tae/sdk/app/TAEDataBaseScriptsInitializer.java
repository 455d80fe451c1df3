/*
 * Runs an application's SQL scripts once against a given DataSource. init executes every .sql file
 * in the DDL directory, then every one in the DML directory, and writes a status file when
 * anything succeeded, so later calls skip the work. Each file is split on semicolons into
 * statements. Each statement runs on its own freshly obtained connection that is closed
 * afterwards, so a failing statement is logged and the rest continue. Success is combined with OR
 * at every level, so one effective statement is enough to mark the whole run done.
 */
package com.taobao.tae.sdk.app;

import com.taobao.commons.lang.StringUtil;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TAEDataBaseScriptsInitializer {
	private final DataSource dataSource;
	private final String appName;
	/**
	 * 记录脚本执行的状态信息
	 */
	private final File appDBInitStatusFile;
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * 输出错误日志
	 * @param e
	 * @param pattern
	 * @param arguments
	 */
	private void error(Exception e, String pattern, Object ... arguments) {
		if(logger.isErrorEnabled()) {
			String message = String.format(pattern, arguments);
			logger.error(message, e);
		}
	}
	
	/**
	 * 构造函数
	 * @param appName
	 * @param dataSource
	 */
	public TAEDataBaseScriptsInitializer(String appName, DataSource dataSource) {
		this.dataSource = dataSource;
		this.appName = appName;
		// The status file location is fixed at construction, and its presence alone decides
		// whether init runs anything.
		appDBInitStatusFile = SDKFileSystemUtil.appDBInitStatusFile(appName);
	}
	
	private Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}
	
	/**
	 * 初始化入口
	 */
	public void init() {
		//之前已经执行完初始化
		if(appDBInitStatusFile.exists()) {
			if(logger.isInfoEnabled()) {
				logger.info(String.format("TAE应用[%s]状态文件[%s]已存在的话，无需执行初始化脚本", appName, appDBInitStatusFile.getAbsolutePath()));
			}
			return;
		}
		// DDL runs first so that statements creating tables come before the DML that writes into
		// them. Both calls always run, because they are separate statements rather than one
		// short-circuited expression.
		boolean ddlSuccess = initDDLScripts();
		boolean dmlSuccess = initDMLScripts();
		// If no DDL statement ran cleanly and no DML changed a row, no status file is written and
		// the next init repeats every script. For example, if all DDL fails but one INSERT adds a
		// row, the status file is still created.
		if(ddlSuccess||dmlSuccess) {
			postInit();
		}
	}
	
	/**
	 * 创建状态文件
	 */
	private void postInit() {
		if(!appDBInitStatusFile.exists()) {
			try {
				// createNewFile is only reached when the file is absent; an IOException is logged,
				// which leaves init free to rerun later.
				appDBInitStatusFile.createNewFile();
			} catch(IOException e) {
				String pattern = "TAE应用[%s]的数据库初始化状态文件[%s]创建失败！";
				error(e, pattern, appName, appDBInitStatusFile.getAbsolutePath());
			}
		}
	}
	
	/**
	 * The filter holds no state, so one shared instance serves both directories.
	 */
	private final static ScriptsFileFilter scriptsFileFilter = new ScriptsFileFilter();
	
	/**
	 * 脚本文件的File Filter
	 */
	private final static class ScriptsFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			// Only regular files whose names end in lower-case ".sql" qualify, so "init.SQL" and
			// subdirectories are skipped.
			return file.isFile() && file.getName().endsWith(".sql");
		}
	}
	
	/**
	 * 执行DDL脚本
	 * @return
	 */
	protected boolean initDDLScripts() {
		File appDDLScriptsDirectroy = SDKFileSystemUtil.appDDLScriptsDirectroy(appName);
		// File.listFiles guarantees no order, so the order of scripts within one directory is not
		// fixed.
		File[] scriptsFiles = appDDLScriptsDirectroy.listFiles(scriptsFileFilter);
		boolean success = false;
		for(File scriptsFile : scriptsFiles) {
			// |= does not short-circuit, so every file still runs after an earlier one has
			// succeeded.
			success |= executeDDLScripts(scriptsFile);
		}
		return success;
	}
	
	/**
	 * 执行单个DDL脚本，如果所有操作都成功或者有一个成功，则返回值为true；否则返回false
	 * @param scriptsFile
	 * @return 只有所有操作都不成功时，返回false；其余情况则为true
	 */
	boolean executeDDLScripts(File scriptsFile) {
		boolean success = false;
		List<String> statmentsList = extracStatementsList(scriptsFile);
		for(String statement : statmentsList) {
			try {
				// For DDL, success only means execute did not throw.
				success |= executeDDLStatement(statement);
			} catch (SQLException e) {
				String pattern = "执行DDL语句[%s]失败，请查看TAE应用[%s]中的脚本文件[%s]！";
				error(e, pattern, statement, appName, scriptsFile.getAbsolutePath());
			}
		}
		return success;
	}
	
	/**
	 * 执行单个DML脚本，如果所有操作都成功或者有一个成功，则返回值为true；否则返回false
	 * @param scriptsFile
	 * @return 只有所有操作都不成功时，返回false；其余情况则为true
	 */
	boolean executeDMLScripts(File scriptsFile) {
		boolean success = false;
		List<String> statmentsList = extracStatementsList(scriptsFile);
		for(String statement : statmentsList) {
			try {
				// For DML, success means at least one row changed. An UPDATE that matches nothing
				// runs cleanly but counts as false.
				success |= executeDMLStatement(statement);
			} catch (SQLException e) {
				String pattern = "执行DML语句[%s]失败，请查看TAE应用[%s]中的脚本文件[%s]！";
				error(e, pattern, statement, appName, scriptsFile.getAbsolutePath());
			}
		}
		return success;
	}
	
	/**
	 * 从脚本文件中批量提取单条执行语句
	 * @param scriptsFile
	 * @return
	 */
	private List<String> extracStatementsList(File scriptsFile) {
		// If the file cannot be read, the empty list stands, so the file runs nothing and reports
		// false.
		List<String> statmentsList = Collections.emptyList();
		try {
			String scriptsContent = FileUtils.readFileToString(scriptsFile, SystemUtils.FILE_ENCODING);
			statmentsList = StringUtil.toList(scriptsContent, ";");
		} catch(IOException e) {
			String pattern = "读取TAE应用[%s]中的脚本文件[%s]失败！";
			error(e, pattern, appName, scriptsFile.getAbsolutePath());
		}
		return statmentsList;
	}
	
	private boolean executeDDLStatement(String statement) throws SQLException {
		Connection connection = getConnection();
		boolean success = false;
		try {
			Statement statement_ = connection.createStatement();
			statement_.execute(statement);
			success = true;
		} finally {
			// The connection is closed in finally, so a statement that throws still releases its
			// connection before the exception reaches the caller's log.
			connection.close();
		}
		return success;
	}
	
	/**
	 * 执行单个DML语句
	 * @param statement
	 * @return 成功更新true，否则false
	 * @throws SQLException
	 */
	private boolean executeDMLStatement(String statement) throws SQLException {
		Connection connection = getConnection();
		boolean success = false;
		try {
			PreparedStatement preparedStatement = connection.prepareStatement(statement);
			// executeUpdate returns the affected row count; only a count above zero is treated as
			// success.
			success = preparedStatement.executeUpdate()>0;
		} finally {
			connection.close();
		}
		return success;
	}
	
	/**
	 * 执行DML脚本
	 * @return
	 */
	protected boolean initDMLScripts() {
		File appDMLScriptsDirectroy = SDKFileSystemUtil.appDMLScriptsDirectroy(appName);
		File[] scriptsFiles = appDMLScriptsDirectroy.listFiles(scriptsFileFilter);
		boolean success = false;
		for(File scriptsFile : scriptsFiles) {
			success |= executeDMLScripts(scriptsFile);
		}
		return success;
	}
}
