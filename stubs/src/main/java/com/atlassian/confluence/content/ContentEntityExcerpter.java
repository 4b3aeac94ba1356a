// Stand-in for Atlassian's com.atlassian.confluence.content.ContentEntityExcerpter: a body's text
// with the markup taken out.
package com.atlassian.confluence.content;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.Optional;

import org.jsoup.Jsoup;

public class ContentEntityExcerpter {
    public Optional<String> getBodyAsStringWithoutMarkup(ContentEntityObject content) {
        String body = content.getBodyAsString();
        if (body == null || body.isBlank()) {
            return Optional.empty();
        }
        return Optional.of(Jsoup.parseBodyFragment(body).text());
    }
}
