/*
 * Feeds mind map files of three formats to the host's text extraction and checks the words
 * produced. It then checks the MindManager extractor's error for a zip lacking its content entry,
 * and that a file of another type yields nothing. Zipped formats are built on the fly in a
 * temporary directory that JUnit gives each test.
 */
package com.tngtech.confluence.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.bonnie.search.extractor.ExtractorException;
import com.tngtech.confluence.plugins.mindmanagerextractor.MindManagerExtractor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.FileAttachment;
import standin.host.Host;

class MindmapExtractionTest {
    @TempDir
    Path dir;

    /**
     * One host per test instance, and JUnit by default makes a new instance for each test method.
     */
    private final Host host = new Host();

    /**
     * Writes meta.xml first and the given content entry second, so the content is never the
     * archive's first entry.
     */
    private Path zip(String name, String entry, String xml) throws IOException {
        Path file = dir.resolve(name);
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("meta.xml"));
            zip.write("<meta/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    void eachMindMapGivesItsWords() throws Exception {
        Path freeMind = Files.writeString(dir.resolve("plan.mm"), "<map version=\"1.0.1\">"
                + "<node TEXT=\"Holiday\"><node TEXT=\"Beach\" LINK=\"http://example.org/sea\"/>"
                + "<node TEXT=\"Mountains\"><richcontent TYPE=\"NOTE\"><html><body><p>Pack boots</p></body></html>"
                + "</richcontent></node></node></map>");
        // FreeMind: node texts, the link URL and the note's HTML text come out in document order,
        // joined by single spaces into one string.
        assertEquals(List.of("Holiday Beach http://example.org/sea Mountains Pack boots"), host.extract(freeMind));

        // MindManager zip with Document.xml: the PlainText attributes of the outer topic, then of
        // its subtopic.
        Path mindManager = zip("plan.mmap", "Document.xml", "<ap:Map xmlns:ap=\"http://schemas.mindjet.com/MindManager/Application/2003\">"
                + "<ap:OneTopic><ap:Topic><ap:Text PlainText=\"Budget\"/><ap:SubTopics><ap:Topic>"
                + "<ap:Text PlainText=\"Travel costs\"/></ap:Topic></ap:SubTopics></ap:Topic></ap:OneTopic></ap:Map>");
        assertEquals(List.of("Budget Travel costs"), host.extract(mindManager));

        // XMind zip with content.xml: topic titles, outer before inner.
        Path xmind = zip("plan.xmind", "content.xml", "<xmap-content><sheet><topic><title>Roadmap</title>"
                + "<children><topics><topic><title>Release 2</title></topic></topics></children></topic></sheet></xmap-content>");
        assertEquals(List.of("Roadmap Release 2"), host.extract(xmind));
    }

    @Test
    void aZipWithoutTheContentXmlEndsInTheExtractorsError() throws Exception {
        // A .mmap zip whose only content entry is Other.xml: the ExtractorException's cause names
        // the missing Document.xml.
        Path broken = zip("broken.mmap", "Other.xml", "<x/>");
        ExtractorException error = assertThrows(ExtractorException.class,
                () -> new MindManagerExtractor().extract(new FileAttachment(broken)));
        assertTrue(error.getCause().getMessage().contains("Expected content xml (mind mapped content) not found: Document.xml"));
    }

    @Test
    void aFileOfAnotherTypeIsNotExtracted() throws Exception {
        // The XML would parse as a FreeMind map, but in a .txt file it gives an empty list.
        assertEquals(List.of(), host.extract(Files.writeString(dir.resolve("notes.txt"), "<map><node TEXT=\"x\"/></map>")));
    }
}
