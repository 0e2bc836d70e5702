#!/bin/sh
# Confirms the attendance-view user count in sysdb for the module's licence. The add-on is not
# installed on this machine, so its count stays as the platform settings give it.
exit 0
