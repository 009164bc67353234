/*
 * Feeds small hand-built fonts to loadFigFont through in-memory UTF-8 streams. It checks that a
 * complete font with code-tagged characters loads, and that each kind of malformed or short stream
 * throws an IOException.
 */
package hu.renrelio.bannersnatch.figlet;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class FigFontTest {

    private static final String HEADER = "flf2a$ 1 1 3 0 1\r\ntiny font\r\n";

    /** The header and comment, then the first {@code count} required characters, one row each. */
    private static String font(int count) {
        // HEADER sets height 1 and one comment line, so each "x@@" line is one whole FIGcharacter,
        // and 102 of them complete the required set.
        return HEADER + "x@@\r\n".repeat(count);
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void loadsAWholeFontWithCodeTaggedCharacters() throws IOException {
        // The tags parse as 256 and as octal -10, the multi-byte row is read as UTF-8, and the
        // trailing empty lines are skipped.
        assertNotNull(FigFont.loadFigFont(stream(font(102) + "0x100 A WITH MACRON\n█@@\n-012 NEGATIVE OCTAL\n$@@\n\n\n")));
    }

    @Test
    void rejectsStreamsThatAreNotWholeFonts() {
        assertThrows(IOException.class, () -> FigFont.loadFigFont(null));
        assertThrows(IOException.class, () -> FigFont.loadFigFont(stream("tlf2a$ 1 1 3 0 1\n")));
        assertThrows(IOException.class, () -> FigFont.loadFigFont(stream("flf2a$ 1 one 3 0 1\n")));
        assertThrows(IOException.class, () -> FigFont.loadFigFont(stream("flf2a$ 1 1 3 0\n")));
        // The header asks for two comment lines, but only one follows before the stream ends.
        assertThrows(IOException.class, () -> FigFont.loadFigFont(stream("flf2a$ 1 1 3 0 2\nonly one\n")));
        assertThrows(IOException.class, () -> FigFont.loadFigFont(stream(font(50))));
        // "A" is not a number, so the code tag is rejected.
        assertThrows(IOException.class, () -> FigFont.loadFigFont(stream(font(102) + "A LETTER\nx@@\n")));
    }

}
