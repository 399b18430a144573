package org.datacontract.schemas._2004._07.system_web_services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.datacontract.schemas._2004._07.system.SystemException;

/**
 * 
 * 		Describes a soap exception
 * 	
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SoapException", namespace = "http://schemas.datacontract.org/2004/07/System.Web.Services.Protocols")
public class SoapException
    extends SystemException
{


}
