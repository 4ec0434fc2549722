package com.alterel.cleancloud.core.base;

import android.content.Context;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.core.protocol.RequestBuilder;
import com.alterel.cleancloud.core.stats.CacheQueryState;

import java.util.ArrayList;
import java.util.Collection;

public abstract class CloudRequestBase<T> {
	private static final int DEFAULT_RETRY_COUNT = 3;	// 默认重试次数

	private int retryCount =  DEFAULT_RETRY_COUNT;
	private int timeoutMillis = 10000;
	protected CleanCloudEnvironment config;
	private RequestBuilder requestBuilder = new RequestBuilder();	// 通用字段参数
	private NetQueryStatistics statistics = new NetQueryStatistics();	// 统计信息
	private boolean useCdnUrls = false;	// 是否使用了 CDN 地址

	private ServerUrls serverUrls;
	private Context context;

	/**
	 * 构造一个 CloudRequestBase
	 * @param context	调用程序上下文信息
	 * @param cleanCloudEnvir	云端环境配置
	 * @param urls	非在线环境下使用的地址
	 * @param cdnUrls	在线环境下使用的 CDN 地址
	 */
	public CloudRequestBase(Context context, CleanCloudEnvironment cleanCloudEnvir, String[] urls, String[] cdnUrls) {
		this.context = context;
		this.config = cleanCloudEnvir;
		// Both URL arrays are required whichever one is used.
		if ((urls == null) || (cdnUrls == null))
			throw new IllegalArgumentException();
		NetworkTypeHelper.init(context);
		// An online environment selects cdnUrls; otherwise urls is used.
		this.useCdnUrls = config.isOnline();
		if (!useCdnUrls)
			serverUrls = new ServerUrls(urls);
		else
			serverUrls = new ServerUrls(cdnUrls);
	}

	/**
	 * 设置统计使用的请求分类
	 * @param slot	与调用者相关的请求分类
	 */
	public void setRequestSlot(int slot) {
		this.statistics.setQueryType(slot);
	}
	
	/**
	 * 查询是否使用 CDN 地址，构造时环境为在线则使用 CDN 地址
	 * @return	返回判断结果
	 */
	public boolean usesCdnUrls() {
		return this.useCdnUrls;
	}
	
	/**
	 * 添加 32-bit 参数
	 * @param fieldName	参数名称
	 * @param paramId	参数值
	 * @return	是否添加成功
	 */
	public boolean addIntParam(String fieldName, int paramId) {
		return this.requestBuilder.addIntParam(fieldName, paramId);
	}
	
	/**
	 * 按照指定的字段名称移除字段
	 * @param fieldName	指定的字段名
	 * @return	成功返回ture，否则false
	 */
	public boolean removeParam(String fieldName) {
		return this.requestBuilder.removeParam(fieldName);
	}
	
	/**
	 * 添加一个条目到发送的消息包中
	 * @param group	组别
	 * @param itemId	条目ID
	 * @param content	条目内容
	 * @return	是否成功添加
	 */
	public boolean addEntry(short group, String itemId, String content) {
		return this.requestBuilder.addEntry(group, itemId, content);
	}
	
	/**
	 * 添加标识到消息包中
	 * @param flag	标识
	 * @return	是否成功添加
	 */
	public boolean addFlag(String flag) {
		return this.requestBuilder.addFlag(flag);
	}
	
	/**
	 * 设置请求语言，随包头发送
	 * @param language	语言标签
	 */
	public void setLanguage(String language) {
		this.requestBuilder.setLanguage(language);
	}

	/**
	 * 设置应用 ID 和加解密 key
	 * @param appId	应用 ID
	 * @param key	请求加密 key
	 * @param responseKey	回包解密 key
	 */
	public void setKeys(short appId, String key, String responseKey) {
		this.requestBuilder.appId = appId;
		this.requestBuilder.key = key.getBytes();
		this.requestBuilder.responseKey = responseKey.getBytes();
	}

