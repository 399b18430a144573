#!/bin/sh
# written by the installer
CATALINA_HOME=
JAVA_HOME=
if [ -z "$JAVA_HOME" ]; then unset JAVA_HOME; else export JAVA_HOME; fi
export CATALINA_HOME
