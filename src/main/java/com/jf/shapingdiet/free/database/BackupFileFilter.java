/*
 * Filename filter for directory listings that accepts exactly the names ending in ".backup",
 * case-sensitively, in any directory.
 */
package com.jf.shapingdiet.free.database;

import java.io.File;
import java.io.FilenameFilter;

final class BackupFileFilter implements FilenameFilter {
	private ShapingDietDatabase store;

	BackupFileFilter(ShapingDietDatabase store) {
		this.store = store;
	}

	@Override
	public final boolean accept(File file, String name) {
		return name.endsWith(".backup");
	}
}
