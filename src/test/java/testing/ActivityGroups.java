/*
 * Replaces the static FEATURE_FLAGS of the SDK sandbox flags class with a dynamic proxy. The
 * proxy's boolean methods all return false and its other methods return null. Call prepare before
 * starting an ActivityGroup screen. The change to static state lasts for the rest of the run, and
 * prepare does nothing when the class is absent.
 */
package testing;

import java.lang.reflect.Proxy;

import org.robolectric.util.ReflectionHelpers;

/**
 * Lets screens that are ActivityGroups (LocalActivityManager.startActivity) start their child
 * screens under Robolectric: with the SDK sandbox activity flag on, the SDK 35 ActivityThread asks
 * a system context and package-manager call that Robolectric does not provide. A phone without an
 * SDK sandbox has the flag off; this turns it off.
 */
public final class ActivityGroups {
    private ActivityGroups() {
    }

    public static void prepare() {
        try {
            Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
            Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
            Object off = Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[]{featureFlags},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
            // ReflectionHelpers writes the static field whatever its access modifier, so no setter
            // on Flags is needed.
            ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", off);
        } catch (ClassNotFoundException e) {
            // an SDK without the flag
        }
    }
}
