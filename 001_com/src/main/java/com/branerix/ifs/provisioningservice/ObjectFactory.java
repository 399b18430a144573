package com.branerix.ifs.provisioningservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;


/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.branerix.ifs.provisioningservice package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _AddMasterdataToMasterDatatypeMasterDataTypeName_QNAME = new QName("http://ifs.branerix.com", "masterDataTypeName");
    private final static QName _AddMasterdataToMasterDatatypeMasterDataItemName_QNAME = new QName("http://ifs.branerix.com", "masterDataItemName");
    private final static QName _AddMasterdataToMasterDatatypeMasterDataItemDescription_QNAME = new QName("http://ifs.branerix.com", "masterDataItemDescription");
    private final static QName _GetVersionResponseGetVersionResult_QNAME = new QName("http://ifs.branerix.com", "GetVersionResult");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.branerix.ifs.provisioningservice
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AddMasterdataToMasterDatatype }
     * 
     */
    public AddMasterdataToMasterDatatype createAddMasterdataToMasterDatatype() {
        return new AddMasterdataToMasterDatatype();
    }

    /**
     * Create an instance of {@link AddMasterdataToMasterDatatypeResponse }
     * 
     */
    public AddMasterdataToMasterDatatypeResponse createAddMasterdataToMasterDatatypeResponse() {
        return new AddMasterdataToMasterDatatypeResponse();
    }

    /**
     * Create an instance of {@link GetVersion }
     * 
     */
    public GetVersion createGetVersion() {
        return new GetVersion();
    }

    /**
     * Create an instance of {@link GetVersionResponse }
     * 
     */
    public GetVersionResponse createGetVersionResponse() {
        return new GetVersionResponse();
    }

    /**
     * Create an instance of {@link SoapException }
     * 
     */
    public SoapException createSoapException() {
        return new SoapException();
    }

    /**
     * Create an instance of {@link SystemException }
     * 
     */
    public SystemException createSystemException() {
        return new SystemException();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ifs.branerix.com", name = "masterDataTypeName", scope = AddMasterdataToMasterDatatype.class)
    public JAXBElement<String> createAddMasterdataToMasterDatatypeMasterDataTypeName(String value) {
        return new JAXBElement<String>(_AddMasterdataToMasterDatatypeMasterDataTypeName_QNAME, String.class, AddMasterdataToMasterDatatype.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ifs.branerix.com", name = "masterDataItemName", scope = AddMasterdataToMasterDatatype.class)
    public JAXBElement<String> createAddMasterdataToMasterDatatypeMasterDataItemName(String value) {
        return new JAXBElement<String>(_AddMasterdataToMasterDatatypeMasterDataItemName_QNAME, String.class, AddMasterdataToMasterDatatype.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ifs.branerix.com", name = "masterDataItemDescription", scope = AddMasterdataToMasterDatatype.class)
    public JAXBElement<String> createAddMasterdataToMasterDatatypeMasterDataItemDescription(String value) {
        return new JAXBElement<String>(_AddMasterdataToMasterDatatypeMasterDataItemDescription_QNAME, String.class, AddMasterdataToMasterDatatype.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ifs.branerix.com", name = "GetVersionResult", scope = GetVersionResponse.class)
    public JAXBElement<String> createGetVersionResponseGetVersionResult(String value) {
        return new JAXBElement<String>(_GetVersionResponseGetVersionResult_QNAME, String.class, GetVersionResponse.class, value);
    }

}
