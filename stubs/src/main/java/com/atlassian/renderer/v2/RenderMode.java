// Stand-in for Atlassian's com.atlassian.renderer.v2.RenderMode.
package com.atlassian.renderer.v2;

public final class RenderMode {
    public static final RenderMode NO_RENDER = new RenderMode();

    private RenderMode() {
    }
}
