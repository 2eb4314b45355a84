package com.obbemex.ui.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders files by modification time, newest first. The array is sorted in place and returned.
 */
public class FilesModTimeSort {

	public static File[] sortings(File[] files) {
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					long ta = a.lastModified(), tb = b.lastModified();
					return ta < tb ? 1 : (ta == tb ? 0 : -1);
				}
			});
		}
		return files;
	}
}
