/*
 * Contract for a seekable, readable, closable byte source of known length.
 */
package app.net;

public interface DataSource {
    void seek(long index) throws VersionedException;

    void close() throws VersionedException;

    long length() throws VersionedException;

    int read(byte[] buffer) throws VersionedException;
}
