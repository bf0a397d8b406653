#!/bin/bash
# Stand-in device: builds AOADev's two native libraries (UStorageDeviceFS, UStorageTest) from the C
# files beside this script with gcc, for the machine it runs on, into target/native, which
# surefire puts on java.library.path. Run by Maven (exec-maven-plugin, phase generate-sources).
set -euo pipefail
cd "$(dirname "$0")/../.."
jh=${JAVA_HOME:-}
if [ -z "$jh" ] || [ ! -f "$jh/include/jni.h" ]; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
os=$(uname -s | tr '[:upper:]' '[:lower:]')
mkdir -p target/native
for lib in UStorageDeviceFS UStorageTest; do
  gcc -shared -fPIC -O2 -Wall -I"$jh/include" -I"$jh/include/$os" \
    -o "target/native/lib$lib.so" "stubs/native/$lib.c" -lpthread
done
