/*
 * Callback pair through which a STUN binding attempt reports either a result map or a timeout map.
 */
package net.teldetra;

import java.util.Map;

public interface StunCallback {
    void onResult(Map response);
    void onTimeout(Map response);
}
