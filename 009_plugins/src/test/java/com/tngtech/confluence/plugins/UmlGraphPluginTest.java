/*
 * Renders UML sequence diagrams through UmlGraphPlugin with confluence.home pointed at a temporary
 * directory. It checks the image link, the PNG's size, removal of intermediate files, the errors
 * for unknown types and empty bodies, and that line endings don't change the digest. Test mode is
 * switched on once before all tests, and one shared plugin is built there. Its UmlGraphUtils
 * appends each digest that writeStringToFile returns to a static list, in call order, so tests
 * read the latest entry or compare two consecutive ones.
 */
package com.tngtech.confluence.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.importexport.resource.ExportDownloadResourceManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UmlGraphPluginTest {
    /**
     * Two objects, one call and its return, then both completed; every test but the empty-body one
     * renders this text.
     */
    private static final String SEQUENCE = "object(A,\"a:Client\");\nobject(B,\"b:Server\");\nstep();\n"
            + "message(A,B,\"call()\");\nreturn_message(B,A,\"result\");\ncomplete(A);\ncomplete(B);";

    @TempDir
    static Path home;

    private static final List<String> digests = new ArrayList<>();
    private static UmlGraphPlugin plugin;

    /**
     * The same BootstrapManager instance is given to the plugin and to its
     * ExportDownloadResourceManager.
     */
    private static UmlGraphPlugin newPlugin(UmlGraphUtils umlGraphUtils) {
        UmlGraphPlugin umlGraphPlugin = new UmlGraphPlugin();
        BootstrapManager bootstrapManager = new BootstrapManager();
        umlGraphPlugin.setBootstrapManager(bootstrapManager);
        umlGraphPlugin.setExportDownloadResourceManager(new ExportDownloadResourceManager(bootstrapManager));
        umlGraphPlugin.setUmlGraphUtils(umlGraphUtils);
        return umlGraphPlugin;
    }

    @BeforeAll
    static void testMode() {
        System.setProperty("confluence.home", home.toString());
        UmlGraphPlugin.setTesting(true);
        plugin = newPlugin(new UmlGraphUtils() {
            @Override
            String writeStringToFile(String body, String tmpDir, String num) throws MacroException {
                String digest = super.writeStringToFile(body, tmpDir, num);
                digests.add(digest);
                return digest;
            }
        });
    }

    @Test
    void aSequenceDiagramRendersToAPngOfTheTemplatesSize() throws Exception {
        String html = plugin.execute(Map.of("type", "sequence"), SEQUENCE, new RenderContext());

        // The HTML must hold an img whose src lies below /download/temp/ and carries width and
        // height; the PNG is read back from temp/download under the home, and its real size must
        // equal those attributes.
        Matcher img = Pattern.compile("src=\"/download/temp/(\\S+\\.png)\" width=\"(\\d+)\" height=\"(\\d+)\"").matcher(html);
        assertTrue(img.find(), html);
        BufferedImage png = ImageIO.read(new File(home.toFile(), "temp/download/" + img.group(1)));
        assertEquals(Integer.parseInt(img.group(2)), png.getWidth());
        assertEquals(Integer.parseInt(img.group(3)), png.getHeight());
        // Larger than 100 by 50, so the image really holds the drawn diagram.
        assertTrue(png.getWidth() > 100 && png.getHeight() > 50, html);
        // No file whose name contains this render's digest may remain in the plugin's temporary
        // directory after rendering.
        String digest = digests.get(digests.size() - 1);
        try (Stream<Path> left = Files.list(Path.of(plugin.getTmpDir()))) {
            assertEquals(List.of(), left.map(p -> p.getFileName().toString()).filter(n -> n.contains(digest)).collect(Collectors.toList()));
        }
    }

    @Test
    void setupRunsOnceForAllInstancesAndEachRendersWithIt() throws Exception {
        // The shared plugin renders first; a second instance with a plain UmlGraphUtils must still
        // render with the setup already done.
        plugin.execute(Map.of("type", "sequence"), SEQUENCE, new RenderContext());
        String html = newPlugin(new UmlGraphUtils()).execute(Map.of("type", "sequence"), SEQUENCE, new RenderContext());
        assertTrue(html.contains("src=\"/download/temp/"), html);
    }

    @Test
    void anUnknownOrMissingTypeIsRefused() {
        // A missing type parameter is reported as <empty> in the same message as an unknown one.
        assertEquals("Unknown diagram type activity", assertThrows(MacroException.class,
                () -> plugin.execute(Map.of("type", "activity"), SEQUENCE, new RenderContext())).getMessage());
        assertEquals("Unknown diagram type <empty>", assertThrows(MacroException.class,
                () -> plugin.execute(Map.of(), SEQUENCE, new RenderContext())).getMessage());
    }

    @Test
    void anEmptySequenceBodyGivesTheMacrosError() {
        // An empty body fails while the downloadable temporary file is made, and the message says
        // so.
        assertTrue(assertThrows(MacroException.class, () -> plugin.execute(Map.of("type", "sequence"), "", new RenderContext()))
                .getMessage().startsWith("Couldn't create a downloadable temporary file"));
    }

    @Test
    void crlfAndLfBodiesGiveTheSameDigest() throws Exception {
        // Index of the next digest to be recorded; the CRLF and LF forms of the same body must
        // record two equal digests.
        int first = digests.size();
        plugin.execute(Map.of("type", "sequence"), SEQUENCE.replace("\n", "\r\n"), new RenderContext());
        plugin.execute(Map.of("type", "sequence"), SEQUENCE, new RenderContext());
        assertEquals(digests.get(first), digests.get(first + 1));
    }
}
