// Stand-in for the Facebook Audience Network SDK's AdSettings (no registry serves it): with no
// network there is no test device to mark.
package com.facebook.ads;

public final class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
