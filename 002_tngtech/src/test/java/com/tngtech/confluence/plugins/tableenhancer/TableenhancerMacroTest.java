/*
 * Checks the table enhancer macro end to end. It runs once through the Host with no licence, and
 * otherwise through licensedMacro, which builds the real services around a mocked valid licence
 * and one shared PageBuilderService. Tests parse the output with jsoup and check the classes,
 * added cells, sort attributes and warnings that the enhancer and option services produce. One
 * test starts a HostServer on a free port and fetches a servlet page over HTTP.
 */
package com.tngtech.confluence.plugins.tableenhancer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.WebResource;
import com.tngtech.atlassian.license.util.LicenseService;

import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.jupiter.api.Test;

import standin.host.Host;
import standin.host.HostServer;

class TableenhancerMacroTest {
    /**
     * A heading row and two data rows; the accented name and the red first cell exercise
     * unaccented sorting and the copying of colour into row numbers.
     */
    private static final String TABLE = "<table class=\"confluenceTable\"><tbody>"
            + "<tr><th>Name</th><th>Amount</th></tr>"
            + "<tr><td class=\"highlight-red\">Émile</td><td>3.5</td></tr>"
            + "<tr><td>Anna</td><td>10</td></tr></tbody></table>";
    private static final ConversionContext CONTEXT = new ConversionContext(null, "display", "desktop");
    /**
     * Static, so that after run returns the test can read what the macro required from the same
     * page builder.
     */
    private static final PageBuilderService PAGE = new PageBuilderService();

    private static TableenhancerMacro licensedMacro() {
        PluginLicense license = mock(PluginLicense.class);
        when(license.isValid()).thenReturn(true);
        I18nService i18n = new I18nService(new I18nResolver());
        SorterService sorter = new SorterService(i18n);
        return new TableenhancerMacro(new EnhancerService(new XhtmlContent(), PAGE, new ConfluenceTableService(),
                sorter, i18n), new OptionService(i18n), i18n, new LicenseService(() -> Option.some(license), List::of));
    }

    private static String run(Map<String, String> parameters, String body) throws Exception {
        return licensedMacro().execute(parameters, body, CONTEXT);
    }

    @Test
    void unlicensedTheHostShowsTheLicenceWarningAndTheBody() throws Exception {
        String output = new Host().runMacro("table-enhancer", Map.of("sortColumn", "1"), TABLE);
        assertTrue(output.contains("There is no valid licence for Table Enhancer"), output);
        assertTrue(output.endsWith("</div></div>" + TABLE), output);
    }

    @Test
    void aTableGetsRowNumbersSortMarksATotalLineAndFixedRows() throws Exception {
        // The body uses 3,5 so that it parses under the comma decimal mark; the sort list asks for
        // column 2 descending, then column 1.
        Document table = Jsoup.parse(run(Map.of("rowNumbers", "independentFromSorting", "rowNumbersBgColor", "asRightNextCell",
                "sortColumn", "2 desc, 1", "unaccentedSorting", "true", "totalLine", "true", "decimalMark", ", (comma)",
                "numberOfFixedRows", "1", "numberOfFixedColumns", "1"), TABLE.replace("3.5", "3,5")));
        // confluenceTable is removed, so only the classes the enhancer added are compared, in the
        // order they were added.
        assertEquals("tableenhancer tableenhancer-decimalMark-comma tableenhancer-rownums-independentFromSorting "
                + "tableenhancer-unaccentedSorting", table.select("table").attr("class").replace("confluenceTable ", ""));
        StringWriter page = new StringWriter();
        // Drains the resources the macro required and checks that the table script is among the
        // written tags.
        PAGE.assembler().assembled().drainIncludedResources().writeHtmlTags(page, UrlMode.AUTO, (Predicate<WebResource>) r -> true);
        assertTrue(page.toString().contains("tableenhancer-resources/tableenhancer.js\""), page.toString());
        // The heading row and both data rows get a number cell; the total line is inserted later
        // and has none.
        assertEquals(3, table.select("tr > :first-child.tableenhancer-rownum").size());
        assertEquals(List.of("1", "2"), table.select("td.tableenhancer-rownum").eachText());
        // The first data row's number cell copies highlight-red from the cell that was first
        // before the number cell was prepended.
        assertTrue(table.select("tr").get(1).child(0).hasClass("highlight-red"));
        // th index 2 is the original column 2, because the row number th now sits at index 0; it
        // is the first sort key, descending.
        assertEquals("0", table.select("th").get(2).attr("tableenhancer-sort-index"));
        assertEquals("d", table.select("th").get(2).attr("tableenhancer-sort-order"));
        assertEquals("1", table.select("th").get(1).attr("tableenhancer-sort-index"));
        assertEquals("a", table.select("th").get(1).attr("tableenhancer-sort-order"));
        // eachText skips empty cells, so only the Amount sum shows: 3,5 plus 10 gives 13,5.
        assertEquals(List.of("13,5"), table.select("tr.tableenhancer-totalline > td").eachText());
        // Three cells, because the row numbers made each data row three cells wide.
        assertEquals(3, table.select("tr.tableenhancer-totalline > td").size());
        assertEquals(1, table.select("tr.tableenhancer-fixed-row").size());
        // One fixed column plus the row number column gives 2 cells in each of 4 rows, counting
        // the total line, so 8.
        assertEquals(8, table.select(".tableenhancer-fixed-column").size());
    }

