/*
 * Finds private data left by installed apps. For each package it queries the privacy_new table,
 * resolves each row's tips text and hands every row with tips to an AppDataScanTask, whose
 * AppDataScanCallback reports hits. Progress lives in shared state: pendingCount for packages not
 * yet settled, pendingTasks for tasks not yet called back, and scanFinished for the end of the
 * package loop. notifyIfFinished runs after the loop and after each callback, and sends
 * onScanFinish once nothing is outstanding or the scan is cancelled.
 */
package com.alterel.privacy.cleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alterel.func.cache.AppCacheManager;
import com.alterel.logging.AppLog;
import com.alterel.logging.CacheQueryHelper;
import com.alterel.privacy.scanner.AppDataScanTask;
import com.alterel.privacy.cleaner.mode.AbstractCleaner;
import com.alterel.privacy.scanitem.AppDataItem;
import com.alterel.util.QueryCursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppDataCleaner extends AbstractCleaner {
	private Context            context = null;
	/**
	 * Set by stopScan or by a failed query, and read by the loop, resolveTips, notifyIfFinished
	 * and each callback, hence volatile.
	 */
	volatile boolean           cancelled = false;
	
	/**
	 * Loaded from AppCacheManager on the first scan only and reused by later scans.
	 */
	private List               packages = null;
	private PackageManager     packageManager = null;
	
	int                        scannedCount = 0;
	/**
	 * Starts at the package count. A package with no tips and each task callback subtract one, and
	 * onScanFinish waits until it reaches zero or below.
	 */
	int                        pendingCount = 0;
	/**
	 * Counts tasks started but not yet called back; changed and read while holding the cleaner.
	 */
	Integer                    pendingTasks = 0;
	/**
	 * Stays false until the package loop ends, so callbacks that arrive earlier cannot end the
	 * scan.
	 */
	private boolean            scanFinished = false;
	
	private boolean            completionReported = false;
	
	public AppDataCleaner(Context context) {
    	super(CLEANER_TYPE.APP_DATA_CLEANER);
		this.context = context;
	}
	
	@Override
	public int getTotalSize() {
		return 0;
	}

	@Override
	public int getScannedCount() {
		return this.scannedCount;
	}

	@Override
	public int getSelectedSize() {
		return 0;
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	@Override
	public int getCleanedSize() {
		return 0;
	}

	@Override
	public void stopScan() {
		cancelled = true;
	}

	@Override
	public void scan() {
		scanPackages();
	}

	@Override
	protected void clean() {
		
	}
	
	private void scanPackages() {
		// Reset so a stop or finish left over from an earlier scan does not end or silence this one.
		cancelled = false;
		completionReported = false;
		pendingTasks = 0;
		scanFinished = false;
		packageManager = this.context.getPackageManager();
		if (packages == null) {
			packages = AppCacheManager.getInstance().getPackageInfoList();
		}
		
		if (listener != null) {
			listener.onScanStart(getCleanerType());
		}
		
		if (config != null && packages != null && packages.size() > 0) {
			pendingCount = packages.size();
			
			// One compiled statement serves every package: pkgname is rebound for each package and
			// cleared again in the finally below.
			String sql = new StringBuilder(" SELECT ")
					.append("_id").append(", ")
					.append("tips").append(", ")
					.append("srsid").append(", ")
					.append("checktype").append(", ")
					.append("path").append(", ")
					.append("ispriority")
					.append(" FROM ")
					.append("privacy_new")
					.append(" WHERE ")
					.append("pkgname")
					.append("=?").toString().trim();
			
			QueryCursor query = config.compileQuery(sql);
			if (query != null) {
				try {
					ArrayList foundPackages = new ArrayList();
					for (Iterator iterator = packages.iterator(); iterator.hasNext();) {
						PackageInfo info = (PackageInfo)iterator.next();
						if (cancelled) {
							scanFinished = true;
							break;
						}
						
						ApplicationInfo appInfo = info.applicationInfo;
						String appName = appInfo.loadLabel(packageManager).toString();
						String packageName = appInfo.packageName;
						String tips = null;
						
						try {
							query.bindString(1, packageName);
							// moveToFirst and moveToNext return 1 while a row is available, so a
							// package with no rows starts no task.
							int count = query.moveToFirst();
							if (1 == count) {
								do {
									// Once a callback has added this package to foundPackages, its
									// remaining rows are skipped.
									if (foundPackages.contains(packageName)) {
										break;
									}
									
									//查询隐私数据
									tips = resolveTips(query, packageName);
									if (tips != null) {
										int id = query.getInt(0);
										int type = query.getInt(3);
										String path = query.getString(4);
										int isPriority = query.getInt(5);
										
										AppDataItem item = new AppDataItem(context);
										item.setTips(tips);
										item.setPackageName(packageName);
										item.setAppName(appName);
										item.setId(id);
										item.setCheckType(type);
										if (type == 1) {
											item.setPriority(isPriority == 1);
											item.setPath(path);
										}
										
										// Counted before the task starts, so a quick callback
										// cannot drive the count to zero while the loop is still
										// starting tasks.
										synchronized (this) {
											pendingTasks++;
										}
										
										AppDataScanTask task = new AppDataScanTask();
										task.scan(packageManager, item, new AppDataScanCallback(this, foundPackages));
									}
									//向下移动
									
								} while (1 == query.moveToNext());
							}
						} finally {
							try {
								query.reset();
								query.clearBindings();
							} catch (Exception e) {
								e.printStackTrace();
							} catch (Error e) {
								e.printStackTrace();
							}
						}
						
						// tips holds the result for the last row examined, so the package is
						// settled here when that row gave no tips.
						if(tips==null) {
							pendingCount--;
						}
					}
					
					scanFinished = true;
				} catch (Exception e) {
					// Any failure, including one rethrown by resolveTips, ends the scan as
					// cancelled, so the finish is reported at once.
					this.cancelled = true;
					AppLog.log("AppDataCleaner Exception : " + e.getMessage());
				} finally {
					try {
						query.close();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			} else {
				this.cancelled = true;
			}
		}
		
		//检测扫描是否完成
		scanFinished = true;
		notifyIfFinished();
	}
	
	/**
	 * Called after the package loop and after each task callback. completionReported is cleared
	 * when a scan starts, so onScanFinish fires at most once per scan.
	 */
	final void notifyIfFinished() {
		if (completionReported) {
			return;
		}
		if (cancelled) {
			completionReported = true;
			if (listener != null) {
				listener.onScanFinish(getCleanerType());
			}
		} else {
			// Example: 5 packages, 2 of them with tips, start 2 tasks. The loop leaves
			// pendingCount at 2 and pendingTasks at 2, and only the second callback brings both to
			// 0.
			boolean threadFinished = false;
			synchronized (this) {
				threadFinished = pendingTasks <= 0 && scanFinished;
			}
			if (pendingCount <= 0 && threadFinished) {
				completionReported = true;
				if (listener != null) {
					listener.onScanFinish(getCleanerType());
				}
			}
		}
	}
	
	/**
	 * Takes the current row's tips (column 1) and, if present, replaces it with CacheQueryHelper's
	 * result for the row's srsid (column 2) and the trimmed text. Returns null when the scan is
	 * cancelled.
	 */
	private String resolveTips(QueryCursor cursor, String pack) {
		String tips = null;
		if (cursor == null || cancelled) {
			return tips;
		}
		try {
			if((tips = cursor.getString(1))!=null) {
				tips = CacheQueryHelper.queryCachePath
						("privacy_new", "tips", cursor.getInt(2), tips.trim());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return tips;
	}
}
