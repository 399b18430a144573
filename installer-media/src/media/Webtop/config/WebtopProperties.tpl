<?xml version="1.0" encoding="UTF-8"?>
<!-- The template of WebtopProperties.xml: the installer writes the folders, the ERP backend
     (DS_NAME) and the admin password encrypted with SE. -->
<PROPERTIES>
  <CATEGORY NAME="Login">
    <PROPERTY NAME="infor.sso.url"></PROPERTY>
  </CATEGORY>
  <CATEGORY NAME="BaanERP">
    <PROPERTY NAME="java.forms.dir"></PROPERTY>
    <PROPERTY NAME="form.source.dir"></PROPERTY>
    <PROPERTY NAME="form.temp.dir"></PROPERTY>
    <PROPERTY NAME="DS_NAME"></PROPERTY>
  </CATEGORY>
  <CATEGORY NAME="General">
    <PROPERTY NAME="webtop.admin.password"></PROPERTY>
  </CATEGORY>
</PROPERTIES>