    @Test
    void withoutRowNumbersTheSortMarksTheColumnItself() throws Exception {
        // Without row numbers, column 2 is th index 1.
        Document table = Jsoup.parse(run(Map.of("sortColumn", "2"), TABLE));
        assertTrue(table.select("th").get(1).hasClass("tableenhancer-sort"));
        assertTrue(table.select(".tableenhancer-rownum").isEmpty());
    }

    @Test
    void eachUnparseableOptionGivesItsWarning() throws Exception {
        // Each bad value falls back to its default, so no sort or fixed-row marks appear.
        String output = run(Map.of("sortColumn", "first", "numberOfFixedRows", "two", "numberOfFixedColumns", "-1"), TABLE);
        assertTrue(output.contains("The sort column \"first\" cannot be read."), output);
        assertTrue(output.contains("The number of fixed rows \"two\" is not a whole number."), output);
        // -1 fails the negative check in parseCount and gets the same message as unparseable text.
        assertTrue(output.contains("The number of fixed columns \"-1\" is not a whole number."), output);
        assertTrue(Jsoup.parse(output).select("[tableenhancer-sort-index], .tableenhancer-fixed-row").isEmpty(), output);
    }

    @Test
    void anOutOfRangeSortColumnAndATableWithoutHeadingGiveTheirWarnings() throws Exception {
        String outOfRange = run(Map.of("sortColumn", "3"), TABLE);
        // The out-of-range warning sits directly before the table it concerns.
        assertTrue(outOfRange.contains("The table has 2 columns, so it cannot be sorted by column 3.</div></div><table"), outOfRange);

        String noHeading = run(Map.of("sortColumn", "1"), "<table><tbody><tr><td>b</td></tr><tr><td>a</td></tr></tbody></table>");
        assertTrue(noHeading.contains("The first row of the table must be a heading row to sort the table."), noHeading);
    }

    @Test
    void aBodyWithoutATableGivesTheNoTableWarning() throws Exception {
        String output = run(Map.of(), "<p>No table here</p>");
        // The no-table warning is followed by the untouched body.
        assertTrue(output.contains("Table Enhancer found no table in its body.</div></div><p>No table here</p>"), output);
    }

    @Test
    void theHostServesTheTableEnhancersOwnOssLicencePage() throws Exception {
        // Port 0 lets the server pick a free port, which is read back from its first connector.
        Server server = new HostServer(new Host()).start(0);
        try {
            String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:"
                    + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/plugins/servlet/tableenhancer/oss-licenses"))
                    .build(), HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(page.contains("<td>jsoup</td>") && !page.contains("OWASP"), page);
        } finally {
            // Stopped in finally so that a failed request does not leave the server running.
            server.stop();
        }
    }
}
