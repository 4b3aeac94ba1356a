package com.tngtech.confluence.plugins;

import com.atlassian.bonnie.search.SearchableAttachment;
import com.atlassian.bonnie.search.extractor.BaseAttachmentContentExtractor;
import com.atlassian.bonnie.search.extractor.ExtractorException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public abstract class AbstractMindmapExtractor extends BaseAttachmentContentExtractor
{
    private static final Logger LOG = 
                Logger.getLogger( AbstractMindmapExtractor.class );

    // try different encoding sets (in the given order) until one works:
    private static String[] charSetsToTry = new String[] {
                                             null,
                                             "ISO-8859-1",
                                             "UTF-8" };

    /** Provide a list of the content types supported by this extractor. */
    protected abstract String[] getMatchingContentTypes();

    /** Provide a list of the file extensions supported by this extractor. */
    protected abstract String[] getMatchingFileExtensions();

    /** Provide the file name of the xml file that contain's the 
     * mind map's content in a zipped mind map file, 
     * if the mind map as the content file(s) inside a zip file.
     *
     * If the mind map's text content is kept inside one single
     * content file, then return null to indicate that.
     */
    protected abstract String getContentXmlFileName();


    /** Extract all text found in the given file. */
    protected String extractText( InputStream is,
                                  SearchableAttachment attachment )
              throws ExtractorException
    {
       // do some preliminary work to get a byte array that we can
       // read from several times until we find the extraction 
       // that works (with the needed encoding):
       byte[] data = readBytes( is );

       ExtractorException lastException = null;

       // try several charsets if we get an error reading the stream:

       for ( int i = 0; i < charSetsToTry.length; ++i )
       {
           ByteArrayInputStream copy = new ByteArrayInputStream( data );
           copy.reset();

           String encoding = charSetsToTry[ i ];

           try
           {
               StringBuffer content;

               if ( encoding == null )
               {
                   content = getContent( copy, null );
               }
               else
               {
                   content = getContent( copy, Charset.forName( encoding ) );
               }
            
               return content.toString().trim();
           }
           catch  ( ExtractorException ex  )
           {
               lastException = ex;
           }
       }

       // re-throw the last exception
       throw lastException;
    }


    // read the given input stream into a byte array
    private byte[] readBytes( InputStream is )
            throws ExtractorException
    {
        try
        {
            return IOUtils.toByteArray( is );
        }
        catch ( IOException e )
        {
            throw new ExtractorException( 
                              "can't read input stream into "
                                  + "byte array: " + e,
                              e );
        }
    }


    // Parse the file's xml file to extract text
    private StringBuffer getContent( InputStream is, Charset encoding ) 
            throws ExtractorException
    {
        StringBuffer content = new StringBuffer();

        try
        {
            // unzip if needed, find the content file
            ZipInputStream zipInputStream = null;
            InputStream contentXml;
            if ( getContentXmlFileName() != null )
            {
                zipInputStream = new ZipInputStream( is );  
                contentXml = findContent( zipInputStream );
            }
            else
            {
                // we don't need to unzip, so is contains the
                // content file stream already:
                contentXml = is;
            }

            // read the xml tree into a document
            Document document = readDocument( contentXml, encoding );

            // extract all text e.g. from nodes and write to content
            findText( document.getRootElement(), content );

            // close and clean up input stream
            if ( contentXml != null )
            {
                contentXml.close();
            }
            if ( zipInputStream != null )
            {
                zipInputStream.close();
            }

            return content;
        }
        catch ( java.io.IOException e )
        {
            throw new ExtractorException( 
                           "Could not unzip or read mind map's content file.", 
                           e );
        }
        catch ( DocumentException e )
        {
            throw new ExtractorException( 
                           "Could parse mind map's content file.", 
                           e );
        }
    }

    // Positions the zip stream at the beginning of the xml file
    // that contains the mind map content and returns a stream
    // to read that file from.
    public InputStream findContent( ZipInputStream zipInputStream )
            throws java.io.IOException
    {
        ZipEntry zipEntry;

        // loop through all zipped files and find the zipped content xml
        while ( ( zipEntry = zipInputStream.getNextEntry() ) != null )
        {
            if ( getContentXmlFileName().equals( zipEntry.getName() ) )
            {
                // we found the content xml -- the stream is now
                // positioned at the beginning of the content xml file:
                break;
            }
            LOG.debug( "findContent() - " + zipEntry.getName() );
        }

        if ( zipEntry == null )
        {
            throw new IOException( "Expected content xml (mind mapped content) not found: "
                                   + getContentXmlFileName() );
        }

        LOG.debug( "findContent() - found content xml / "
                   + "positioned stream to the beginning of the content file: " 
                   + zipEntry.getName() );
        
        return new BufferedInputStream( zipInputStream );
    }


    // reads a document by using an input stream and know encoding
    public Document readDocument( InputStream inputStream, 
                                  Charset encoding )
            throws DocumentException
    {
        SAXReader reader = new SAXReader();
        // external entities and DTDs are not needed to read mind maps
        try
        {
            reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        }
        catch ( SAXException e )
        {
            LOG.warn( "readDocument() - could not disable external entities: " + e );
        }
        Document document;
        if ( encoding != null )
        {
            // if encoding is known, then re-read the input stream
            //
            // .. with the correct encoding
            //                       ..as a reader:
            Reader readerWithKnownEncoding = getReader( inputStream, encoding );
            document = reader.read( readerWithKnownEncoding );
        }
        else
        {
            document = reader.read( inputStream );
        }

        return document;
    }

    private Reader getReader( InputStream inputStream, Charset encoding )
    {
        return new InputStreamReader( inputStream, encoding );
    }


    // Find all text elements in this document:
    // Mind mappers have different naming when creating text nodes,
    // so we provide a template method.
    public abstract void findText( Element elem, StringBuffer content );


    // Utility method to traverse through all sub-node elements:
    protected void findAllTextRecursive( Element elem, StringBuffer content )
    {
        for ( Iterator it = elem.elementIterator(); it.hasNext(); )
        {
            Element child = (Element) it.next();
            String text = child.getTextTrim();

            if ( text != null && !"".equals( text ) )
            { 
                content.append( text );
                content.append( " " );
                LOG.debug( "findAllTextRecursive() - text: " + text );
            }

            findAllTextRecursive( child, content );
        }
    }
}
