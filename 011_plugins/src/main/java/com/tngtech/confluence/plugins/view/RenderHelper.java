/*
 * Interface that turns elements and wiki syntax into output strings, and supplies line-break,
 * highlight and bold format strings and page links.
 */
package com.tngtech.confluence.plugins.view;

import com.atlassian.confluence.pages.Page;

public interface RenderHelper {
    String display(AbstractElement element);

    String render(String wikiSyntax);

    String getLineBreak();

    String getHighlightFormat();

    String getBoldTextFormat();

    String getPageLink(Page page, String text);
}
