<?xml version="1.0" encoding="utf-8"?>
<!-- Stand-in for the JNLP file of a Visual Planning server: it starts the stand-in client of stubs/client -->
<jnlp spec="1.0+" href="vpclient.jsp">
  <information>
    <title>Visual Planning</title>
    <vendor>stand-in</vendor>
  </information>
  <resources>
    <j2se version="1.8+"/>
    <jar href="vpclient.jar" main="true"/>
  </resources>
  <application-desc main-class="com.dordavan.application.Application">
    <argument>-Dmode=client</argument>
  </application-desc>
</jnlp>
