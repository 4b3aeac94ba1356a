// Stand-in for Atlassian's com.atlassian.confluence.importexport.resource.DownloadResourceWriter.
package com.atlassian.confluence.importexport.resource;

import java.io.OutputStream;

public interface DownloadResourceWriter {
    OutputStream getStreamForWriting();

    String getResourcePath();
}
