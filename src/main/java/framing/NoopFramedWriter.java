/*
 * A FramedWriter whose close() does nothing, leaving the underlying output as it is.
 */
package framing;

import sortedmap.CodedOutput;
import sortedmap.Message;

public final class NoopFramedWriter<T extends Message> extends FramedWriter<T> {
    public NoopFramedWriter(CodedOutput.StreamOutput output) {
        super(output);
    }

    @Override
    public void close() {
    }
}
