package com.tngtech.confluence.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.tngtech.confluence.plugins.view.XhtmlRenderHelper;

import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.host.Host;

class ParamIncludeDescriptionTest {

    @Test
    void theMacroShowsItsBodyUnderTheBoldTitle() throws Exception {
        assertEquals("<div class=\"param-include-description\"><strong>Parameters of this page</strong><br/>"
                        + "<p>Set <code>customer</code>.</p></div>",
                new Host().runMacro("param-include-description", Map.of(), "<p>Set <code>customer</code>.</p>"));
    }

    @Test
    void renderHelperLinksPagesOnTheBaseUrlAndRendersWikiMarkup() {
        XhtmlRenderHelper renderHelper = new XhtmlRenderHelper(new XhtmlContent(), new ConversionContext(null, "display", "desktop"));
        Page page = new Page();
        page.setId(42);
        assertEquals("<a href=\"http://localhost:8090/pages/viewpage.action?pageId=42\">Tom &amp; Jerry</a>",
                renderHelper.getPageLink(page, "Tom & Jerry"));
        assertEquals("<p><strong>customer</strong> is <em>required</em> &lt;here&gt;</p><p>next</p>",
                renderHelper.render("*customer* is _required_ <here>\n\nnext"));
    }
}
