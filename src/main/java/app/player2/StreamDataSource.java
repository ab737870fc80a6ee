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
        // The start is marked with no limit (the stream then keeps every byte it has read), so
        // each read can go back to it and move to its own position.
        this.stream.mark(Integer.MAX_VALUE);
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
        // A zero-size request returns 0 without touching the stream; any other read goes back to
        // the start, skips to position and returns whatever the stream yields there, or -1 at end.
        if(size==0){
            return 0;
        }
        this.stream.reset();
        for (long skipped = 0; skipped < position; ) {
            long n = this.stream.skip(position - skipped);
            if (n <= 0) {
                return -1;
            }
            skipped += n;
        }
        return this.stream.read(buffer, offset, size);
    }
}
