/*
 * Sends the client's formatting preferences to tc.set.client.info and reads filter operator data
 * back from the same parameter into UserInfo. doCall builds the INFO element, executes the call
 * and hands the returned XML to handleResult. handleResult builds a map of operators by id and,
 * for each field type, an array of the operator ids it allows. Parsing is lenient: a malformed
 * entry is logged and skipped rather than failing the call.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.form.shared.ModelType;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.FilterOperator;
import com.branerix.gwtui.shared.FilterOperatorId;
import com.branerix.gwtui.shared.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SetClientInfoCall extends BackendFunctionCall {
    private static final Logger LOG = ESAPI.getLogger(SetClientInfoCall.class);

    public SetClientInfoCall(BaanDLLCall a_dllcall) {
        super(a_dllcall);
    }

    public void doCall(ClientInfo a_clientInfo, UserInfo a_userInfo) throws BaanDLLCallException {
        // inout: the same INFO parameter carries the request and the backend's reply.
        Parameter info = new Parameter("INFO", "inout");

        Element infoElement = createElement("INFO");
        XmlUtil.createChildElementWithText(infoElement, "AUTOSUGGEST", Integer.toString(a_clientInfo.getAutoSuggest()));
        XmlUtil.createChildElementWithText(infoElement, "DATEFORMAT", a_clientInfo.getDateFormat());
        XmlUtil.createChildElementWithText(infoElement, "TIMEFORMAT", a_clientInfo.getTimeFormat());
        XmlUtil.createChildElementWithText(infoElement, "NUMDECIMALSYMBOL", a_clientInfo.getDecimalSymbol());
        XmlUtil.createChildElementWithText(infoElement, "NUMTHOUSANDSYMBOL", a_clientInfo.getThousandSymbol());
        XmlUtil.createChildElementWithText(infoElement, "CLIENT_TIMEZONE", a_clientInfo.getTimeZone());

        // COMMONUI, BOOKMARKS and FAVORITES are sent only when their flags are true; otherwise
        // they are left out.
        if (a_clientInfo.isCommonUI()) {
            XmlUtil.createChildElementWithText(infoElement, "COMMONUI", "true");
        }

        if (a_clientInfo.isBookmarks()) {
            XmlUtil.createChildElementWithText(infoElement, "BOOKMARKS", "true");
            XmlUtil.createChildElementWithText(infoElement, "FAVORITES", "true");
        }

        info.setValue(infoElement);

        initDllCall("ottstptcintdll", "tc.set.client.info", "void", new Parameter[] { info });
        execute();

        handleResult(a_userInfo, info.getXMLValue());
    }

    private void handleResult(UserInfo a_userInfo, Node a_resultNode) {
        Element filterElement = XmlUtil.getFirstChildElementNamed((Element) a_resultNode, "FILTER", true);

        // Without a FILTER element, UserInfo is left unchanged.
        if (filterElement != null) {
            HashMap<FilterOperatorId, FilterOperator> all_operators = new HashMap<FilterOperatorId, FilterOperator>();
            Element operatorsElement = XmlUtil.getFirstChildElementNamed(filterElement, "OPERATORS", false);

            if (operatorsElement != null) {
                // Every child of OPERATORS is parsed regardless of tag name. An ID that matches no
                // FilterOperatorId constant makes valueOf throw, so that entry is logged and
                // dropped. A duplicate ID overwrites the earlier description.
                for (Element element = XmlUtil.getFirstChildElement(operatorsElement); element != null; element = XmlUtil.getNextSiblingElement(element)) {
                    try {
                        FilterOperatorId id = FilterOperatorId.valueOf(element.getAttribute("ID"));
                        String description = element.getAttribute("DESC");

                        all_operators.put(id, new FilterOperator(id, description));
                    }
                    catch (RuntimeException ex) {
                        LOG.error(Logger.EVENT_FAILURE, "Error parsing OPERATORS", ex);
                    }
                }
            }

            HashMap<ModelType, FilterOperatorId[]> typeOperators = new HashMap<ModelType, FilterOperatorId[]>();

            for (Element element = XmlUtil.getFirstChildElement(filterElement); element != null; element = XmlUtil.getNextSiblingElement(element)) {
                // Only FIELDTYPE children of FILTER are read; the OPERATORS element is passed over
                // by this tag check.
                if ("FIELDTYPE".equalsIgnoreCase(element.getTagName())) {
                    try {
                        ModelType type = ModelType.toEnum(element.getAttribute("TYPE"));
                        ArrayList<FilterOperatorId> operators = new ArrayList<FilterOperatorId>();

                        for (Element elem = XmlUtil.getFirstChildElement(element); elem != null; elem = XmlUtil.getNextSiblingElement(elem)) {
                            // A bad operator id removes only that id from the type's array; the
                            // rest of the type is kept.
                            try {
                                FilterOperatorId operatorId = FilterOperatorId.valueOf(elem.getAttribute("ID"));
                                operators.add(operatorId);
                            }
                            catch (RuntimeException ex) {
                                LOG.error(Logger.EVENT_FAILURE, "Error parsing FIELDTYPE operators", ex);
                            }
                        }

                        // A repeated TYPE replaces the earlier entry.
                        typeOperators.put(type, operators.toArray(new FilterOperatorId[operators.size()]));
                    }
                    catch (RuntimeException ex) {
                        // If reading the type itself throws, the whole FIELDTYPE entry is left
                        // out.
                        LOG.error(Logger.EVENT_FAILURE, "Error parsing FIELDTYPE", ex);
                    }
                }
            }

            // Filter data is set whenever FILTER exists, even if both maps came out empty.
            a_userInfo.setFilterData(all_operators, typeOperators);
        }
    }
}
