package app.player2;

import java.io.BufferedInputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Serves reads to the ijk player from a single buffered stream; this object closes that stream
 * when it is closed.
 */
public class StreamDataSource implements IMediaDataSource {
    private final BufferedInputStream stream;

    public StreamDataSource(BufferedInputStream stream) {
        this.stream = stream;
    }

    @Override
    public void close() throws IOException {
        this.stream.close();
    }

    @Override
    public long getSize() throws IOException {
        return -1;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // A zero-size request returns 0 without touching the stream; any other read returns
        // whatever the stream yields, or -1 at end.
        if(size==0){
            return 0;
        }
        return this.stream.read(buffer, offset, size);
    }
}
