import java.util.Hashtable;

/** Takes the session settings the service sends. */
final class SessionConfig {

    static void update(Hashtable settings) {
        String account = (String) settings.get("account");
        if (account != null) {
            PlatformInfo.accountId = account;
        }
    }
}
