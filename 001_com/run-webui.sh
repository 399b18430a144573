#!/bin/sh
# Runs the LN UI war (001_com/target/001_com-1.0-SNAPSHOT.war) on the Tomcat 9 the build unpacks into
# 001_com/target/tomcat, on http://127.0.0.1:8080/webui (port: first argument), with a copy of the configuration
# folder 001_com/sample-config in 001_com/target/webui-config (environment "ln" at the ERP LN stand-in on
# 127.0.0.1:7150). Build first: mvn -B -f 001_com/pom.xml package
set -e
cd "$(dirname "$0")"
PORT=${1:-8080}
HOME_DIR=$(ls -d "$PWD"/target/tomcat/apache-tomcat-* | head -1)
BASE=$PWD/target/webui-base
CONFIG=$PWD/target/webui-config
WAR=$PWD/target/001_com-1.0-SNAPSHOT.war
[ -d "$CONFIG" ] || { mkdir -p "$CONFIG"; cp sample-config/webuiProperties.xml src/main/webapp/config/webuiLogConfig.xml "$CONFIG"; }
rm -rf "$BASE"; mkdir -p "$BASE/logs" "$BASE/temp" "$BASE/webapps" "$BASE/conf/Catalina/localhost"
cp -r "$HOME_DIR/conf/." "$BASE/conf/"
sed -i -e 's/port="8005"/port="-1"/' -e "s/port=\"8080\"/port=\"$PORT\" address=\"127.0.0.1\"/" "$BASE/conf/server.xml"
echo "<Context docBase=\"$WAR\"><JarScanner scanClassPath=\"false\"><JarScanFilter defaultTldScan=\"false\" defaultPluggabilityScan=\"false\"/></JarScanner></Context>" \
  > "$BASE/conf/Catalina/localhost/webui.xml"
exec java -cp "$HOME_DIR/bin/bootstrap.jar:$HOME_DIR/bin/tomcat-juli.jar" \
  --add-exports java.base/sun.net.www.protocol.http.ntlm=ALL-UNNAMED \
  -Dcatalina.home="$HOME_DIR" -Dcatalina.base="$BASE" -Djava.io.tmpdir="$BASE/temp" -Dln.configuration="$CONFIG" \
  org.apache.catalina.startup.Bootstrap start
