/*
 * Callback contract: a work method that may throw any Throwable, plus notifications for progress,
 * a response stream and a data map.
 */
package unnamed;

import closing.OutputStream2;

import java.util.Map;

public interface ServiceCallback {

    void perform() throws Throwable;

    void onProgress(int progress);

    void onResponse(OutputStream2 response);

    void onData(Map item);
}
