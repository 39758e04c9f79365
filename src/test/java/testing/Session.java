package testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LocalLoginActivity;
import com.dallatro.smarthomecellphone.model.GatewayInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import gateway.GatewayStandIn;

/** Signs in the way a user does, so that a test can go on from the screen the app opens next. */
public final class Session {
    private Session() {
    }

    /** The Home gateway as LocalHostListActivity hands it to LocalLoginActivity. */
    public static GatewayInfo homeGateway() {
        GatewayInfo gateway = new GatewayInfo();
        gateway.setGatewayName("Home");
        // HOST is also saved as server_host by StandIn.start, so both the app and the gateway info
        // point at the same host.
        gateway.setGatewayIp(GatewayStandIn.HOST);
        gateway.setGatewayPort(9000);
        gateway.setHomeId("D1000001");
        gateway.setDevId("1001");
        return gateway;
    }

    /**
     * Starts the stand-in, signs in to the Home gateway on the LAN as admin through
     * LocalLoginActivity and returns the intent of the screen the app opens after it.
     */
    public static Intent signInOnLan() {
        return signInOnLan("admin", "admin123");
    }

    /** Signs in as the given gateway user, as signInOnLan() does for admin. */
    public static Intent signInOnLan(String user, String password) {
        Context context = RuntimeEnvironment.getApplication();
        // Starting calls reset(), so every sign-in begins from the gateway's seed.
        StandIn.start(context);
        Intent intent = new Intent(context, LocalLoginActivity.class).putExtra("gatewayitem", homeGateway());
        Activity login = Screens.start(intent);
        ((EditText) login.findViewById(R.id.AutoComple)).setText(user);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.btn_local_login).performClick();
        Intent[] next = new Intent[1];
        // Loops until a screen starts and removes that intent from the queue. A login that opens
        // nothing fails with StandIn.until's 20 s timeout.
        StandIn.until(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
