/*
 * Frames messages onto a CodedOutput stream. Each call writes a length prefix, then four magic
 * bytes, then the payload bytes, and flushes. writeMessage is final so subclasses cannot change
 * the frame layout; they only supply close().
 */
package framing;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;

import codec.Payload;
import sortedmap.CodedOutput;

public abstract class FramedWriter<T> implements Closeable {
    public final CodedOutput output;

    public FramedWriter(CodedOutput.StreamOutput output) {
        this.output = output;
    }

    //将字节写入内部流
    public final void writeMessage(Payload data) {
        try {
            final byte[] datas = data.toByteArray();
            int magic = FrameMagic.magic;
            // Splits the magic into four bytes, most significant first, by shifting and masking
            // with 255.
            byte[] magics = {
                    (byte) (magic >> 24 & 255),
                    (byte) (magic >> 16 & 255),
                    (byte) (magic >> 8 & 255),
                    (byte) (magic & 255)
            };
            // Payloads over 5242880 bytes are refused before anything reaches the stream, so no
            // partial frame is written.
            if (datas.length > 5242880) {
                throw new IOException("Byte array length exceed! Required: <5242880, but got:" + datas.length);
            }
            // The length covers the magic plus the payload; e.g. a 100-byte payload gives 104.
            output.writeLength(4 + datas.length);
            output.write(magics, 0, magics.length);
            output.write(datas, 0, datas.length);
            output.flush();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
