/*
 * Holds shared network constants: the negative error codes placed in NetQueryResult.errorCode,
 * plus multipart form values. Also offers a check for an available active network.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {
	public static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";
	/**
	 * The error codes are all negative, which leaves 0 to mean success.
	 */
	public static final int ERROR_UNKNOWN = -1;

	public static final int ERROR_HTTP = -2;

	public static final int ERROR_TIMEOUT = -3;

	public static final int ERROR_CONNECTION = -4;

	public static final int ERROR_IO = -5;

	public static final int ERROR_PARSE = -6;

	public static final int ERROR_CANCELLED = -7;

	public static final String MULTIPART_BOUNDARY = "----------------------------7d92221b604bc";

	public static final String TAG = "KNetWorkHelper";

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		} else {

			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				try {
					// A missing service, no active network, an unavailable one, or an exception
					// from ConnectivityManager all give false.
					if (connectivity.getActiveNetworkInfo() != null
							&& connectivity.getActiveNetworkInfo()
									.isAvailable()) {
						return true;
					}
				} catch (Exception e) {
					return false;
				}
			}
		}
		return false;
	}

}
