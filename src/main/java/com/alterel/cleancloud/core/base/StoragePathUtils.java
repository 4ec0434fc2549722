package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.cleancloud.CleanCloudEnvironment;

import java.io.File;

public class StoragePathUtils {
	/**
	 * 获取应用 files 目录下指定文件的路径
	 * @param context	应用程序上下文
	 * @param name	文件名
	 * @return	文件路径，无法确定目录时返回 null
	 */
	public static String resolveFilePath(Context context, String name) {
		String filePath = null;	// 返回路径
		String directory = null;
		File file = context.getFilesDir();

		// Falls back to deriving the files directory from the database path.
		if (file == null) {
			// files 目录不可用时，由数据库路径推算应用数据目录下的 files 目录
			file = context.getDatabasePath(name);
			if (file != null) {
				String parent = file.getParent();
				file = new File(parent);
				parent = file.getParent();
				if (!TextUtils.isEmpty(parent)) {
					directory = parent + File.separator + "files";
				}
			}
		} else {
			directory = file.getAbsolutePath();
		}

		if (!TextUtils.isEmpty(directory)) {
			filePath = directory + File.separator + name;
		}

		return filePath;
	}

	/**
	 * 获取数据文件路径：环境配置了目录时使用该目录，否则使用应用的 files 目录
	 * @param env	云端环境配置，可以为 null
	 * @param context	应用程序上下文
	 * @param name	文件名
	 * @return	文件路径
	 */
	public static String resolveConfiguredFilePath(CleanCloudEnvironment env, Context context, String name) {
		String dirName = null;
		String filePath = null;

		// The value from getDataDir is used as the directory; if it is null or empty, the app files
		// directory is used.
		if (env != null)
			dirName = env.getDataDir();

		if (TextUtils.isEmpty(dirName)) {
			filePath = resolveFilePath(context, name);
		} else {
			StringBuilder builder = new StringBuilder(dirName.length() + name.length() + 1);
			builder.append(dirName);
			// Adds a separator only when one is missing. "/x/dir" and "/x/dir/" both give
			// "/x/dir/a.db".
			if (dirName.charAt(dirName.length() - 1) != File.separatorChar)
				builder.append(File.separator);
			builder.append(name);
			filePath = builder.toString();
		}

		return filePath;
	}
}
