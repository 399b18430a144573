/**
 * Schema namespace for the provisioning types; local elements are written namespace-qualified.
 */
@XmlSchema(namespace = "http://ifs.branerix.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.branerix.ifs.provisioningservice;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
