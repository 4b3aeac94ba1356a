// Stand-in for Atlassian's com.atlassian.confluence.content.render.xhtml.macro.annotation.RequiresFormat:
// the format a macro wants its body in.
package com.atlassian.confluence.content.render.xhtml.macro.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresFormat {
    Format value();
}
