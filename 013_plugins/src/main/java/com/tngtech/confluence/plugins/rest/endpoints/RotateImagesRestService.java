/*
 * REST endpoint that rotates an image attachment by a quarter turn and saves the result as a new
 * version of the same attachment. A POST looks up the attachment and checks that the caller may
 * edit it. It then reads the image, rotates it with imgscalr and encodes it through
 * ImageWriterService in the format named by the file extension. Finally it hands the bytes,
 * together with a copy of the previous attachment state, to AttachmentManager. The response is 404
 * for an unknown id, 401 without edit permission, 500 for any failure while rotating or saving,
 * and otherwise 200 with the download path.
 */
package com.tngtech.confluence.plugins.rest.endpoints;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.tngtech.atlassian.compat.common.response.ResponseHelper;
import com.tngtech.atlassian.license.util.v2.V2LicenseResourceFilterBinding;
import com.tngtech.atlassian.license.util.v3.V3LicenseResourceFilterBinding;
import com.tngtech.confluence.plugins.ImageWriterService;
import com.tngtech.confluence.plugins.permissions.PermissionService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.imgscalr.Scalr;

@Path("/")
@jakarta.ws.rs.Path("/")
@V2LicenseResourceFilterBinding
@V3LicenseResourceFilterBinding
@Slf4j
@AllArgsConstructor(onConstructor = @__({@Inject, @jakarta.inject.Inject}))
public class RotateImagesRestService {
    private final AttachmentManager attachmentManager;
    private final BootstrapManager bootstrapManager;
    private final ImageWriterService imageWriterService;
    private final PermissionService permissionService;
    private final ResponseHelper responseHelper;

    @POST
    @jakarta.ws.rs.POST
    @Path("/attachment/{attachmentId}")
    @jakarta.ws.rs.Path("/attachment/{attachmentId}")
    public Object rotate(
            @PathParam("attachmentId")
            @jakarta.ws.rs.PathParam("attachmentId")
            final int attachmentId,
            @QueryParam("counterClockwise")
            @jakarta.ws.rs.QueryParam("counterClockwise")
            final boolean counterClockwise) {
        final Attachment attachment = attachmentManager.getAttachment(attachmentId);

        if (attachment == null) {
            log.warn("Cannot find attachment for id " + attachmentId);
            return responseHelper.status(ResponseHelper.Status.NOT_FOUND).build();
        } else if (log.isDebugEnabled()) {
            log.debug("Found " + attachment + " for id " + attachmentId + " which should be rotated counterClockwise=" + counterClockwise);
        }

        if (!permissionService.isUserAuthorizedToEditAttachment(attachment)) {
            log.warn("Request from unauthorized user with name " + AuthenticatedUserThreadLocal.getUsername());
            return responseHelper.status(ResponseHelper.Status.UNAUTHORIZED).build();
        }

        // counterClockwise=true maps to a 270-degree clockwise turn, which is 90 degrees
        // counter-clockwise. A missing query parameter binds to false and gives a 90-degree
        // clockwise turn.
        final Scalr.Rotation rotation = counterClockwise ? Scalr.Rotation.CW_270 : Scalr.Rotation.CW_90;

        ByteArrayOutputStream rotatedImageOutputStream = null;
        try {
            rotatedImageOutputStream = getRotatedImageAsOutputStreamOf(attachment, rotation);
            saveNewVersionOfAttachment(attachment, rotatedImageOutputStream);
        } catch (Exception e) {
            log.error("failed to rotate attachment " + attachment + " with id " + attachmentId, e);
            return responseHelper.status(ResponseHelper.Status.INTERNAL_SERVER_ERROR).build();
        } finally {
            closeQuietly(rotatedImageOutputStream);
        }

        // The context path is prefixed so the client gets a root-relative URL that works when
        // Confluence runs under a context path.
        return responseHelper.ok().entity(bootstrapManager.getWebAppContextPath() + attachment.getDownloadPath()).build();
    }

    private ByteArrayOutputStream getRotatedImageAsOutputStreamOf(final Attachment attachment, final Scalr.Rotation rotation) throws IOException {
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        InputStream sourceImageInputStream = null;
        try {
            sourceImageInputStream = attachment.getContentsAsStream();
            // ImageIO.read returns null, not an exception, when no registered reader recognises
            // the content, and that null is then passed on to the rotation.
            BufferedImage image = ImageIO.read(sourceImageInputStream);
            image = Scalr.rotate(image, rotation);

            // The file extension doubles as the output format name. For example, a "png"
            // attachment is re-encoded as PNG, while an extension with no matching writer ends in
            // an IOException from ImageWriterService.
            String imageFormat = attachment.getFileExtension();
            imageWriterService.write(image, imageFormat, result);
        } finally {
            // The source stream is closed even when decoding, rotating or encoding throws, and the
            // exception still propagates to rotate.
            closeQuietly(sourceImageInputStream);
        }
        return result;
    }

    private void saveNewVersionOfAttachment(final Attachment attachment, final ByteArrayOutputStream newImageOutputStream) throws IOException {
        // The copy is taken before the file size changes, so AttachmentManager receives the
        // previous state next to the modified attachment.
        final Attachment oldAttachment = attachment.copy();
        // After re-encoding, the byte count usually differs from the original file, so the
        // recorded size is set to match the new content.
        attachment.setFileSize(newImageOutputStream.size());
        attachmentManager.saveAttachment(attachment, oldAttachment, new ByteArrayInputStream(newImageOutputStream.toByteArray()));
    }

    private void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            // nothing to do here
        }
    }
}
