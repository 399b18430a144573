/*
 * Sends an XML process description to the dll function getprocessdiagram in otgintwebtop and turns
 * the returned XML into a ProcessDiagram. getProcessDiagram reads node_path and process.id from
 * the input element, fills four call parameters, executes the call and checks its long return
 * value before handing the output element to build. build makes two passes over the returned XML:
 * first the project or reference model, for its model attribute, then the business process
 * diagram, for its descriptive attributes and its diagram elements.
 * DiagramElementFactory.startDiagram is called before any element is created through the factory.
 */
package com.branerix.gwtui.server.dem;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.shared.dem.DiagramElement;
import com.branerix.gwtui.shared.dem.ProcessDiagram;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class to call the Baan dll function "getprocessdiagram" and build a process diagram from its
 * result.
 */

public class DemGetProcessDiagramCall extends DemBackendFunctionCall
{

    /**
     * Logger instance for this class.
     */
    private static final Logger logger = ESAPI.getLogger(DemGetProcessDiagramCall.class);

    /**
     * Tags recognised in the diagram.
     */
    private enum TopLevelTags
    {
        /**
         * Matched against element tag names after upper-casing; UNKNOWN is the fallback for any
         * other tag.
         */
        STATE, CONTROL, ACTIVITY, TRANSITION, ATR, UNKNOWN, BPD_FREE_TEXT;

        /**
         * toEnum.
         * 
         * @param a_str value
         * @return id
         */
        public static TopLevelTags toEnum(String a_str)
        {
            try
            {
                // valueOf throws for a name that is not a constant, and for null; both are caught
                // so that such input maps to UNKNOWN instead of failing the build.
                return valueOf(a_str);
            }
            catch (Exception ex)
            {
                return UNKNOWN;
            }
        }

    }

    /**
     * Attribute names recognised in the business process diagram.
     */
    private enum TopLevelTagsBPD
    {
        /**
         * Matched against an atr element's name attribute with dots removed and upper-cased, so
         * "repository.uid" becomes REPOSITORYUID.
         */
        DESCRIPTION, ID, COMPANY, VERSION, REPOSITORYUID, SYNTAXCHECKED, UNKNOWN;

        /**
         * toEnum.
         * 
         * @param a_str value
         * @return id
         */
        public static TopLevelTagsBPD toEnum(String a_str)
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
     * Attribute names recognised in the project model.
     */
    private enum TopLevelTagsProjectModel
    {
        MODEL, UNKNOWN;

        /**
         * toEnum.
         * 
         * @param a_str value
         * @return id
         */
        public static TopLevelTagsProjectModel toEnum(String a_str)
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
     * Constructor.
     * 
     * @param a_dllcall instance
     * @param a_demState some instance
     */
    public DemGetProcessDiagramCall(BaanDLLCall a_dllcall, DemState a_demState)
    {
        super(a_dllcall, a_demState);
    }

