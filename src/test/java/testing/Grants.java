/*
 * Grants the app's permissions through Robolectric's application shadow, as a user who accepts
 * every prompt would. all() first reads the list the manifest requests from the package manager,
 * then adds a fixed set that is asked for at run time. Grants given here only reach checks made
 * after the call, so all() goes before the screens that check them.
 */
package testing;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Grants the permissions the app asks for (manifest and run-time requests), as a user who accepts them would. */
public final class Grants {
    private Grants() {
    }

    public static void all() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none, and granting would
            // then have nothing to pass.
            if (info.requestedPermissions != null) {
                Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
            }
            // asked for at run time by LoginActivity (RxPermissions)
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always known to its package manager, so this branch turns
            // the checked exception into a test failure and declares no throws.
            throw new AssertionError(e);
        }
    }
}
