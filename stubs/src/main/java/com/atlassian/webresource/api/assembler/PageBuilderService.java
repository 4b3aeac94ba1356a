// Stand-in for Atlassian's com.atlassian.webresource.api.assembler.PageBuilderService: one assembler
// per thread, that of the page the host renders on it.
package com.atlassian.webresource.api.assembler;

public class PageBuilderService {
    private final ThreadLocal<WebResourceAssembler> assemblers = ThreadLocal.withInitial(WebResourceAssembler::new);

    public WebResourceAssembler assembler() {
        return assemblers.get();
    }
}
