/*
 * Tests HeadersReader on an in-memory okio Buffer. Header lines may end with CRLF or a bare LF,
 * and reading stops at the first empty line, leaving what follows in the source. A header block
 * over the size budget raises EOFException, and so does a source that ends before the empty line.
 */
package http.headers;

import static org.junit.Assert.assertEquals;

import java.io.EOFException;

import okhttp3.Headers;

import okio.Buffer;

import org.junit.Test;

public class HeadersReaderTest {
    @Test
    public void readsHeadersUpToBlankLine() throws Exception {
        Buffer source = new Buffer().writeUtf8("Content-Type: text/plain\r\nX-A: 1\nX-A: 2\r\n\r\nbody");
        Headers headers = new HeadersReader(source).readHeaders();
        // Three entries: the repeated X-A name is kept twice rather than merged.
        assertEquals(3, headers.size());
        assertEquals("text/plain", headers.get("content-type"));
        assertEquals(java.util.Arrays.asList("1", "2"), headers.values("X-A"));
        // The blank line is consumed; the body is not.
        assertEquals("body", source.readUtf8());
    }

    @Test(expected = EOFException.class)
    public void budgetSpansAllLines() throws Exception {
        // two lines of 150000 chars: each fits the 262144 budget alone, not together
        String value = "v".repeat(150000);
        // Each line is about 150005 characters, so the second line pushes the total past the
        // budget.
        Buffer source = new Buffer().writeUtf8("A: " + value + "\r\nB: " + value + "\r\n\r\n");
        new HeadersReader(source).readHeaders();
    }

    @Test(expected = EOFException.class)
    public void missingBlankLineFails() throws Exception {
        new HeadersReader(new Buffer().writeUtf8("A: 1\r\n")).readHeaders();
    }
}
