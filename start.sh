#!/usr/bin/env bash
# Builds the program and starts UtilityMain on this machine with the stand-ins in stubs/.
# The unit's two volumes, /flash and /temp, are made when they are missing.
set -e
cd "$(dirname "$0")"
mkdir -p /flash /temp
mvn -q -B compile
exec java --patch-module java.base=target/java.base -cp target/classes com.lanlarex.utility.UtilityMain
