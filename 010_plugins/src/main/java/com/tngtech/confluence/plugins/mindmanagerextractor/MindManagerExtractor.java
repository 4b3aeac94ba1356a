/*
 * Extracts searchable text from MindManager files, which are zip archives whose map is kept in the
 * entry Document.xml. The base class unzips and parses that entry, then hands its root to
 * findText, which appends every non-blank PlainText attribute found below the root.
 */
package com.tngtech.confluence.plugins.mindmanagerextractor;

import com.tngtech.confluence.plugins.AbstractMindmapExtractor;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class MindManagerExtractor extends AbstractMindmapExtractor
{
    private static final Logger LOG = 
                Logger.getLogger( MindManagerExtractor.class );


    public static final String[] MIME_TYPES = new String[] {
                                        "application/vnd.mindjet.mindmanager"
                                     };

    public static final String[] FILE_EXTS = new String[] {
                                        "mmp",
                                        "mmap",
                                        "mmpt",
                                        "mmat",
                                        "mmmp",
                                        "mmas"
                                     };

    /**
     * Must equal the zip entry name exactly, including case; otherwise findContent throws an
     * IOException.
     */
    public static final String CONTENT_XML = "Document.xml";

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
     * Descendants are visited depth first, each parent before its children, so text keeps document
     * order; the root's own PlainText is never read, because iteration starts at its children.
     */
    public void findText( Element elem, StringBuffer content )
    {
        for ( Iterator it = elem.elementIterator(); it.hasNext(); )
        {
           // extract e.g. the topic text:
           Element child = (Element) it.next();

           String text = child.attributeValue( "PlainText" );
           if ( text != null && !"".equals( text.trim() ) )
           { 
               content.append( text.trim() );
               content.append( " " );
               LOG.debug( "findText() - text: " + text );
           }

           findText( child, content );
        }
    }
}
