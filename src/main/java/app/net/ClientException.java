/*
 * A VersionedException subtype that passes each constructor's arguments straight to its parent.
 */
package app.net;

public class ClientException extends VersionedException {

    public ClientException(String m) {
        super(m);
    }

    public ClientException(String m, Throwable throwable) {
        super(m, throwable);
    }

    public ClientException(Throwable throwable) {
        super(throwable);
    }
}
