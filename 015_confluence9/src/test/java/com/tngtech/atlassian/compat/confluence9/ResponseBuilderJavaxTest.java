package com.tngtech.atlassian.compat.confluence9;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.tngtech.atlassian.compat.common.response.ResponseHelper;
import com.tngtech.atlassian.compat.confluence9.response.ResponseBuilderJavax;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class ResponseBuilderJavaxTest {

    @Test
    void setsEntityTypeAndTagOnlyWhenPresent() {
        ResponseHelper responseHelper = new ResponseHelper(new ResponseBuilderJavax.Factory());
        Response bare = (Response) responseHelper.status(ResponseHelper.Status.UNAUTHORIZED).build();
        assertEquals(401, bare.getStatus());
        assertNull(bare.getEntity());
        assertNull(bare.getMediaType());
        assertNull(bare.getEntityTag());

        Response full = (Response) responseHelper.ok().entity("body").type("text/plain").tag("v1").build();
        assertEquals(200, full.getStatus());
        assertEquals("body", full.getEntity());
        assertEquals("text/plain", full.getMediaType().toString());
        assertEquals("v1", full.getEntityTag().getValue());
    }
}
