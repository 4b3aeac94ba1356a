// Stand-in for Atlassian's com.atlassian.webresource.api.assembler.PageBuilderService.
package com.atlassian.webresource.api.assembler;

public class PageBuilderService {
    public WebResourceAssembler assembler() {
        return new WebResourceAssembler();
    }
}