	/**
	 * 设置数据版本，次版本号随包头发送
	 * @param version	数据版本
	 * @param minorVersion	次版本号
	 * @return	是否设置成功
	 */
	public boolean setDataVersion(String version, int minorVersion) {
		this.requestBuilder.cmdId = minorVersion;
		return true;
	}

	/**
	 * 设置超时，以毫秒为单位
	 * @param timeoutMillis	超时毫秒数
	 */
	public void setTimeoutMillis(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * 获取状态统计信息
	 * @return	统计信息
	 */
	public CacheQueryState getStats() {
		return statistics.getStats();
	}
	
	/**
	 * 重置当前统计信息
	 */
	public void resetStats() {
		this.statistics.resetStats();
	}
	
	/**
	 * 编码并发送请求，失败时在网络可用的情况下重试
	 * @param callbackCollection	请求的条目集合
	 * @param arg	编码请求所需的参数
	 * @return	是否发出了请求
	 */
	public boolean query(Collection callbackCollection, T arg) {
		// An empty or null collection returns false before any statistics are recorded.
		if ((callbackCollection == null) || (callbackCollection.isEmpty()))
			return false;
		// With a null config the support check is skipped.
		if ((config != null) && !config.isSupported(context))
			return false;

		byte[] content = buildRequest(requestBuilder, callbackCollection, arg);
		if (content == null)
			return false;

		boolean handled = true;
		NetQueryResult responsePacket = null;
		ArrayList errorList = null;
		PacketTransport transport;
		long start = statistics.recordRequestStart();
		int requestLen = content.length;
		// Attempt i uses serverUrls.getUrl(i), so each retry can go to another server: attempts 0, 1
		// and 2 ask for URLs 0, 1 and 2.
		for (int i = 0; i < retryCount; ++i) {
			transport = new PacketTransport();
			transport.setUrl(serverUrls.getUrl(i));
			responsePacket = transport.query(content, timeoutMillis);
			// Called on every attempt, including failed or null responses, so implementations must
			// accept null.
			handleResponse(requestBuilder, callbackCollection, responsePacket);
			statistics.recordRequest();
			// Only errorCode 0 ends the loop as a success.
			if ((responsePacket != null) && (responsePacket.errorCode == 0))
				break;
			
			// Retries continue only while the network is available; handled is false when loss of
			// network ended the loop.
			handled = NetworkTypeHelper.isNetworkAvailable();
			errorList = statistics.collectErrors(handled, requestLen, responsePacket, errorList);
			if (!handled)
				break;
		}
		statistics.recordResult(config, handled, start, requestLen, errorList, responsePacket);
		// true means the request was encoded and sent. It does not mean a response succeeded.
		return true;
	}
	
	/**
	 * 单个条目发送请求
	 * @param callbackItem	请求的条目
	 * @param arg	编码请求所需的参数
	 * @return	是否发出了请求
	 */
	public boolean sendOne(Object callbackItem, T arg) {
		ArrayList argCollection = new ArrayList(1);
		argCollection.add(callbackItem);
		return query(argCollection, arg);
	}
	
	/**
	 * 处理服务器回包
	 * @param packBuilder	请求构造器
	 * @param callbackCollection	请求的条目集合
	 * @param resp	服务器回包数据，可能为 null
	 * @return	是否处理成功
	 */
	protected abstract boolean handleResponse(RequestBuilder packBuilder, Collection callbackCollection, NetQueryResult resp);
	
	/**
	 * 构造并编码封包
	 * @param packBuilder	请求构造器
	 * @param callbackCollection	请求的条目集合，非空
	 * @param arg	编码请求所需的参数
	 * @return	编码后的封包二进制数据，失败返回 null
	 */
	protected abstract byte[] buildRequest(RequestBuilder packBuilder, Collection callbackCollection, T arg);
}
