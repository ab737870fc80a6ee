/*
 * Checked exception base that appends a fixed version suffix to each message; given only a cause,
 * it uses a generic message.
 */
package app.net;

public class VersionedException extends Exception {

    public VersionedException(String m) {
        super(m + ". Version: 8.1.2");
    }

    public VersionedException(String m, Throwable throwable) {
        super(m + ". Version: 8.1.2", throwable);
    }

    public VersionedException(Throwable throwable) {
        super("No explanation error. Version: 8.1.2", throwable);
    }
}
