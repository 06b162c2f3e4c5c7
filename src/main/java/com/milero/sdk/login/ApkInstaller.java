/*
 * Installs an APK from a file path, first checking on Android 8.0 and above whether this app may
 * install packages. checkAndInstall stores the path in pendingApkPath and then either installs at
 * once or shows a dialog leading to the system setting. The host must forward onActivityResult and
 * onRequestPermissionsResult here so that a returned grant resumes with the stored path. The
 * activity field must be set before any install call, because the intents and dialogs are built
 * from it.
 */
package com.milero.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.milero.sdk.provider.FileUriHelper;
import com.milero.sdk.util.LogUtil;

import java.io.File;

/**
 * 处理安装器。
 */

public class ApkInstaller {

    /**
     * Request codes that tag the two callbacks: onActivityResult reacts only to the second, and
     * onRequestPermissionsResult only to the first.
     */
    private static final int INSTALL_PERMISSION_CODE = 12545;
    private static final int INSTALL_STORE_PERMISSION_CODE = 12546;

    // apk文件地址
    public String pendingApkPath = "";

    public static ApkInstaller instance;
    public Activity activity;

    // 单例模式
    public static ApkInstaller getInstance() {
        // Creation happens under the class lock, so concurrent first calls still produce one
        // instance.
        synchronized (ApkInstaller.class) {
            if (instance == null) {
                instance = new ApkInstaller();
            }
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.dwithLine("INSTALL_PERMISSION_CODE");
        // Only a successful return from the settings screen rechecks, which either installs or
        // shows the dialog again.
        if (resultCode == Activity.RESULT_OK && requestCode == INSTALL_STORE_PERMISSION_CODE) {
            checkAndInstall(pendingApkPath);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == INSTALL_PERMISSION_CODE) {
            // An empty result array does nothing, and only the first entry decides whether the
            // stored path is installed.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk(pendingApkPath);
                }
            }
        }
    }

    public void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", listener);
        // Back and outside touches cannot close the dialog. The negative button only dismisses it
        // and installs nothing.
        builder.setCancelable(false);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 安装apk
     */
    public final void installApk(String apkPath) {
        LogUtil.dwithLine("apkPath = " + apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer run in its own task, and the read grant lets it open the
        // content URI built below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // 适配安装配置
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(apkPath);
            Uri apkUri = FileUriHelper.getUriForFile(activity, file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        }

        activity.startActivity(intent);
    }

    /**
     * 验证和安装apk
     */
    public void checkAndInstall(String apkPath) {
        // Stored before branching, so the result callbacks can resume with the same path after the
        // user returns from settings.
        pendingApkPath = apkPath;
        // android O 及以上适配
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                // 有获取外部apk的权限，安装即可
                installApk(apkPath);
            } else {
                // 该应用不被允许安装外部的apk,弹出对话框
                showDialog(activity,
                        "安装权限", "需要打开允许来自此来源，请去设置中开启此权限",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 获取外部apk的权限
                                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                activity.startActivityForResult(intent, INSTALL_STORE_PERMISSION_CODE);
                            }
                        }
                );
            }
        } else {
            // <Android 8.0
            installApk(apkPath);
        }
    }
}
