#!/bin/sh
# Exit status 1 if the historical reporting database was ever enabled on this machine, else 0.
# This machine has no historical reporting database.
exit 0
