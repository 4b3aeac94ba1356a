// Stand-in for Atlassian's com.atlassian.renderer.RenderContext: the called members only.
package com.atlassian.renderer;

public class RenderContext {
    private boolean renderingForWysiwyg;

    public boolean isRenderingForWysiwyg() {
        return renderingForWysiwyg;
    }
}
