/*
 * Parses a FIGfont 2 text stream into an object that does not change afterwards. loadFigFont reads
 * the header line, then the comment, then the 102 required FIGcharacters in the fixed order of
 * REQUIRED_CODES, and then any code-tagged FIGcharacters until the stream ends. The helpers
 * parseNumber, readCharacter and readLine each turn a bad or short stream into an IOException, so
 * a font is built only once every part has been read. The private constructor copies the header
 * numbers into fields and sets the three optional ones to null when the header is short.
 */
package hu.renrelio.bannersnatch.figlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one FIGfont (FIGfont 2 format, ".flf") as parsed by loadFigFont: the header values, the
 * hardblank, the comment and the rows of each FIGcharacter by its character code. Instances are
 * made only by loadFigFont and do not change after it returns.
 */
public class FigFont {

    /**
     * Every FIGfont starts with this signature; the character right after it is the hardblank.
     */
    private static final String SIGNATURE = "flf2a";

    /**
     * The codes of the FIGcharacters every font must hold, in the order they follow the comment:
     * 32 to 126 come first and are filled in by the static block, then the seven Deutsch
     * characters Ä, Ö, Ü, ä, ö, ü and ß.
     */
    private static final int[] REQUIRED_CODES = new int[102];

    static {
        for (int code = 32; code <= 126; code++) {
            // The index is the code minus 32, so 32 lands at 0 and 126 at 94, which leaves 95 to
            // 101 for the Deutsch codes.
            REQUIRED_CODES[code - 32] = code;
        }
        int[] deutsch = {196, 214, 220, 228, 246, 252, 223};
        // The seven codes fill indices 95 to 101, so the array of 102 is exactly full.
        System.arraycopy(deutsch, 0, REQUIRED_CODES, 95, deutsch.length);
    }

    private final char hardblank;
    private final int height;
    private final int baseline;
    private final int maxLength;
    private final int oldLayout;
    /**
     * The three header values a font may leave out. Each is null when the header line ends before
     * it.
     */
    private final Integer printDirection;
    private final Integer fullLayout;
    private final Integer codetagCount;
    /**
     * The comment lines joined with "\n", without a trailing line break.
     */
    private final String comment;
    /**
     * The rows of each FIGcharacter, top to bottom, with their endmarks removed and hardblanks left
     * as they are. A code given twice keeps the rows that came last, as the format asks.
     */
    private final Map<Integer, String[]> characters;

    /**
     * Private so that fonts are made only through loadFigFont.
     */
    private FigFont(char hardblank, int[] header, String comment, Map<Integer, String[]> characters) {
        this.hardblank = hardblank;
        this.height = header[0];
        this.baseline = header[1];
        this.maxLength = header[2];
        this.oldLayout = header[3];
        // Index 4 is the comment line count, which is only used while parsing and gets no field.
        // The optional values start at index 5, so a five-number header leaves all three null.
        this.printDirection = header.length > 5 ? header[5] : null;
        this.fullLayout = header.length > 6 ? header[6] : null;
        this.codetagCount = header.length > 7 ? header[7] : null;
        this.comment = comment;
        this.characters = characters;
    }

