/*
 * Resolves the plugin's user-facing warning texts through SAL's I18nResolver. Each public method
 * pairs one fixed message key with the string arguments that are formatted into that message, and
 * every method goes through translate. Spring creates the class as a component and injects the
 * resolver. Its results are the messages that SorterService throws as MacroExecutionException and
 * the license warning that the macro renders above the body.
 */
package com.tngtech.confluence.plugins.tableenhancer;

import com.atlassian.sal.api.message.I18nResolver;

import org.springframework.stereotype.Component;

@Component
public class I18nService {

    /**
     * Keys are passed to the resolver exactly as written, and each key is used by just one method
     * below.
     */
    private static final String KEY_I18N_WARNING_NO_VALID_LICENSE =
            "com.tngtech.confluence.plugins.tableenhancer.warning.noValidLicense";
    private static final String KEY_I18N_WARNING_SORT_COLUMN_NOT_PARSEABLE =
            "com.tngtech.confluence.plugins.tableenhancer.warning.sortColumnNotParseable";
    private static final String KEY_I18N_WARNING_NO_TABLE_FOUND =
            "com.tngtech.confluence.plugins.tableenhancer.warning.noTableFound";
    private static final String KEY_I18N_WARNING_FIRST_ROW_MUST_BE_HEADING_TO_SORT_TABLE =
            "com.tngtech.confluence.plugins.tableenhancer.warning.firstRowMustBeHeadingToSortTable";
    private static final String KEY_I18N_WARNING_SORT_COLUMN_INDEX_OUT_OF_BOUND =
            "com.tngtech.confluence.plugins.tableenhancer.warning.sortColumnIndexOutOfBound";
    private static final String KEY_I18N_WARNING_NUMBER_OF_FIXED_ROWS_NOT_PARSEABLE =
            "com.tngtech.confluence.plugins.tableenhancer.warning.numberOfFixedRowsNotParseable";
    private static final String KEY_I18N_WARNING_NUMBER_OF_FIXED_COLUMNS_NOT_PARSEABLE =
            "com.tngtech.confluence.plugins.tableenhancer.warning.numberOfFixedColumnsNotParseable";
    private final I18nResolver i18n;

    public I18nService(I18nResolver i18n) {
        this.i18n = i18n;
    }

    public String noValidLicense() {
        return translate(KEY_I18N_WARNING_NO_VALID_LICENSE);
    }

    public String sortColumnNotParsableWarning(String sortColumn) {
        return translate(KEY_I18N_WARNING_SORT_COLUMN_NOT_PARSEABLE, sortColumn);
    }

    public String noTableFoundWarning() {
        return translate(KEY_I18N_WARNING_NO_TABLE_FOUND);
    }

    public String firstRowMustBeHeadingToSortTableWarning() {
        return translate(KEY_I18N_WARNING_FIRST_ROW_MUST_BE_HEADING_TO_SORT_TABLE);
    }

    /**
     * The arguments go in the order column count, then requested index, so the message sees size
     * as its first parameter and sortColumn as its second. For example, sortColumn 5 in a 3-column
     * table passes "3", "5".
     */
    public String sortColumnOutOfBoundWarning(int sortColumn, int size) {
        return translate(KEY_I18N_WARNING_SORT_COLUMN_INDEX_OUT_OF_BOUND, Integer.toString(size),
                Integer.toString(sortColumn));
    }

    public String numberOfFixedRowsNotParsableWarning(String numberOfFixedRows) {
        return translate(KEY_I18N_WARNING_NUMBER_OF_FIXED_ROWS_NOT_PARSEABLE, numberOfFixedRows);
    }

    public String numberOfFixedColumnsNotParsableWarning(String numberOfFixedColumns) {
        return translate(KEY_I18N_WARNING_NUMBER_OF_FIXED_COLUMNS_NOT_PARSEABLE, numberOfFixedColumns);
    }

    /**
     * Methods that take no value call this with no varargs, which reaches getText as an empty
     * argument array.
     */
    private String translate(String i18nKey, String... i18nArgs) {
        return i18n.getText(i18nKey, i18nArgs);
    }
}
