package com.vk.sdk;

import android.app.Activity;

/**
 * Stand-in for the VK SDK's VKUIHelper (the versions served lack these calls): VK sign-in is a
 * service that isn't rebuilt here, so tracking the current activity does nothing.
 */
public class VKUIHelper {
    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
