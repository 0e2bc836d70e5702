#!/bin/sh
# Clears the named recovery flag that setrecoveryflag.sh marked.
rm -f "${AESOP_DATA:-$(dirname "$0")/../data}/recovery/$1"
