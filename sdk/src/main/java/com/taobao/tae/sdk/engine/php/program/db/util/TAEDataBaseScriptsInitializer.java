/*
 * Runs an application's SQL script files against its DataSource once, using a status file to
 * record completion. init checks the status file, then runs every DDL file followed by every DML
 * file. Each file's text is split on semicolons, and each piece runs on a freshly obtained
 * connection. Failures are logged per statement and do not stop the run. If at least one statement
 * counted as a success, postInit creates the status file so later init calls skip all scripts.
 */
package com.taobao.tae.sdk.engine.php.program.db.util;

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
	 * Only the existence of this file matters; its content is never read or written.
	 */
	private final File appDBInitStatusFile;
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * The message is formatted only when error logging is enabled.
	 */
	private void error(Exception e,String pattern,Object... arguments){

		if(logger.isErrorEnabled()){
			String message = String.format(pattern, arguments);
			logger.error(message,e);
		}
	}

	public TAEDataBaseScriptsInitializer(String appName, DataSource dataSource) {
		this.dataSource = dataSource;
		this.appName = appName;
		appDBInitStatusFile = SDKFileSystemUtil.appDBInitStatusFile(appName);
	}

	private Connection getConnection() throws SQLException{
		return dataSource.getConnection();
	}
	
	/**
	 * Runs the app's DDL and DML *.sql scripts once; skipped when the init status
	 * file already exists, which is created after any statement succeeds.
	 */
	public void init() {
		
		if(appDBInitStatusFile.exists()){
			
			if(logger.isInfoEnabled()){
				logger.info(String.format("TAE应用[%s]状态文件[%s]已存在的话，无需执行初始化脚本",
						appName,appDBInitStatusFile.getAbsolutePath()));
			}
			
			return;
		}
		
		// The non-short-circuit | makes the DML scripts run even when DDL returned true; with ||
		// they would be skipped. DDL is evaluated first, so DML can use tables it just created.
		if(initDDLScripts() | initDMLScripts()){
			postInit();
		}
	}

	private void postInit() {
		if(!appDBInitStatusFile.exists()){
			try {
				// If creation fails, the next init runs every script again.
				appDBInitStatusFile.createNewFile();
			} catch (IOException e) {
				error(e,"TAE应用[%s]的数据库初始化状态文件[%s]创建失败！",
						appName,appDBInitStatusFile.getAbsolutePath());
			}
		}
	}
	
	private static final ScriptsFileFilter scriptsFileFilter = new ScriptsFileFilter();
	
	/**
	 * Accepts only regular files whose names end in ".sql", case-sensitively, so "a.SQL" and
	 * subdirectories are skipped.
	 */
	private static final class ScriptsFileFilter implements FileFilter{

		@Override
		public boolean accept(File file) {
			return file.isFile() && file.getName().endsWith(".sql");
		}
	}

	protected boolean initDDLScripts() {

		File appDDLScriptsDirectroy = SDKFileSystemUtil.appDDLScriptsDirectroy(appName);
		
		// listFiles returns null when the directory is missing or cannot be read. The order of the
		// array is unspecified, so files run in no guaranteed order.
		File[] scriptsFiles = appDDLScriptsDirectroy.listFiles(scriptsFileFilter);
		
		boolean success = false;
		
		if(scriptsFiles == null){
			return success;
		}
		
		for(File scriptsFile:scriptsFiles){
			// |= keeps the loop over every file; the result is true if any file had a successful
			// statement.
			success |= executeDDLScripts(scriptsFile);
		}
		
		return success;
	}

	/**
	 * Statements run in file order. An SQLException on one is logged with the statement and the
	 * file, and the next statement still runs.
	 */
	boolean executeDDLScripts(File scriptsFile) {
		
		boolean success = false;
		
		List<String> statmentsList = extracStatementsList(scriptsFile);
		
		for(String statement:statmentsList){
			try{
				success |= executeDDLStatement(statement);
			}catch(SQLException e){
				String pattern = "执行DDL语句[%s]失败，请查看TAE应用[%s]中的脚本文件[%s]！";
				error(e, pattern, statement,appName,scriptsFile.getAbsolutePath());
			}
		}
		
		return success;
	}

	boolean executeDMLScripts(File scriptsFile) {
		
		boolean success = false;
		
		List<String> statmentsList = extracStatementsList(scriptsFile);
		
		for(String statement:statmentsList){
			try{
				success |= executeDMLStatement(statement);
			}catch(SQLException e){
				String pattern = "执行DML语句[%s]失败，请查看TAE应用[%s]中的脚本文件[%s]！";
				error(e, pattern, statement,appName,scriptsFile.getAbsolutePath());
			}
		}
		
		return success;
	}
	
	/**
	 * An unreadable file yields an empty list, so it contributes no statements and no success.
	 */
	private List<String> extracStatementsList(File scriptsFile) {
		
		List<String> statmentsList = Collections.emptyList();
		
		try{
			String scriptsContent = FileUtils.readFileToString(scriptsFile, SystemUtils.FILE_ENCODING);
			
			// StringUtil.toList divides the text with ';' as the separator, and each resulting
			// piece is executed as one statement.
			statmentsList = StringUtil.toList(scriptsContent, ";");
			
		}catch(IOException e){
			String pattern = "读取TAE应用[%s]中的脚本文件[%s]失败！";
			error(e, pattern,appName,scriptsFile.getAbsolutePath());
		}
		
		return statmentsList;
	}

	/**
	 * Success means only that execute returned without throwing. Its boolean result, which reports
	 * whether a result set came back, is ignored.
	 */
	private boolean executeDDLStatement(String statement) throws SQLException {
		
		Connection connection = getConnection();
		
		boolean success = false;
		
		try{
			
			Statement sqlStatement = connection.createStatement();
			
			sqlStatement.execute(statement);
			success = true;
			
		}finally{
			// Closing in finally releases the connection even when execute throws, before the
			// exception reaches the caller's log.
			connection.close();
		}
		
		return success;
	}
	
	private boolean executeDMLStatement(String statement) throws SQLException {
		
		Connection connection = getConnection();
		
		boolean success = false;
		
		try{
			
			PreparedStatement preparedStatement = connection.prepareStatement(statement);
			// DML counts as a success only when at least one row changed. For example, a DELETE
			// that matches nothing returns 0 and gives false. If all statements behave like this,
			// the status file is not created.
			success = preparedStatement.executeUpdate() > 0;
			
		}finally{
			connection.close();
		}
		
		return success;
	}

	protected boolean initDMLScripts() {

		File appDMLScriptsDirectroy = SDKFileSystemUtil.appDMLScriptsDirectroy(appName);
		
		File[] scriptsFiles = appDMLScriptsDirectroy.listFiles(scriptsFileFilter);
		
		boolean success = false;
		
		// A missing DML directory gives false, so DDL results alone decide whether postInit runs.
		if(scriptsFiles == null){
			return success;
		}
		
		for(File scriptsFile:scriptsFiles){
			success |= executeDMLScripts(scriptsFile);
		}
		
		return success;
	}
}
