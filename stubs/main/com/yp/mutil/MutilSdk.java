// Stand-in for the ad-attribution reporting library the app calls on sign-in and purchase.
// The real library is not available here; this one only records each report in memory (so tests
// can check them) and writes it to the log.
package com.yp.mutil;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MutilSdk {
    private static final String TAG = "MutilSdk";
    private static MutilSdk instance;

    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public String userUniqueId;

    public static synchronized MutilSdk get() {
        if (instance == null) {
            instance = new MutilSdk();
        }
        return instance;
    }

    public void setUserUniqueID(String id) {
        userUniqueId = id;
        record("user:" + id);
    }

    public void loginReport(String userId) {
        record("login:" + userId);
    }

    public void purchaseReport(String orderId, String productName, String productId, float money, String payType) {
        record("purchase:" + orderId + ":" + money);
    }

    private void record(String line) {
        reports.add(line);
        Log.i(TAG, line);
    }
}
