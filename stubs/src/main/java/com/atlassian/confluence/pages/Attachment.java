// Stand-in for Atlassian's com.atlassian.confluence.pages.Attachment: a file on a page, its
// contents kept in memory, one version number per save.
package com.atlassian.confluence.pages;

import com.atlassian.bonnie.search.SearchableAttachment;
import com.atlassian.confluence.core.ContentEntityObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Attachment extends ContentEntityObject implements SearchableAttachment {
    private ContentEntityObject container;
    private String mediaType;
    private long fileSize;
    private int version = 1;
    byte[] contents = new byte[0];

    public Attachment(String fileName, String mediaType, byte[] contents) {
        setTitle(fileName);
        this.mediaType = mediaType;
        this.contents = contents;
        this.fileSize = contents.length;
    }

    public Attachment copy() {
        Attachment copy = new Attachment(getFileName(), mediaType, contents);
        copy.setId(getId());
        copy.container = container;
        copy.version = version;
        copy.fileSize = fileSize;
        return copy;
    }

    @Override
    public String getFileName() {
        return getTitle();
    }

    @Override
    public String getContentType() {
        return mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getFileExtension() {
        String name = getFileName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getVersion() {
        return version;
    }

    void setVersion(int version) {
        this.version = version;
    }

    public ContentEntityObject getContainer() {
        return container;
    }

    public void setContainer(ContentEntityObject container) {
        this.container = container;
    }

    @Override
    public InputStream getContentsAsStream() {
        return new ByteArrayInputStream(contents);
    }

    /**
     * The file name goes into the path unencoded, where Confluence URL-encodes it.
     */
    public String getDownloadPath() {
        return "/download/attachments/" + (container == null ? 0 : container.getId()) + "/" + getFileName()
                + "?version=" + version;
    }

    @Override
    public String toString() {
        return "Attachment: " + getFileName() + " v." + version + " (" + getId() + ")";
    }
}
