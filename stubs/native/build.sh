#!/usr/bin/env bash
# Builds the native stand-ins (native-lib, sqlite_getter) into folder $1 with the JDK headers of $2.
# The Maven build runs it; surefire finds the libraries through -Djava.library.path.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p "$1"
inc=(-I"$2/include" -I"$2/include/linux")
gcc -shared -fPIC -O2 -Wall "${inc[@]}" -o "$1/libnative-lib.so" native-lib.c
gcc -shared -fPIC -O2 -Wall "${inc[@]}" -o "$1/libsqlite_getter.so" sqlite_getter.c -lsqlite3
