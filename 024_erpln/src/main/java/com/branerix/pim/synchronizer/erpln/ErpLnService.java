/*
 * Wraps one ConnectionImpl and turns each contact and calendar operation into a call of a DLL
 * function on it. Every public method builds an arguments element with ArgumentXMLCreator (or gets
 * data from the caller), logs the call through doLog, and hands the command to executeDLL.
 * executeDLL packs command, arguments and object node into Parameter objects, runs
 * DllExecutor.execute and returns the object node as it comes back. Get methods return the first
 * child element of that node. Store methods send the given element and ignore the return. Delete
 * methods put the element's synchronization id into the arguments instead. close releases the
 * connection that every method shares.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.erpln.util.ErplnXmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.resource.ResourceException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

/**
 * Used as a unique way to communicate to the LN system
 * 
 */
@SuppressWarnings("PMD.TooManyMethods")
public class ErpLnService implements IErpLnService {

    private static final Logger LOGGER = ESAPI.getLogger(ErpLnService.class);
    // Dates are sent to LN in UTC in the format "yyyy-MM-dd'T'HH:mm:ss'Z'"
    private static final String DATE_TIME_PATTERN = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z";
    /** The date time formatter. */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern(
        DATE_TIME_PATTERN).withZone(DateTimeZone.UTC);

    /**
     * These are passed unchanged to DllExecutor as the DLL and function names. The command
     * constants below choose Get, Store or Delete inside that one function.
     */
    private static final String CONTACTS_DLL = "otccomdll4041";
    private static final String CONTACTS_FUNCTION = "tccom.dll4041.contact";
    private static final String GET_CONTACTS_COMMAND = "Get";
    private static final String STORE_CONTACT_COMMAND = "Store";
    private static final String DELETE_CONTACT_COMMAND = "Delete";

    /**
     * The calendar side uses the same Get, Store and Delete commands and adds GetBySyncID, which
     * looks up a single event instead of a list.
     */
    private static final String ACTIVITIES_DLL = "otccomdll6008";
    private static final String ACTIVITIES_FUNCTION = "tccom.dll6008.calendar";
    private static final String GET_ACTIVITIES_COMMAND = "Get";
    private static final String STORE_ACTIVITY_COMMAND = "Store";
    private static final String DELETE_ACTIVITY_COMMAND = "Delete";
    private static final String GET_ACTIVITIE_BY_UID_COMMAND = "GetBySyncID";

    /**
     * Keys under which values are placed in the arguments element. USER and SYNCHRONIZATION_ID can
     * appear together in one call, as in deleteCalendarEvent.
     */
    private static final String USER_NAME_ARG_KEY = "USER";
    private static final String MODIFIED_SINCE_ARG_KEY = "MODIFIED_SINCE";
    private static final String SYNCHRONIZATION_ID_ARG_KEY = "SYNCHRONIZATION_ID";

    /**
     * Names of the four Parameter slots of every DLL call. The object slot is named
     * CONTACT_PARAMETER_NAME or CALENDAR_PARAMETER_NAME, depending on which DLL is called.
     */
    private static final String COMMAND_PARAMETER_NAME = "command";
    private static final String ARGUMENT_PARAMETER_NAME = "arguments.node";
    private static final String RESULT_PARAMETER_NAME = "result.node";
    private static final String CONTACT_PARAMETER_NAME = "contacts.node";
    private static final String CALENDAR_PARAMETER_NAME = "calendars.node";

    /**
     * The field read from a contact or activity element to find the id sent with a Delete. It has
     * the same text as SYNCHRONIZATION_ID_ARG_KEY but is kept as a separate constant.
     */
    private static final String SYNCHRONIZATION_ID_FIELD_NAME = "SYNCHRONIZATION_ID";

    /** The connection. */
    private final ConnectionImpl connection;

    /**
     * creates the LN service on the given connection
     * 
     * @param connection the LN connection
     */
    ErpLnService(ConnectionImpl connection) {
        // The connection arrives ready and is not opened here. Every method of this instance uses
        // it until close.
        this.connection = connection;
    }

