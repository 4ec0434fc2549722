package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 按数据库名缓存并管理 SQLiteOpenHelper 实例。
 */
public class SQLiteOpenHelperHolder {
	private Context context;
	private HashMap helpers = new HashMap();
	private Constructor constructor = null;

	/**
	 * 构造这个持有者。helper 类的构造参数列表是 [CONTEXT, STRING]
	 * @param klass	SQLiteOpenHelper 的实现类
	 */
	public SQLiteOpenHelperHolder(Class klass) {
		try {
			// If the class has no public (Context, String) constructor, constructor stays null.
			constructor = klass.getConstructor(new Class[] {Context.class, String.class});
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化，保存应用上下文
	 * @param context	上下文
	 * @return	总是返回 true
	 */
	public boolean initialize(Context context) {
		synchronized (this) {
			// The first call wins and later contexts are ignored. The application context is kept
			// so the holder does not hold on to a shorter-lived context.
			if (this.context == null)
				this.context = context.getApplicationContext();
		}
		return true;
	}

	/**
	 * 获取上下文
	 * @return	返回当前使用的上下文
	 */
	public Context getContext() {
		return this.context;
	}

	/**
	 * 根据指定名称获取对应的 SQLiteOpenHelper，不存在时创建
	 * @param key	数据库名
	 * @return	对应的 helper，key 为 null 或创建失败时返回 null
	 */
	public SQLiteOpenHelper getSQLiteOpenHelper(String key) {
		synchronized (this) {
			if (key == null)
				return null;
			SQLiteOpenHelper helper = (SQLiteOpenHelper)helpers.get(key);
			// Only successfully created helpers are cached, so a failed creation is tried again on
			// the next call.
			if (helper == null) {
				if (context != null) {
					try {
						helper = (SQLiteOpenHelper)constructor.newInstance(new Object[] {context, key});
						helpers.put(key, helper);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} else {
					// Throws only when a helper has to be created; helpers already cached are
					// still returned before initialize.
					throw new IllegalStateException("SQLiteOpenHelperHolder.initialize() needs to be called"
							+ "before SQLiteOpenHelperHolder.getSQLiteOpenHelper()");
				}
			}
			return helper;
		}
	}

	/**
	 * 关闭指定名称的 Helper
	 * @param key	数据库名，即 SQLiteOpenHelper 键
	 */
	public void closeHelper(String key) {
		SQLiteOpenHelper helper = null;
		synchronized (this) {
			if (!helpers.containsKey(key))
				return;
			helper = (SQLiteOpenHelper)helpers.get(key);
		}
		// close runs outside the lock so a slow close does not block lookups. The helper stays in
		// the map and can be used again.
		if (helper == null)
			return;
		helper.close();
	}

	/**
	 * 关闭所有的 SQLiteOpenHelper
	 */
	public void closeAll() {
		synchronized (this) {
			for (Iterator itr = helpers.entrySet().iterator(); itr.hasNext();) {
				Map.Entry e = (Map.Entry)itr.next();
				SQLiteOpenHelper helper = (SQLiteOpenHelper)e.getValue();
				// Entries are kept after close, so later calls get the same helper objects back.
				helper.close();
			}
		}
	}

	/**
	 * Database 文件的路径
	 * @param dbName	数据库名称
	 * @return	数据库文件的绝对路径
	 */
	public String getDatabaseAbsolutePath(String dbName) {
		// 这里直接从 File 类中返回路径
		File file = getDatabaseFile(dbName);
		return file.getAbsolutePath();
	}

	/**
	 * 获取 database 的文件访问对象
	 * @param dbName	数据库名称
	 * @return	数据库文件，文件不一定存在
	 */
	public File getDatabaseFile(String dbName) {
		// Needs initialize() first; context is null until then.
		return context.getDatabasePath(dbName);
	}
}
