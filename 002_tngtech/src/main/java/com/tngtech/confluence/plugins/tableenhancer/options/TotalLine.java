/*
 * Records whether a table gets a total line and which decimal mark it uses. NONE turns the total
 * line off, with point as its mark.
 */
package com.tngtech.confluence.plugins.tableenhancer.options;

import lombok.Data;
import lombok.Getter;

@Data
public class TotalLine {

  public static final TotalLine NONE = new TotalLine(false, DecimalMark.POINT);

  private final boolean hasTotalLine;
  private final DecimalMark decimalMark;

  public enum DecimalMark {
    POINT(". (point)"),
    COMMA(", (comma)"),
    ;

    /**
     * Holds the label text that goes with each mark.
     */
    @Getter
    public final String propertyValue;

    DecimalMark(String propertyValue) {
      this.propertyValue = propertyValue;
    }
  }

}
