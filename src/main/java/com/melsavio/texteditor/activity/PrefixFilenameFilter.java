package com.melsavio.texteditor.activity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names starting with the given prefix
 */
final class PrefixFilenameFilter implements FilenameFilter {
	String prefix;

	public PrefixFilenameFilter(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public final boolean accept(File dir, String name) {
		// The match is case-sensitive, and the directory is ignored.
		return name.startsWith(prefix);
	}
}
