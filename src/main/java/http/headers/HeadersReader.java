package http.headers;

import gb.i_2;
import gb.o_2;

import java.io.EOFException;

import md.d_2;

import org.jetbrains.annotations.NotNull;

import zc.s_2;

public final class HeadersReader {
    @NotNull
    public static final Companion Companion = new Companion((i_2) null);
    // bytes still allowed for header lines; shrinks with every line read
    private long bufferLimit = 262144L;
    @NotNull
    private final d_2 source;

    public static final class Companion {
        private Companion() {
        }

        public Companion(i_2 marker) {
            this();
        }
    }

    public HeadersReader(@NotNull d_2 source) {
        o_2.f(source, "source");
        this.source = source;
    }

    @NotNull
    public final s_2 readHeaders() throws EOFException {
        s_2.a_2 builder = new s_2.a_2();
        while (true) {
            String line = readLine();
            boolean empty = true;
            if (line.length() != 0) {
                empty = false;
            }
            if (!empty) {
                builder.c(line);
            } else {
                return builder.e();
            }
        }
    }

    @NotNull
    public final String readLine() throws EOFException {
        String line = this.source.F(this.bufferLimit);
        // Deducts the line's char count, not its encoded size. The line terminator is never
        // deducted. The budget spans every line read through this instance.
        this.bufferLimit -= (long) line.length();
        return line;
    }
}