    @Override
    public void close() throws DataIntegritySynchronizationException {
        try {
            // A ResourceException is logged and rethrown wrapped in
            // DataIntegritySynchronizationException, so sessions and readers can turn it into
            // their own IOException.
            connection.close();
            LOGGER.debug(Logger.EVENT_SUCCESS, "LN connection closed");
        } catch (ResourceException e) {
            LOGGER.error(Logger.EVENT_FAILURE, "ResourceException occurred while closing LN connection", e);
            throw new DataIntegritySynchronizationException("Closing LN connection failed", e);
        }
    }

    @Override
    public Element getContactElements(DateTime fetchDate) throws DataIntegritySynchronizationException {
        // DATE_TIME_FORMATTER has its zone fixed to UTC, so fetchDate is converted to UTC whatever
        // zone it carries. A null fetchDate is sent as an empty MODIFIED_SINCE value.
        String fromDate = (fetchDate == null) ? "" : DATE_TIME_FORMATTER.print(fetchDate);
        Element argumentString = ArgumentXMLCreator.constructArgumentXML(MODIFIED_SINCE_ARG_KEY, fromDate);
        doLog(CONTACTS_DLL, CONTACTS_FUNCTION, GET_CONTACTS_COMMAND, fromDate);
        // A Get passes no object node and reads back the node the DLL fills in the in-out object
        // slot.
        Element resultNode =
            executeDLL(
                connection,
                CONTACTS_DLL,
                CONTACTS_FUNCTION,
                GET_CONTACTS_COMMAND,
                CONTACT_PARAMETER_NAME,
                null,
                argumentString);
        return XmlUtil.getFirstChildElement(resultNode);
    }

    @Override
    public void sendContacts(Element element) throws DataIntegritySynchronizationException {
        doLog(CONTACTS_DLL, CONTACTS_FUNCTION, STORE_CONTACT_COMMAND);
        // A Store sends the collected element in the object slot with no arguments. The node that
        // comes back is discarded.
        executeDLL(
            connection,
            CONTACTS_DLL,
            CONTACTS_FUNCTION,
            STORE_CONTACT_COMMAND,
            CONTACT_PARAMETER_NAME,
            element,
            null);
    }

    @Override
    public void deleteContact(Element element) throws DataIntegritySynchronizationException {
        // The map holds lists so that one key could carry several values, but only one id is put
        // in. Deleting several contacts therefore takes one call each.
        Map<String, List<String>> argumentMap = new HashMap<String, List<String>>();
        List<String> syncIds = new ArrayList<String>();
        // The element must carry a SYNCHRONIZATION_ID field, since that is the only thing LN
        // receives to identify the contact.
        syncIds.add(ContactFieldRetriever.getFieldValueFromContact(SYNCHRONIZATION_ID_FIELD_NAME, element));
        argumentMap.put(SYNCHRONIZATION_ID_ARG_KEY, syncIds);
        Element argumentXML = ArgumentXMLCreator.constructArgumentXML(argumentMap);
        // syncIds holds exactly the one id added above, so get(0) logs that id.
        doLog(CONTACTS_DLL, CONTACTS_FUNCTION, DELETE_CONTACT_COMMAND, syncIds.get(0));
        executeDLL(
            connection,
            CONTACTS_DLL,
            CONTACTS_FUNCTION,
            DELETE_CONTACT_COMMAND,
            CONTACT_PARAMETER_NAME,
            null,
            argumentXML);
    }

    @Override
    public Element getCalendarEventElements(String username) throws DataIntegritySynchronizationException {
        // Calendar events are fetched per user. Unlike contacts, there is no modified-since
        // filter.
        Element argumentXML = ArgumentXMLCreator.constructArgumentXML(USER_NAME_ARG_KEY, username);
        doLog(ACTIVITIES_DLL, ACTIVITIES_FUNCTION, GET_ACTIVITIES_COMMAND, username);
        Element resultNode =
            executeDLL(
                connection,
                ACTIVITIES_DLL,
                ACTIVITIES_FUNCTION,
                GET_ACTIVITIES_COMMAND,
                CALENDAR_PARAMETER_NAME,
                null,
                argumentXML);
        Element result = XmlUtil.getFirstChildElement(resultNode);
        return result;
    }

