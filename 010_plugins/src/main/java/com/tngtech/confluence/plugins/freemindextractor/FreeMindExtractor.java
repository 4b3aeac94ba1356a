/*
 * Extracts searchable text from FreeMind maps, which are read as plain XML. The base class parses
 * the input and passes the document root to findText. That method walks nested node elements depth
 * first, appending each node's text and link attributes and then its richcontent text, each
 * trimmed and followed by one space.
 */
package com.tngtech.confluence.plugins.freemindextractor;

import com.tngtech.confluence.plugins.AbstractMindmapExtractor;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class FreeMindExtractor extends AbstractMindmapExtractor
{
    public static final String[] MIME_TYPES = new String[] {
                                        "application/freemind",
                                        "application/x-freemind"
                                     };

    public static final String[] FILE_EXTS  = new String[] {
                                        "mm"
                                     };

    protected String[] getMatchingContentTypes()
    { 
        return MIME_TYPES;
    }

    protected String[] getMatchingFileExtensions()
    {
        return FILE_EXTS;
    }

    /**
     * Returning null makes the base class parse the whole input stream as XML instead of opening
     * it as a zip archive.
     */
    protected String getContentXmlFileName()
    {
        return null;
    }


    /**
     * Only direct children named node are visited at each level, so a node element nested under
     * some other element is never reached.
     */
    public void findText( Element elem, StringBuffer content )
    {
        List children = elem.selectNodes( "node" );

        if ( children != null )
        {
            for ( Iterator it = children.iterator(); it.hasNext(); )
            {
                Object child = it.next();

                if ( !( child instanceof Element ) )
                {
                    continue;
                }

                // extract e.g. the text in the node:
                Element childelem = (Element)child;

                // Both upper- and lower-case names are read, so if a node carries both TEXT="A"
                // and text="B", the result gains "A B ".
                extractAttributeValue( childelem, "TEXT", content );
                extractAttributeValue( childelem, "text", content );
                extractAttributeValue( childelem, "LINK", content );
                extractAttributeValue( childelem, "link", content );

                extractRichContent( childelem, content );

                findText( childelem, content );
            }
        }
    }


    private void extractAttributeValue( Element elem,
                                        String name, 
                                        StringBuffer content )
    {
        // Missing or blank values add nothing; " Idea " becomes "Idea " after trimming.
        String text = elem.attributeValue( name );
        if ( text != null && !"".equals( text.trim() ) )
        {
            content.append( text.trim() );
            content.append( " " );
        }
    }


    private void extractRichContent( Element elem, StringBuffer content )
    {
        // Only the texts of the descendants of a richcontent element are appended, not text placed
        // directly inside it.
        if ( "richcontent".equals( elem.getName() ) )
        {
            findAllTextRecursive( elem, content ); 
        }
        else
        {
            List richContent = elem.selectNodes( "richcontent" );
            if ( richContent != null )
            {
                for ( Iterator it = richContent.iterator(); it.hasNext(); )
                {
                    Object child = it.next();

                    if ( !( child instanceof Element ) )
                    {
                        continue;
                    }

                    // extract e.g. the text in the node:
                    Element childelem = (Element) child;
                    extractRichContent( childelem, content );
                }
            }
        }
    }
}
