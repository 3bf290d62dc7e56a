/*
 * Build-time constants taken from the generated BuildConfig: the app version name and the package
 * name.
 */
package com.alnedex.se.model;

import com.alnedex.hwread.dep.BuildConfig;

public class Const {
    /**
     * App version sent as "ver"; VersionUtils reads the flavor at index 6 and the product type at
     * index 11.
     */
    public static final String VERSION = BuildConfig.VERSION_NAME;

    /**
     * Not final, so code elsewhere can reassign the package name at runtime.
     */
    public static String CONTEXT_PK_NAME = BuildConfig.PACKAGE_NAME;
}
