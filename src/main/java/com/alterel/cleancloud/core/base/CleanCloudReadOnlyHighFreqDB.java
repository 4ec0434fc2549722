/*
 * Connects to a database file whose path StoragePathUtils builds from the environment, context and
 * name given at construction. Helpers are shared per path through a static SQLiteOpenHelperHolder
 * set up for ReadOnlyDbOpenHelper. The constructor initializes that holder with the application
 * context. The primary directory and the primary file resolve to the same path string.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.CleanCloudEnvironment;

public class CleanCloudReadOnlyHighFreqDB extends DatabaseConnector {

	private CleanCloudEnvironment config;
	private Context context;
	private String dbName;

	/**
	 * The version is fixed at 1 and onCreate creates nothing, so the file's existing tables are
	 * used as they are.
	 */
	public static class ReadOnlyDbOpenHelper extends CleanCloudDbOpenHelper {
		
		private final static int VERSION = 1;
		public ReadOnlyDbOpenHelper(Context context, String dbName) {
			super(context, dbName, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		
		private final static SQLiteOpenHelperHolder REGISTRY
				= new SQLiteOpenHelperHolder(ReadOnlyDbOpenHelper.class);
		
		public static boolean initialize(Context context) {
			// Passes the application context so the shared registry does not hold the caller's
			// context.
			return REGISTRY.initialize(context.getApplicationContext());
		}

		public static ReadOnlyDbOpenHelper getInstance(String dbName) {
			// The cast relies on the registry building instances of the class it was constructed
			// with.
			return (ReadOnlyDbOpenHelper) REGISTRY.getSQLiteOpenHelper(dbName);
		}
	}
	
	public CleanCloudReadOnlyHighFreqDB(Context context, CleanCloudEnvironment config, String dbName) {
		super(false);

		this.context = context;
		this.config = config;
		this.dbName = dbName;

		ReadOnlyDbOpenHelper.initialize(context);
	}
	
	public CleanCloudEnvironment getEnvironment() {
		return config;
	}

	@Override
	public DbOpenHelper createHelper(String path) {
		return ReadOnlyDbOpenHelper.getInstance(path);
	}
	
	@Override
	public String getPrimaryDir() {
		// Returns the file path rather than its parent directory.
		return getPrimaryFile();
	}
	
	@Override
	public String getPrimaryFile() {
		return StoragePathUtils.resolveConfiguredFilePath(config, context, dbName);
	}
}
