#!/bin/sh
# Exit status 0 if the root filesystem is mounted over NFS, else 1.
case "$(stat -f -c %T /)" in nfs*) exit 0 ;; *) exit 1 ;; esac
