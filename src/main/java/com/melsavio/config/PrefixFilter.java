/*
 * Accepts names that start with the prefix plus _#_, e.g. prefix ads matches ads_#_3.config but
 * not adsx_#_3.config.
 */
package com.melsavio.config;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilter implements FilenameFilter {
    final String prefix;
    public PrefixFilter(String prefix){
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.startsWith(prefix + "_#_");
    }
}
