// Stand-in for Atlassian's com.atlassian.confluence.importexport.resource.ExportDownloadResourceManager:
// files written into the download folder <confluence.home>/temp/download, served by the host under
// /download/temp/.
package com.atlassian.confluence.importexport.resource;

import com.atlassian.confluence.setup.BootstrapManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class ExportDownloadResourceManager {
    private final BootstrapManager bootstrapManager;

    public ExportDownloadResourceManager(BootstrapManager bootstrapManager) {
        this.bootstrapManager = bootstrapManager;
    }

    public File getDownloadFolder() {
        return new File(new File(bootstrapManager.getConfluenceHome(), "temp"), "download");
    }

    public DownloadResourceWriter getResourceWriter(String userName, String prefix, String suffix) {
        File folder = getDownloadFolder();
        folder.mkdirs();
        final File file;
        try {
            file = File.createTempFile(prefix, suffix, folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new DownloadResourceWriter() {
            @Override
            public OutputStream getStreamForWriting() {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public String getResourcePath() {
                return bootstrapManager.getWebAppContextPath() + "/download/temp/" + file.getName();
            }
        };
    }
}
