package com.alterel.cleancloud.core.base;

import android.text.TextUtils;

import com.alterel.cleancloud.core.util.DigestUtil;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 将以 '+' 分隔、由目录名摘要组成的路径转换为根目录下的真实路径。
 * 每个父目录只扫描一次，子目录名按摘要缓存。
 */
public class PathCache {
	private String rootPath = "";	// 根目录
	/**
	 * Keyed by the lower-cased parent path.
	 */
	private ConcurrentHashMap lastScanTimes = new ConcurrentHashMap();	// 已扫描目录及扫描时间
	/**
	 * Keyed by the lower-cased parent path, a separator and the digest, so a parent finds only its
	 * own subdirectories.
	 */
	private ConcurrentHashMap fileNameIndex = new ConcurrentHashMap();	// 摘要到目录名的索引
	
	/**
	 * 设置根路径，末尾的分隔符会被去掉
	 * @param rootPath	根目录
	 * @return	rootPath 非空时返回 true
	 */
	public boolean setRoot(String rootPath) {
		boolean result = false;
		if (!TextUtils.isEmpty(rootPath)) {
			int rootLength = rootPath.length();
			// Only one trailing separator is removed; "/r//" becomes "/r/".
			if (rootPath.charAt(rootLength - 1) == File.separatorChar)
				this.rootPath = rootPath.substring(0, rootLength - 1);
			else
				this.rootPath = rootPath;
			result = true;
		}
		return result;
	}
	
	/**
	 * 获取缓存根路径
	 * @return	当前缓存根路径，默认为 ""
	 */
	public String getRoot() {
		return this.rootPath;
	}
	
	/**
	 * 清理缓存，之后的访问会重新扫描目录
	 */
	public void clearCache() {
		// Lock order is lastScanTimes, then fileNameIndex. findFileName takes only lastScanTimes.
		synchronized(lastScanTimes) {
			synchronized(fileNameIndex) {
				lastScanTimes.clear();
				fileNameIndex.clear();
			}
		}
	}
	
	/**
	 * 将 "一级摘要[+二级摘要[+剩余路径]]" 形式的路径转换为相对于根目录的路径
	 * @param relPath	待转换的路径
	 * @return	转换之后的相对路径，找不到对应目录时返回 null
	 */
	public String buildPath(String relPath) {
		String itemPath = null;
		if (!TextUtils.isEmpty(relPath)) {
			String level1Item = null;
			String level2Item = null;
			String level3Item = null;
			
			// "a+b+c/d" gives "a", "b" and "c/d"; "a" alone gives only the first level. The third
			// part is used as is and not looked up.
			int pos1 = relPath.indexOf('+');
			if (pos1 != -1) {
				level1Item = relPath.substring(0, pos1);
				int pos2 = relPath.indexOf('+', pos1 + 1);
				if (pos2 != -1) {
					level2Item = relPath.substring(pos1 + 1, pos2);
					level3Item = relPath.substring(pos2 + 1);
				} else
					level2Item = relPath.substring(pos1 + 1);
			} else
				level1Item = relPath;
			
			// 首先，找到根目录下级名称
			String fileName1 = (level1Item != null) ? findFileName(File.separator, level1Item) : null;
			// 其次，在该目录下查找二级目录
			String fileName2 = null;
			if ((fileName1 != null) && (level2Item != null))
				fileName2 = findFileName(fileName1, level2Item);
			if (level3Item != null) {
				if ((fileName1 != null) && (fileName2 != null))
					itemPath = fileName1 + File.separator + fileName2 + File.separator + level3Item;
			} else if (level2Item != null) {
				if ((fileName1 != null) && (fileName2 != null))
					itemPath = fileName1 + File.separator + fileName2;
			} else if (fileName1 != null) {
				// Implied that level2Item == null too. so skipped that
				itemPath = fileName1;
			}
		}
		return itemPath;
	}
	
	/**
	 * 转换路径并拼接根路径得到绝对路径
	 * @param subPath	待转换的路径
	 * @return	绝对路径，转换失败返回 null
	 */
	public String toAbsolutePath(String subPath) {
		String result = buildPath(subPath);
		result = prefixRoot(result);
		return result;
	}
	
