package com.taobao.tae.common.context;

/**
 * Chosen by AppDeployInfo.parseScmType from the prefix of a source string.
 */
public enum AppScmType {
	TFS, // tfs 版本管理
	SVN, // svn 版本管理
	GIT, // git 版本管理
	Local; //tae平台本地部署
}
