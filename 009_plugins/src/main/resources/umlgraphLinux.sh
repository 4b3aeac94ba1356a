#!/bin/sh
# Renders a UmlGraph diagram to <stem>.png in the current directory.
#   $1 image file stem (<stem>.java holds the macro body)  $2 class or sequence
#   $3 UmlGraph.jar  $4 tools.jar  $5 Ghostscript command (used on Windows only)
stem="$1"
case "$2" in
  class)
    java -classpath "$3:$4" org.umlgraph.doclet.UmlGraph -private -output "$stem.dot" "$stem.java" \
      && dot -Tpng -o "$stem.png" "$stem.dot"
    rm -f "$stem.dot"
    ;;
  sequence)
    pic2plot -Tps "$stem.java" > "$stem.ps" \
      && gs -q -dNOPAUSE -dBATCH -dSAFER -sDEVICE=pnm -r100 -sOutputFile="$stem.pnm" "$stem.ps" \
      && pnmcrop < "$stem.pnm" | pnmscale 1 | pnmtopng > "$stem.png" || rm -f "$stem.png"
    rm -f "$stem.ps" "$stem.pnm"
    ;;
esac
