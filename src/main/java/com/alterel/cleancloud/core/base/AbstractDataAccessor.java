package com.alterel.cleancloud.core.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Sends each operation either to a ContentResolver at a per-table URI or straight to
 * getDatabase(). setProviderUri chooses the path.
 */
public abstract class AbstractDataAccessor {
	protected Context context;
	private boolean useProvider = false;
	private volatile ContentResolver resolver = null;
	private boolean replaceOnInsert = true;
	private UriCache uriTable = null;

	/**
	 * 构造数据访问器
	 * @param context	上下文
	 */
	public AbstractDataAccessor(Context context) {
		this.context = context;
	}

	/**
	 * 设置插入操作时是否需要替换，如果为 false 那么则不替换
	 * @param replace	是否替换
	 */
	public void setReplaceOnInsert(boolean replace) {
		this.replaceOnInsert = replace;
	}

	/**
	 * 查询是否使用了 provider
	 * @return	是否通过 content provider 访问
	 */
	public boolean isUsingProvider() {
		return useProvider;
	}

	/**
	 * 设置 content provider 的 URI。非 null 时改为通过 provider 访问数据，
	 * 为 null 时恢复直接访问数据库。调用此方法会清除已缓存的表 URI。
	 * @param providerUri	provider 的基础 URI
	 */
	public void setProviderUri(Uri providerUri) {
		synchronized (this) {
			if (providerUri != null) {
				// The existing cache is cleared so URIs built from an earlier base URI are not
				// returned.
				if (uriTable == null)
					uriTable = new UriCache();
				else
					uriTable.clearCache();
				uriTable.setBaseUri(providerUri);
				useProvider = true;
			} else {
				if (useProvider)
					useProvider = false;
				if (uriTable != null) {
					uriTable.clearCache();
					uriTable = null;
				}
				// The resolver is dropped; ensureResolver fetches a new one the next time the
				// provider is used.
				if (resolver != null) {
					resolver = null;
				}
			}
		}
	}

	/**
	 * 确保 ContentResolver 已获取
	 */
	private void ensureResolver() {
		// Double-checked locking. The volatile field makes the unlocked read see a fully assigned
		// resolver.
		if (resolver == null) {
			synchronized(this) {
				if (resolver == null)
					resolver = context.getContentResolver();
			}
		}
	}

	/**
	 * 重置数据访问器的相关状态：丢弃 ContentResolver 并清除 URI 缓存
	 */
	public void reset() {
		synchronized (this) {
			if (resolver != null)
				resolver = null;
			if (uriTable != null)
				uriTable.clearCache();
		}
	}

	/**
	 * 获取指定名称对应表的 URI
	 * @param tableName	表名
	 * @return	表的 URI，未设置 provider 时返回 null
	 */
	public Uri resolveUri(String tableName) {
		Uri uri = null;
		UriCache table = uriTable;
		// Returns null when no provider URI is set; the callers then return their failure value
		// without throwing.
		if (table != null) {
			uri = table.getUri(tableName);
		}
		return uri;
	}

