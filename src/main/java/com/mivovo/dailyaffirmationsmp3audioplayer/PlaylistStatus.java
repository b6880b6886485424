package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * What a playlist manager last did with its playlist; saved in its preferences so that screens can read it back.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
