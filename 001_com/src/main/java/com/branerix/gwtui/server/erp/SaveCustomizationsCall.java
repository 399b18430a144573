/*
 * Builds a SESSION XML element with a user's customizations of a session, its toolbar item order
 * and its grid and field personalization, and sends it to savecustomizations in ottstpcuintdll.
 * sendCall assembles the element, and doCall sends it as an in parameter together with an
 * xmlstring out parameter and executes the call. Errors collected during execution, or any ERROR
 * child in the result, become a RuntimeException. appendPersonalizationData is static, so other
 * code can add the same COLUMNS and FIELDS markup to another element.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.shared.PersonalizationData;
import com.branerix.gwtui.shared.SaveCustomizationsInfo;

import org.w3c.dom.Element;

public class SaveCustomizationsCall extends BackendFunctionCall {

    public SaveCustomizationsCall(BaanDLLCall a_dllcall) {
        super(a_dllcall);
    }

    public void sendCall(String a_user, SaveCustomizationsInfo a_customizationInfo) throws BaanDLLCallException {
        Element sessionElement = createElement("SESSION");

        // Customizations are always saved at user level for the given user.
        sessionElement.setAttribute("LEVEL", "USER");
        sessionElement.setAttribute("USER", a_user);
        sessionElement.setAttribute("CODE", a_customizationInfo.getSessionCode());
        sessionElement.setAttribute("MODE", a_customizationInfo.getSessionMode());
        sessionElement.setAttribute("INDEX", a_customizationInfo.getSessionIndex());

        // ICONORDERS is written only when the item list is non-null; an empty list still yields an
        // empty ICONORDERS element.
        if (a_customizationInfo.getItems() != null) {
            Element iconsElement = XmlUtil.createChildElement(sessionElement, "ICONORDERS");

            for (SaveCustomizationsInfo.ItemInfo item : a_customizationInfo.getItems()) {
                // A separator becomes an empty SEPARATOR element; any other item without a command
                // id is skipped.
                if (item.getType() == SaveCustomizationsInfo.ItemType.SEPARATOR) {
                    XmlUtil.createChildElement(iconsElement, "SEPARATOR");
                }
                else if (item.getCommandId() != null) {
                    Element itemElement = XmlUtil.createChildElement(iconsElement, "COMMANDICON");
                    itemElement.setAttribute("NAME", item.getCommandId().getName());
                    // TEXT items are sent with TYPE CATEGORY; every other item uses the string
                    // form of its command id's type.
                    itemElement.setAttribute("TYPE", item.getType() == SaveCustomizationsInfo.ItemType.TEXT ? "CATEGORY" : item.getCommandId().getType().toString());
                }
            }
        }

        if (a_customizationInfo.getData() != null) {
            appendPersonalizationData(sessionElement, a_customizationInfo.getData());
        }

        doCall(sessionElement);
    }

    private void doCall(Element sessionElement) throws BaanDLLCallException {
        Parameter customization = new Parameter("SESSION", "in");
        customization.setValue(sessionElement);

        Parameter callResultParam = new Parameter("callResult", "out");
        callResultParam.setType("xmlstring");

        initDllCall("ottstpcuintdll", "savecustomizations", "void", new Parameter[] { customization, callResultParam });
        execute();

        // Errors gathered by execute are joined one per line and thrown unchecked, so the result
        // parameter is not read.
        if (hasErrors()) {
            StringBuilder builder = new StringBuilder();

            for (String error : getErrors()) {
                builder.append(error + "\n");
            }

            throw new RuntimeException(builder.toString());
        }

        handleResult((Element) callResultParam.getXMLValue());
    }

    /**
     * The first ERROR child aborts with its text; other children are ignored, and a result with no
     * children counts as success.
     */
    private void handleResult(Element node) {
        // Return nodes:
        // 0...n * <ERROR>
        Element child = XmlUtil.getFirstChildElement(node);

        while (child != null) {
            if ("ERROR".equalsIgnoreCase(child.getTagName())) {
                throw new RuntimeException(XmlUtil.getTextForNode(child));
            }

            child = XmlUtil.getNextSiblingElement(child);
        }
    }

    /**
     * Adds one COLUMNS element per grid, tagged with the grid index as GROUP, followed by a single
     * FIELDS element when field data is present.
     */
    public static void appendPersonalizationData(Element a_element, PersonalizationData a_data) {
    	
    	PersonalizationData.Grid[] grids = a_data.getGrids();
        if (grids != null) {
    		for( PersonalizationData.Grid grid: grids ) {
    			Element columnsElem = XmlUtil.createChildElement(a_element, "COLUMNS");
                // FREEZED is written only when a frozen count is set.
                if (grid.getFrozenCount() != null) {
                    columnsElem.setAttribute("FREEZED", String.valueOf(grid.getFrozenCount()));
                }
                columnsElem.setAttribute("GROUP", String.valueOf(grid.getIndex()));
    			String[] columns = grid.getColumns();
    			if( columns != null ) {
    				// ORDER is the 1-based array position. Null entries are skipped but keep their
    				// position, so {"a", null, "b"} gives a ORDER 1 and b ORDER 3.
    				for (int i = 0; i < columns.length; i++) {
                        if (columns[i] != null) {
                            Element column = XmlUtil.createChildElement(columnsElem, "COLUMN");
                            column.setAttribute("NAME", columns[i]);
                            column.setAttribute("GROUP", String.valueOf(grid.getIndex()));
                            column.setAttribute("ORDER", String.valueOf(i + 1));
                        }
                    }
    			}
    		}
    	}
    	
        // FIELDS is created even when the array is empty.
        PersonalizationData.Field[] fields = a_data.getFields();
        if (fields != null) {
        	/*
            <FIELDS>
                <WIDTH   NAME="1569" GROUP="0" WIDTH="15" />
                <FIELD   NAME="1001" VISIBLE="FALSE" />
                <FIELD   NAME="1002" VISIBLE="FALSE" />
            </FIELDS>
             */
            Element fieldsElement = XmlUtil.createChildElement(a_element, "FIELDS");

            for (PersonalizationData.Field field : fields) {
            	// Visibility wins: a field that has both a visibility and a width produces only a
            	// FIELD element. A field with no visibility and a null or non-positive width
            	// produces nothing.
            	if (field.getVisible() != null) {
                	// Field Visibility:  <FIELD NAME="1001" VISIBLE="FALSE" />
                    Element fieldElement = XmlUtil.createChildElement(fieldsElement, "FIELD");
                    fieldElement.setAttribute("NAME", field.getName());
                    // The Boolean is upper-cased to TRUE or FALSE.
                    fieldElement.setAttribute("VISIBLE", String.valueOf(field.getVisible().booleanValue()).toUpperCase());
     
            	} else if( field.getWidth() != null && field.getWidth() > 0 ) {
            		// WIDTH:    <WIDTH NAME="1569" GROUP="0" WIDTH="15" />
            		Element widthElement = XmlUtil.createChildElement(fieldsElement, "WIDTH");
                	widthElement.setAttribute("NAME", field.getName());
                	widthElement.setAttribute("GROUP", String.valueOf(field.getGroup()));
                    widthElement.setAttribute("WIDTH", String.valueOf(field.getWidth()));
            	}
                
            }
        }
    }
}
