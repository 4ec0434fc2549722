/*
 * Application subclass that keeps itself as a static instance and installs the CleanCloud
 * environment in its constructor. onCreate caches the configuration locale, then initializes and
 * starts DataUpdateManager with the application context, and then obtains NetReqManager's
 * singleton. A Handler on the main looper is created lazily the first time it is requested.
 */
package com.ixvatra.security;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alterel.cleancloud.CleanCloud;
import com.ixvatra.security.update.DataUpdateManager;
import com.ixvatra.security.update.bootstrap.NetReqManager;

import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;

public class MoSecurityApplication extends Application {
	private static MoSecurityApplication instance;
	private static CleanCloudCallbacks cloudCallbacks = new CleanCloudCallbacks();
	private Locale locale = null;
	private Handler mainHandler = null;
	private static final String databaseAuthority = "com.alterel.provider.database";
	
	public static MoSecurityApplication getInstance() {
		return instance;
	}
		
	public MoSecurityApplication() {
		instance = this;
		// Runs at construction, so CleanCloud already has its environment when onCreate and later
		// components run.
		CleanCloud.setEnvironment(cloudCallbacks);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		if (getResources() != null && getResources().getConfiguration() != null) {
			locale = getResources().getConfiguration().locale;
		}
		DataUpdateManager.getInstance().init(getApplicationContext());
		DataUpdateManager.getInstance().start();
		NetReqManager.getInstance();
	}
	
	
	public Locale getLocale() {
		// Falls back to the live configuration when onCreate found no resources or configuration
		// to cache.
		return locale == null ? getResources().getConfiguration().locale : locale;
	}
	

	/**
	 * Synchronized, so concurrent first calls still create exactly one Handler.
	 */
	public synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			Looper mainLooper = this.getMainLooper();
			mainHandler = new Handler(mainLooper);
		} 
		return mainHandler;
	}

}
