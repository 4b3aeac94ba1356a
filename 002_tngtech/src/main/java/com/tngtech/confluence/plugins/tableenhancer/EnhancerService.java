/*
 * Rewrites a macro body's HTML so that each table carries the classes, extra cells and attributes
 * used by the table enhancer resources. enhanceTables parses the body with jsoup and works through
 * each table in a fixed order: marker classes, optional row numbers, sort marks from
 * SorterService, an optional total line, then fixed row and column marks. Problems become rendered
 * warning macros, placed before the table concerned or before the whole body.
 * prepareWebResourcesFor separately requires the resource context named by the options.
 */
package com.tngtech.confluence.plugins.tableenhancer;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Streamables;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.tngtech.confluence.plugins.tableenhancer.ConfluenceTableService.CellColor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.stereotype.Component;

@Component
public class EnhancerService {
    private final XhtmlContent xhtmlContent;
    private final PageBuilderService pageBuilderService;
    private final ConfluenceTableService tableService;
    private final SorterService sorterService;
    private final I18nService i18nService;

    public EnhancerService(XhtmlContent xhtmlContent, PageBuilderService pageBuilderService, ConfluenceTableService tableService,
            SorterService sorterService, I18nService i18nService) {
        this.xhtmlContent = xhtmlContent;
        this.pageBuilderService = pageBuilderService;
        this.tableService = tableService;
        this.sorterService = sorterService;
        this.i18nService = i18nService;
    }

    /**
     * Wraps the message as the rich-text body of a warning macro and renders it to view HTML; a
     * conversion failure is rethrown as a MacroExecutionException.
     */
    public String createRenderedWarning(String message, ConversionContext context) throws MacroExecutionException {
        MacroDefinition warning = MacroDefinition.builder().withName("warning")
                .withMacroBody(RichTextMacroBody.withStorage(Streamables.from(message))).build();
        try {
            return xhtmlContent.convertMacroDefinitionToView(warning, context);
        } catch (XhtmlException e) {
            throw new MacroExecutionException(e);
        }
    }

    public void prepareWebResourcesFor(Options options) {
        pageBuilderService.assembler().resources().requireContext(options.getResourcesContext());
    }

    public String enhanceTables(Options options, String body, ConversionContext context) throws MacroExecutionException {
        Document document = Jsoup.parseBodyFragment(body);
        // Pretty printing is off so that the returned HTML keeps the body's own whitespace.
        document.outputSettings().prettyPrint(false);
        Elements tables = document.select("table");
        if (tables.isEmpty()) {
            // With no table, the warning is prepended to the original body string, not to the
            // parsed document.
            return createRenderedWarning(i18nService.noTableFoundWarning(), context) + body;
        }
        for (Element table : tables) {
            table.addClass("tableenhancer");
            if (options.useCommaAsDecimalMark()) {
                table.addClass("tableenhancer-decimalMark-comma");
            }
            if (options.hasRowNumbers()) {
                // Row numbers come before the sort and the total line, so later steps see the
                // extra first column and account for it by index.
                addRowNumbers(table, options);
                table.addClass(options.getRowNumbersTableClass());
            }
            try {
                // A sort error only adds a warning above this table; the remaining steps and
                // tables still run.
                sorterService.addSortClassTo(table, options);
            } catch (MacroExecutionException e) {
                table.before(createRenderedWarning(e.getMessage(), context));
            }
            if (options.hasTotalLine()) {
                addTotalLine(table, options);
            }
            // Runs last, so the total line row, when present, is counted among the rows for fixed
            // marks.
            markFixedRowsAndColumns(table, options);
        }
        // Only the body's inner HTML is returned, without the html and head wrappers that jsoup
        // adds.
        return document.body().html();
    }

    /**
     * Prepends a number cell to every row. Heading rows get an empty th, and other rows get td
     * numbers counting from 1 in document order, so a heading row and two data rows get blank, 1
     * and 2. The colour is either copied from the row's current first cell or taken from the
     * options.
     */
    private void addRowNumbers(Element table, Options options) {
        int number = 0;
        for (Element row : tableService.getRows(table)) {
            boolean heading = tableService.isHeadingRow(row);
            Element next = row.children().first();
            CellColor color = options.isRowNumberBgColorAsRightNextCell()
                    ? (next == null ? CellColor.NONE : tableService.getColor(next)) : options.getRowNumbersBgColor();
            row.prependChild(tableService.createCell(heading, heading ? "" : Integer.toString(++number), color)
                    .addClass("tableenhancer-rownum"));
        }
    }

    /**
     * Sums each column over the non-heading rows and inserts a row after the last row, with one
     * cell per column seen. A column where no cell parsed as a number gets an empty cell. With row
     * numbers on, column 0 is skipped and stays empty. Example with the comma mark: 3,5 and 10 sum
     * to 13.5, written as 13,5.
     */
    private void addTotalLine(Element table, Options options) {
        List<BigDecimal> sums = new ArrayList<>();
        List<Boolean> numeric = new ArrayList<>();
        Elements rows = tableService.getRows(table);
        for (Element row : rows) {
            if (tableService.isHeadingRow(row)) {
                continue;
            }
            Elements cells = row.children();
            for (int i = options.hasRowNumbers() ? 1 : 0; i < cells.size(); i++) {
                // Both lists grow together, so they keep the same length and always cover index i
                // even when rows differ in length.
                while (sums.size() <= i) {
                    sums.add(BigDecimal.ZERO);
                    numeric.add(false);
                }
                BigDecimal value = parseNumber(cells.get(i).text(), options);
                if (value != null) {
                    sums.set(i, sums.get(i).add(value));
                    numeric.set(i, true);
                }
            }
        }
        Element totalLine = new Element("tr").addClass("tableenhancer-totalline");
        for (int i = 0; i < sums.size(); i++) {
            String sum = numeric.get(i) ? sums.get(i).toPlainString() : "";
            totalLine.appendChild(tableService.createCell(false, options.useCommaAsDecimalMark() ? sum.replace('.', ',') : sum, CellColor.NONE));
        }
        rows.last().after(totalLine);
    }

    /**
     * Normalises separators before parsing. With the comma mark, points are dropped as thousands
     * separators and the comma becomes the point, so 1.234,5 gives 1234.5. Otherwise commas are
     * dropped, so 1,234.5 gives 1234.5. Empty or unparseable text gives null, which addTotalLine
     * treats as not numeric.
     */
    private static BigDecimal parseNumber(String text, Options options) {
        String number = text.trim();
        if (options.useCommaAsDecimalMark()) {
            number = number.replace(".", "").replace(',', '.');
        } else {
            number = number.replace(",", "");
        }
        try {
            return number.isEmpty() ? null : new BigDecimal(number);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Marks the first getNumberOfFixedRows rows, and in every row the first fixedColumns cells,
     * capped at the row's cell count.
     */
    private void markFixedRowsAndColumns(Element table, Options options) {
        Elements rows = tableService.getRows(table);
        // The row number column adds one only when at least one column is fixed: 1 fixed column
        // with row numbers marks 2 cells per row, but 0 stays 0.
        int fixedColumns = options.getNumberOfFixedColumns() + (options.hasRowNumbers() && options.getNumberOfFixedColumns() > 0 ? 1 : 0);
        for (int r = 0; r < rows.size(); r++) {
            if (r < options.getNumberOfFixedRows()) {
                rows.get(r).addClass("tableenhancer-fixed-row");
            }
            Elements cells = rows.get(r).children();
            for (int c = 0; c < Math.min(fixedColumns, cells.size()); c++) {
                cells.get(c).addClass("tableenhancer-fixed-column");
            }
        }
    }
}
