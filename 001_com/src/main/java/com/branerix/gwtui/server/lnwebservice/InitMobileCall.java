/*
 * Runs the backend function "init.mobile.service" in "ottstpmobile" and converts its XML reply
 * into a ConnectResponse. doCall sets up one XML input and one XML output parameter, executes, and
 * passes the output element to handleResult. handleResult walks the element's child elements and
 * copies known tags into the response.
 */
package com.branerix.gwtui.server.lnwebservice;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.erp.BackendFunctionCall;

import org.w3c.dom.Element;

public class InitMobileCall extends BackendFunctionCall
{

    private enum Tags
    {
        COMPANY,
        COMPANYDESC,
        CURRENTPACK,
        FIRSTDAYOFWEEK,
        USERDESC,
        UNKNOWN;

        /**
         * Matching ignores case because the string is upper-cased first, and any failure,
         * including an unknown name or null input, yields UNKNOWN instead of an exception.
         */
        public static Tags toEnum(String a_str)
        {
            try
            {
                return Tags.valueOf(a_str.toUpperCase());
            }
            catch (Exception ex)
            {
                return UNKNOWN;
            }
        }
    }

    public InitMobileCall(BaanDLLCall a_dllcall)
    {
        super(a_dllcall);

    }

    public ConnectResponse doCall() throws BaanDLLCallException
    {
        Parameter callInfoParam = new Parameter("CALLINFO", "in");
        callInfoParam.setType("xmlstring");

        Parameter callResultParam = new Parameter("callResult", "out");
        callResultParam.setType("xmlstring");

        // Both parameters must be registered before execute(), since the result is read back from
        // callResultParam afterwards.
        initDllCall("ottstpmobile", "init.mobile.service", "void", new Parameter[] { callInfoParam, callResultParam });

        this.execute();

        // Read only after execute(), once the backend has filled the output parameter.
        Element resultNode = (Element) callResultParam.getXMLValue();

        ConnectResponse handled;
        handled = this.handleResult(resultNode);

        return handled;
    }

    private ConnectResponse handleResult(Element a_resultNode)
    {
        ConnectResponse response = new ConnectResponse();
        Element element = XmlUtil.getFirstChildElement(a_resultNode);
        // Walks direct child elements only; nested elements below them are not visited.
        while (element != null)
        {
            String tag = element.getTagName().toUpperCase();
            switch (Tags.toEnum(tag))
            {
            case COMPANY:
                // Non-numeric text makes Integer.valueOf throw NumberFormatException, which is not
                // caught and escapes doCall; for example, "<Company>100</Company>" sets company to
                // 100.
                response.setCompany(Integer.valueOf(element.getTextContent()));
                break;
            case COMPANYDESC:
                response.setCompanydesc(element.getTextContent());
                break;
            case CURRENTPACK:
                response.setCurrentpack(element.getTextContent());
                break;
            case FIRSTDAYOFWEEK:
                response.setFirstdayofweek(Integer.valueOf(element.getTextContent()));
                break;
            case USERDESC:
                response.setUserdesc(element.getTextContent());
                break;
            // Unrecognised tags are skipped, and when a tag repeats, the last occurrence wins
            // because each one overwrites the setter's value.
            default:
                break;
            }
            element = XmlUtil.getNextSiblingElement(element);
        }

        return response;
    }

}