	/**
	 * 查询数据
	 * @param tableName	执行查询的表
	 * @param projection	所需要的column列
	 * @param selection	WHERE 语句，带占位符
	 * @param selectionArgs	给 WHERE 语句占位符用的参数
	 * @param order	排序
	 * @return	查询结果，失败时返回 null
	 */
	public Cursor query(String tableName, String[] projection, String selection, 
			String[] selectionArgs, String order) {
		Cursor cursor = null;
		if (useProvider) {
			ensureResolver();
			Uri uri = this.resolveUri(tableName);
			if ((uri != null) && (resolver != null)) {
				try {
					cursor = resolver.query(uri, projection, selection, selectionArgs, order);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} else {
			// On this path exceptions from the database reach the caller; only the provider path
			// catches them.
			SQLiteDatabase database = getDatabase();
			if (database != null)
				cursor = database.query(tableName, projection, selection, selectionArgs,
						null, null, order);
		}
		return cursor;
	}

	/**
	 * 插入单行数据
	 * @param tableName	操作的表
	 * @param values	插入值
	 * @return	使用 provider 时成功返回 1；否则返回数据库给出的行 ID；失败返回 -1
	 */
	public long insert(String tableName, ContentValues values) {
		long result = -1;
		if (useProvider) {
			ensureResolver();
			Uri uri = this.resolveUri(tableName);
			if ((uri != null) && (resolver != null)) {
				try {
					// The returned row URI is discarded, so 1 means only that the call did not
					// throw. It is not a row ID.
					resolver.insert(uri, values);
					result = 1;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} else {
			SQLiteDatabase database = getDatabase();
			if (database != null)
				result = insertRow(database, tableName, values);
		}
		return result;
	}

	/**
	 * 快速插入多行数据
	 * @param tableName	操作的表名
	 * @param bulkValues	数据数组
	 * @return 插入的行数
	 */
	public int bulkInsert(String tableName, ContentValues[] bulkValues) {
		int result = 0;
		if (useProvider) {
			ensureResolver();
			Uri uri = this.resolveUri(tableName);
			if ((uri != null) && (resolver != null)) {
				try {
					// The provider's own count is returned as is.
					result = resolver.bulkInsert(uri, bulkValues);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} else {
			SQLiteDatabase database = getDatabase();
			if (database != null)
				result = bulkInsertInTransaction(database, tableName, bulkValues);
		}
		return result;
	}

	/**
	 * 插入一行，根据{@link #replaceOnInsert}变量决定是调用{@link SQLiteDatabase#insert}
	 * 还是{@link SQLiteDatabase#replace}
	 * @param database	execution context
	 * @param tableName	插入的表
	 * @param values	值
	 * @return	新行的 ID，失败返回 -1
	 */
	private long insertRow(SQLiteDatabase database, String tableName, ContentValues values) {
		// replace removes a conflicting row and then inserts. insert instead returns -1 on a
		// conflict.
		if (replaceOnInsert)
			return database.replace(tableName, null, values);
		else
			return database.insert(tableName, null, values);
	}

	/**
	 * 在事务中完成批量插入操作
	 * @param database	execution context
	 * @param tableName	某个table
	 * @param bulkValues	插入的数据
	 * @return	插入出错时返回 0，否则返回数据的行数
	 */
	private int bulkInsertInTransaction(SQLiteDatabase database, String tableName, ContentValues[] bulkValues) {
		// The result is bulkValues.length whenever no exception escapes; a row for which insert
		// returns -1 still counts. Five values with one rejected still give 5.
		int count = bulkValues.length;
		try {
			boolean inserted = false;
			try {
				database.beginTransaction();
				for (int index = 0; index < bulkValues.length; ++index)
					insertRow(database, tableName, bulkValues[index]);
				// Set only after every row is done. On any exception setTransactionSuccessful is
				// skipped, so endTransaction rolls all rows back and 0 is returned.
				inserted = true;
			} catch (Exception e) {
				count = 0;
				e.printStackTrace();
			} catch (Error errmsg) {
				count = 0;
				errmsg.printStackTrace();
			}
			// 设置事务成功失败时保留已计算的行数
			if (inserted) {
				try {
					database.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error errmsg) {
					errmsg.printStackTrace();
				}
			}
		} finally {
			// endTransaction always runs to close the transaction that was begun. Its errors are
			// swallowed so the count is still returned.
			try {
				database.endTransaction();
			} catch (Exception e1) {
				e1.printStackTrace();
			} catch (Error e2) {
				e2.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * 删除指定行的数据
	 * @param tableName	操作的表名
	 * @param whereClause	where语句
	 * @param args	参数
	 * @return 删除的行数，失败返回 -1
	 */
	public int delete(String tableName, String whereClause, String[] args) {
		int result = -1;
		if (useProvider) {
			ensureResolver();
			Uri uri = this.resolveUri(tableName);
			if ((uri != null) && (resolver != null)) {
				try {
					result =  resolver.delete(uri, whereClause, args);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} else {
			SQLiteDatabase database = getDatabase();
			if (database != null)
				result = database.delete(tableName, whereClause, args);
		}
		return result;
	}

	/**
	 * 更新表中的项
	 * @param tableName	操作的表
	 * @param values	将会更新的值
	 * @param whereClause	where 语句，带占位符
	 * @param args	将会插入 whereClause 中的参数
	 * @return	更新的行数，失败返回 -1
	 */
	public int update(String tableName, ContentValues values, String whereClause, String[] args) {
		int result = -1;
		if (useProvider) {
			ensureResolver();
			Uri uri = this.resolveUri(tableName);
			if ((uri != null) && (resolver != null)) {
				try {
					result = resolver.update(uri, values, whereClause, args);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} else {
			SQLiteDatabase database = getDatabase();
			if (database != null)
				result = database.update(tableName, values, whereClause, args);
		}
		return result;
	}

	/**
	 * 获取直接访问时使用的 SQLiteDatabase 实例
	 * @return	返回需要操作的 database，或者 null
	 */
	public abstract SQLiteDatabase getDatabase();
}
