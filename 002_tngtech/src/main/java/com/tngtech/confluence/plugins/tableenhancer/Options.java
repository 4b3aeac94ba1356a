/*
 * Holds the parsed settings of one table-enhancer macro call as an immutable value, with
 * Lombok-generated equality and string form. The constructor rejects null settings. The accessors
 * turn the nested enums and option objects into plain answers for the sorting and rendering code:
 * whether row numbers exist, which CSS class and background colour they use, and which header
 * columns to sort. Sort column indexes arrive 1-based from the user and are shifted here into
 * header-cell positions. Warning messages collected while parsing travel with the options, so the
 * macro can show them above the table.
 */
package com.tngtech.confluence.plugins.tableenhancer;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static java.util.Collections.unmodifiableList;

import com.tngtech.confluence.plugins.tableenhancer.ConfluenceTableService.CellColor;
import com.tngtech.confluence.plugins.tableenhancer.options.Sort;
import com.tngtech.confluence.plugins.tableenhancer.options.Sort.ColumnOrder;
import com.tngtech.confluence.plugins.tableenhancer.options.TotalLine;
import com.tngtech.confluence.plugins.tableenhancer.options.TotalLine.DecimalMark;

import java.util.List;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class Options {

    private final DeviceType deviceType;
    private final RowNumbers rowNumbers;
    private final RowNumbersBgColor rowNumbersBgColor;
    private final Sort sort;
    private final boolean unaccentedSorting;
    private final TotalLine totalLine;
    private final int numberOfFixedRows;
    private final int numberOfFixedColumns;
    private final List<String> warningMessages;

    public Options(DeviceType deviceType, RowNumbers rowNumbers, RowNumbersBgColor rowNumbersBgColor, Sort sort,
            boolean unaccentedSorting, TotalLine totalLine, int numberOfFixedRows, Integer numberOfFixedColumns,
            List<String> warningMessages) {
        this.rowNumbers = checkNotNull(rowNumbers, "rowNumbers option must not be null");
        this.rowNumbersBgColor = checkNotNull(rowNumbersBgColor, "rowNumbersBgColor option must not be null");
        this.deviceType = checkNotNull(deviceType, "deviceType option must not be null");
        this.sort = checkNotNull(sort, "sort option must not be null");
        // For the primitive boolean and int arguments, checkNotNull only sees an autoboxed value,
        // so these two checks can never fail. Only numberOfFixedColumns, an Integer, can be
        // rejected as null before it is unboxed.
        this.unaccentedSorting = checkNotNull(unaccentedSorting, "the unaccented sorting option must not be empty.");
        this.totalLine = checkNotNull(totalLine, "totalLine option must not be null");
        this.numberOfFixedRows = checkNotNull(numberOfFixedRows, "number of fixed rows option must not be null");
        this.numberOfFixedColumns = checkNotNull(numberOfFixedColumns, "number of fixed columns option must not be null");
        // Wrapping makes the list returned by getWarningMessages read-only for callers.
        this.warningMessages = unmodifiableList(checkNotNull(warningMessages, "warningMessages must not be null"));
    }

    public boolean isMobile() {
        return deviceType == DeviceType.MOBILE;
    }

    public String getResourcesContext() {
        return deviceType.resourcesContext;
    }

    public boolean hasRowNumbers() {
        return rowNumbers.hasRowNums;
    }

    public boolean rowNumbersColumnIsSortable() {
        return rowNumbers.columnIsSortable;
    }

    public String getRowNumbersTableClass() {
        return rowNumbers.tableClass;
    }

    /**
     * True only for INDEPENDENT_FROM_SORTING and ONCE_AFTER_SORTING. TRUE has row numbers but
     * behaves like ONCE_BEFORE_SORTING, so it returns false.
     */
    public boolean rowNumbersMustBeAdjustedAfterSorting() {
        return rowNumbers == RowNumbers.INDEPENDENT_FROM_SORTING || rowNumbers == RowNumbers.ONCE_AFTER_SORTING;
    }

    /**
     * Returns null for AS_RIGHT_NEXT_CELL, which has no fixed colour, so
     * isRowNumberBgColorAsRightNextCell is what tells that case apart. TRANSPARENT maps to
     * CellColor.NONE.
     */
    public CellColor getRowNumbersBgColor() {
        return rowNumbersBgColor.cellColor;
    }

    public boolean isRowNumberBgColorAsRightNextCell() {
        return rowNumbersBgColor == RowNumbersBgColor.AS_RIGHT_NEXT_CELL;
    }

    /**
     * A Sort whose column orders are null or empty means the table stays unsorted, and the sort
     * accessors below then throw IllegalStateException.
     */
    public boolean isSorted() {
        return sort.getColumnOrders() != null && !sort.getColumnOrders().isEmpty();
    }

    public List<ColumnOrder> getSortColumnOrders() {
        checkState(isSorted(), "column sort not available if table should not be sorted");

        // User indexes are 1-based table columns. With row numbers, the row-number header sits at
        // position 0, so user column 2 is already header position 2. Without row numbers, column 2
        // becomes position 1.
        if (hasRowNumbers()) {
            return sort.getColumnOrders();
        } else {
            return sort.getColumnOrders().stream().map(cs ->
                    new ColumnOrder(cs.getColumnIndex() - 1, cs.getSortOrder())).collect(Collectors.toList());
        }
    }

    /**
     * Returns the unfiltered ColumnOrders, i.e. it contains illegal
     * column indizes (for sorting).
     */
    public List<ColumnOrder> getUserSortColumnOrders() {
        checkState(isSorted(), "column sort not available if table should not be sorted");

        return sort.getColumnOrders();
    }

    /**
     * Accepts 1-based indexes from 1 to tableSize inclusive. For a table of 3 columns, 0 and 4 are
     * rejected and 3 is accepted.
     */
    public boolean isSortColumnIndexValidForTableSize(int columnIndex, int tableSize) {
        checkState(isSorted(), "column index check not available if table should not be sorted");
        return 0 < columnIndex && columnIndex <= tableSize;
    }

    public boolean isUnaccentedSorting() {
        return unaccentedSorting;
    }

    public boolean hasTotalLine() {
        return totalLine.isHasTotalLine();
    }

    public boolean useCommaAsDecimalMark() {
        return totalLine.getDecimalMark() == DecimalMark.COMMA;
    }

    public int getNumberOfFixedRows() {
        return numberOfFixedRows;
    }

    public int getNumberOfFixedColumns() {
        return numberOfFixedColumns;
    }

    public List<String> getWarningMessages() {
        return warningMessages;
    }

    /**
     * Each constant is chosen by its propertyValue. It carries whether a row-number column exists,
     * whether that column can be sorted, and the CSS class put on the table.
     */
    public enum RowNumbers {
        NONE("", false, false, ""),
        ONCE_BEFORE_SORTING("onceBeforeSorting", true, true, "tableenhancer-rownums-onceBeforeSorting"),
        INDEPENDENT_FROM_SORTING("independentFromSorting", true, false, "tableenhancer-rownums-independentFromSorting"),
        ONCE_AFTER_SORTING("onceAfterSorting", true, true, "tableenhancer-rownums-onceAfterSorting"),

        /** Value {@code true} behaves like {@link #ONCE_BEFORE_SORTING}. */
        TRUE("true", true, true, "tableenhancer-rownums-onceBeforeSorting");

        public final String propertyValue;

        private final boolean hasRowNums;
        private final boolean columnIsSortable;
        private final String tableClass;

        RowNumbers(String propertyValue, boolean hasRowNums, boolean columnIsSortable, String tableClass) {
            this.propertyValue = propertyValue;
            this.hasRowNums = hasRowNums;
            this.columnIsSortable = columnIsSortable;
            this.tableClass = tableClass;
        }
    }

    public enum RowNumbersBgColor {
        GREY("grey", ConfluenceTableService.CellColor.GREY),
        RED("red", ConfluenceTableService.CellColor.RED),
        GREEN("green", ConfluenceTableService.CellColor.GREEN),
        BLUE("blue", ConfluenceTableService.CellColor.BLUE),
        YELLOW("yellow", ConfluenceTableService.CellColor.YELLOW),
        TRANSPARENT("transparent", ConfluenceTableService.CellColor.NONE),
        AS_RIGHT_NEXT_CELL("asRightNextCell", null);

        public final String propertyValue;

        private final CellColor cellColor;

        RowNumbersBgColor(String propertyValue, CellColor cellColor) {
            this.propertyValue = propertyValue;
            this.cellColor = cellColor;
        }
    }

    /**
     * Each constant's resourcesContext names the web-resource context returned by
     * getResourcesContext, with a separate context for mobile.
     */
    public enum DeviceType {
        DESKTOP("desktop", "com.tngtech.confluence.plugins.tableenhancer"),
        MOBILE("mobile", "com.tngtech.confluence.plugins.tableenhancer.mobile");

        public final String propertyValue;

        private final String resourcesContext;

        DeviceType(String propertyValue, String resourcesContext) {
            this.propertyValue = propertyValue;
            this.resourcesContext = resourcesContext;
        }
    }
}