    /**
     * Calls dll function getprocessdiagram. Returns diagram.
     * 
     * @return diagram
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    public ProcessDiagram getProcessDiagram(String a_process) throws BaanDLLCallException
    {
        Parameter datasetParam = createDatasetParam();

        Parameter process_param = new Parameter("process", "in");
        // Attributes are read only when the parsed node is an Element; otherwise nodePath and
        // parentProcessId stay null and are set as null on the result.
        Node node = XmlUtil.convertStringToNode(a_process);

        String nodePath = null;
        String parentProcessId = null;
        if (node instanceof Element)
        {
            Element element = (Element) node;
            nodePath = element.getAttribute("node_path");
            parentProcessId = element.getAttribute("process.id");
        }

        process_param.setValue(node);

        Parameter output_node_param = new Parameter("output.node.id", "out");
        // Typed as a node so that after execution its value can be read back as XML through
        // getXMLValue.
        output_node_param.setType("node");

        Parameter errormess = new Parameter("error.mess", "out");
        errormess.setValue("");
        // Reserves 132 characters for the error text returned by the backend.
        errormess.setStringLength(132);

        // ------------------------------------------------------------------------------
        // Perform CALL
        // ------------------------------------------------------------------------------
        this.initDllCall("otgintwebtop", "getprocessdiagram", "i8", new Parameter[] { datasetParam,
                process_param, output_node_param, errormess });

        this.execute();

        // A negative return value signals failure, and the backend's error.mess text is carried
        // into the RuntimeException; zero or positive values continue.
        long retVal = getCall().getReturnLongValue();

        if (retVal < 0)
        {
            String errorMsg = errormess.getStringValue();

            throw new RuntimeException("Call to otgintwebtop.getprocessdiagram returned error: " + errorMsg);
        }

        // The cast assumes the returned XML value is an element.
        Element outputNode = (Element) output_node_param.getXMLValue();

        if (outputNode == null)
        {
            logger.error(Logger.EVENT_FAILURE, "XML value for diagram is null");

            // A null output is logged and yields an empty diagram without node path or parent id,
            // rather than an exception.
            return new ProcessDiagram();
        }

        ProcessDiagram result = build(outputNode);

        // The node path and parent id come from the request, not from the returned XML, so they
        // are copied on after building.
        result.setNodePath(nodePath);
        result.setParentId(parentProcessId);

        return result;

    }

    /**
     * Build process diagram from XML node.
     * 
     * @param a_element XML node
     * @return process diagram
     */
    @SuppressWarnings("PMD.AvoidBranchingStatementAsLastInLoop")
    private ProcessDiagram build(Element a_element)
    {
        assert a_element != null;

        // Called before any DiagramElementFactory create method, which all run in the second pass
        // below.
        DiagramElementFactory.startDiagram();
        ProcessDiagram procesDiagram = new ProcessDiagram();
        DiagramElement diagramElement = null;
        // Becomes true once a SYNTAXCHECKED atr is seen, and is passed only to createState; states
        // that come before that atr in document order get false.
        boolean workbenchModel = false;

        Element element = XmlUtil.getFirstChildElementNamed(a_element, "project_model", true);

        // Falls back to reference_model when the output holds no project_model.
        if (element == null)
        {
            element = XmlUtil.getFirstChildElementNamed(a_element, "reference_model", true);
        }

        element = XmlUtil.getFirstChildElement(element);

        // First: search PROJECT_MODEL (or REFERENCE_MODEL)
        while (element != null)
        {
            // Upper-casing lets lower-case XML tags such as "atr" or "state" match the enum
            // constants.
            String tag = element.getTagName().toUpperCase();

            switch (TopLevelTags.toEnum(tag))
            {

            case ATR:
            {

                // For example a name of "model" becomes MODEL; other names map to UNKNOWN and are
                // ignored.
                String value = element.getAttribute("name").replaceAll("\\.", "").toUpperCase();

                switch (TopLevelTagsProjectModel.toEnum(value))
                {

                case MODEL:
                    // If several model atr elements are present, the last one's text wins.
                    procesDiagram.setModel(element.getTextContent());
                    break;

                default:
                    break;
                }

                break;
            }

            default:
                break;
            }

            element = XmlUtil.getNextSiblingElement(element);
        }

        // Second: search BPD and all others
        element = XmlUtil.getFirstChildElementNamed(a_element, "business_process_diagram",
                true);
        // Iteration is over the direct child elements of business_process_diagram.
        element = XmlUtil.getFirstChildElement(element);
        while (element != null)
        {
            String tag = element.getTagName().toUpperCase();

            switch (TopLevelTags.toEnum(tag))
            {

            case ATR:

                // For example "syntax.checked" becomes SYNTAXCHECKED and "id" stays ID.
                String value = element.getAttribute("name").replaceAll("\\.", "").toUpperCase();

                switch (TopLevelTagsBPD.toEnum(value))
                {
                case DESCRIPTION:
                    procesDiagram.setDescription(element.getTextContent());
                    break;
                case ID:
                    procesDiagram.setId(element.getTextContent());
                    break;
                case COMPANY:
                    procesDiagram.setCompany(element.getTextContent());
                    break;
                case VERSION:
                    procesDiagram.setVersion(element.getTextContent());
                    break;
                case REPOSITORYUID:
                    procesDiagram.setRepositoryUid(element.getTextContent());
                    break;

                case SYNTAXCHECKED:
                    // Only the presence of this attribute matters; its text content is not read.
                    workbenchModel = true;
                    break;

                default:
                    break;
                }

                break;

            case STATE:
                // Each recognised element is built by the factory and added in document order.
                diagramElement = DiagramElementFactory.createState(element, workbenchModel);
                procesDiagram.addDiagramElement(diagramElement);
                break;

            case CONTROL:
                diagramElement = DiagramElementFactory.createControlActivity(element);
                procesDiagram.addDiagramElement(diagramElement);
                break;

            case ACTIVITY:
                diagramElement = DiagramElementFactory.createActivity(element);
                procesDiagram.addDiagramElement(diagramElement);
                break;

            case TRANSITION:
                diagramElement = DiagramElementFactory.createTransition(element);
                procesDiagram.addDiagramElement(diagramElement);
                break;

            case BPD_FREE_TEXT:
                diagramElement = DiagramElementFactory.createFreeTextDiagramElement(element);
                procesDiagram.addDiagramElement(diagramElement);
                break;

            default:
                break;
            }

            // Elements with unrecognised tags fall through to default and are skipped.
            element = XmlUtil.getNextSiblingElement(element);
        }
        return procesDiagram;
    }
}
