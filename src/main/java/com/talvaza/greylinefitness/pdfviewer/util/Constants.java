package com.talvaza.greylinefitness.pdfviewer.util;

/**
 * These tuning values are public, static and not final, so any caller can change them at run time
 * and every later read sees the new value.
 */
public class Constants {

    /**
     * Between 0 and 1, the thumbnail quality (default 0.3). Increasing this may hurt performance.
     */
    public static float THUMBNAIL_RATIO = 0.3f;

    /**
     * The size of the rendered parts (default 256)
     */
    public static float PART_SIZE = 256;


    /**
     * Zoom limits for pinch gestures (maximum 10, minimum 1)
     */
    public static class Pinch {
        public static float MAXIMUM_ZOOM = 10;
        public static float MINIMUM_ZOOM = 1f;
    }

    /**
     * The number of pages to preload. Increasing this may hurt performance.
     */
    public static int PRELOAD_COUNT = 1;

    public static boolean DEBUG_MODE = false;

    /**
     * Number of bitmaps to be loaded so the others can be reused.
     * Please, don't increase this number. May be a memory overhead.
     */
    public static class Cache {
        /**
         * Bitmap count kept for reuse; thumbnails use their own smaller cache.
         */
        public static int CACHE_SIZE = 120;
        public static int THUMBNAILS_CACHE_SIZE = 6;
    }

}
