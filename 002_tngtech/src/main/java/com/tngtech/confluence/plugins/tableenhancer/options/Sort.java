/*
 * Holds an ordered list of column sort rules, each pairing a column index with ascending or
 * descending order. Lombok generates the accessors, equals and constructors from the final fields.
 */
package com.tngtech.confluence.plugins.tableenhancer.options;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.Getter;

@Data
public class Sort {

  private final List<ColumnOrder> columnOrders = new ArrayList<>();

  public void addColumnOrder(ColumnOrder columnOrder) {
    // Appends in call order. ArrayList accepts null and duplicate entries, and this method rejects
    // neither.
    this.columnOrders.add(columnOrder);
  }

  @Data
  public static class ColumnOrder {

    private final Integer columnIndex;
    private final Order sortOrder;
  }

  @Getter
  public enum Order {
    ASC("a"),
    DESC("d");

    private final String value;

    Order(String value) {
      this.value = value;
    }
  }

}
