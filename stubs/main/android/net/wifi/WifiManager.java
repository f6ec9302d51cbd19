// Compile-only stand-in for the API 29-33 device: android.net.wifi.WifiManager with the API 29
// isDualBandSupported() (gone from SDK 35), plus the SDK members the project uses. At run time the
// SDK's own class wins.
package android.net.wifi;

public class WifiManager {
    public static final String WIFI_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_STATE_CHANGED";
    public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    public static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;
    public static final String RSSI_CHANGED_ACTION = "android.net.wifi.RSSI_CHANGED";

    WifiManager() {
        throw new RuntimeException("Stub!");
    }

    public boolean isDualBandSupported() {
        throw new RuntimeException("Stub!");
    }

    public boolean is5GHzBandSupported() {
        throw new RuntimeException("Stub!");
    }

    public WifiInfo getConnectionInfo() {
        throw new RuntimeException("Stub!");
    }

    public String getCountryCode() {
        throw new RuntimeException("Stub!");
    }

    public boolean setWifiEnabled(boolean enabled) {
        throw new RuntimeException("Stub!");
    }

    public boolean isWifiEnabled() {
        throw new RuntimeException("Stub!");
    }

    public static int calculateSignalLevel(int rssi, int numLevels) {
        throw new RuntimeException("Stub!");
    }

    public int getWifiApState() {
        throw new RuntimeException("Stub!");
    }

    public WifiConfiguration getWifiApConfiguration() {
        throw new RuntimeException("Stub!");
    }

    public boolean setWifiApConfiguration(WifiConfiguration wifiConfig) {
        throw new RuntimeException("Stub!");
    }

    public SoftApConfiguration getSoftApConfiguration() {
        throw new RuntimeException("Stub!");
    }

    public boolean setSoftApConfiguration(SoftApConfiguration softApConfig) {
        throw new RuntimeException("Stub!");
    }
}
