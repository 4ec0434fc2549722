package com.ixvatra.security.update.controller;

/**
 * 自动升级进程
 * 开始
 * 检查结果
 * 下载完成
 * 合并完成
 */
public interface UpdateListener {
	//开始检测
	void onStart();
	//检测结果 totalSize和versionCode
	void onError(int erroCode,long totalSize,String versionCode);	
	//下载完毕
	void onDownloadFinished();
	//结果: 成功或者失败
	void onResult(int result);	
}
