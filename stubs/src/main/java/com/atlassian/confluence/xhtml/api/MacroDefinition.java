// Stand-in for Atlassian's com.atlassian.confluence.xhtml.api.MacroDefinition: a macro's name,
// parameters and body.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;

import java.util.HashMap;
import java.util.Map;

public class MacroDefinition {
    private String name;
    private RichTextMacroBody body;
    private Map<String, String> parameters = new HashMap<>();

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public String getBodyText() {
        return body == null ? "" : body.getBodyText();
    }

    public static class Builder {
        private final MacroDefinition definition = new MacroDefinition();

        public Builder withName(String name) {
            definition.name = name;
            return this;
        }

        public Builder withMacroBody(RichTextMacroBody body) {
            definition.body = body;
            return this;
        }

        public Builder withParameters(Map<String, String> parameters) {
            definition.parameters = new HashMap<>(parameters);
            return this;
        }

        public MacroDefinition build() {
            return definition;
        }
    }
}
