rem set by the installer
set CATALINA_HOME=
set JAVA_HOME=
