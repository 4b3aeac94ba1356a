// Stand-in for Atlassian's com.atlassian.confluence.content.render.xhtml.macro.annotation.Format.
package com.atlassian.confluence.content.render.xhtml.macro.annotation;

public enum Format {
    Storage,
    View
}
