/*
 * Static link between the camera module and its host: the host fills app and hostClient, and
 * camera code goes through ServerCallback for every gateway operation. Calls that take a Handler
 * answer asynchronously, with a Message whose what names the kind of reply. Dialogs built by the
 * host report saved edits through DialogCallback.
 */
package com.landalia.global;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.Fragment;

import org.json.JSONArray;

/**
 * Shared state of the camera module. The host application sets {@link #app} and {@link #hostClient}
 * (the Application itself, which implements {@link ServerCallback}) before any camera screen runs;
 * the camera code reaches the gateway only through hostClient.
 */
public class MyApp {

    /** The host Application, used for broadcasts and services. */
    public static Application app;

    /** The host's gateway side: camera list, camera control, P2P account storage. */
    public static ServerCallback hostClient;

    /** Screen width in pixels, read once from the system display. */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * What the host application does for the camera module. Replies to requests that take a
     * Handler come back to it as Messages (what 999, 1000, 1001, 1002, 1005, 1012) whose obj is the
     * gateway's JSON reply.
     */
    public interface ServerCallback {

        /** True when the gateway has the second camera list (P2P cameras, remote features). */
        boolean isCameraV2Supported();

        /** The gateway's camera protocol version, e.g. 400 for 4.0.0. */
        int getCameraVersion();

        /**
         * Passes a camera list, as a JSON array, to the host for storage.
         */
        void saveCameraList(JSONArray array);

        /** Reply: what 1001. */
        void requestCameraList(Handler handler);

        /** Address of the gateway the app is logged in to. */
        String getAccountName();

        /** True when the app is logged in to the gateway on the LAN (cameras by home address). */
        boolean isAppVisible();

        /** True when the gateway is newer than 2.3.6 (control of old cameras). */
        boolean isVersionAbove236();

        /** Reply: what 1002. */
        void applyCameraControl(Handler handler, int id);

        /**
         * Returns an Intent for the host's camera screen, addressed by host, port and username;
         * starting it is up to the caller.
         */
        Intent createCameraIntent(Context context, String host, int port, String username);

        /**
         * Fragment version of createCameraIntent, with the same addressing arguments.
         */
        Fragment createCameraFragment(String host, int port, String username);

        /**
         * Returns a dialog for the entry at index in the array; the user's saved edit comes back
         * through callback.
         */
        Dialog createCameraListDialog(JSONArray array, int index, Activity activity, DialogCallback callback);

        /** Reply: what 1001. */
        void deleteCamera(String id, String username, Handler handler);

        /** Reply: what 1001. */
        void deleteCameraV2(String id, String pid, String username, Handler handler);

        /** Reply: what 1000. */
        void addCameraV2(Handler handler, String username, int account, int psw, String pid);

        /** Reply: what 1012. */
        void addToDesktop(Handler handler, int id, String devId);

        /**
         * Returns a dialog filled in from the given credentials and ids; edits come back through
         * callback.
         */
        Dialog createAddCameraDialog(Activity context, int init, String username, String password, String pid,
                                     String applyOtherId, DialogCallback callback);

        /** Asks the gateway for the P2P account of this home (reply: what 1005); run fires after 10 s. */
        void scheduleRequest(Handler handler, Runnable run);

        /** Stores a P2P account on the gateway (reply: what 999). */
        void addP2PAccount(Handler handler, String name, String psw);

        /** The P2P account in use: {user, password}. */
        String[] getAccountCredentials();

        /**
         * Counterpart of getAccountCredentials, storing the pair it returns.
         */
        void setAccountCredentials(String username, String password);

        /** False when the gateway cannot reach the internet, so P2P cameras cannot be used. */
        void setNotificationEnabled(boolean flag);

        String getAppDeviceId();
    }

    /** Told when a camera dialog has saved its edit. */
    public interface DialogCallback {
        /**
         * Receives the name and password that the dialog saved.
         */
        void onEdited(String name, String password);
    }
}
