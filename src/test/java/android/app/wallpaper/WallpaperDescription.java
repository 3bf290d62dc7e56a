// Stand-in for the host: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which
// android-all 15 lacks, so WallpaperManager could not load on SDK 35 without it. Nothing uses it.
package android.app.wallpaper;

/**
 * Only the class name has to resolve, so it is final and declares no members.
 */
public final class WallpaperDescription {
}
