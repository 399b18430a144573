rem set by the installer; CATALINA_OPTS: the LN UI's ProvisioningServiceOnPrem uses sun.net.www.protocol.http.ntlm
set CATALINA_HOME=
set JAVA_HOME=
set "CATALINA_OPTS=%CATALINA_OPTS% --add-exports java.base/sun.net.www.protocol.http.ntlm=ALL-UNNAMED"
