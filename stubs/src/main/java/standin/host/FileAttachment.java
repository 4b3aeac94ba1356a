// Part of the stand-in host: a file given to the extract command, as a searchable attachment.
package standin.host;

import com.atlassian.bonnie.search.SearchableAttachment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Path;

public class FileAttachment implements SearchableAttachment {
    private final Path file;

    public FileAttachment(Path file) {
        this.file = file;
    }

    @Override
    public String getFileName() {
        return file.getFileName().toString();
    }

    @Override
    public String getContentType() {
        String type = URLConnection.guessContentTypeFromName(getFileName());
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public InputStream getContentsAsStream() throws IOException {
        return new FileInputStream(file.toFile());
    }
}
