/*
 * Converts storage-format content and wiki markup to view HTML through XhtmlContent, with the
 * context given at construction. When a conversion throws, the raw text is HTML-encoded instead,
 * so it appears as text rather than markup. The remaining methods return fixed markup, format
 * strings with one %s, and page links built on the global base URL.
 */
package com.tngtech.confluence.plugins.view;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.ArrayList;

import org.owasp.encoder.Encode;

/**
 * Lays elements out as XHTML for the view of a page.
 */
public class XhtmlRenderHelper implements RenderHelper {
    private final XhtmlContent xhtmlContent;
    private final ConversionContext context;

    public XhtmlRenderHelper(XhtmlContent xhtmlContent, ConversionContext context) {
        this.xhtmlContent = xhtmlContent;
        this.context = context;
    }

    @Override
    public String display(AbstractElement element) {
        String content;
        try {
            content = xhtmlContent.convertStorageToView(element.getContent(), context);
        } catch (Exception e) {
            content = Encode.forHtmlContent(element.getContent());
        }
        // For example, title <strong>T</strong> and converted content <p>x</p> give <div
        // class="param-include-description"><strong>T</strong><br/><p>x</p></div>.
        return "<div class=\"param-include-description\">" + element.getTitle() + getLineBreak() + content + "</div>";
    }

    @Override
    public String render(String wikiSyntax) {
        try {
            return xhtmlContent.convertWikiToView(wikiSyntax, context, new ArrayList<>());
        } catch (Exception e) {
            return Encode.forHtmlContent(wikiSyntax);
        }
    }

    @Override
    public String getLineBreak() {
        return "<br/>";
    }

    @Override
    public String getHighlightFormat() {
        return "<span style=\"background-color: #ffff99\">%s</span>";
    }

    @Override
    public String getBoldTextFormat() {
        return "<strong>%s</strong>";
    }

    @Override
    public String getPageLink(Page page, String text) {
        return "<a href=\"" + Encode.forHtmlAttribute(GeneralUtil.getGlobalSettings().getBaseUrl() + "/pages/viewpage.action?pageId="
                + page.getId()) + "\">" + Encode.forHtmlContent(text) + "</a>";
    }
}
