/*
 * Turns update events posted through MonitorManager into calls on an UpdateListener. The static
 * post methods send an event constant and an optional payload to the UPDATE_MODULE channel. The
 * instance registered in the constructor receives them in send, updates its running, stop, pause
 * and error flags, and reports to the listener. startUpdate and startDownload begin the check and
 * download phases; each refuses to start while running is set, and a result event clears it.
 */
package com.ixvatra.security.update.controller;

import com.ixvatra.security.monitor.IpcSender;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.update.DataUpdater;
import com.ixvatra.security.update.UpdateResult;
import com.ixvatra.security.update.bootstrap.NetReqManager;
import com.ixvatra.security.update.request.ItemDbDataRequest;

public class UpdateController implements IpcSender{
	//监控器的表示
	public final static Integer  EVENT_START = 1;//启动更新
	public final static Integer EVENT_CHECK_RESULT = 2;//检测结果
	public final static Integer EVENT_DOWNLOAD_DONE = 3;
	public final static Integer EVENT_FINISH = 4;//检测完毕
	public final static Integer EVENT_RETRY_CHECK = 10;//重试更新
	public final static Integer EVENT_MARK_STOP = 11;//标记结束
	public final static Integer EVENT_DOWNLOAD_START=12;//下载开始
	public final static Integer EVENT_MARK_PAUSE = 13; //标记暂停
	public final static Integer EVENT_CHECK_NULL = 14;//开始检测
	public final static Integer EVENT_UNHANDLED=15;      
	public final static Integer EVENT_IGNORED=16;
	public final static Integer EVENT_MARK_ERROR = 17;//检测出错
	
	
	
	private UpdateListener listener = null;
	private boolean running =false;
	private boolean finished = false;
	private boolean stopRequested = false;
	private boolean paused = false;
	private boolean errorFlag = false;
	/**
	 * Set by a successful check result and required by startDownload; startUpdate clears it.
	 */
	private ItemDbDataRequest checkResult = null;
	
	public UpdateController(){
		MonitorManager.getInstance().addMonitor(MonitorManager.UPDATE_MODULE,this,1342177279);
				
	}
	public static void postStart(){
		MonitorManager.getInstance().send(MonitorManager.UPDATE_MODULE,EVENT_START,null);
	}
	public  static void postEvent(Integer event){
		 MonitorManager.getInstance().send(MonitorManager.UPDATE_MODULE,event,null);
	}
	public static void postCheckResult(ItemDbDataRequest checkResult){
		 MonitorManager.getInstance().send(MonitorManager.UPDATE_MODULE,EVENT_CHECK_RESULT,checkResult);
		
	}
	/**
	 * The int is boxed to an Integer, which send tells apart from an ItemDbDataRequest payload.
	 */
	public static void postCheckError(int errorCode){
		 MonitorManager.getInstance().send(MonitorManager.UPDATE_MODULE,EVENT_CHECK_RESULT,errorCode);				
	}
	
	
	public static void postDownloadDone(DataUpdater task){
		MonitorManager.getInstance().send(MonitorManager.UPDATE_MODULE,EVENT_DOWNLOAD_DONE,task);

	}
	public static void postFinish(DataUpdater task){
		MonitorManager.getInstance().send(MonitorManager.UPDATE_MODULE,EVENT_FINISH,task);

	}
	/**
	 * setListener must be called before events arrive, since every reporting branch calls listener
	 * directly; the return value is always 1.
	 */
	@Override
	public int send(int message, Object wparam, Object lparam) {
		if(message == MonitorManager.UPDATE_MODULE){
			Integer event = (Integer) wparam;
			// == compares Integer objects by identity; autoboxed values from -128 to 127 share
			// cached instances, so these small event constants match the boxed values sent for
			// them.
			if(event == EVENT_START){
				listener.onStart();
			}else if(event == EVENT_CHECK_RESULT){
				if(lparam !=null && (lparam instanceof ItemDbDataRequest)){
					this.running = false;
					checkResult = (ItemDbDataRequest)lparam;
					UpdateResult ur= checkResult.getUpdateTask().getResult();
					// A successful check is reported through onError with code 0, the total size
					// and the data version.
					listener.onError(0,ur.totalSize, ur.dataVersion);					
				}else if(lparam !=null && (lparam instanceof Integer)){
					this.running = false;
					Integer errorCode = (Integer)lparam;
					// The code from postCheckError is passed through with zero size and no
					// version.
					listener.onError(errorCode,0,null);
				}										
			}else if(event == EVENT_DOWNLOAD_DONE){
				listener.onDownloadFinished();
			}else if(event == EVENT_FINISH){
				DataUpdater ut = (DataUpdater) lparam;
				this.running = false;
				// Maps the updater's error code to 0 for success and to 4 for any other value.
				if(ut.getErrorCode() == 0){
					listener.onResult(0);
				}else{
					listener.onResult(4);
				}				
			}else if(event == EVENT_RETRY_CHECK ){
				// Ignored once EVENT_MARK_STOP has been seen in this run.
				if(this.stopRequested == false){
					this.running = false;
					listener.onError(4, 0, null);	
				}
			}else if(event == EVENT_MARK_STOP){
				this.stopRequested = true;				
			}else if(event == EVENT_DOWNLOAD_START){
				// Suppressed once EVENT_MARK_PAUSE was seen; otherwise reports 1 if
				// EVENT_MARK_ERROR arrived earlier in this run, else 4.
				if(this.paused == false){
					this.running = false;
					if(this.errorFlag){
						listener.onError(1, 0, null);
					}else{
						listener.onError(4, 0, null);
					}					
				}
			}else if(event == EVENT_MARK_PAUSE ){
				this.paused = true;				
			}else if(event == EVENT_CHECK_NULL ){
				// Reports only when no check result has arrived, with the same choice between 1
				// and 4.
				if(this.checkResult == null){
					this.running  =false;
					if(this.errorFlag){
						listener.onError(1, 0, null);
					}else{
						listener.onError(4, 0, null);
					}					
				}				
			}else if(event != EVENT_IGNORED && event == EVENT_MARK_ERROR){
				this.errorFlag = true;
			}
		}
		return 1;
	}
	public void setListener(UpdateListener listener){
		this.listener = listener;
	}
	public synchronized void startUpdate(){		
		if(this.running == true){
			throw new RuntimeException("Update Is Already Running");
		}
		// Resets all per-run state so stop, pause and error marks and an old check result do not
		// carry over into this run.
		this.running = true;
		this.finished = false;
		this.stopRequested = false;
		this.paused = false;
		this.checkResult = null;
		this.errorFlag = false;
		NetReqManager.getInstance().forceCheck();		
	}
	public synchronized void startDownload(){
		if(this.running == true){
			throw new RuntimeException("Update Is Already Running");
		}
		// checkResult comes from an earlier EVENT_CHECK_RESULT with an ItemDbDataRequest payload.
		if(this.checkResult == null){
			throw new RuntimeException("Need Update Check First");
		}
		this.running = true;
		this.checkResult.requestItemDbUpdate();				
	}
}
