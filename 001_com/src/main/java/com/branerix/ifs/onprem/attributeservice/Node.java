package com.branerix.ifs.onprem.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Fields are bound directly, so propOrder alone fixes the XML element sequence. Renaming a field
 * means updating this list, or the JAXB context cannot be built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Node", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", propOrder = {
    "description",
    "name",
    "type",
    "users"
})
public class Node {

    // Wrapping in JAXBElement lets a null field omit the element, while a present element keeps
    // its own name and value. required = false lets unmarshalling accept the element being absent.
    @XmlElementRef(name = "Description", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> description;
    @XmlElementRef(name = "Name", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> name;
    // Type refers to its own JAXBElement subclass rather than plain JAXBElement, so the element
    // name is fixed by that class instead of being chosen per value.
    @XmlElementRef(name = "Type", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = NodeTypeString.class, required = false)
    protected NodeTypeString type;
    @XmlElementRef(name = "Users", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfUser> users;

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDescription(JAXBElement<String> value) {
        this.description = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setName(JAXBElement<String> value) {
        this.name = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link NodeTypeString }
     *     
     */
    public NodeTypeString getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link NodeTypeString }
     *     
     */
    public void setType(NodeTypeString value) {
        this.type = value;
    }

    /**
     * Gets the value of the users property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfUser }{@code >}
     *     
     */
    public JAXBElement<ArrayOfUser> getUsers() {
        return users;
    }

    /**
     * Sets the value of the users property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfUser }{@code >}
     *     
     */
    public void setUsers(JAXBElement<ArrayOfUser> value) {
        this.users = value;
    }


    // Binds the Type element name once in NAME. Both constructors pass Node.class as scope, so
    // this element is matched only inside a Node.
    public static class NodeTypeString
        extends JAXBElement<String>
    {

        protected final static QName NAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Type");

        public NodeTypeString(String value) {
            super(NAME, ((Class) String.class), Node.class, value);
        }

        /**
         * JAXB needs a no-argument constructor to instantiate the type while unmarshalling. It
         * starts with a null value.
         */
        public NodeTypeString() {
            super(NAME, ((Class) String.class), Node.class, null);
        }

    }

}
