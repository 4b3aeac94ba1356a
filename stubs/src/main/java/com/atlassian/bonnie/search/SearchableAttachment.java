// Stand-in for Atlassian's com.atlassian.bonnie.search.SearchableAttachment: what an extractor
// knows of a file.
package com.atlassian.bonnie.search;

import java.io.IOException;
import java.io.InputStream;

public interface SearchableAttachment {
    String getFileName();

    String getContentType();

    InputStream getContentsAsStream() throws IOException;
}
