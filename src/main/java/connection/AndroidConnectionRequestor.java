package connection;

import android.app.Application;
import android.content.Intent;

import com.tellevel.xmppservice.AndroidXMPPService;

import unnamed.ConnectionRequestor;
import unnamed.OtrException;

/**
 * Registered as the ConnectionRequestor factory: a request starts the XMPP service, which
 * connects every enabled account.
 */
public class AndroidConnectionRequestor implements OtrException, ConnectionRequestor {
    private final Application application;

    public AndroidConnectionRequestor(Application application) {
        this.application = application;
    }

    public Object create() {
        return this;
    }

    public void requestConnection() {
        application.startService(new Intent(application, AndroidXMPPService.class));
    }
}
