// Stand-in for ijkplayer's IMediaDataSource (ijkplayer is a native library, not served): the random-access source interface.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
