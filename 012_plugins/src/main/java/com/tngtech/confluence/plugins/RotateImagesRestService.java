/*
 * Serves a POST endpoint that turns an image attachment by a quarter turn and saves the result as
 * a new version of that attachment. A request passes the license filter, then the attachment
 * lookup, then an edit-permission check for the caller. Only then are the bytes read, rotated with
 * imgscalr, encoded by ImageWriterService under the attachment's file extension, and handed back
 * to AttachmentManager. Failures map to 404, 401 or 500 responses; success returns the
 * attachment's download path.
 */
package com.tngtech.confluence.plugins;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AuthenticationContext;
import com.atlassian.user.User;
import com.sun.jersey.spi.container.ResourceFilters;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;

import javax.imageio.ImageIO;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.imgscalr.Scalr;
import org.imgscalr.Scalr.Rotation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/")
@ResourceFilters(LicenseFilter.class)
public class RotateImagesRestService {

    private static final Logger log = LoggerFactory.getLogger(RotateImagesRestService.class);

    private final AttachmentManager attachmentManager;
    private final PermissionManager permissionManager;
    private final BootstrapManager bootstrapManager;
    private final ImageWriterService imageWriterService;
    private final UserAccessor userAccessor;

    public RotateImagesRestService(AttachmentManager attachmentManager, PermissionManager permissionManager,
            BootstrapManager bootstrapManager, ImageWriterService imageWriterService, UserAccessor userAccessor) {

        this.attachmentManager = attachmentManager;
        this.permissionManager = permissionManager;
        this.bootstrapManager = bootstrapManager;
        this.imageWriterService = imageWriterService;
        this.userAccessor = userAccessor;
    }

    /**
     * A primitive boolean query parameter is false when absent, so a bare POST turns the image
     * clockwise.
     */
    @POST
    @Path("/attachment/{attachmentId}")
    public Response rotate(@PathParam("attachmentId") int attachmentId,
            @QueryParam("counterClockwise") boolean counterClockwise,
            @Context AuthenticationContext authenticationContext) {

        Attachment attachment = attachmentManager.getAttachment(attachmentId);
        if (attachment == null) {
            // An unknown id ends the request with 404 before any user lookup or permission check.
            log.warn("Cannot find attachment for id " + attachmentId);
            return Response.status(Status.NOT_FOUND).build();
        }
        if (log.isDebugEnabled()) {
            log.debug("Found " + attachment + " for id " + attachmentId + " which should be rotated counterClockwise=" + counterClockwise);
        }

        String userName = getUserNameFrom(authenticationContext);
        User user = getUser(userName);
        // A null user or one without EDIT permission on this attachment gets 401 and nothing is
        // read or written.
        if (!isUserAuthorizedToEditAttachment(user, attachment)) {
            log.warn("Request from unauthorized user with name " + userName);
            return Response.status(Status.UNAUTHORIZED).build();
        }

        // A counter-clockwise quarter turn is expressed as a 270-degree clockwise turn.
        Rotation rotation = counterClockwise ? Rotation.CW_270 : Rotation.CW_90;
        // Declared outside the try so the finally block can close it; it stays null if the
        // rotation throws before assignment.
        ByteArrayOutputStream rotatedImageOutputStream = null;
        try {
            rotatedImageOutputStream = getRotatedImageAsOutputStreamOf(attachment, rotation);
            // Saving only happens after the whole image is encoded in memory, so a failure while
            // reading, rotating or encoding leaves the stored attachment untouched.
            saveNewVersionOfAttachment(attachment, rotatedImageOutputStream);
        } catch (Exception e) {
            // Every exception from rotating or saving is logged and reported as 500 rather than
            // propagated.
            log.error("failed to rotate attachment " + attachment + " with id " + attachmentId, e);
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } finally {
            closeQuietly(rotatedImageOutputStream);
        }

        // The body is the web app context path joined directly to the attachment's download path,
        // with no separator added.
        return Response.ok(bootstrapManager.getWebAppContextPath() + attachment.getDownloadPath()).build();
    }

    /**
     * Returns null for a missing context or principal rather than throwing.
     */
    private String getUserNameFrom(AuthenticationContext context) {
        if (context == null) {
            return null;
        }
        Principal principal = context.getPrincipal();
        if (principal != null) {
            return principal.getName();
        }
        return null;
    }

    private User getUser(String userName) {
        return userAccessor.getUser(userName);
    }

    private boolean isUserAuthorizedToEditAttachment(User user, Attachment attachment) {
        // Short-circuits so a null user never reaches PermissionManager.
        return user != null && permissionManager.hasPermission(user, Permission.EDIT, attachment);
    }

    /**
     * Buffers the whole encoded image in memory and closes the source stream in every case. The
     * output format comes from the file extension; for example, an extension of JPG matches
     * JpegImageWriter's case-insensitive pattern.
     */
    private ByteArrayOutputStream getRotatedImageAsOutputStreamOf(Attachment attachment, Rotation rotation) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        InputStream sourceImageInputStream = null;
        try {
            sourceImageInputStream = attachment.getContentsAsStream();
            BufferedImage image = ImageIO.read(sourceImageInputStream);
            image = Scalr.rotate(image, rotation);
            String imageFormat = attachment.getFileExtension();
            imageWriterService.write(image, imageFormat, result);
        } finally {
            closeQuietly(sourceImageInputStream);
        }
        return result;
    }

    private void saveNewVersionOfAttachment(Attachment attachment, ByteArrayOutputStream newImageOutputStream) throws IOException {
        // The copy is taken before the size changes, so saveAttachment receives both the previous
        // state and the updated attachment along with the new bytes.
        Attachment oldAttachment = attachment.copy();
        attachment.setFileSize(newImageOutputStream.size());
        attachmentManager.saveAttachment(attachment, oldAttachment, new ByteArrayInputStream(newImageOutputStream.toByteArray()));
    }

    /**
     * Swallows IOException from close, so cleanup in a finally block never replaces the request's
     * outcome or an earlier exception.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // quietly.
        }
    }

}
