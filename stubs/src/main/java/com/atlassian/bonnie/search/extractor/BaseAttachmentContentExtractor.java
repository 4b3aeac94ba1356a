// Stand-in for Atlassian's com.atlassian.bonnie.search.extractor.BaseAttachmentContentExtractor:
// the host-side call that checks whether a file is this extractor's and has its text extracted.
package com.atlassian.bonnie.search.extractor;

import com.atlassian.bonnie.search.SearchableAttachment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

public abstract class BaseAttachmentContentExtractor {

    protected abstract String[] getMatchingContentTypes();

    protected abstract String[] getMatchingFileExtensions();

    protected abstract String extractText(InputStream is, SearchableAttachment attachment) throws ExtractorException;

    public boolean shouldExtractFrom(String fileName, String contentType) {
        String lowerName = fileName.toLowerCase(Locale.ROOT);
        return Arrays.asList(getMatchingContentTypes()).contains(contentType)
                || Arrays.stream(getMatchingFileExtensions()).anyMatch(ext -> lowerName.endsWith("." + ext));
    }

    /** The extracted text, or null when the file is not one this extractor handles. */
    public String extract(SearchableAttachment attachment) throws ExtractorException {
        if (!shouldExtractFrom(attachment.getFileName(), attachment.getContentType())) {
            return null;
        }
        try (InputStream is = attachment.getContentsAsStream()) {
            return extractText(is, attachment);
        } catch (IOException e) {
            throw new ExtractorException("Could not read " + attachment.getFileName(), e);
        }
    }
}
