<?xml version="1.0" encoding="UTF-8"?>
<!-- The template of the LN UI context (conf/Catalina/localhost/webui.xml): the installer sets
     docBase to the unit's web folder and ConfigPath to its config folder. The jars are not scanned
     (start-up time), as the installer also sets on an update. -->
<Context docBase="" reloadable="false">
  <Parameter name="ConfigPath" value="" override="false"/>
  <JarScanner><JarScanFilter defaultTldScan="false" defaultPluggabilityScan="false"/></JarScanner>
</Context>
