@echo off
rem Renders a UmlGraph diagram to <stem>.png in the current directory.
rem   %1 image file stem (<stem>.java holds the macro body)  %2 class or sequence
rem   %3 UmlGraph.jar  %4 tools.jar  %5 Ghostscript command
set stem=%~1
if "%~2"=="class" (
  java -classpath "%~3;%~4" org.umlgraph.doclet.UmlGraph -private -output "%stem%.dot" "%stem%.java"
  dot -Tpng -o "%stem%.png" "%stem%.dot"
  del "%stem%.dot"
)
if "%~2"=="sequence" (
  pic2plot -Tps "%stem%.java" > "%stem%.ps"
  %5 -q -dNOPAUSE -dBATCH -dSAFER -sDEVICE=pnm -r100 -sOutputFile="%stem%.pnm" "%stem%.ps"
  pnmcrop < "%stem%.pnm" | pnmscale 1 | pnmtopng > "%stem%.png"
  del "%stem%.ps" "%stem%.pnm"
)
