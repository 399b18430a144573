/**
 * Puts this package's types and their locally declared elements in the ServiceModels data contract
 * namespace.
 */
@XmlSchema(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", elementFormDefault = XmlNsForm.QUALIFIED)
package org.datacontract.schemas._2004._07.inforfaauser_web;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
