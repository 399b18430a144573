/*
 * Builds one CALLINFO XML element from a client answer, command or event, sends it to the
 * callbusinesslogic function of ottstptcintdll through the inherited DLL call, and turns the XML
 * reply into an UpdateList. sendCall first writes the common CALLINFO attributes, then an
 * anonymous Visitor picks the builder matching the call object's type, and that builder adds one
 * child element before doCall runs the backend function. The builders are overloads chosen by
 * static type, so the command and event variants mostly build the plain COMMAND or EVENT element
 * first and then add their own children. The handle store is shared state: the file answers read
 * and release handles in it, and SessionBuilder receives it when it parses the reply. Text values
 * that may hold user input pass through the inherited sanitize step, which the constructor's flag
 * governs.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.IsHandleStore;
import com.branerix.gwtui.server.Resource;
import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.FilterFieldInfo;
import com.branerix.gwtui.shared.IfsMasterDataError;
import com.branerix.gwtui.shared.LookupUser;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.Visitor;
import com.branerix.gwtui.shared.answers.ChooseDateAnswer;
import com.branerix.gwtui.shared.answers.ColorPickerAnswer;
import com.branerix.gwtui.shared.answers.FileDownloadAnswer;
import com.branerix.gwtui.shared.answers.FileUploadAnswer;
import com.branerix.gwtui.shared.answers.IfsAddMasterDataAnswer;
import com.branerix.gwtui.shared.answers.LookupAnswer;
import com.branerix.gwtui.shared.answers.OpenUrlAnswer;
import com.branerix.gwtui.shared.answers.SimpleAnswer;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.commands.GBFCommand;
import com.branerix.gwtui.shared.commands.GanttCommand;
import com.branerix.gwtui.shared.commands.ProgressCheckCommand;
import com.branerix.gwtui.shared.commands.SatelliteActivateCommand;
import com.branerix.gwtui.shared.commands.SelectOptionCommand;
import com.branerix.gwtui.shared.commands.SimpleCommand;
import com.branerix.gwtui.shared.commands.TabActivateCommand;
import com.branerix.gwtui.shared.commands.TextCommand;
import com.branerix.gwtui.shared.commands.ToggleQuickFlowCommand;
import com.branerix.gwtui.shared.commands.WorkbenchCommand;
import com.branerix.gwtui.shared.events.ActivateEvent;
import com.branerix.gwtui.shared.events.ChangeEvent;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.DragEvent;
import com.branerix.gwtui.shared.events.FocusEvent;
import com.branerix.gwtui.shared.events.FocusInfo;
import com.branerix.gwtui.shared.events.GanttEvent;
import com.branerix.gwtui.shared.events.KeyEvent;
import com.branerix.gwtui.shared.events.PersonalizeEvent;
import com.branerix.gwtui.shared.events.ResizeEvent;
import com.branerix.gwtui.shared.events.ScrollEvent;
import com.branerix.gwtui.shared.events.SelectEvent;
import com.branerix.gwtui.shared.events.SimpleEvent;
import com.branerix.gwtui.shared.events.ZoomEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents the call to the business logic. Based on the given
 * event or command a xml string is constructed which is sent to the called
 * session impl. Returned is an updatelist.
 * 
 */
public class CallBusinessLogicCall extends BackendFunctionCall {
    
    /**
     * Handle store used in two places: the file download and upload answers look up or release
     * handles in it, and SessionBuilder receives it when it turns the reply into an UpdateList.
     */
    private final IsHandleStore m_handleStore;

    /**
     * Constructor.
     * @param a_dllcall The base backend call functionality
     * @param a_sanitize Whether values must be sanitized
     * @param a_handleStore The store of handles providing access to resources
     */
    public CallBusinessLogicCall(BaanDLLCall a_dllcall, boolean a_sanitize,
                                 final IsHandleStore a_handleStore) {
        // The DLL call and the sanitize flag go to BackendFunctionCall, which supplies
        // createElement, sanitize, initDllCall, execute and the error accessors that this class
        // uses.
        super(a_dllcall, a_sanitize);
        m_handleStore = a_handleStore;
    }

