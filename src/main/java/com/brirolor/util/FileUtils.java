/*
 * Tells whether a file's extension matches any entry in a list, ignoring case.
 */
package com.brirolor.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 文件扩展名是否在给定的类型中（不区分大小写）
	 * 
	 * @param fileTypes
	 * @param file
	 * @return
	 */
	public static boolean isFitFileType(String[] fileTypes, File file) {
		String name = file.getName();
		// This is the text after the last dot; a name with no dot yields the whole name, because
		// lastIndexOf returns -1.
		String ext = name.substring(name.lastIndexOf('.') + 1);
		for (String type : fileTypes) {
			if (type.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}
}