    @Override
    public void sendActivities(Element element) throws DataIntegritySynchronizationException {
        doLog(ACTIVITIES_DLL, ACTIVITIES_FUNCTION, STORE_ACTIVITY_COMMAND);
        executeDLL(
            connection,
            ACTIVITIES_DLL,
            ACTIVITIES_FUNCTION,
            STORE_ACTIVITY_COMMAND,
            CALENDAR_PARAMETER_NAME,
            element,
            null);
    }

    @Override
    public void deleteCalendarEvent(Element element, String userName) throws DataIntegritySynchronizationException {
        // A calendar delete sends two arguments, the event's synchronization id and the user name,
        // each as a one-element list. A contact delete sends only the id.
        Map<String, List<String>> argumentMap = new HashMap<String, List<String>>();
        List<String> syncIds = new ArrayList<String>();
        syncIds.add(CalendarFieldRetriever.getFieldValueFromActivity(SYNCHRONIZATION_ID_FIELD_NAME, element));
        argumentMap.put(SYNCHRONIZATION_ID_ARG_KEY, syncIds);
        List<String> userNameList = new ArrayList<String>();
        userNameList.add(userName);
        argumentMap.put(USER_NAME_ARG_KEY, userNameList);
        Element argumentXML = ArgumentXMLCreator.constructArgumentXML(argumentMap);
        doLog(ACTIVITIES_DLL, ACTIVITIES_FUNCTION, DELETE_ACTIVITY_COMMAND, userName, syncIds.get(0));
        executeDLL(
            connection,
            ACTIVITIES_DLL,
            ACTIVITIES_FUNCTION,
            DELETE_ACTIVITY_COMMAND,
            CALENDAR_PARAMETER_NAME,
            null,
            argumentXML);
    }

    @Override
    public Element getCalendarEventElement(String uid, String username) throws DataIntegritySynchronizationException {
        Map<String, List<String>> argumentMap = new HashMap<String, List<String>>();
        // The uid and username go into the same argument keys as in a delete, here as fixed-size
        // one-element lists.
        argumentMap.put(SYNCHRONIZATION_ID_ARG_KEY, Arrays.asList(uid));
        argumentMap.put(USER_NAME_ARG_KEY, Arrays.asList(username));
        Element argumentXML = ArgumentXMLCreator.constructArgumentXML(argumentMap);
        // Only the username is logged for this lookup, not the uid.
        doLog(ACTIVITIES_DLL, ACTIVITIES_FUNCTION, GET_ACTIVITIE_BY_UID_COMMAND, username);
        Element resultNode =
            executeDLL(
                connection,
                ACTIVITIES_DLL,
                ACTIVITIES_FUNCTION,
                GET_ACTIVITIE_BY_UID_COMMAND,
                CALENDAR_PARAMETER_NAME,
                null,
                argumentXML);

        // The first child element of the returned object node is what callers get back as the
        // looked-up event.
        Element activitiesNode = XmlUtil.getFirstChildElement(resultNode);
        return activitiesNode;
    }

