<?xml version="1.0" encoding="UTF-8"?>
<!-- The template of webuiProperties.xml: the installer writes the encrypted admin password, the
     Webtop configuration folder and whether the cloud synchronizer is on. -->
<webui>
  <general>
    <adminpassword></adminpassword>
    <webtopconfig></webtopconfig>
    <cloud.synchronizer.enabled></cloud.synchronizer.enabled>
  </general>
</webui>
