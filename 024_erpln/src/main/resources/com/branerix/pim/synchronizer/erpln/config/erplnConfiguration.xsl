<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the synchronization configuration ERP LN delivers (ttdllcc.get.exchange.sync.data):

  <EXCHANGE_SYNC_DATA>
    <MODULES><MODULE NAME="ERP_LN"/>...</MODULES>
    <SYNCHRONIZATION_TYPES>
      <SYNCHRONIZATION_TYPE NAME="contacts" CLASS="..." SCHEDULE="*/5 * * * *" MODE="DELTA_FILTER" UPDATE_CHECKER="..."/>
    </SYNCHRONIZATION_TYPES>
    <SYNCHRONIZATION_MODULES>
      <SYNCHRONIZATION_MODULE ID="..." MODULE="ERP_LN" FACTORY="..." TYPE="contacts" STATE="READ_ONLY"
          NOTIFICATIONS="false" SINGLETON="true"><PROPERTY NAME="...">value</PROPERTY></SYNCHRONIZATION_MODULE>
    </SYNCHRONIZATION_MODULES>
    <USERS>
      <USER NAME="..."><SYNCHRONIZATION TYPE="contacts"><USER_MODULE MODULE="..." USERNAME="..."/></SYNCHRONIZATION></USER>
    </USERS>
  </EXCHANGE_SYNC_DATA>

  into the synchronizer's configuration document (configuration.xsd of 022_synchronizer).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="/EXCHANGE_SYNC_DATA">
    <configuration>
      <modules>
        <xsl:for-each select="MODULES/MODULE">
          <module name="{@NAME}"/>
        </xsl:for-each>
      </modules>
      <synchronizationTypes>
        <xsl:for-each select="SYNCHRONIZATION_TYPES/SYNCHRONIZATION_TYPE">
          <synchronizationType name="{@NAME}" type="{@CLASS}" mode="{@MODE}">
            <xsl:if test="@SCHEDULE != ''">
              <xsl:attribute name="schedule"><xsl:value-of select="@SCHEDULE"/></xsl:attribute>
            </xsl:if>
            <xsl:if test="@UPDATE_CHECKER != ''">
              <xsl:attribute name="updateChecker"><xsl:value-of select="@UPDATE_CHECKER"/></xsl:attribute>
            </xsl:if>
          </synchronizationType>
        </xsl:for-each>
      </synchronizationTypes>
      <synchronizationModules>
        <xsl:for-each select="SYNCHRONIZATION_MODULES/SYNCHRONIZATION_MODULE">
          <xsl:choose>
            <xsl:when test="@SINGLETON = 'true'">
              <singletonSynchronizationModule><xsl:call-template name="module"/></singletonSynchronizationModule>
            </xsl:when>
            <xsl:otherwise>
              <synchronizationModule><xsl:call-template name="module"/></synchronizationModule>
            </xsl:otherwise>
          </xsl:choose>
        </xsl:for-each>
      </synchronizationModules>
      <users>
        <xsl:for-each select="USERS/USER">
          <user>
            <xsl:for-each select="SYNCHRONIZATION">
              <synchronizationUser synchronizationType="{@TYPE}">
                <xsl:for-each select="USER_MODULE">
                  <userModule synchronizationModule="{@MODULE}" username="{@USERNAME}"/>
                </xsl:for-each>
              </synchronizationUser>
            </xsl:for-each>
          </user>
        </xsl:for-each>
      </users>
    </configuration>
  </xsl:template>

  <xsl:template name="module">
    <xsl:attribute name="id"><xsl:value-of select="@ID"/></xsl:attribute>
    <xsl:attribute name="module"><xsl:value-of select="@MODULE"/></xsl:attribute>
    <xsl:attribute name="factory"><xsl:value-of select="@FACTORY"/></xsl:attribute>
    <xsl:attribute name="synchronizationType"><xsl:value-of select="@TYPE"/></xsl:attribute>
    <xsl:if test="@STATE != ''">
      <xsl:attribute name="state"><xsl:value-of select="@STATE"/></xsl:attribute>
    </xsl:if>
    <xsl:if test="@NOTIFICATIONS != ''">
      <xsl:attribute name="notifications"><xsl:value-of select="@NOTIFICATIONS"/></xsl:attribute>
    </xsl:if>
    <xsl:for-each select="PROPERTY">
      <property name="{@NAME}" value="{.}"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
