<?xml version="1.0" encoding="UTF-8"?>
<!-- The template of the LN UI context (conf/Catalina/localhost/webui.xml): the installer sets
     docBase to the unit's web folder and ConfigPath to its config folder. -->
<Context docBase="" reloadable="false">
  <Parameter name="ConfigPath" value="" override="false"/>
</Context>
