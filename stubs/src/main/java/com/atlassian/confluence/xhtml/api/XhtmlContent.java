// Stand-in for Atlassian's com.atlassian.confluence.xhtml.api.XhtmlContent, the host's renderer,
// which is not rebuilt: storage format and wiki markup go to the view as they are; the built-in
// warning macro renders as Confluence's warning box.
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
        return wiki;
    }
}