    /**
     * Calls the given LN DLL function with the command, arguments and object node.
     * 
     * @param connection the LN connection
     * @param dllName the DLL name
     * @param functionName the function name
     * @param command the command to execute
     * @return The object node.
     * @throws DataIntegritySynchronizationException
     */
    private static Element executeDLL(ConnectionImpl connection, String dllName, String functionName, String command,
        String objectName, Element objectNode, Element arguments) throws DataIntegritySynchronizationException {
        // The command string chooses the operation inside the DLL function and is passed
        // input-only.
        Parameter commandParameter = new Parameter(COMMAND_PARAMETER_NAME, "in");
        commandParameter.setValue(command);

        // The arguments slot is always declared as a node so every call passes the same four
        // parameters. Its value is set only when arguments is non-null, as for Store calls it is
        // not.
        Parameter argumentsParameter = new Parameter(ARGUMENT_PARAMETER_NAME, "in");
        argumentsParameter.setType("node");
        if (arguments != null) {
            argumentsParameter.setValue(arguments);
            // The check avoids building the full XML text through toNormalizedString when debug
            // logging is off.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(
                    Logger.EVENT_UNSPECIFIED,
                    "Arguments parameter for calling BaanDLL (dll: "
                        + dllName
                        + ") (function: "
                        + functionName
                        + ") (command: "
                        + command
                        + "):\n"
                        + argumentsParameter.toNormalizedString());
            }
        }

        // The object slot is in-out. Store calls fill it with the data to send. Get and Delete
        // calls leave it empty and read back whatever the DLL puts there.
        Parameter objectParameter = new Parameter(objectName, "inout");
        objectParameter.setType("node");
        if (objectNode != null) {
            objectParameter.setValue(objectNode);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(
                    Logger.EVENT_UNSPECIFIED,
                    "Object parameter for calling BaanDLL (dll: "
                        + dllName
                        + ") (function: "
                        + functionName
                        + ") (command: "
                        + command
                        + "):\n"
                        + objectParameter.toNormalizedString());
            }
        }

        // The out-only result slot carries the call's result node, which is checked below. The
        // data itself comes back in the object slot.
        Parameter resultParameter = new Parameter(RESULT_PARAMETER_NAME, "out");
        resultParameter.setType("node");

        // "void" is passed as the DLL function's return type. All output arrives through the
        // in-out object slot and the out result slot.
        DllExecutor.execute(
            connection,
            dllName,
            functionName,
            "void",
            commandParameter,
            argumentsParameter,
            objectParameter,
            resultParameter);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                Logger.EVENT_UNSPECIFIED,
                "Result parameter after BaanDLL call (dll: "
                    + dllName
                    + ") (function: "
                    + functionName
                    + ") (command: "
                    + command
                    + "):\n"
                    + resultParameter.toNormalizedString());
        }

        // The result node is passed to DllExecutor.handleCallResultNode before the object node is
        // read. If that call throws, the method ends without returning any data.
        Element callResultNode = (Element) resultParameter.getXMLValue();
        callResultNode.normalize();
        DllExecutor.handleCallResultNode(callResultNode);

        // An empty object slot is logged as an error, but null is still returned rather than an
        // exception thrown.
        Element objectResultNode = (Element) objectParameter.getXMLValue();
        if (objectResultNode != null) {
            objectResultNode.normalize();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(Logger.EVENT_SUCCESS, "ErpLnService.executeDLL CALLED. Command: "
                    + command
                    + " Result: "
                    + ErplnXmlUtils.prettyElementPrint(objectResultNode));
            }
        } else {
            LOGGER
                .error(Logger.EVENT_FAILURE, "Object result node NULL! Object parameter after BaanDLL call (dll: "
                    + dllName
                    + ") (function: "
                    + functionName
                    + ") (command: "
                    + command
                    + "):\n"
                    + objectParameter.toNormalizedString());
        }

        return objectResultNode;
    }

    // Logs each DLL call with its command and data at info level
    private void doLog(String dllName, String functionName, String commandName, String... data) {
        // The message is built only when info logging is on. For example, command Delete with data
        // X logs "Calling LN DLL: <dll>::<function>, command=Delete, data=[X, ]". Calls with no
        // data, such as Store, omit the data part.
        if (LOGGER.isInfoEnabled()) {
            StringBuilder output = new StringBuilder();
            output.append("Calling LN DLL: ").append(dllName);
            output.append("::").append(functionName);
            output.append(", command=").append(commandName);
            if (data.length > 0) {
                output.append(", data=[");
                for (String field : data) {
                    output.append(field).append(", ");
                }
                output.append("]");
            }
            LOGGER.info(Logger.EVENT_UNSPECIFIED, output.toString());
        }
    }

}
