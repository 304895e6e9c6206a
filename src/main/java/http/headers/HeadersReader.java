/*
 * Reads an HTTP header block from an okio source one line at a time, adding each line to an OkHttp
 * Headers builder and stopping at the first empty line. Both methods share one budget of 262144
 * that every line read reduces. A header block that runs past the budget therefore makes the
 * strict line read throw instead of buffering without end.
 */
package http.headers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import okio.BufferedSource;

import org.jetbrains.annotations.NotNull;

import okhttp3.Headers;

public final class HeadersReader {
    @NotNull
    public static final Companion Companion = new Companion(null);
    // bytes still allowed for header lines; shrinks with every line read
    private long bufferLimit = 262144L;
    @NotNull
    private final BufferedSource source;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public HeadersReader(@NotNull BufferedSource source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
    }

    @NotNull
    public final Headers readHeaders() throws IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = readLine();
            boolean empty = true;
            if (line.length() != 0) {
                empty = false;
            }
            if (!empty) {
                // Each non-empty line is handed whole to the builder's lenient add, which splits
                // name from value itself.
                builder.addLenient$okhttp(line);
            } else {
                return builder.build();
            }
        }
    }

    @NotNull
    public final String readLine() throws IOException {
        // readUtf8LineStrict throws EOFException when no line break comes within the remaining
        // budget or the source ends first. The returned line has no terminator, so the budget
        // drops by the text length only: a 20-character line leaves 262124.
        String line = this.source.readUtf8LineStrict(this.bufferLimit);
        this.bufferLimit -= line.length();
        return line;
    }
}
