/*
 * Requests the properties of a DEM node through otgintwebtop.getProperties and builds a
 * DemProperties from the reply. getDemProperties sends the dataset from the DemState and the node
 * id XML, then collects the output node. A negative return becomes a MessageException with the
 * backend text, and a missing node is logged and gives an empty result. Otherwise build walks the
 * properties element, then each category, then each child of that category.
 */
package com.branerix.gwtui.server.dem;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.shared.MessageException;
import com.branerix.gwtui.shared.dem.DemProperties;
import com.branerix.gwtui.shared.dem.DemProperty;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

public class DemGetPropertiesCall extends DemBackendFunctionCall
{


	
	private static final Logger logger = ESAPI.getLogger(DemGetPropertiesCall.class);
        
        /**
         * Only category elements directly under properties are read; any other tag maps to UNKNOWN
         * and is skipped.
         */
        private enum TopLevelTags
        {
            CATEGORY, UNKNOWN;


            /**
                 * toEnum.
                 * @param a_str value
                 * @return id
                 */
                public static TopLevelTags toEnum(String a_str)
                {
                    try
                    {
                        return valueOf(a_str);
                    }
                    catch (Exception ex)
                    {
                        return UNKNOWN;
                    }
                }
        }
        /**
         * Matches the tag names of category children, upper-cased before matching.
         */
        private enum CategoryTags {
            PROPERTY,  UNKNOWN;
            public static CategoryTags toEnum(String a_str)
            {
                    try
                    {
                        return valueOf(a_str);
                    }
                    catch (Exception ex)
                    {
                        return UNKNOWN;
                    }
            }
        }

	public DemGetPropertiesCall(BaanDLLCall a_dllcall,  DemState a_state)
	{
		super(a_dllcall, a_state);
	}
	

	
	/**
	 * a_process is passed as XML text through setXMLValue under the name nodeID.
	 * createDatasetParam throws a RuntimeException if the DemState is null or its company is
	 * illegal.
	 */
	public DemProperties getDemProperties(String a_process) throws BaanDLLCallException
	{
            Parameter dataset = this.createDatasetParam();

        Parameter process_param = new Parameter("nodeID", "in");        
        process_param.setXMLValue(a_process);

        Parameter output_node_param = new Parameter("output.node.id", "out");
        output_node_param.setType("node");

        Parameter errormess = new Parameter("error.mess", "out"); 
        errormess.setValue(""); 
        errormess.setStringLength(132); 
        
        // ------------------------------------------------------------------------------
        // Perform CALL
        // ------------------------------------------------------------------------------        
        this.initDllCall("otgintwebtop", "getProperties", "i8",
                            new Parameter[] {dataset, process_param, output_node_param, errormess });
        
        this.execute();
        
        long retVal = getCall().getReturnLongValue();
        
        // A negative i8 return raises a MessageException holding only the backend's error text,
        // without the code.
        if (retVal < 0)
        {
            String errorMsg = errormess.getStringValue();

            MessageException ex = new MessageException(errorMsg);
            
            throw ex;
        }
	
        Element outputNode = (Element) output_node_param.getXMLValue();
              
        // Missing output is logged and returns an empty DemProperties rather than throwing.
        if (outputNode == null)
        {
            logger.error(Logger.EVENT_FAILURE, "XML value for Properties is null");
            
            return new DemProperties();
        }     
        
        // expected structure: <properties><category label="..."><property code="..." description="..." label="..."/></category></properties>
        DemProperties result = build(outputNode);
                
        return result;    
	}


    private DemProperties build(Element a_element)
    {
        assert a_element != null;
        DemProperties demProperties = new DemProperties();        
        DemProperty demProperty = null;
        // build first finds the properties child of the output node, then walks that element's
        // children as categories.
        Element element = XmlUtil.getFirstChildElementNamed(a_element, "properties", true);
        
        element = XmlUtil.getFirstChildElement(element);
        while (element != null)
        {
            String tag = element.getTagName().toUpperCase();

            switch (TopLevelTags.toEnum(tag))
            {
                case CATEGORY:
                {
                    // The label is upper-cased here and compared below with equalsIgnoreCase, so
                    // "Details" and "DETAILS" both mark the category's properties as detail
                    // properties.
                    String value = element.getAttribute("label").toUpperCase();
                    Element aPropertyElement = XmlUtil.getFirstChildElement(element);
                    while (aPropertyElement != null) {
                    // A new DemProperty is made for each child element of the category and added
                    // after the switch, whatever its tag. Only property children receive code,
                    // description and label from their attributes.
                    demProperty = new DemProperty();
                    if ("details".equalsIgnoreCase(value))
                    {
                        demProperty.setDetailProperty(true);
                    }
                    String tag1 = aPropertyElement.getTagName().toUpperCase();
                    switch (CategoryTags.toEnum(tag1))
                    {
                        case PROPERTY:
                        {
                            String code = aPropertyElement.getAttribute("code");
                            String desc = aPropertyElement.getAttribute("description");
                            String label = aPropertyElement.getAttribute("label");
                            demProperty.setCode(code);
                            demProperty.setDescription(desc);
                            demProperty.setLabel(label);

                         break;
                        }
                        default: break;
                    }
                    demProperties.addProperty(demProperty);
                    // Advancing through the category's children before the outer advance keeps
                    // categories and their properties in XML order in the result.
                    aPropertyElement = XmlUtil.getNextSiblingElement(aPropertyElement);
                    }

                    break;
                }
                default: break;
            }
   
            element = XmlUtil.getNextSiblingElement(element);

        }

        return demProperties;

    }
}