	/**
	 * 将 "子目录摘要[+剩余路径]" 形式的路径转换为父目录下的路径
	 * @param parent	父目录
	 * @param child		子路径
	 * @return	转换后的路径，找不到对应目录时返回 null
	 */
	public String buildSubPath(String parent, String child) {
		String itemPath = null;
		if (!TextUtils.isEmpty(child) && !TextUtils.isEmpty(parent)) {
			String childDir = null;	// child dir
			String grandChild = null;
			
			int pos1 = child.indexOf('+');
			if (pos1 != -1) {
				childDir = child.substring(0, pos1);
				grandChild = child.substring(pos1 + 1);
			} else
				childDir = child;
			
			String fileName = (childDir != null) ? findFileName(parent, childDir) : null;
			if (fileName != null) {
				itemPath = parent + File.separator + fileName;
				if (grandChild != null)
					itemPath = itemPath + File.separator + grandChild;
			}
		}
		return itemPath;
	}
	
	/**
	 * 构建绝对路径
	 * @param parent	父目录
	 * @param child	子路径
	 * @return	绝对路径，转换失败返回 null
	 */
	public String absolutePath(String parent, String child) {
		String result = buildSubPath(parent, child);
		result = prefixRoot(result);
		return result;
	}
	
	/**
	 * 根据摘要查找父目录下对应的子目录名，父目录首次访问时扫描并缓存
	 * @param parent	父目录
	 * @param digestName	子目录名的摘要
	 * @return	子目录名，找不到返回 null
	 */
	String findFileName(String parent, String digestName) {
		String result = null;
		boolean processed = false;
		// Parents that differ only in case share one scan.
		String normalizedPath = parent.toLowerCase();
		// A scanned parent is not scanned again until clearCache; the stored time is not compared
		// here.
		if (lastScanTimes.containsKey(normalizedPath))
			processed = true;
		
		if (!processed) {
			synchronized(lastScanTimes) {
				// 加锁后再次检查
				if (!lastScanTimes.containsKey(normalizedPath)) {
					File[] dirList = listSubDirectories(parent);
					if (dirList != null) {
						int subDirLen = dirList.length;
						for (int i = 0; i < subDirLen; ++i) {
							File childFile = dirList[i];
							String fileName = childFile.getName();
							String digest = DigestUtil.digest(fileName);
							fileNameIndex.put(normalizedPath + File.separator + digest, fileName);
						}
					}
					// The parent is marked as scanned even when listing failed, so a missing
					// directory is not listed again.
					long lastScanTime = System.currentTimeMillis();
					lastScanTimes.put(normalizedPath, lastScanTime);
				}
			}
		}
		// The lookup runs outside the lock on the concurrent map.
		result = (String)fileNameIndex.get(normalizedPath + File.separator + digestName);
		return result;
	}
	
	/**
	 * 列出根目录下指定目录的子目录
	 * @param parent	相对于根目录的目录名
	 * @return	子目录列表，失败时返回 null
	 */
	File[] listSubDirectories(String parent) {
		String dirPath;
		if (!File.separator.equals(parent))
			dirPath = rootPath + File.separator + parent;
		else
			dirPath = rootPath + File.separator;
		File dirFile = new File(dirPath);
		File[] children = dirFile.listFiles(new DirectoryFilter());
		return children;    
    }
	
	/**
	 * 在根目录后添加给定路径组成绝对路径返回
	 * @param path	输入路径
	 * @return	构建的绝对路径，path 为 null 时返回 null
	 */
	public String prefixRoot(String path) {
		String result = null;
		if (path != null)
			result = rootPath + File.separator + path;
		return result;
	}
	
	/**
	 * 去掉路径开头的根目录
	 * @param path	输入的路径
	 * @return	去掉根目录后的路径，path 为 null 时返回 null
	 */
	public String stripRoot(String path) {
		String result = null;
		if (path != null) {
			// The leading separator is kept: root "/r" and "/r/a" give "/a". With the default ""
			// root the path comes back unchanged.
			if (path.startsWith(rootPath)) {
				result = path.substring(rootPath.length());
			} else {
				result = path;
			}
		}
		return result;
	}
}
