// Sorts the tables the table enhancer macro marked, renumbers their row numbers as the table's
// row-number class asks and keeps their fixed rows and columns in view.
(function () {
    function text(cell) {
        return cell ? cell.textContent.trim() : "";
    }
    function unaccented(value) {
        return value.normalize("NFD").replace(/[\u0300-\u036f]/g, "");
    }
    // reads a number as the macro's total line does, with the table's decimal mark
    function numeric(value, table) {
        var plain = table.classList.contains("tableenhancer-decimalMark-comma")
            ? value.replace(/\./g, "").replace(/,/g, ".") : value.replace(/,/g, "");
        return /^[+-]?(\d+\.?\d*|\.\d+)([eE][+-]?\d+)?$/.test(plain) ? Number(plain) : NaN;
    }
    function compare(a, b, table) {
        var numberA = numeric(a, table), numberB = numeric(b, table);
        if (!isNaN(numberA) && !isNaN(numberB)) {
            return numberA - numberB;
        }
        if (table.classList.contains("tableenhancer-unaccentedSorting")) {
            a = unaccented(a);
            b = unaccented(b);
        }
        return a.localeCompare(b);
    }
    function dataRows(table) {
        return Array.prototype.filter.call(table.tBodies[0].rows, function (row, index) {
            return index > 0 && !row.classList.contains("tableenhancer-totalline");
        });
    }
    function number(table) {
        dataRows(table).forEach(function (row, index) {
            var cell = row.querySelector(".tableenhancer-rownum");
            if (cell) { cell.textContent = index + 1; }
        });
    }
    // orders: [{column: cell index, order: "a" or "d"}], the first order deciding first
    function sort(table, orders) {
        var rows = dataRows(table), body = table.tBodies[0];
        var after = rows.length ? rows[rows.length - 1].nextSibling : null;
        rows.sort(function (rowA, rowB) {
            for (var i = 0; i < orders.length; i++) {
                var result = compare(text(rowA.cells[orders[i].column]), text(rowB.cells[orders[i].column]), table);
                if (result !== 0) { return orders[i].order === "d" ? -result : result; }
            }
            return 0;
        });
        rows.forEach(function (row) { body.insertBefore(row, after); });
        Array.prototype.forEach.call(table.tBodies[0].rows[0].cells, function (th, index) {
            th.classList.remove("tableenhancer-sorted-a", "tableenhancer-sorted-d");
            if (orders[0] && orders[0].column === index) { th.classList.add("tableenhancer-sorted-" + orders[0].order); }
        });
        if (table.classList.contains("tableenhancer-rownums-independentFromSorting")) { number(table); }
    }
    function keepInView(table) {
        var top = 0;
        Array.prototype.forEach.call(table.querySelectorAll("tr.tableenhancer-fixed-row"), function (row) {
            Array.prototype.forEach.call(row.cells, function (cell) { cell.style.top = top + "px"; });
            top += row.offsetHeight;
        });
        Array.prototype.forEach.call(table.tBodies[0].rows, function (row) {
            var left = 0;
            Array.prototype.forEach.call(row.querySelectorAll(".tableenhancer-fixed-column"), function (cell) {
                cell.style.left = left + "px";
                left += cell.offsetWidth;
            });
        });
    }
    function enhance(table) {
        var heading = table.tBodies[0].rows[0];
        var marked = Array.prototype.filter.call(heading.cells, function (th) { return th.classList.contains("tableenhancer-sort"); });
        marked.sort(function (a, b) { return a.getAttribute("tableenhancer-sort-index") - b.getAttribute("tableenhancer-sort-index"); });
        var orders = marked.map(function (th) { return {column: th.cellIndex, order: th.getAttribute("tableenhancer-sort-order")}; });
        if (orders.length) { sort(table, orders); }
        if (table.classList.contains("tableenhancer-rownums-onceAfterSorting")) { number(table); }
        Array.prototype.forEach.call(heading.cells, function (th) {
            if (th.tagName !== "TH" || (th.classList.contains("tableenhancer-rownum")
                    && !table.classList.contains("tableenhancer-rownums-onceBeforeSorting")
                    && !table.classList.contains("tableenhancer-rownums-onceAfterSorting"))) { return; }
            th.classList.add("tableenhancer-sortable");
            th.addEventListener("click", function () {
                sort(table, [{column: th.cellIndex, order: th.classList.contains("tableenhancer-sorted-a") ? "d" : "a"}]);
            });
        });
        keepInView(table);
    }
    function start() {
        Array.prototype.forEach.call(document.querySelectorAll("table.tableenhancer"), enhance);
    }
    if (document.readyState === "loading") { document.addEventListener("DOMContentLoaded", start); } else { start(); }
})();
