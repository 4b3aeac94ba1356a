/*
 * Extracts searchable text from XMind files, which are zip archives whose map is read from the
 * entry content.xml.
 */
package com.tngtech.confluence.plugins.xmindextractor;

import com.tngtech.confluence.plugins.AbstractMindmapExtractor;

import org.dom4j.Element;

public class XMindExtractor extends AbstractMindmapExtractor
{
    public static final String[] MIME_TYPES = new String[] {
                                        "application/x-xmind"
                                     };

    public static final String[] FILE_EXTS = new String[] {
                                        "xmind",
                                        "xmap"
                                     };

    public static final String CONTENT_XML = "content.xml";

    protected String[] getMatchingContentTypes()
    { 
        return MIME_TYPES;
    }

    protected String[] getMatchingFileExtensions()
    {
        return FILE_EXTS;
    }

    protected String getContentXmlFileName()
    {
        return CONTENT_XML;
    }


    /**
     * Appends the trimmed text of every descendant of the root, each followed by a space, with no
     * filter on element names; for example, an element holding "Plan" adds "Plan ".
     */
    public void findText( Element elem, StringBuffer content )
    {
        findAllTextRecursive( elem, content );
    }

}