    /**
     * Calls the backend business logic
     * 
     * @param a_callInfo The data for the call
     * @param a_webuiId The web UI id, only sent when not empty
     * @return The UpdateList built from the call result.
     * @throws BaanDLLCallException 
     */
    public UpdateList sendCall(final CallInfoBase a_callInfo, String a_webuiId) 
        throws BaanDLLCallException {

        // set common info for all calls
        final Element callInfo = getCommonStart(a_callInfo, a_webuiId);

        // now add call specific info
        a_callInfo.accept(new Visitor() {

            // Builds the bare ANSWER element inline. getAnswerInfo(SimpleAnswer) yields the same
            // element, and the other answer builders start from it.
            public void visit(SimpleAnswer a_answer) {
                Element cmdInfo = createElement("ANSWER");
                callInfo.appendChild(cmdInfo);
            }

            // In each visit method the parameter's static type picks the matching private builder
            // overload, and exactly one child element is appended to CALLINFO.
            public void visit(ColorPickerAnswer a_answer) {
                Element cmdInfo = getAnswerInfo(a_answer);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(ChooseDateAnswer a_answer) {
                Element cmdInfo = getAnswerInfo(a_answer);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(FileDownloadAnswer a_answer) {
                Element cmdInfo = getAnswerInfo(a_answer);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(FileUploadAnswer a_answer) {
                Element cmdInfo = getAnswerInfo(a_answer);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(OpenUrlAnswer a_answer) {
                Element cmdInfo = getAnswerInfo(a_answer);
                callInfo.appendChild(cmdInfo);
            }
            
            public void visit(LookupAnswer a_answer) {
                Element cmdInfo = getAnswerInfo(a_answer);
                callInfo.appendChild(cmdInfo);
            }
            
            public void visit(IfsAddMasterDataAnswer a_answer) {
                Element cmdInfo = getAnswerInfo(a_answer);
                callInfo.appendChild(cmdInfo);
            }
            
            // Drag events go to a builder that returns a DRAGEVENT element rather than the EVENT
            // element that the other events share.
            public void visit(DragEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }

            // Produces a COMMAND element carrying only ID and, for form commands, TYPE. The more
            // specific command overloads below extend that same element.
            public void visit(SimpleCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(FourGLCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);
            }

            // GBF commands produce a GBFCOMMAND element, not a COMMAND element.
            public void visit(GBFCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);
            }
            
            public void visit(ProgressCheckCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);
            }
            
            public void visit(SatelliteActivateCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(SelectOptionCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);
            }
            
            public void visit(TabActivateCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);
            }

            // Text commands produce a TEXTCOMMAND element, not a COMMAND element.
            public void visit(TextCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);
            }
            
            public void visit(ToggleQuickFlowCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(WorkbenchCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(GanttCommand a_command) {
                Element cmdInfo = getCommandInfo(a_command);
                callInfo.appendChild(cmdInfo);                
            }

            // A plain event gets only the EVENT element with its ID. The overloads that follow add
            // their type-specific data to that element.
            public void visit(SimpleEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(ActivateEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(ChangeEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(GanttEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);                
            }

            public void visit(FocusEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }
            
            public void visit(KeyEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(ResizeEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(ScrollEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(SelectEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }

            public void visit(ZoomEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }
            
            public void visit(PersonalizeEvent a_event) {
                Element cmdInfo = getEventInfo(a_event);
                callInfo.appendChild(cmdInfo);
            }
        });

        // Checks that some visit method added a child. With assertions disabled, a CALLINFO
        // holding only its attributes would still be sent.
        assert callInfo.getFirstChild() != null;

        return doCall(callInfo);
    }
    
    /**
     * Wraps the element in an input parameter and declares an output parameter for the reply. It
     * then calls the void function callbusinesslogic in ottstptcintdll and builds the UpdateList
     * from what comes back.
     */
    private UpdateList doCall(Element a_callInfo) throws BaanDLLCallException {
        Parameter callInfoParam = new Parameter("CALLINFO", "in");
        callInfoParam.setValue(a_callInfo);
        
        // Typing the output parameter as xmlstring is what lets getXMLValue return the reply as a
        // DOM node after execution.
        Parameter callResultParam = new Parameter("callResult", "out");
        callResultParam.setType("xmlstring");
        
        // initDllCall has to run before execute. The order of the parameter array is the order of
        // the function's arguments: CALLINFO in, callResult out.
        initDllCall("ottstptcintdll", "callbusinesslogic", 
                    "void", new Parameter [] {callInfoParam, callResultParam});

        execute();
        
        // The reply can only be read from the output parameter after execute has returned.
        Node resultNode = callResultParam.getXMLValue();
        // build the sessiondata update list out of the xml that is returned
        UpdateList list = SessionBuilder.build((Element)resultNode, m_handleStore);
        // Errors the base call gathered during execution are attached to the list, so the caller
        // receives them together with the updates.
        if (hasErrors()) {
            list.setNonIntErrors(getErrors());
        }
        return list;
    }

    private Element getCommandInfo(TextCommand a_commandInfo) {
        // create command element TEXTCOMMAND
        Element commandElement = createElement("TEXTCOMMAND");
        // The command id is written directly as the ID attribute. No CommandId name or TYPE is
        // involved here, unlike the plain COMMAND element.
        commandElement.setAttribute("ID", a_commandInfo.getCommandId());

        // add text info if set
        if (a_commandInfo.getText() != null) {
            // The text and the text code are each sanitized, and each is added as a child only
            // when it is non-null. A null text therefore sends no TEXT element at all.
            String value = sanitize(a_commandInfo.getText());
            Element textElement = XmlUtil.createChildElement(commandElement, "TEXT");
            textElement.setTextContent(value);
        }
        
        // add text code if set 
        if (a_commandInfo.getTextCode() != null) {
            String value = sanitize(a_commandInfo.getTextCode());
            Element textCode = XmlUtil.createChildElement(commandElement, "TEXTCODE");
            textCode.setTextContent(value);
        }
        return commandElement;
    }

    /**
     * Casting to SimpleCommand selects the basic COMMAND overload instead of calling this method
     * again, so ID and TYPE are set before TUPLES and FILTER are added.
     */
    private Element getCommandInfo(FourGLCommand a_commandInfo) {
        // create basic command element
        final Element commandElement = getCommandInfo((SimpleCommand) a_commandInfo);

        // add tuple info
        if (a_commandInfo.getTuples() != null) {
            Element tuplesElement = XmlUtil.createChildElement(commandElement, "TUPLES");

            // Each tuple becomes a TUPLE child with a NUMBER attribute. For example, tuples 3 and
            // 7 give TUPLES holding TUPLE NUMBER="3" and TUPLE NUMBER="7". A null tuple list sends
            // no TUPLES element.
            for (Integer tuple: a_commandInfo.getTuples()) {
                Element tupleElement = XmlUtil.createChildElement(tuplesElement, "TUPLE");
                tupleElement.setAttribute("NUMBER", Integer.toString(tuple));
            }
        }

        // add filter info
        if (a_commandInfo.getFilterInfo() != null) {
            FourGLCommand.FilterInfo filterInfo = a_commandInfo.getFilterInfo();
            Element filterElement = XmlUtil.createChildElement(commandElement, "FILTER");
            // NAME is written only when a filter name exists, and PUBLIC only when the filter is
            // public. An absent PUBLIC attribute therefore means not public.
            if (filterInfo.getFilterName() != null) {
                filterElement.setAttribute("NAME", filterInfo.getFilterName());
            }
            if (filterInfo.isPublic()) {
                filterElement.setAttribute("PUBLIC", "TRUE");
            }
            if (filterInfo.getFields() != null) {
                for (FilterFieldInfo field: filterInfo.getFields()) {
                    // Each field's name becomes the tag name of its element, so field names have
                    // to be valid XML element names.
                    Element fieldElement = XmlUtil.createChildElement(filterElement, field.getName());
                    String operand = field.getOperator().name();
                    // Case sensitivity belongs to the whole filter but is marked on every field by
                    // putting "!" before the operator name. An operator named N is sent as "!N"
                    // when case-sensitive and as "N" otherwise.
                    if (filterInfo.isCaseSensitive()) {
                        operand = "!" + operand;
                    }
                    fieldElement.setAttribute("OPERAND", operand);
                    // The field value is sanitized before it becomes the VALUE attribute. FORMAT
                    // is added only when the field has one.
                    String value = sanitize(field.getValue());
                    fieldElement.setAttribute("VALUE", value);
                    if (field.getFormat() != null) {
                        fieldElement.setAttribute("FORMAT", field.getFormat());
                    }
                }
            }
        }
        return commandElement;
    }

    /**
     * Requires a satellite id and adds a SATELLITE child whose SID carries it.
     */
    private Element getCommandInfo(SatelliteActivateCommand a_commandInfo) {
        assert a_commandInfo.getSatelliteId() != null;

        // create basic command element
        final Element commandElement = getCommandInfo((SimpleCommand) a_commandInfo);

        // add satellite info
        Element satellite = XmlUtil.createChildElement(commandElement, "SATELLITE");
        satellite.setAttribute("SID", a_commandInfo.getSatelliteId());
        return commandElement;
    }

    /**
     * Requires an option id and adds an OPTION child with that ID. REMEMBER="Y" is added only when
     * the remember flag is set, and is left out otherwise.
     */
    private Element getCommandInfo(SelectOptionCommand a_commandInfo) {
        assert a_commandInfo.getOptionId() != null;
        
        // create basic command element
        final Element commandElement = getCommandInfo((SimpleCommand) a_commandInfo);

         // add option info
         Element option = XmlUtil.createChildElement(commandElement, "OPTION");
         option.setAttribute("ID", a_commandInfo.getOptionId());
         if (a_commandInfo.isRemember()) {
             option.setAttribute("REMEMBER", "Y");
         }
         return commandElement;
    }

    /**
     * The tab folder number must be positive. It is sent in a TABFOLDER child's NUMBER attribute.
     */
    private Element getCommandInfo(TabActivateCommand a_commandInfo) {
        assert a_commandInfo.getTabFolder() > 0;

        // create basic command element
        final Element commandElement = getCommandInfo((SimpleCommand) a_commandInfo);

        // add tab folder info
        Element tabFolder = XmlUtil.createChildElement(commandElement, "TABFOLDER");
        tabFolder.setAttribute("NUMBER",
                Integer.toString(a_commandInfo.getTabFolder()));
        return commandElement;
    }

    /**
     * Both the quick flow state and the quick flow command id must be set.
     */
    private Element getCommandInfo(final ToggleQuickFlowCommand a_commandInfo) {
        assert a_commandInfo.getQFlowState() != null;
        assert a_commandInfo.getQFlowCommandId() != null;

        // create basic command element
        final Element commandElement = getCommandInfo((SimpleCommand) a_commandInfo);
        // Unlike the other command extensions, this one adds no child element. CMD.ID and
        // QFLOWSTATE go straight onto the COMMAND element, and the state is sent through its
        // toString form.
        commandElement.setAttribute("CMD.ID", a_commandInfo.getQFlowCommandId());
        commandElement.setAttribute("QFLOWSTATE",
                a_commandInfo.getQFlowState().toString());
        return commandElement;
    }

    private Element getCommandInfo(SimpleCommand a_commandInfo) {
        // create command element COMMAND
        Element commandElement = createElement("COMMAND");

        // The CommandId's name becomes ID, and its type decides whether TYPE is written.
        CommandId id = a_commandInfo.getCommandId();
        commandElement.setAttribute("ID", id.getName());

        // add optional type
        switch (id.getType()) {
        // STANDARD writes no TYPE, so a missing TYPE means a standard command. FORM writes
        // TYPE="FORM".
        case STANDARD:
            break;

        case FORM:
            commandElement.setAttribute("TYPE", "FORM");
            break;

        // Any other type only fails the assertion. With assertions off, the element is sent
        // without TYPE, just like a standard command.
        default:
            assert false;
        }

        return commandElement;
    }

    /**
     * Builds a GBFCOMMAND whose TYPE is the command type's toString value. Where the object id
     * goes depends on that type.
     */
    private Element getCommandInfo(GBFCommand a_commandInfo) {
        Element commandElement = createElement("GBFCOMMAND");

        GBFCommand.Type type = a_commandInfo.getCommandType();
        commandElement.setAttribute("TYPE", type.toString());

        // FUNCTION commands carry the object id as an ITEM_ID attribute. Every other type puts it
        // in a TARGET child's OBJECTID.
        if (type == GBFCommand.Type.FUNCTION) {
            commandElement.setAttribute("ITEM_ID", a_commandInfo.getObjectId());
        } else {
            Element targetElement = XmlUtil.createChildElement(commandElement, "TARGET");
            targetElement.setAttribute("OBJECTID", a_commandInfo.getObjectId());
        }

        // A null selection sends no NODES element. A non-null selection always sends NODES with at
        // least one NODE.
        if (a_commandInfo.getSelection() != null) {
            Element nodesElement = XmlUtil.createChildElement(commandElement, "NODES");
            Collection<String> ids = a_commandInfo.getSelection();
            // An empty selection is sent as one NODE with OBJECTID "0", so the receiver never gets
            // an empty NODES element.
            if (ids.isEmpty()) {
                ids.add("0"); // always send at least one node element
            }
            
            for (String id: ids) {
                Element nodeElement = XmlUtil.createChildElement(nodesElement,
                        "NODE");
                nodeElement.setAttribute("OBJECTID", id);
            }
        }

        return commandElement;
    }

    /**
     * Adds a PARAMETERS child under the COMMAND element even when the parameter map is empty.
     */
    private Element getCommandInfo(final WorkbenchCommand a_commandInfo) {
        // create command element COMMAND
        final Element commandElement = getCommandInfo((SimpleCommand) a_commandInfo);

        // add parameters
        final Element parametersElement = XmlUtil.createChildElement(commandElement, "PARAMETERS");
                
        // Each map entry becomes an attribute on PARAMETERS, so keys must be valid XML attribute
        // names. A repeated key would overwrite the earlier value.
        Set<Map.Entry<String, String>> set = a_commandInfo.getParameters().entrySet();
        for (Map.Entry<String, String> entry : set) {
            parametersElement.setAttribute(entry.getKey(), entry.getValue());
        }
        
        return commandElement;
    }

    /**
     * Adds CONTEXT with both ACTIVITIES and RESOURCES every time, even when nothing is selected,
     * and then fills each from its iterator.
     */
    private Element getCommandInfo(final GanttCommand a_commandInfo) {
        // create command element COMMAND
        final Element commandElement = getCommandInfo((SimpleCommand) a_commandInfo);
        
        // create context element
        final Element contextElement = XmlUtil.createChildElement(commandElement, "CONTEXT");        
        final Element acts = XmlUtil.createChildElement(contextElement, "ACTIVITIES");        
        final Element ress = XmlUtil.createChildElement(contextElement, "RESOURCES");
        // One ACTIVITY element is added per selected activity id, in iterator order. The resource
        // loop below does the same for RESOURCE.
        Iterator<String> selectedActs = a_commandInfo.getSelectedActivities();
        while(selectedActs.hasNext()) {
            Element act = XmlUtil.createChildElement(acts, "ACTIVITY");
            act.setAttribute("ID", selectedActs.next());
        }

        Iterator<String> selectedRess = a_commandInfo.getSelectedResources();
        while(selectedRess.hasNext()) {
            Element res = XmlUtil.createChildElement(ress, "RESOURCE");
            res.setAttribute("ID", selectedRess.next());
        }       
        return commandElement;
    }

    /**
     * Base EVENT element holding only the event ID. Every event builder except the drag builder
     * starts from it.
     */
    private Element getEventInfo(SimpleEvent a_event) {
        Element element = createElement("EVENT");
        element.setAttribute("ID", a_event.getId());
        return element;
    }
    
    /**
     * FOCUSFROM is always added, even when empty. FOCUSTO is added only when a target exists.
     */
    private Element getEventInfo(FocusEvent a_event) {
        Element element = getEventInfo((SimpleEvent)a_event);
        addFocusFromElement(element, a_event.getFrom());
        if (a_event.getTo() != null) {
            // The source field name is passed on so addFocusToElement can decide whether a pending
            // focus suppresses the target session id.
            String from = (a_event.getFrom() == null) ? null : a_event.getFrom().getField();
            addFocusToElement(element, from, a_event.getTo(), a_event.getSessionId());
        }
        return element;
    }

    /**
     * A zoom event sends the same TUPLE and field data as a change event, but no focus target.
     */
    private Element getEventInfo(ZoomEvent a_event) {
        final Element element = getEventInfo((SimpleEvent)a_event);
        addChangeElement(element, a_event.getChangeInfo());
        return element;
    }

    /**
     * Adds the changed field's TUPLE, then a FOCUSTO only when a new focus is given. In that case
     * the changed field counts as the field the focus comes from.
     */
    private Element getEventInfo(ChangeEvent a_event) {
        Element element = getEventInfo((SimpleEvent)a_event);
        addChangeElement(element, a_event.getInfo());         
        if (a_event.getFocus() != null) {
            String from = (a_event.getInfo() == null) ? null : a_event.getInfo().getField();
            addFocusToElement(element, from, a_event.getFocus(), a_event.getSessionId());
        }
        return element;
    }
    
    /**
     * Sets TYPE to the enum constant name with each underscore replaced by a dot, so
     * activity_moved is sent as "activity.moved". A child element matching the type then carries
     * the item and its two arguments.
     */
    private Element getEventInfo(GanttEvent a_event) {
        Element element = getEventInfo((SimpleEvent)a_event);
        // replace _ by .
        element.setAttribute("TYPE", a_event.getType().toString().replace('_', '.'));

        switch(a_event.getType()) {
            case activity_action_performed:
            case activity_deleted: {
                XmlUtil.createChildElement(element, "ACTIVITY").setAttribute("ID", a_event.getItemId());
                break;
            }
            case activity_moved: {
                final Element activity = XmlUtil.createChildElement(element, "ACTIVITY");
                activity.setAttribute("ID", a_event.getItemId());
                // The two arguments are sent as given as NEWSTART and NEWEND. DATEFORMAT declares
                // the fixed layout they are expected to follow.
                activity.setAttribute("DATEFORMAT", "d-M-yyyy H:m:s");
                activity.setAttribute("NEWSTART", a_event.getArg1());
                activity.setAttribute("NEWEND", a_event.getArg2());
                break;
            }
            case reservation_deleted: {
                final Element reservation = XmlUtil.createChildElement(element, "RESERVATION");
                reservation.setAttribute("ACTIVITY", a_event.getItemId());
                reservation.setAttribute("RESOURCE", a_event.getArg1());
                break;
            }
            case reservation_changed: {
                final Element reservation = XmlUtil.createChildElement(element, "RESERVATION");
                reservation.setAttribute("ACTIVITY", a_event.getItemId());
                reservation.setAttribute("OLDRESOURCE", a_event.getArg1());
                reservation.setAttribute("NEWRESOURCE", a_event.getArg2());
                break;
            }
            // For constraints, the item id carries the constraint TYPE and the two arguments carry
            // FROM and TO.
            case constraint_deleted: {
                final Element constraint = XmlUtil.createChildElement(element, "CONSTRAINT");
                constraint.setAttribute("TYPE", a_event.getItemId());
                constraint.setAttribute("FROM", a_event.getArg1());
                constraint.setAttribute("TO", a_event.getArg2());
                break;
            }
            case resource_deleted: {
                XmlUtil.createChildElement(element, "RESOURCE").setAttribute("ID", a_event.getItemId());
                break;
            }
            // Gantt event types not listed above send only the EVENT ID and TYPE, with no child
            // element.
            default: {
                break;
            }
        }        
        return element;
    }
    
    private Element getEventInfo(SelectEvent a_event) {
        final Element element = getEventInfo((SimpleEvent)a_event);
        
        // The modifier flags are written as the strings "true" or "false" through String.valueOf.
        element.setAttribute("SHIFTKEY", String.valueOf(a_event.isShiftKey()));
        element.setAttribute("CTRLKEY", String.valueOf(a_event.isCtrlKey()));
        
        // add tuple info
        final Element tuplesElement = XmlUtil.createChildElement(element, "TUPLES");
        
        // TUPLES is always present. It holds one TUPLE per selected tuple number, and it is empty
        // when none are selected.
        for(int tuple : a_event.getTuples()) {
            final Element tupleElement = XmlUtil.createChildElement(tuplesElement, "TUPLE");
            tupleElement.setAttribute("NUMBER", Integer.toString(tuple));
        }
        return element;
    }

    private Element getEventInfo(ResizeEvent a_event) {
        final Element element = getEventInfo((SimpleEvent)a_event);
        final Element tuplesElement = XmlUtil.createChildElement(element, "TUPLES");
        // A resize sends its line count and tuple count as attributes of a TUPLES element that has
        // no children.
        tuplesElement.setAttribute("LINES", String.valueOf(a_event.getLines()));
        tuplesElement.setAttribute("TUPLES", String.valueOf(a_event.getTuples()));        
        return element;
    }

    private Element getEventInfo(ScrollEvent a_event) {
        final Element element = getEventInfo((SimpleEvent)a_event);
        final Element tuplesElement = XmlUtil.createChildElement(element, "TUPLES");
        // A scroll sends only the number of times scrolled, in the SCROLLTIMES attribute of
        // TUPLES.
        tuplesElement.setAttribute("SCROLLTIMES", String.valueOf(a_event.getTimes()));
        return element;
    }
    
    private Element getEventInfo(KeyEvent a_event) {
        final Element element = getEventInfo((SimpleEvent)a_event);        
        // The key and the modifier state are sent as their String.valueOf forms.
        element.setAttribute("KEY", String.valueOf(a_event.getKey()));
        element.setAttribute("STATE", String.valueOf(a_event.getState()));
        return element;
    }
    
    /**
     * A drag event has no ID attribute. The root is DRAGEVENT with a SOURCE child and a TARGET
     * child, and both are always present.
     */
    private Element getEventInfo(DragEvent a_event) {
        final Element element = createElement("DRAGEVENT");
        final Element source = XmlUtil.createChildElement(element, "SOURCE");
        // NODES is created only for a non-null, non-empty node array. Otherwise SOURCE stays
        // empty.
        String [] nodes = a_event.getNodes();
        if (nodes != null && nodes.length > 0) {
            Element nodesElement = XmlUtil.createChildElement(source, "NODES");
            for (String node : nodes) {
                XmlUtil.createChildElement(nodesElement, "NODE").setAttribute("OBJECTID", node);
            }
        }
        // SESSIONID is always written on TARGET. OBJECTID is added only when the target node id is
        // non-null and not empty.
        final Element target = XmlUtil.createChildElement(element, "TARGET");
        target.setAttribute("SESSIONID", a_event.getTargetSessionId());
        String nodeId = a_event.getTargetNodeId();
        if (nodeId != null && !nodeId.isEmpty()) {
            target.setAttribute("OBJECTID", nodeId);
        }
        return element;
    }

    private Element getEventInfo(PersonalizeEvent a_event) {
        final Element element = getEventInfo((SimpleEvent)a_event);        
        // Uses the same serialization as SaveCustomizationsCall, so personalization data looks the
        // same whichever call carries it.
        SaveCustomizationsCall.appendPersonalizationData(element, a_event.getData());
        return element;
    }
            
    /**
     * Every answer builder starts from this bare ANSWER element and then adds its own children.
     */
    private Element getAnswerInfo(SimpleAnswer a_answer) {
        final Element element = createElement("ANSWER");
        return element;
    }
        
    private Element getAnswerInfo(FileDownloadAnswer a_answer) {
        // Each handle listed in the answer is removed from the store before the plain ANSWER is
        // returned. When no handle array is given, nothing is removed.
        if(a_answer.getHandles() != null) {
            for (int handle :a_answer.getHandles()) {
                m_handleStore.removeObject(handle);
            }
        }
        return getAnswerInfo((SimpleAnswer)a_answer);
    }
    
    private Element getAnswerInfo(FileUploadAnswer a_answer) {
        // The resource is fetched before its handle is removed, because after removal it can no
        // longer be reached through the store.
        Resource resource = m_handleStore.getObjectFromHandle(a_answer.getHandle());
        m_handleStore.removeObject(a_answer.getHandle());
        Element element = getAnswerInfo((SimpleAnswer)a_answer);
        // Only a BackendUploadFile resource adds FILE children. A missing handle, or a resource of
        // another type, sends just the plain ANSWER.
        if (resource != null && resource instanceof BackendUploadFile) {
            BackendUploadFile fileInfo = (BackendUploadFile)resource;
            ArrayList<BackendFileItem> items = fileInfo.getUploadAnswer();
            // The uploaded items are read first, and then the upload dialog is marked as ended.
            fileInfo.setDialogEnded();
            for(BackendFileItem item : items) {                
                Element fileElement = XmlUtil.createChildElement(element, "FILE");
                // One FILE element is added per uploaded item. REMOTEFILE is the server-side file,
                // LOCALFILE the item's name, and MIME its content type.
                fileElement.setAttribute("REMOTEFILE", item.getServerFile());
                fileElement.setAttribute("LOCALFILE", item.getName());
                fileElement.setAttribute("MIME", item.getContentType());
            }
        }
        return element;
    }
    
    private Element getAnswerInfo(OpenUrlAnswer a_answer) {
        Element element = getAnswerInfo((SimpleAnswer)a_answer);
        // OPENURL always carries RESULT as the String.valueOf form of the answer's result.
        Element result = XmlUtil.createChildElement(element, "OPENURL"); 
        result.setAttribute("RESULT", String.valueOf(a_answer.getResult()));
        Map<String, String> parameters = a_answer.getParameters();
        if(parameters != null && parameters.size() > 0) {
            // PARAMETERS is added as a child of ANSWER, alongside OPENURL and not inside it, and
            // only when the map is non-null and non-empty. Each entry becomes an attribute.
            final Element parametersElement = XmlUtil.createChildElement(element, "PARAMETERS");
            Set<Map.Entry<String, String>> set = parameters.entrySet();
            for (Map.Entry<String, String> entry : set) {
                parametersElement.setAttribute(entry.getKey(), entry.getValue()); 
            }
        }
        return element;
    }
    
    private Element getAnswerInfo(ColorPickerAnswer a_answer) {
        Element element = getAnswerInfo((SimpleAnswer)a_answer);
        Element chooseElement = XmlUtil.createChildElement(element, "CHOOSECOLOR"); 
        // The color is written as the answer supplies it, without passing through sanitize.
        chooseElement.setAttribute("COLOR", a_answer.getColor());
        return element;
    }

    private Element getAnswerInfo(ChooseDateAnswer a_answer) {
        Element element = getAnswerInfo((SimpleAnswer)a_answer);
        Element chooseElement = XmlUtil.createChildElement(element, "CHOOSEDATE"); 
        // The chosen date is written unchanged into the DATE attribute of CHOOSEDATE.
        chooseElement.setAttribute("DATE", a_answer.getDate());
        return element;
    }
    
    private Element getAnswerInfo(LookupAnswer a_answer) {
        final Element answerElement = getAnswerInfo((SimpleAnswer)a_answer);
        
        // Each looked-up user becomes a USER element with name, email and identity attributes. An
        // empty user list sends a plain ANSWER.
        for (LookupUser user : a_answer.getUsers()) {
            Element userElement = XmlUtil.createChildElement(answerElement, "USER");
            userElement.setAttribute("CommonName", user.getCommonName());
            userElement.setAttribute("EmailAddress", user.getEmailAddress());
            userElement.setAttribute("Identity2", user.getIdentity2());
            // Tenant is left out when it is empty, so its absence stands for no tenant.
            if (!user.getTenant().isEmpty()) {
                userElement.setAttribute("Tenant", user.getTenant());
            }
        }
        return answerElement;
    }
    
    private Element getAnswerInfo(IfsAddMasterDataAnswer a_answer) {
        final Element answerElement = getAnswerInfo((SimpleAnswer)a_answer);
        
        // An empty error list still sends a single empty IFS_ADD_MASTERDATA_ERROR element, so the
        // element is present whether or not there are errors.
        List<IfsMasterDataError> errors = a_answer.getErrors();
        if (errors.isEmpty()) {
            // without errors a single empty error element is sent
            XmlUtil.createChildElement(answerElement, "IFS_ADD_MASTERDATA_ERROR");
        } else {
            for (IfsMasterDataError error : errors) {
                Element errorElement = XmlUtil.createChildElement(answerElement, 
                                                       "IFS_ADD_MASTERDATA_ERROR");
                // The type and item attributes are written only when they are non-empty.
                if (!error.getType().isEmpty()) {
                    errorElement.setAttribute("type", error.getType());
                }
                if (!error.getItem().isEmpty()) {
                    errorElement.setAttribute("item", error.getItem());
                }
                // The error message becomes the element's text content, not an attribute.
                errorElement.setTextContent(error.getMessage());
            }
        }
        return answerElement;
    }

    /**
     * Adds a TUPLE element under the event element. Inside it goes a child element named after the
     * changed field, holding the sanitized value.
     */
    private void addChangeElement(final Element eventElement, ChangeInfo a_changeEventInfo) {
        // For example, tuple 2, field qty and value 5 give TUPLE NUMBER="2" containing qty with
        // the text 5.
        final Element tupleElement = XmlUtil.createChildElement(eventElement, "TUPLE");
        tupleElement.setAttribute("NUMBER", Integer.toString(a_changeEventInfo.getTuple()));
        
        String value = sanitize(a_changeEventInfo.getValue());
        final Element fieldElement = XmlUtil.createChildElementWithText(tupleElement, 
                               a_changeEventInfo.getField(), value);
        // Date values are marked with FORMAT="yyyymmdd". Other values carry no FORMAT.
        if (a_changeEventInfo.isDate()) {
            fieldElement.setAttribute("FORMAT", "yyyymmdd");
        }        
    }

    /**
     * Always adds FOCUSFROM. When there is no focus info or no field, it stays empty, and the
     * receiver sees an empty source.
     */
    private void addFocusFromElement(final Element eventElement, FocusInfo a_focusInfo) {
        final Element fromElement = XmlUtil.createChildElement(eventElement, "FOCUSFROM");
        
        // The source field is sent as an empty element named after the field, inside a TUPLE that
        // gives the row number.
        if (a_focusInfo != null && a_focusInfo.getField() != null) {
            final Element tupleElement = XmlUtil.createChildElement(fromElement, "TUPLE");
            tupleElement.setAttribute("NUMBER", Integer.toString(a_focusInfo.getTuple()));
            XmlUtil.createChildElement(tupleElement, a_focusInfo.getField());
        }        
    }

    /**
     * Add a "foucusto" element.
     * @param eventElement The parent element for the focusto.
     * @param fieldFrom The field to focus from.
     * @param focusTo The field to focus to.
     * @param sessionId The active session.
     * @return The created focusto element.
     */
    private Element addFocusToElement(Element eventElement, String fieldFrom, FocusInfo focusTo, String sessionId) {
        final Element toElement = XmlUtil.createChildElement(eventElement, "FOCUSTO");
        
        // Pending only counts when there is also a non-empty source field. A pending focus with no
        // source field can still carry a session id.
        boolean pending = focusTo.isPending() && fieldFrom != null && !fieldFrom.isEmpty();
        // if the focus is pending and a from field is set, then do not set the focusto.sessionid
        boolean includeSessionId = focusTo.getSessionId() != null  
                                   && !focusTo.getSessionId().equals(sessionId)
                                   && !pending;
        // For example, with current session A: a target in B that is not pending writes
        // SESSIONID="B", and a target in A writes nothing. A pending target in B from field x also
        // writes nothing.
        if (includeSessionId) { 
            toElement.setAttribute("SESSIONID", focusTo.getSessionId());
        }
        
        // The target field is sent as an empty element named after the field, inside a TUPLE that
        // gives the row number. A null field sends no TUPLE.
        if (focusTo.getField() != null) {
            final Element tupleElement = XmlUtil.createChildElement(toElement, "TUPLE");
            tupleElement.setAttribute("NUMBER", Integer.toString(focusTo.getTuple()));
            XmlUtil.createChildElement(tupleElement, focusTo.getField());
        }
        
        // TABBING is always written as TRUE or FALSE. DIR is written only when tabbing: BACK when
        // shift is held, FORWARD otherwise.
        if (focusTo.isTabbing()) {
            toElement.setAttribute("TABBING", "TRUE");
            
            if(focusTo.isShift()) {
                toElement.setAttribute("DIR", "BACK");
            } else {
                toElement.setAttribute("DIR", "FORWARD");
            }                        
        } else { // TABBING is always set
            toElement.setAttribute("TABBING", "FALSE");            
        }
        
        // PENDING follows only the target's own flag, unlike the session id rule above, which also
        // needs a source field.
        if (focusTo.isPending()) {
            toElement.setAttribute("PENDING", "TRUE");
        }
        // Both callers ignore the returned FOCUSTO element, since it is already attached to the
        // event element.
        return toElement;
    }

    /**
     * Creates an element tree containing all the elements that are the same for
     * all events and comman calls.
     * 
     * @param a_eventInfo The object that must be called.
     * @param a_webuiId The web UI id, only set when not empty.
     * @return The Element containing the call info.
     */
    private Element getCommonStart(CallInfoBase a_eventInfo, String a_webuiId) {
        // The CALLINFO root carries the fixed protocol VERSION "1.1" and the session id of the
        // call. The visitor in sendCall then appends the call-specific child.
        Element callInfoElement = createElement("CALLINFO");
        callInfoElement.setAttribute("VERSION", "1.1");        
        callInfoElement.setAttribute("SESSIONID", a_eventInfo.getSessionId());
        // WEBUIID is written only when the id is neither null nor empty, matching
        // StringUtils.isNotEmpty.
        if (StringUtils.isNotEmpty(a_webuiId)) {
            callInfoElement.setAttribute("WEBUIID", a_webuiId);
        }

        // FLOAT="TRUE" is written only for floating calls, so an absent attribute means not
        // floating.
        if (a_eventInfo.isFloat()) {
            callInfoElement.setAttribute("FLOAT", "TRUE");
        }

        return callInfoElement;
    }
}
