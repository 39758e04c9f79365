/*
 * Part of the RxPermissions stand-in: a headless support fragment that asks for permissions and
 * receives the system's answer (onRequestPermissionsResult).
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class PermissionFragment extends Fragment {

    interface Answer {
        void onAnswer(boolean allGranted);
    }

    private final Map<Integer, Answer> pending = new HashMap<Integer, Answer>();
    /**
     * Codes rise from 42; RxPermissions' fragment always uses 42.
     */
    private int nextCode = 42;

    public PermissionFragment() {
        setRetainInstance(true);
    }

    void ask(String[] permissions, Answer answer) {
        int code = nextCode++ & 0xff;
        pending.put(code, answer);
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Answer answer = pending.remove(requestCode);
        if (answer == null) {
            return;
        }
        // One all-granted flag, empty meaning denied; RxPermissions answers per permission.
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                all = false;
            }
        }
        answer.onAnswer(all);
    }
}
