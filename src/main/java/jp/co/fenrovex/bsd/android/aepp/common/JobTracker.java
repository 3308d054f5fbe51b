package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import jp.co.fenrovex.bsd.android.aepp.network.OperationType;

/**
 * Keeps the device awake for the length of one job: a partial wake lock, plus a Wi-Fi lock for
 * the network jobs (every type but UNKNOWN). acquire takes them, release gives them back.
 */
public class JobTracker {
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    public synchronized void acquire(Context context, OperationType type) {
        Context app = context.getApplicationContext();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aepp:" + type);
        wakeLock.acquire();
        if (type != OperationType.UNKNOWN) {
            WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "aepp:" + type);
            wifiLock.acquire();
        }
    }

    public synchronized void release() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }
}
