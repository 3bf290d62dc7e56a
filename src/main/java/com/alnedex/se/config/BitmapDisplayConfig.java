package com.alnedex.se.config;

/**
 * Display options of a BitmapUtils load. Callers pass null for the defaults.
 */
public class BitmapDisplayConfig {
}
