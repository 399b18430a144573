#!/bin/sh
# Starts the installer: sh Setup.sh [-s] [-p:<answers file>]
cd "$(dirname "$0")" || exit 1
JAVA=java
if [ -n "$JAVA_HOME" ]; then JAVA="$JAVA_HOME/bin/java"; fi
exec "$JAVA" -cp ../../lib/BaseInstaller.jar:../../lib/WinRegistry.jar com.branerix.install.MainProgram "$@"
