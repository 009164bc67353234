/*
 * Checks that every name listed in FigFontResources.FONTS loads without an exception, and that a
 * name with no matching resource throws an IOException.
 */
package hu.renrelio.bannersnatch.figlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class FigFontResourcesTest {

    @Test
    void loadsEveryBundledFont() {
        TreeMap<String, String> failures = new TreeMap<>();
        for (String name : FigFontResources.FONTS) {
            try {
                FigFontResources.loadFigFontResource(name);
            } catch (IOException | RuntimeException e) {
                // Failures are collected instead of ending the test at once, so one run reports
                // every broken font, sorted by name.
                failures.put(name, e.toString());
            }
        }
        assertEquals(343, FigFontResources.FONTS.size());
        assertEquals(new TreeMap<>(), failures);
    }

    @Test
    void rejectsANameNoResourceMatches() {
        assertThrows(IOException.class, () -> FigFontResources.loadFigFontResource("standard.flf"));
    }

}
