/*
 * Small jsoup helpers for Confluence tables: finding rows, detecting heading rows, building th or
 * td cells, and mapping cell colours to and from highlight- classes. setColor and getColor share
 * the highlight name held in each CellColor, so a colour written by setColor is read back by
 * getColor.
 */
package com.tngtech.confluence.plugins.tableenhancer;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.stereotype.Component;

@Component
public class ConfluenceTableService {

    public enum CellColor {
        GREY("grey"),
        RED("red"),
        GREEN("green"),
        BLUE("blue"),
        YELLOW("yellow"),
        /**
         * NONE has no highlight name, so setColor ignores it and getColor returns it when no
         * highlight class matches.
         */
        NONE(null);

        private final String highlight;

        CellColor(String highlight) {
            this.highlight = highlight;
        }
    }

    public Elements getRows(Element table) {
        // Takes the tr children of the table's direct children, such as a tbody, so rows of nested
        // tables are not included.
        return table.children().select("> tr");
    }

    public boolean isHeadingRow(Element row) {
        // An empty row is not a heading row, since allMatch on no cells would otherwise be true.
        return !row.children().isEmpty() && row.children().stream().allMatch(cell -> cell.tagName().equals("th"));
    }

    public Element createCell(boolean heading, String text, CellColor color) {
        Element cell = new Element(heading ? "th" : "td").addClass(heading ? "confluenceTh" : "confluenceTd").text(text);
        setColor(cell, color);
        return cell;
    }

    public CellColor getColor(Element cell) {
        for (CellColor color : CellColor.values()) {
            // Colours are checked in declaration order, so a cell with two highlight classes
            // reports the earlier one.
            if (color.highlight != null && cell.hasClass("highlight-" + color.highlight)) {
                return color;
            }
        }
        return CellColor.NONE;
    }

    public void setColor(Element cell, CellColor color) {
        if (color != null && color.highlight != null) {
            cell.addClass("highlight-" + color.highlight).attr("data-highlight-colour", color.highlight);
        }
    }
}
