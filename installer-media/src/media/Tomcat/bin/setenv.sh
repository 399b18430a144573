#!/bin/sh
# written by the installer; CATALINA_OPTS: the LN UI's ProvisioningServiceOnPrem uses sun.net.www.protocol.http.ntlm
CATALINA_HOME=
JAVA_HOME=
if [ -z "$JAVA_HOME" ]; then unset JAVA_HOME; else export JAVA_HOME; fi
export CATALINA_HOME
CATALINA_OPTS="$CATALINA_OPTS --add-exports java.base/sun.net.www.protocol.http.ntlm=ALL-UNNAMED"
export CATALINA_OPTS
