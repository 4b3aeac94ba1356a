/*
 * Turns the raw macro parameter map and the conversion context into an Options value. A parameter
 * that is missing or unknown gets its default. A sort column list or a fixed row or column count
 * that cannot be read adds a localized warning to a list handed to Options, instead of failing.
 * The device type comes from the context's output device type, not from a parameter.
 */
package com.tngtech.confluence.plugins.tableenhancer;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.tngtech.confluence.plugins.tableenhancer.Options.DeviceType;
import com.tngtech.confluence.plugins.tableenhancer.Options.RowNumbers;
import com.tngtech.confluence.plugins.tableenhancer.Options.RowNumbersBgColor;
import com.tngtech.confluence.plugins.tableenhancer.options.Sort;
import com.tngtech.confluence.plugins.tableenhancer.options.Sort.ColumnOrder;
import com.tngtech.confluence.plugins.tableenhancer.options.Sort.Order;
import com.tngtech.confluence.plugins.tableenhancer.options.TotalLine;
import com.tngtech.confluence.plugins.tableenhancer.options.TotalLine.DecimalMark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.stereotype.Component;

@Component
public class OptionService {
    private final I18nService i18nService;

    public OptionService(I18nService i18nService) {
        this.i18nService = i18nService;
    }

    public Options parse(Map<String, String> parameters, ConversionContext conversionContext) {
        List<String> warnings = new ArrayList<>();
        // Any value other than the mobile one, including null, means desktop.
        DeviceType deviceType = DeviceType.MOBILE.propertyValue.equals(conversionContext.getOutputDeviceType())
                ? DeviceType.MOBILE : DeviceType.DESKTOP;

        RowNumbers rowNumbers = RowNumbers.NONE;
        // Each enum value's property string is compared; a missing or unknown value keeps NONE.
        for (RowNumbers value : RowNumbers.values()) {
            if (value.propertyValue.equals(parameters.get("rowNumbers"))) {
                rowNumbers = value;
            }
        }
        // GREY stays the default when rowNumbersBgColor is absent or matches nothing.
        RowNumbersBgColor rowNumbersBgColor = RowNumbersBgColor.GREY;
        for (RowNumbersBgColor value : RowNumbersBgColor.values()) {
            if (value.propertyValue.equals(parameters.get("rowNumbersBgColor"))) {
                rowNumbersBgColor = value;
            }
        }

        Sort sort = new Sort();
        String sortColumn = parameters.get("sortColumn");
        if (sortColumn != null && !sortColumn.isBlank()) {
            try {
                // A comma-separated list of column numbers, each optionally followed by desc: "2
                // desc, 1" gives column 2 descending, then column 1 ascending.
                for (String column : sortColumn.split(",")) {
                    String[] parts = column.trim().split("\\s+");
                    // More than two words, or a second word other than desc in any case, is raised
                    // as a NumberFormatException, so one catch handles every format error.
                    if (parts.length > 2 || (parts.length == 2 && !parts[1].equalsIgnoreCase("desc"))) {
                        throw new NumberFormatException(column);
                    }
                    sort.addColumnOrder(new ColumnOrder(Integer.parseInt(parts[0]), parts.length == 2 ? Order.DESC : Order.ASC));
                }
            } catch (NumberFormatException e) {
                // One bad entry discards the whole list, including entries read before it, so no
                // sort is applied.
                sort = new Sort();
                warnings.add(i18nService.sortColumnNotParsableWarning(sortColumn));
            }
        }

        // Only the exact comma property value selects COMMA; anything else, including absence,
        // means POINT.
        DecimalMark decimalMark = DecimalMark.COMMA.propertyValue.equals(parameters.get("decimalMark")) ? DecimalMark.COMMA : DecimalMark.POINT;
        // totalLine must parse as true, ignoring case; otherwise TotalLine.NONE is used and the
        // decimal mark read above is not kept in it.
        TotalLine totalLine = Boolean.parseBoolean(parameters.get("totalLine")) ? new TotalLine(true, decimalMark) : TotalLine.NONE;

        int numberOfFixedRows = parseCount(parameters.get("numberOfFixedRows"), warnings, i18nService::numberOfFixedRowsNotParsableWarning);
        int numberOfFixedColumns = parseCount(parameters.get("numberOfFixedColumns"), warnings, i18nService::numberOfFixedColumnsNotParsableWarning);

        return new Options(deviceType, rowNumbers, rowNumbersBgColor, sort, Boolean.parseBoolean(parameters.get("unaccentedSorting")),
                totalLine, numberOfFixedRows, numberOfFixedColumns, warnings);
    }

    /**
     * Missing or blank text means 0 without a warning. A non-integer or negative value adds the
     * warning built from the raw text and also gives 0. " 3 " gives 3, while "two" and "-1" each
     * give 0 plus a warning.
     */
    private static int parseCount(String value, List<String> warnings, Function<String, String> warning) {
        if (value == null || value.isBlank()) {
            return 0;
        }
        try {
            int count = Integer.parseInt(value.trim());
            if (count >= 0) {
                return count;
            }
        } catch (NumberFormatException e) {
            // the warning below
        }
        warnings.add(warning.apply(value));
        return 0;
    }
}
