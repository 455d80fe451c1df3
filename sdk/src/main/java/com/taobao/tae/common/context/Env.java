package com.taobao.tae.common.context;

//环境模式
public enum Env {
	dev,                         //开发环境，持续集成
	daily,                       //集成环境，部署同步应用代码仓库
	predeploy,                   //预发布环境, 保留生产数据，部署同步应用代码仓库
	online,                      //生产&测试环境
	
	//for debug&test
	debug;                       //调试环境,用于做生产冒烟
}
