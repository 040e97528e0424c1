package com.nokia.mid.ui;

/**
 * Device stand-in for the Nokia UI API's DeviceControl: there is no vibra motor or backlight to
 * drive here, so both calls do nothing.
 */
public final class DeviceControl {
    private DeviceControl() {
    }

    public static void startVibra(int frequency, long duration) {
    }

    public static void setLights(int light, int level) {
    }
}
