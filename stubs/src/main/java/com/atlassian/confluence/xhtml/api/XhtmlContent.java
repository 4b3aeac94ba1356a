// Stand-in for Atlassian's com.atlassian.confluence.xhtml.api.XhtmlContent, the host's renderer,
// which is not rebuilt: storage format goes to the view as it is; the built-in warning macro renders
// as Confluence's warning box, and a small part of wiki markup (paragraphs, *bold*, _italic_) to view.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;

import java.util.List;

import org.owasp.encoder.Encode;

public class XhtmlContent {
    public String convertMacroDefinitionToView(MacroDefinition macroDefinition, ConversionContext context)
            throws XhtmlException {
        if ("warning".equals(macroDefinition.getName())) {
            String title = macroDefinition.getParameters().get("title");
            return "<div class=\"confluence-information-macro confluence-information-macro-warning\">"
                    + (title == null ? "" : "<p class=\"title\">" + Encode.forHtmlContent(title) + "</p>")
                    + "<span class=\"aui-icon aui-icon-small aui-iconfont-error confluence-information-macro-icon\"></span>"
                    + "<div class=\"confluence-information-macro-body\">" + macroDefinition.getBodyText() + "</div></div>";
        }
        throw new XhtmlException("Unknown macro " + macroDefinition.getName(), null);
    }

    public String convertStorageToView(String storage, ConversionContext context) throws XhtmlException {
        return storage;
    }

    public String convertWikiToView(String wiki, ConversionContext context, List<RuntimeException> migrationExceptions) {
        StringBuilder view = new StringBuilder();
        for (String paragraph : wiki.trim().split("\\R\\s*\\R")) {
            if (!paragraph.isBlank()) {
                view.append("<p>").append(Encode.forHtmlContent(paragraph.trim())
                        .replaceAll("\\*([^*\\n]+)\\*", "<strong>$1</strong>")
                        .replaceAll("(?<!\\w)_([^_\\n]+)_(?!\\w)", "<em>$1</em>")
                        .replaceAll("\\R", "<br/>")).append("</p>");
            }
        }
        return view.toString();
    }
}
