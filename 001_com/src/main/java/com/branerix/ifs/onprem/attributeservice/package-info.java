/**
 * Default namespace is tempuri.org, and local elements are namespace-qualified unless annotated
 * otherwise.
 */
@XmlSchema(namespace = "http://tempuri.org/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.branerix.ifs.onprem.attributeservice;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
