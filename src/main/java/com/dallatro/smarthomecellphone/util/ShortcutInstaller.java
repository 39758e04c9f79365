/*
 * Asks the home-screen launcher, through a broadcast with the install-shortcut action, to place a
 * shortcut with the given title and icon that fires the given intent when tapped.
 */
package com.dallatro.smarthomecellphone.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public final class ShortcutInstaller {

    /**
     * 模拟用户安装快捷方式
     * 快捷方式名称
     * 点击快捷方式后的动作
     */
    public static void createShortcut(Context context, Intent intent, String shortcutTitle, boolean isDuplicate, Bitmap bitmap) {
        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // When false, the launcher is asked not to add a second shortcut with the same name.
        installIntent.putExtra("duplicate", isDuplicate);//是否重复安装
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                shortcutTitle);//快捷方式的标题
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                intent);//点击快捷方式后所触发的Intent动作
        context.sendBroadcast(installIntent);
    }
}
