/*
 * Every callback carries a YPCode outcome; login also delivers the LoginInfo, quit and pay an
 * extension string, and order creation the order id.
 */
package com.milero.sdk.cp.listener;

import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.YPCode;

/**
 * The game's callbacks from the SDK.
 */
public interface YPSdkListener {
    void onInit(YPCode code);

    void onLogin(YPCode code, LoginInfo loginInfo);

    void onLogout(YPCode code);

    void onQuit(YPCode code, String extension);

    void onPay(YPCode code, String extension);

    void onCreateOrder(YPCode code, String orderId);
}
