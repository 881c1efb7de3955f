package unnamed;

import android.content.Context;

/**
 * The application's texts, looked up by key in the string resources: "message.status.away" is
 * the string named message_status_away. A key without a text comes back as itself.
 */
public class Messages {
    private static Context context;

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public static String getString(String key) {
        int id = idOf(key);
        return id == 0 ? key : context.getString(id);
    }

    /** The text with the argument put in its place, as String.format does. */
    public static String getString(String key, Object argument) {
        int id = idOf(key);
        return id == 0 ? key : context.getString(id, argument);
    }

    private static int idOf(String key) {
        return context.getResources().getIdentifier(key.replace('.', '_'), "string", context.getPackageName());
    }
}
