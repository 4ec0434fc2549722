/*
 * Runs one download of the versions file off the calling thread. It fetches from NetReqManager's
 * shared static currentUrl into its shared static localPath, with the NetReqManager singleton as
 * the status listener that parses the result.
 */
package com.ixvatra.security.update.bootstrap;

import java.io.File;

import com.alterel.api.ApiParams;
import com.ixvatra.security.update.controller.UpdateController;

class GetVersionsThread extends Thread {

	private final NetReqManager owner;
	
	GetVersionsThread(NetReqManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try { 
			if( owner.hostCache == null ) 
			{
			    owner.hostCache = new HostCache();
			}
			UpdateLog.getInstance().trace("getversions, begin, url = " + NetReqManager.currentUrl 
			        + " path = " + NetReqManager.localPath);
			HttpDownloadTask task = new HttpDownloadTask();
			File file=new File(NetReqManager.localPath);
			file.delete();
			// The query parameters from ApiParams are appended after the URL has been mapped.
			task.download(ApiParams.mapUrl(NetReqManager.currentUrl)+ApiParams.getUrlParams(), NetReqManager.localPath, NetReqManager.instance,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Posted in finally, so success, failure and any exception all end with a retry-check
			// event.
			UpdateController.postEvent(UpdateController.EVENT_RETRY_CHECK);
		}
	}

}
