/*
 * Marks a table's header cells with the classes and attributes that tell the sorting code which
 * columns to sort, in what priority and in which direction. addSortClassTo is the entry point. It
 * runs checkTableToBeSorted before adding any sort attribute, so an invalid sort option throws
 * instead of marking only some of the headers.
 */
package com.tngtech.confluence.plugins.tableenhancer;

import static com.google.common.base.Preconditions.checkArgument;

import com.atlassian.confluence.macro.MacroExecutionException;
import com.tngtech.confluence.plugins.tableenhancer.options.Sort.ColumnOrder;

import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.stereotype.Component;

@Component
public class SorterService {

    private final I18nService i18nService;

    public SorterService(I18nService i18nService) {
        this.i18nService = i18nService;
    }

    public void addSortClassTo(Element table, Options options) throws MacroExecutionException {

        if (options.isUnaccentedSorting()) {
            // The unaccented-sorting class is added even when no column is sorted.
            table.addClass("tableenhancer-unaccentedSorting");
        }
        if (options.isSorted()) {
            // Heading must be available to sort table
            checkTableToBeSorted(table, options);

            Elements ths = table.children().select("> tr > th");
            List<ColumnOrder> columnOrders = options.getSortColumnOrders();

            for (int i = 0; i < columnOrders.size(); i++) {
                ColumnOrder columnOrder = columnOrders.get(i);
                // Indexes from getSortColumnOrders are already header positions, adjusted for the
                // row-number column, and were range-checked above against the first row's headers.
                Element th = ths.get(columnOrder.getColumnIndex());
                th.addClass("tableenhancer-sort");
                // The loop position is the sort priority, so the first column order gets index 0.
                th.attr("tableenhancer-sort-index", Integer.toString(i));
                th.attr("tableenhancer-sort-order", columnOrder.getSortOrder().getValue());
            }
        }
    }

    private void checkTableToBeSorted(Element table, Options options) throws MacroExecutionException {
        checkArgument("table".equalsIgnoreCase(table.tagName()), "Given element is not a table.");

        int columnCount = table.children().select("> tr:first-child > th").size();

        // No header cells in the first row means there is no heading to sort by. Otherwise, with
        // row numbers and 4 headers, for example, columnCount becomes 3 and user index 4 is
        // rejected.
        if (columnCount <= 0) {
            throw new MacroExecutionException(i18nService.firstRowMustBeHeadingToSortTableWarning());
        } else {
            // Check for invalid columns index for columns to-be-sorted
            columnCount = options.hasRowNumbers() ? columnCount - 1 : columnCount; // Row numbers column is not counted

            for (final ColumnOrder columnOrder : options.getUserSortColumnOrders()) {
                if (!options.isSortColumnIndexValidForTableSize(columnOrder.getColumnIndex(), columnCount)) {
                    throw new MacroExecutionException(
                        i18nService.sortColumnOutOfBoundWarning(columnOrder.getColumnIndex(), columnCount));
                }
            }
        }
    }
}
