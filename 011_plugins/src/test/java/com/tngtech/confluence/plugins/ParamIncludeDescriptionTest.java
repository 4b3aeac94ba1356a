/*
 * Runs the param-include-description macro through the host with no parameters and expects the
 * translated title in bold, a line break, then the storage body unchanged, all inside the div.
 */
package com.tngtech.confluence.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
