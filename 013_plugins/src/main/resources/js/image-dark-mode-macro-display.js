// Shows the page's image attachments with buttons that rotate them, and gives them a dark look
// when the page is in dark mode.
(function () {
    function start() {
        var root = document.getElementById("root");
        var decode = function (value) { return decodeURIComponent((value || "").replace(/\+/g, " ")); };
        var pageId = decode(root.getAttribute("data-pageId"));
        if (document.documentElement.getAttribute("data-color-mode") === "dark") {
            document.body.style.background = "#1d2125";
            var style = document.createElement("style");
            style.textContent = ".rotate-image img { filter: invert(1) hue-rotate(180deg); }";
            document.head.appendChild(style);
        }
        function rotate(id, counterClockwise, img) {
            fetch("/rest/rotate-images/1.0/attachment/" + id + "?counterClockwise=" + counterClockwise, {method: "POST"})
                .then(function (response) {
                    if (!response.ok) { throw new Error("Rotating failed: " + response.status); }
                    return response.text();
                })
                .then(function (downloadPath) { img.src = downloadPath + "&t=" + Date.now(); })
                .catch(function (error) { img.title = error.message; });
        }
        function button(label, onClick) {
            var b = document.createElement("button");
            b.textContent = label;
            b.addEventListener("click", onClick);
            return b;
        }
        fetch("/rest/api/content/" + encodeURIComponent(pageId) + "/child/attachment")
            .then(function (response) { return response.json(); })
            .then(function (attachments) {
                attachments.results.filter(function (a) { return /^image\//.test(a.metadata.mediaType); })
                    .forEach(function (attachment) {
                        var id = attachment.id.replace(/^att/, "");
                        var figure = document.createElement("figure");
                        figure.className = "rotate-image";
                        var img = document.createElement("img");
                        img.src = attachment._links.download;
                        img.alt = attachment.title;
                        img.style.maxWidth = "100%";
                        figure.appendChild(img);
                        figure.appendChild(button("\u21ba", function () { rotate(id, true, img); }));
                        figure.appendChild(button("\u21bb", function () { rotate(id, false, img); }));
                        root.appendChild(figure);
                    });
            });
    }
    if (document.readyState === "loading") { document.addEventListener("DOMContentLoaded", start); } else { start(); }
})();
