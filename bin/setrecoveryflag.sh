#!/bin/sh
# Marks the named recovery flag (e.g. INIT_WZ_COMMIT_INPROGRESS) while a bulk configuration runs,
# as a file in the data folder.
d="${AESOP_DATA:-$(dirname "$0")/../data}/recovery"
mkdir -p "$d" && touch "$d/$1"
