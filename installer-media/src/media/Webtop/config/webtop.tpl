<?xml version="1.0" encoding="UTF-8"?>
<!-- The template of the Webtop context (conf/Catalina/localhost/webtop.xml). -->
<Context path="/webtop" docBase="" reloadable="false">
  <Parameter name="ConfigPath" value="" override="false"/>
</Context>
