@echo off
rem Prints the full path of the command %1 found on the PATH, nothing otherwise.
for %%e in (%PATHEXT%) do (
  for %%f in (%1%%e) do if not "%%~$PATH:f"=="" (
    echo %%~$PATH:f
    goto :eof
  )
)
