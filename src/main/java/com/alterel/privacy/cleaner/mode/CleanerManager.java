/*
 * Coordinates the privacy cleaners for one selected CLEANER_TYPE and relays their events to SDK
 * callbacks. Calls run in order: prepare loads config and scans contacts, selectCleaners builds
 * and registers cleaners, then startCleaners or runCleaners starts one low-priority thread per
 * cleaner. Those threads call back into the CleanerEventListener methods, which record found items
 * per type in typeInfos. The methods then dispatch each event by the selected mode: ALL goes to
 * dataCallback, and each single type goes to its own callback. In ALL mode, CleanerRecords in
 * recordMap track labels and cleaning state, and typeDone decides when the whole run has finished.
 */
package com.alterel.privacy.cleaner.mode;

import android.content.Context;

import com.alterel.logging.AppLog;
import com.alterel.logging.feature.FeatureSwitch;
import com.alterel.logging.base.check.RegionChecker;
import com.alterel.privacy.cleaner.AppDataCleaner;
import com.alterel.privacy.cleaner.CallLogCleaner;
import com.alterel.privacy.cleaner.HistoryCleaner;
import com.alterel.privacy.cleaner.SmsCleaner;
import com.alterel.privacy.cleaner.mode.AbstractCleaner.CLEANER_TYPE;
import com.alterel.privacy.contacts.ContactsScanner;
import com.alterel.privacy.scanitem.AppDataItem;
import com.alterel.privacy.scanitem.BasePrivacyInfo;
import com.alterel.privacy.scanitem.BrowserItem;
import com.alterel.privacy.scanitem.CallLogInfo;
import com.alterel.privacy.scanitem.PriHistoryItem;
import com.alterel.privacy.scanitem.SmsInfo;
import com.alterel.sdk.IAppPrivacyCallback;
import com.alterel.sdk.IBrowserPrivacyCallback;
import com.alterel.sdk.ICallPrivacyCallback;
import com.alterel.sdk.IHistoryPrivacyCallback;
import com.alterel.sdk.IPrivacyDataCallback;
import com.alterel.sdk.ISMSPrivacyCallback;
import com.alterel.util.CleanerDatabase;
import com.drarivik.cleaner.bean.CallLogItem;
import com.drarivik.cleaner.bean.SmsItem;
import com.drarivik.cleaner.db.CleanerConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CleanerManager  implements CleanerEventListener
{
	/**
	 * Cleaners added by addCleaner, in order; startCleaners, runCleaners and the item totals walk
	 * this list.
	 */
	private Vector cleaners = new Vector();
	/**
	 * Scan observers registered through addObserver, normally each cleaner via setListener;
	 * finishObservers stops them.
	 */
	private List observers = new ArrayList();
	/**
	 * Maps each type that has started in this run to the items found for it. onCleanStart creates
	 * the list, onItemFound and onItemRemoved edit it, and startCleaners clears it.
	 */
	private HashMap typeInfos = new HashMap();
	HistoryCleaner historyCleaner = null;
	private AppDataCleaner appDataCleaner = null;
	private SmsCleaner smsCleaner = null;
	private CallLogCleaner callLogCleaner = null;
	private Context context = null;
	private CleanerDatabase cleanerConfig = null;
	/**
	 * Raised by addCleaner and lowered by onCleanFinish, so it counts the cleaners still expected
	 * to report finishing.
	 */
	private int cleanerCount = 0;
	private IPrivacyDataCallback dataCallback = null;
	private IBrowserPrivacyCallback browserCallback = null;
	private IHistoryPrivacyCallback historyCallback = null;
	private IAppPrivacyCallback appCallback = null;
	private ISMSPrivacyCallback smsCallback = null;
	private ICallPrivacyCallback callLogCallback = null;
	/**
	 * The mode chosen by selectCleaners; every event handler branches on it rather than on the
	 * type the event reports.
	 */
	private CLEANER_TYPE cleanerType = null;
	/**
	 * Limits onProgress(0) to one call per ALL run; markFinished clears it when the run completes.
	 */
	private boolean progressNotified = false;
	// Indexed by CLEANER_TYPE ordinal; ALL, BROWSER_CLEANER and FILE_CACHE_CLEANER (no cleaner
	// exists for them) always count as done
	private boolean[] typeDone = 
	{ 
		true, 
		true, 
		false, 
		false, 
		true, 
		false, 
		false
	};
	private long startTime = 0L;
	/**
	 * Label to CleanerRecord, filled in ALL mode by notifyDataItem. It is guarded by its own lock
	 * because cleaner threads, updateRecord and CleanerNotifyThread all reach it.
	 */
	HashMap recordMap = new HashMap();
	public static final int STYLE_1 = 1;
	public static final int STYLE_2 = 2;
	public static final int STYLE_3 = 3;

	public CleanerManager(Context context)
	{
		this.cleaners.clear();
		this.observers.clear();
		this.context = context;
	}

	/**
	 * Must run before selectCleaners, since addCleaner hands each cleaner whatever loadConfig left
	 * in cleanerConfig.
	 */
	public void prepare() {
		loadConfig();
		scanContacts();
	}

	private void loadConfig() {
		CleanerConfigManager cm = CleanerConfigManager.getInstance();
		// The config is used only when this switch check passes; otherwise every cleaner receives
		// null.
		if (FeatureSwitch.isEnabled(false))
			this.cleanerConfig = cm.getConfig();
		else
			this.cleanerConfig = null;
	}

	private void scanContacts()
	{
		// Contacts are scanned only in the region build checked here. Any Exception or Error is
		// logged and swallowed, so prepare still returns normally.
		if (RegionChecker.isCnVersion()) {
			AppLog.log("GetContactsInfo-start");
			try {
				ContactsScanner.getInstance(this.context).scan();
			} catch (Exception e) {
				AppLog.log("GetContactsInfo-error " + e.getMessage());
			} catch (Error e) {
				AppLog.log("GetContactsInfo-error " + e.getMessage());
			}
		} else
			AppLog.log("GetContactsInfo-is not cn version,pass");
	}

	/**
	 * Each call builds fresh cleaners and appends them, and the fields keep only the newest
	 * cleaner of each type. BROWSER_CLEANER and FILE_CACHE_CLEANER set the mode but add no
	 * cleaner, and a null type changes nothing.
	 */
	public void selectCleaners(CLEANER_TYPE type)
	{
		if (type == null)
			return;
		this.cleanerType = type;

		if (type == CLEANER_TYPE.HISTORY_CLEANER) {
			this.historyCleaner = new HistoryCleaner(this.context);
			addCleaner(this.historyCleaner);
		} else if (type == CLEANER_TYPE.APP_DATA_CLEANER) {
			this.appDataCleaner = new AppDataCleaner(this.context);
			addCleaner(this.appDataCleaner);
		} else if (type == CLEANER_TYPE.SMS_CLEANER) {
			this.smsCleaner = new SmsCleaner(this.context);
			addCleaner(this.smsCleaner);
		} else if (type == CLEANER_TYPE.CALLLOG_CLEANER) {
			this.callLogCleaner = new CallLogCleaner(this.context);
			addCleaner(this.callLogCleaner);
		} else if (type == CLEANER_TYPE.ALL) {
			this.historyCleaner = new HistoryCleaner(this.context);
			addCleaner(this.historyCleaner);
			this.appDataCleaner = new AppDataCleaner(this.context);
			addCleaner(this.appDataCleaner);
			this.smsCleaner = new SmsCleaner(this.context);
			addCleaner(this.smsCleaner);
			this.callLogCleaner = new CallLogCleaner(this.context);
			addCleaner(this.callLogCleaner);
		}
	}
	public void setDataCallback(IPrivacyDataCallback callback) {
		this.dataCallback = callback;
	}

	public void setBrowserCallback(IBrowserPrivacyCallback callback)
	{
		this.browserCallback = callback;
	}

	public void setHistoryCallback(IHistoryPrivacyCallback callback) {
		this.historyCallback = callback;
	}

	public void setAppCallback(IAppPrivacyCallback callback) {
		this.appCallback = callback;
	}

	public void setSmsCallback(ISMSPrivacyCallback callback) {
		this.smsCallback = callback;
	}

	public void setCallLogCallback(ICallPrivacyCallback callback) {
		this.callLogCallback = callback;
	}

	/**
	 * Registers this manager as the cleaner's listener, which adds the cleaner to observers for
	 * finishObservers. The config passed is whatever loadConfig left, possibly null.
	 */
	public synchronized void addCleaner(AbstractCleaner cleaner) {
		// The count rises before the cleaner can run, so its later onCleanFinish brings the count
		// back down.
		this.cleanerCount += 1;
		cleaner.setListener(this);
		cleaner.setConfig(this.cleanerConfig);
		this.cleaners.add(cleaner);
	}

	/**
	 * Clearing typeInfos lets onCleanStart accept every type again for this run. Each cleaner gets
	 * its own thread at Thread.MIN_PRIORITY.
	 */
	public synchronized void startCleaners() {
		this.startTime = System.currentTimeMillis();
		this.typeInfos.clear();
		Iterator it = this.cleaners.iterator();
		while (it.hasNext()) {
			AbstractCleaner cleaner = (AbstractCleaner)it.next();
			if (cleaner == null)
				continue;
			CleanerThread thread = new CleanerThread(this, cleaner);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		// A type with no cleaner (BROWSER_CLEANER) has nothing to scan, so it is finished at once.
		if (this.cleaners.isEmpty())
			onCleanFinish(this.cleanerType);
	}

	public synchronized void runCleaners(CLEANER_TYPE cType) {

		// ALL starts a clean thread for every cleaner, while a specific type starts only the first
		// cleaner of that type and then stops. A null entry ends the walk.
		Iterator it = this.cleaners.iterator();
		while (it.hasNext()) {
			AbstractCleaner cleaner = (AbstractCleaner)it.next();

			if (cleaner == null) {
				break;
			}
			if (cType == CLEANER_TYPE.ALL) {
				CleanerTaskThread thread = new CleanerTaskThread(this, cleaner);
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			} else if (cType == cleaner.getCleanerType()) {
				CleanerTaskThread thread = new CleanerTaskThread(this, cleaner);
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
				break;
			}
		}
	}

	public synchronized void cleanItem(CLEANER_TYPE cType, BasePrivacyInfo pi) {
		// Starts one low-priority thread per item, handed the item and its type; no cleaner lookup
		// happens here.
		HistoryCleanerThread thread = new HistoryCleanerThread(this, pi, cType);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public void finishObservers() {
		// Each observer's finish stops its scan; an empty list makes this a no-op.
		if ((this.observers == null) || (this.observers.size() <= 0))
			return;

		Iterator it = this.observers.iterator();
		while (it.hasNext()){
			ScanObserver observer = (ScanObserver)it.next();
			observer.finish();
		}
	}

	public synchronized int getItemCount() {
		// Sums getItemCount over every cleaner in the list, including cleaners from earlier
		// selectCleaners calls.
		int sum = 0;

		Iterator it = this.cleaners.iterator();
		while (it.hasNext()) {
			AbstractCleaner cleaner = (AbstractCleaner)it.next();
			sum += cleaner.getItemCount();
		}
		return sum;
	}

	public synchronized int getTotalSize() {
		// Same walk as getItemCount, adding each cleaner's getTotalSize into an int.
		int sum = 0;

		Iterator it = this.cleaners.iterator();
		while (it.hasNext()){
			AbstractCleaner cleaner = (AbstractCleaner)it.next();
			sum += cleaner.getTotalSize();
		}
		return sum;
	}

	public AbstractCleaner getCleaner(CLEANER_TYPE type)
	{
		// Returns the most recent cleaner that selectCleaners built for the type. ALL,
		// BROWSER_CLEANER, FILE_CACHE_CLEANER and types never selected give null.
		if (type == CLEANER_TYPE.APP_DATA_CLEANER)
			return this.appDataCleaner;
		if (type == CLEANER_TYPE.HISTORY_CLEANER)
			return this.historyCleaner;
		if (type == CLEANER_TYPE.SMS_CLEANER) {
			return this.smsCleaner;
		}
		if (type == CLEANER_TYPE.CALLLOG_CLEANER) {
			return this.callLogCleaner;
		}
		return null;
	}

	public void onCleanStart(CLEANER_TYPE cType)
	{
		// Only the first start of a type per run gets past this check, so a cleaner reporting both
		// scan start and clean start triggers the start handling once. startCleaners clearing the
		// map re-arms the check.
		synchronized (this.typeInfos) {
			if (this.typeInfos.containsKey(cType))
				return;

			this.typeInfos.put(cType, new ArrayList());
		}
		// Only ALL mode does anything here, by sending dataCallback one onProgress(0); the
		// single-type start handlers are empty.
		if (this.cleanerType == CLEANER_TYPE.ALL)
			notifyDataReady(cType);
		else if (this.cleanerType == CLEANER_TYPE.BROWSER_CLEANER)
			onBrowserStart(cType);
		else if (this.cleanerType == CLEANER_TYPE.HISTORY_CLEANER)
			onHistoryStart(cType);
		else if (this.cleanerType == CLEANER_TYPE.APP_DATA_CLEANER)
			onAppDataStart(cType);
		else if (this.cleanerType == CLEANER_TYPE.SMS_CLEANER)
			onSmsStart(cType);
		else if (this.cleanerType == CLEANER_TYPE.CALLLOG_CLEANER)
			onCallLogStart(cType);
	}

	/**
	 * A cleaner's scan starts and finishes the way its clean does.
	 */
	public void onScanStart(CLEANER_TYPE cType)
	{
		onCleanStart(cType);
	}

	public void onScanFinish(CLEANER_TYPE cType)
	{
		onCleanFinish(cType);
	}

	private synchronized void notifyDataReady(CLEANER_TYPE cType)
	{
		if (this.dataCallback == null)
			return;
		try
		{
			// Sent once per run, because the flag stays set until markFinished sees every type
			// done. Exceptions thrown by the callback are ignored.
			if (!this.progressNotified) {
				this.dataCallback.onProgress(0);
				this.progressNotified = true;
			}
		} catch (Exception e) {
		}
	}

	private void onBrowserStart(CLEANER_TYPE cType) {
	}

	private void onHistoryStart(CLEANER_TYPE cType) {
	}

	private void onAppDataStart(CLEANER_TYPE cType) {
	}

	private void onSmsStart(CLEANER_TYPE cType) {
	}

	private void onCallLogStart(CLEANER_TYPE cType) {
	}

	public void onItemFound(CLEANER_TYPE cType, BasePrivacyInfo itemData)
	{
		// A null type or item is dropped before anything is stored or sent.
		if ((cType == null) || (itemData == null))
			return;

		synchronized (this.typeInfos) {
			// Items for a type that has not started are not stored, but they are still dispatched
			// below.
			if ((this.typeInfos.containsKey(cType)) && (itemData != null)) {
				((ArrayList)this.typeInfos.get(cType)).add(itemData);
			}
		}
		if (this.cleanerType == CLEANER_TYPE.ALL)
			notifyDataItem(cType, itemData);
		else if (this.cleanerType == CLEANER_TYPE.BROWSER_CLEANER)
			notifyBrowserItem(cType, itemData);
		else if (this.cleanerType == CLEANER_TYPE.HISTORY_CLEANER)
			notifyHistoryItem(cType, itemData);
		else if (this.cleanerType == CLEANER_TYPE.APP_DATA_CLEANER)
			notifyAppItem(cType, itemData);
		else if (this.cleanerType == CLEANER_TYPE.SMS_CLEANER)
			notifySmsItem(cType, itemData);
		else if (this.cleanerType == CLEANER_TYPE.CALLLOG_CLEANER)
			notifyCallLogItem(cType, itemData);
	}

	private void notifyDataItem(CLEANER_TYPE cType, BasePrivacyInfo baseInfo)
	{
		if (this.dataCallback == null)
			return;
		try
		{
			// The record is filled per type and stored under its label at the end. A failed cast
			// or a throwing callback lands in the catch, so no record is stored in that case.
			CleanerRecord rec = new CleanerRecord(this);
			if (cType == CLEANER_TYPE.BROWSER_CLEANER) {
				BrowserItem info = (BrowserItem)baseInfo;

				String browserName = info.getBrowserName();
				rec.type = 6;
				// For a BrowserItem named N in browser B, the label is N(B), which is the same key
				// onItemRemoved rebuilds.
				rec.label = (info.getName() + "(" + browserName + ")");
				if (info.getRecords() != null) {
					rec.count = info.getRecords().size();
				}
				this.dataCallback.onPrivacyRecord(CLEANER_TYPE.BROWSER_CLEANER.ordinal(), 
						info.getName(), info.getPackageName(), info.getStatus(), info.getBrowserName());
			} else if (cType == CLEANER_TYPE.HISTORY_CLEANER) {
				PriHistoryItem info = (PriHistoryItem)baseInfo;

				rec.type = 1;
				rec.count = info.getCount();
				// Type 2 is labelled by prefix plus content, so distinct entries keep distinct
				// records. Type 3 and every other type each share one fixed label, so a later item
				// replaces the earlier record under that key.
				if (info.getType() == 2)
					rec.label = info.getPrefix() + info.getContent();
				else if (info.getType() == 3)
					rec.label = "history_clipboard_tag";
				else {
					rec.label = "history_normal_tag";
				}
				this.dataCallback.onPrivacyRecordDetail(CLEANER_TYPE.HISTORY_CLEANER.ordinal(), 
						info.getName(), null, info.getType(), info.getContent(), String.valueOf(info.getId()));
			} 
			else if (cType == CLEANER_TYPE.APP_DATA_CLEANER) {
				AppDataItem info = (AppDataItem)baseInfo;

				rec.type = 2;
				rec.label = info.getAppName();
				rec.count = 1;
				this.dataCallback.onPrivacyRecordFlagged(CLEANER_TYPE.APP_DATA_CLEANER.ordinal(), 
						info.getName(), info.getPackageName(), true, info.getDataPath());
			} else if (cType == CLEANER_TYPE.SMS_CLEANER) {
				// A summary SmsInfo gets a labelled record. An SmsItem only forwards its fields,
				// and its record keeps a null label, which recordMap stores under the null key.
				if ((baseInfo instanceof SmsInfo)) {
					SmsInfo info = (SmsInfo)baseInfo;

					rec.type = 3;
					rec.label = "sms_tag";
					rec.count = info.getCount();
					this.dataCallback.onItemFound(CLEANER_TYPE.SMS_CLEANER.ordinal(), 
							info.getName(), info.getCount());
				} else if ((baseInfo instanceof SmsItem)) {
					SmsItem info = (SmsItem)baseInfo;
					this.dataCallback.onPrivacyItem(CLEANER_TYPE.SMS_CLEANER.ordinal(), 
							info.getAddress(), info.getBody(), info.getThreadId(), info.getId(), info.getDate(), String.valueOf(info.getType()));
				}
			} else if (cType == CLEANER_TYPE.CALLLOG_CLEANER) {
				// Same split as SMS: CallLogInfo gets a labelled record, while CallLogItem is only
				// forwarded and its unlabelled record goes under the null key.
				if ((baseInfo instanceof CallLogInfo)) {
					CallLogInfo info = (CallLogInfo)baseInfo;

					rec.type = 4;
					rec.label = "call_tag";
					rec.count = info.getCount();

					this.dataCallback.onItemFound(CLEANER_TYPE.CALLLOG_CLEANER.ordinal(), 
							info.getName(), info.getCount());
				} else if ((baseInfo instanceof CallLogItem)) {
					CallLogItem info = (CallLogItem)baseInfo;

					this.dataCallback.onItemUpdated(CLEANER_TYPE.CALLLOG_CLEANER.ordinal(), 
							info.getNumber(), info.getName(), info.getDuration(), String.valueOf(info.getType()), info.getDate());
				}
			}

			// A put under an existing label replaces that record, so at most one record per label
			// survives.
			synchronized (this.recordMap) {
				this.recordMap.put(rec.label, rec);
			}
		} catch (Exception e) {
		}
	}

	private void notifyBrowserItem(CLEANER_TYPE cType, BasePrivacyInfo baseInfo)
	{
		if (this.browserCallback == null)
			return;
		try
		{
			// An item that is not a BrowserItem fails this cast and is skipped by the catch.
			BrowserItem info = (BrowserItem)baseInfo;
			this.browserCallback.onBrowserItem(CLEANER_TYPE.BROWSER_CLEANER.ordinal(), 
					info.getName(), info.getPackageName(), info.getStatus(), info.getBrowserName());
		} catch (Exception e) {
		}
	}

	private void notifyHistoryItem(CLEANER_TYPE cType, BasePrivacyInfo baseInfo) {
		if (this.historyCallback == null)
			return;
		try
		{
			PriHistoryItem info = (PriHistoryItem)baseInfo;
			this.historyCallback.onHistoryItem(CLEANER_TYPE.HISTORY_CLEANER.ordinal(), 
					info.getName(), null, info.getType(), info.getContent(), String.valueOf(info.getId()));
		} catch (Exception e) {
		}
	}

	private void notifyAppItem(CLEANER_TYPE cType, BasePrivacyInfo baseInfo) {
		if (this.appCallback == null)
			return;
		try
		{
			AppDataItem info = (AppDataItem)baseInfo;
			this.appCallback.onPrivacyItem(CLEANER_TYPE.APP_DATA_CLEANER.ordinal(), 
					info.getName(), info.getPackageName(), true, info.getDataPath());
		} catch (Exception e) {
		}
	}

	private void notifySmsItem(CLEANER_TYPE cType, BasePrivacyInfo baseInfo) {
		if (this.smsCallback == null)
			return;
		try
		{
			// Items of any other class match neither branch and are ignored.
			if ((baseInfo instanceof SmsInfo)) {
				SmsInfo info = (SmsInfo)baseInfo;
				this.smsCallback.onSmsFound(CLEANER_TYPE.SMS_CLEANER.ordinal(), 
						info.getName(), info.getCount());
			} else if ((baseInfo instanceof SmsItem)) {
				SmsItem info = (SmsItem)baseInfo;
				this.smsCallback.onSmsDetail(CLEANER_TYPE.SMS_CLEANER.ordinal(), 
						info.getAddress(), info.getBody(), info.getThreadId(), info.getId(), info.getDate(), String.valueOf(info.getType()));
			}
		} catch (Exception e) {
		}
	}

	private void notifyCallLogItem(CLEANER_TYPE cType, BasePrivacyInfo baseInfo) {
		if (this.callLogCallback == null)
			return;
		try
		{
			if ((baseInfo instanceof CallLogInfo)) {
				CallLogInfo info = (CallLogInfo)baseInfo;
				this.callLogCallback.onCallItem(CLEANER_TYPE.CALLLOG_CLEANER.ordinal(), 
						info.getName(), info.getCount());
			} else if ((baseInfo instanceof CallLogItem)) {
				CallLogItem info = (CallLogItem)baseInfo;
				this.callLogCallback.onCallRecord(CLEANER_TYPE.CALLLOG_CLEANER.ordinal(), 
						info.getNumber(), info.getName(), info.getDuration(), String.valueOf(info.getType()), info.getDate());
			}
		} catch (Exception e) {
		}
	}

	public void onCleanFinish(CLEANER_TYPE cType)
	{
		// Each finish report lowers the count once, whatever the mode.
		this.cleanerCount -= 1;

		// Serialises finish handling across cleaner threads, so two cleaners finishing together
		// cannot both see, or both miss, the final typeDone state.
		synchronized (this.typeInfos) {
			if (this.cleanerType == CLEANER_TYPE.ALL)
				markFinished(cType);
			else if (this.cleanerType == CLEANER_TYPE.BROWSER_CLEANER)
				notifyBrowserDone(cType);
			else if (this.cleanerType == CLEANER_TYPE.HISTORY_CLEANER)
				notifyHistoryDone(cType);
			else if (this.cleanerType == CLEANER_TYPE.APP_DATA_CLEANER)
				notifyAppDone(cType);
			else if (this.cleanerType == CLEANER_TYPE.SMS_CLEANER)
				notifySmsDone(cType);
			else if (this.cleanerType == CLEANER_TYPE.CALLLOG_CLEANER)
				notifyCallLogDone(cType);
		}
	}

	private void markFinished(CLEANER_TYPE cType) {
		// Without dataCallback the type is not marked at all. The index is the enum ordinal, which
		// matches typeDone's order.
		if ((this.dataCallback == null) || (cType == null))
			return;
		this.typeDone[cType.ordinal()] = true;
		boolean finished = true;
		try
		{
			// For example, in ALL mode the flags start as true, true, false, false, true, false,
			// false. After HISTORY (2), APP_DATA (3) and SMS (5) finish, CALLLOG finishing sets
			// index 6, every slot is true, and the run completes.
			for (int i = 0; i < this.typeDone.length; ++i) {
				if (!this.typeDone[i]) {
					finished = false;
					break;
				}
			}

			if (finished) {
				// The flags are reset before onFinished, so the next run can start clean. ALL,
				// BROWSER_CLEANER and FILE_CACHE_CLEANER stay true.
				this.progressNotified = false;
				for (int i = 0; i < this.typeDone.length; ++i) {
					if ((i != CLEANER_TYPE.ALL.ordinal()) && (i != CLEANER_TYPE.BROWSER_CLEANER.ordinal()) && (i != CLEANER_TYPE.FILE_CACHE_CLEANER.ordinal())) {
						this.typeDone[i] = false;
					}
				}
				this.dataCallback.onFinished();
			}
		}catch (Exception e) {
		}
	}

	private void notifyBrowserDone(CLEANER_TYPE cType) {
		if (this.browserCallback == null)
			return;
		try
		{
			this.browserCallback.onFinished();
		} catch (Exception e) {
		}
	}

	private void notifyHistoryDone(CLEANER_TYPE cType) {
		if (this.historyCallback == null)
			return;
		try
		{
			this.historyCallback.onFinished();
		} catch (Exception e) {
		}
	}

	private void notifyAppDone(CLEANER_TYPE cType) {
		if (this.appCallback == null)
			return;
		try
		{
			this.appCallback.onFinished();
		} catch (Exception e) {
		}
	}

	private void notifySmsDone(CLEANER_TYPE cType) {
		if (this.smsCallback == null)
			return;
		try
		{
			// The SMS callback's completion method is onComplete, where the other callbacks use
			// onFinished.
			this.smsCallback.onComplete();
		} catch (Exception e) {
		}
	}

	private void notifyCallLogDone(CLEANER_TYPE cType) {
		if (this.callLogCallback == null)
			return;
		try
		{
			this.callLogCallback.onFinished();
		} catch (Exception e) {
		}
	}

	public void onCleanProgress(CLEANER_TYPE cType)
	{
	}

	public void onItemRemoved(CLEANER_TYPE cType, BasePrivacyInfo pi)
	{
		synchronized (this.typeInfos) {
			// Removes the item by equals from the type's found list; types that never started are
			// skipped.
			if (this.typeInfos.containsKey(cType)) {
				((ArrayList)this.typeInfos.get(cType)).remove(pi);
			}
		}
		synchronized (this.recordMap) {
			// Only history and browser removals update recordMap. A history item of type 3 marks
			// the clipboard record done, and any other history type marks the normal record done,
			// with status set to the record's count. A browser removal rebuilds the N(B) label and
			// sets status 1.
			if ((pi instanceof PriHistoryItem)) {
				CleanerRecord rec = null;
				if (((PriHistoryItem)pi).getType() == 3)
					rec = (CleanerRecord)this.recordMap.get("history_clipboard_tag");
				else
					rec = (CleanerRecord)this.recordMap.get("history_normal_tag");
				if (rec != null) {
					rec.done = true;
					rec.status = rec.count;
					rec.result = 0;
				}
			} else if ((pi instanceof BrowserItem)) {
				BrowserItem item = (BrowserItem)pi;
				CleanerRecord rec = (CleanerRecord)this.recordMap.get(item.getName() + "(" + item.getBrowserName() + ")");
				if (rec != null) {
					rec.done = true;
					rec.result = 0;
					rec.status = 1;
				}
			}
		}
	}

	public void onCleanPause(CLEANER_TYPE cType)
	{
		synchronized (this.typeInfos) {
			return;
		}
	}

	/**
	 * Null observers and ones already registered are ignored.
	 */
	public void addObserver(ScanObserver observer) 
	{
		if ((observer != null) && (!this.observers.contains(observer)))
			this.observers.add(observer);
	}

	public void startNotifyThread()
	{
		// Starts CleanerNotifyThread, which walks recordMap under its lock.
		CleanerNotifyThread thread = new CleanerNotifyThread(this);
		thread.start();
	}

	// A value of -2 leaves the corresponding field unchanged
	public void updateRecord(Object key, int visible, int done, int status, int result)
	{
		synchronized (this.recordMap) {
			// Unknown keys are ignored. visible and done become true only for 1, so any other
			// value except -2 sets them false. For example, updateRecord("sms_tag", -2, 1, 5, 0)
			// marks that record done with status 5 and result 0 and leaves visible as it was.
			CleanerRecord rec = (CleanerRecord)this.recordMap.get(key);
			if (rec != null) {
				if (status != -2) {
					rec.status = status;
				}
				if (visible != -2) {
					rec.visible = (visible == 1);
				}
				if (done != -2) {
					rec.done = (done == 1);
				}
				if (result != -2) {
					rec.result = result;
				}
				
			}

		}

		}
}
