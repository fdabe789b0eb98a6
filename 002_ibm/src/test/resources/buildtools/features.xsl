<?xml version="1.0"?>
<!-- Picks the chosen features and tells whether AIX is a supported system, through XSLUtils. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:u="xalan://com.ibm.infosphere.install.util.buildtools.XSLUtils">
  <xsl:output method="text"/>
  <xsl:template match="/features">
    <xsl:for-each select="feature">
      <xsl:if test="u:contains(string(/features/@chosen), string(@name))"><xsl:value-of select="@name"/><xsl:text> </xsl:text></xsl:if>
    </xsl:for-each>
    <xsl:text>|</xsl:text><xsl:value-of select="u:match(string(@systems), 'aix')"/>
  </xsl:template>
</xsl:stylesheet>
