/*
 * Maps each enum constant's ordinal to a fixed case number, so switch statements over PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode can branch on these numbers. Each array is sized
 * from values().length when the class loads, and any constant left unassigned keeps the default 0.
 */
package com.teldelor.aghajorje;

// Ordinal lookup tables for switch statements over enums

final class PlaybackSwitchMaps {

    /**
     * Because the array is sized per enum, a constant with no listed entry still has an in-range
     * slot, which holds 0.
     */
    static final int[] $SwitchMap$com$teldelor$aghajorje$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$teldelor$aghajorje$PlaylistStatus;
    static final int[] $SwitchMap$com$teldelor$aghajorje$PlaybackState;
    static final int[] $SwitchMap$com$teldelor$aghajorje$RepeatMode;

    static {
        // Each assignment is guarded on its own. If a constant no longer exists at run time,
        // NoSuchFieldError is caught, only that entry stays 0, and the rest are still filled.
        try {
            $SwitchMap$com$teldelor$aghajorje$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$aghajorje$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$teldelor$aghajorje$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$teldelor$aghajorje$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$aghajorje$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$aghajorje$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$teldelor$aghajorje$PlaybackState = new int[PlaybackState.values().length];
        try {
            // Example: if Preparing has ordinal 0, index 0 holds 1, so a switch on Preparing takes
            // case 1.
            $SwitchMap$com$teldelor$aghajorje$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$aghajorje$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$aghajorje$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$aghajorje$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$teldelor$aghajorje$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$teldelor$aghajorje$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$aghajorje$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$aghajorje$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
