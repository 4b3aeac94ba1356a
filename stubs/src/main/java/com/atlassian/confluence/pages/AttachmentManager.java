// Stand-in for Atlassian's com.atlassian.confluence.pages.AttachmentManager: attachments kept in
// memory; saving one over its earlier state makes a new version.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class AttachmentManager {
    private final Map<Long, Attachment> attachments = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(2000);

    public Attachment getAttachment(long id) {
        return attachments.get(id);
    }

    public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content) {
        return attachments.values().stream()
                .filter(a -> a.getContainer() != null && a.getContainer().getId() == content.getId())
                .collect(Collectors.toList());
    }

    public void saveAttachment(Attachment attachment, Attachment previousVersion, InputStream contents) throws IOException {
        attachment.contents = contents.readAllBytes();
        attachment.setFileSize(attachment.contents.length);
        if (attachment.getId() == 0) {
            attachment.setId(ids.incrementAndGet());
        }
        if (previousVersion != null) {
            attachment.setVersion(previousVersion.getVersion() + 1);
        }
        // The attachment is stored under its id, so a new version replaces the earlier one and no
        // history is kept, unlike Confluence, which keeps every version.
        attachments.put(attachment.getId(), attachment);
    }
}