    /**
     * Parses a FIGfont from the stream, read as UTF-8 with any line ending. The whole font is read
     * before this returns; the stream is left open, for the caller to close. The header line, the
     * comment, the 102 required FIGcharacters and then any code-tagged FIGcharacters up to the end
     * of the stream are read. An IOException is thrown for a null stream, for a first line that is
     * not a "flf2a" header, for header numbers or a code tag that are missing or not numbers, and
     * for a stream that ends inside the comment or inside a FIGcharacter.
     */
    public static FigFont loadFigFont(InputStream inputStream) throws IOException {
        // FigFontResources hands on null when no resource matches the name it was given.
        if (inputStream == null) {
            throw new IOException("No FIGfont stream: the resource was not found");
        }
        // The reader is not closed here, as closing it would close the caller's stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String headerLine = reader.readLine();
        // The length check makes sure a hardblank follows the signature before charAt reads it.
        if (headerLine == null || headerLine.length() <= SIGNATURE.length() || !headerLine.startsWith(SIGNATURE)) {
            throw new IOException("Not a FIGfont: the first line is not a flf2a header");
        }
        char hardblank = headerLine.charAt(SIGNATURE.length());
        // Words start after the hardblank, so "flf2a$ 1 1 3 0 1" gives five words. A header with
        // nothing after the hardblank splits into one empty word and fails the count below.
        String[] words = headerLine.substring(SIGNATURE.length() + 1).trim().split("\\s+");
        if (words.length < 5) {
            throw new IOException("FIGfont header has " + words.length + " of its 5 required numbers");
        }
        // Height, baseline, max length, old layout and comment line count, then optionally print
        // direction, full layout and codetag count. Later versions of the format may add more.
        int[] header = new int[Math.min(words.length, 8)];
        // Words past the eighth are ignored, so numbers that later versions add neither fail
        // parsing nor get stored.
        for (int i = 0; i < header.length; i++) {
            header[i] = parseNumber(words[i], "header");
        }
        int height = header[0];

        StringBuilder comment = new StringBuilder();
        // A count of zero, or a negative one, reads no lines and leaves the comment empty.
        for (int i = 0; i < header[4]; i++) {
            String line = readLine(reader, "comment");
            // The separator goes before every line but the first, so no line break trails the
            // joined comment.
            comment.append(i == 0 ? "" : "\n").append(line);
        }

        Map<Integer, String[]> characters = new HashMap<>();
        // Required characters carry no code tag, so each code comes from its position in
        // REQUIRED_CODES, and the font must list them in that order.
        for (int code : REQUIRED_CODES) {
            characters.put(code, readCharacter(reader, height, code));
        }
        // Code-tagged FIGcharacters follow until the end of the stream. The first word of a tag
        // is the code, the rest of the line describes the character.
        for (String tag = reader.readLine(); tag != null; tag = reader.readLine()) {
            // Blank lines, such as those at the end of a file, are skipped rather than read as a
            // tag.
            if (tag.isBlank()) {
                continue;
            }
            // Only the first word is parsed, so "0x100 A WITH MACRON" gives 256 and the
            // description is dropped.
            int code = parseNumber(tag.trim().split("\\s+", 2)[0], "code tag");
            characters.put(code, readCharacter(reader, height, code));
        }
        return new FigFont(hardblank, header, comment.toString(), characters);
    }

    /**
     * Parses a header value or a character code: decimal, hexadecimal after "0x" or "0X", or
     * octal after a leading "0", each possibly negative.
     */
    private static int parseNumber(String word, String where) throws IOException {
        try {
            // Integer.decode reads "-012" as -10 and "0x100" as 256.
            return Integer.decode(word);
        } catch (NumberFormatException e) {
            throw new IOException("FIGfont " + where + " has \"" + word + "\" where a number belongs", e);
        }
    }

    /**
     * Reads the rows of one FIGcharacter. A row's endmark is its last character once trailing
     * whitespace is dropped, and every trailing copy of it is removed.
     */
    private static String[] readCharacter(BufferedReader reader, int height, int code) throws IOException {
        String[] rows = new String[height];
        for (int i = 0; i < height; i++) {
            // Trailing whitespace is dropped first, so spaces after the endmark do not hide it.
            String row = readLine(reader, "FIGcharacter " + code).stripTrailing();
            int end = row.length();
            // An empty row has no endmark, so the loop below does nothing and the row stays empty.
            char endmark = end > 0 ? row.charAt(end - 1) : ' ';
            // For "x@@" the endmark is '@' and end falls from 3 to 1, which gives "x". A row of
            // only endmarks, such as "@@", becomes empty.
            while (end > 0 && row.charAt(end - 1) == endmark) {
                end--;
            }
            rows[i] = row.substring(0, end);
        }
        return rows;
    }

    /**
     * Reads the next line, which the font needs, so the end of the stream is an error.
     */
    private static String readLine(BufferedReader reader, String where) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            throw new IOException("FIGfont ends inside its " + where);
        }
        return line;
    }

}
