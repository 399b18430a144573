/*
 * Turns DOM elements into diagram model objects: activities, control activities, states,
 * transitions and free-text elements. Each create method walks the element's children, turns each
 * "atr" child's name attribute into a ValidNameTags constant and passes its text to the matching
 * setter or local value. Activities and states are stored by id in a per-thread map, and
 * transitions look up their source and destination there, so a diagram's nodes must be created
 * before the transitions that refer to them, with startDiagram called between diagrams. A
 * transition adds its midpoints to its source node, raises the destination's indegree when static,
 * and places its label relative to a segment of its midpoint polyline. A state picks its subclass
 * from its begin and end values and shifts its label by an estimated text width.
 */
package com.branerix.gwtui.server.dem;

import com.branerix.component.shared.utils.UriUtils;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.shared.dem.Activity;
import com.branerix.gwtui.shared.dem.ControlActivity;
import com.branerix.gwtui.shared.dem.DiagramElement;
import com.branerix.gwtui.shared.dem.EndState;
import com.branerix.gwtui.shared.dem.FreeTextDiagramElement;
import com.branerix.gwtui.shared.dem.Node;
import com.branerix.gwtui.shared.dem.Position;
import com.branerix.gwtui.shared.dem.StartState;
import com.branerix.gwtui.shared.dem.State;
import com.branerix.gwtui.shared.dem.Transition;
import com.branerix.gwtui.shared.dem.TransitionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * Has only static members; the one piece of shared state is the per-thread node map, which links
 * the create calls of one diagram.
 */
public class DiagramElementFactory {

    /**
     * An INDMBNODE value equal to this marks the activity as shown in the menu, and any other
     * integer clears the flag.
     */
    private static final int VALUE_WHEN_SHOWN_IN_DEMMENU = 1;

    /**
     * A STATICNOT value equal to this clears the transition's static flag; no value in this class
     * sets it back to true.
     */
    private static final int VALUE_WHEN_STATIC_NOT = 1;
    /**
     * An IS_DIMMED value equal to this clears the same static flag as STATICNOT, so either
     * attribute alone is enough to make the transition non-static.
     */
    private static final int VALUE_WHEN_DIMMED_TRANSITION = 1;

    /**
     * Attribute names as they look after callers strip dots and upper-case them; for example
     * "position.x" becomes "POSITIONX" and "font.is_bold" becomes "FONTIS_BOLD".
     */
    private enum ValidNameTags {
        ID, ACTIVITYTYPE, CONTROLTYPE, COMPONENT, RELEASE, NESTEDPROCESSID, POSITIONX, POSITIONY, SIZEHEIGHT, SIZEWIDTH, DESCRIPTION, MIDPOINTS, SOURCEID, DESTINATIONID, BEGINSTATE, ENDSTATE, DESTINATIONTYPE, DIRECTION, URL, UTILITY, APPLICATION, AUTHORIZATION, TEXTCODE, MODELTEXTCODE, AODOCUMENT, AOHELP, BP_REPOS_HELP, BP_MODEL_HELP, STATICDESCRIPTION, STATICNOT, ARGUMENT, TEXTNUMBER, TEXTALIGN, FONTNAME, FONTSIZE, FONTIS_BOLD, FONTIS_ITALIC, COLOR, INDMBNODE, DYNAMICDESCRIPTION, IS_DIMMED, UNKNOWN;
        /**
         * Any name that is not a constant, including an empty string or null, maps to UNKNOWN,
         * because the failing valueOf or toUpperCase call is caught here.
         */
        public static ValidNameTags toEnum(String str) {
            try {
                return valueOf(str.toUpperCase());
            } catch (Exception ex) {
                return UNKNOWN;
            }
        }
    };

    /** The states and activities of the diagram that this thread is building, by id, for its transitions. */
    private static final ThreadLocal<Map<String, Node>> m_nodes = ThreadLocal.withInitial(HashMap::new);

    /** Starts a new diagram on this thread: its transitions link only to its own states and activities. */
    static void startDiagram() {
        // Removing the value, rather than clearing it, makes the next get() build a fresh HashMap
        // through withInitial.
        m_nodes.remove();
    }

    /**
     * Builds a plain Activity and registers it in the node map so that later transitions can reach
     * it.
     */
    public static DiagramElement createActivity(Element a_element) {
        return createActivity(a_element, null);
    }

    /**
     * The optional activity lets a caller pass a subclass instance, which then gets the same
     * attribute handling; when it is null a plain Activity is created. Only "atr" children are
     * read. For numeric attributes, empty text keeps the current value, while non-numeric text
     * makes Integer.parseInt throw NumberFormatException.
     */
    private static DiagramElement createActivity(Element a_element, Activity activity) {
        if (activity == null)
            activity = new Activity();
        for (Element l_element = XmlUtil.getFirstChildElement(a_element); l_element != null; l_element = XmlUtil.getNextSiblingElement(l_element)) {
            if ("atr".equals(l_element.getTagName())) {
                // Example: name "size.height" becomes "SIZEHEIGHT" and selects the height case;
                // unknown names fall through the switch and are ignored.
                String l_value = l_element.getAttribute("name").replaceAll("\\.", "").toUpperCase();
                switch (ValidNameTags.toEnum(l_value)) {
                case ID:
                    String l_id = l_element.getTextContent();
                    activity.setId(l_id);
                    break;
                case ACTIVITYTYPE:
                    String type = l_element.getTextContent();
                    if (type != null && !type.isEmpty()) {
                        activity.setActivityType(Integer.parseInt(type));
                    }
                    break;
                case CONTROLTYPE:
                    String type2 = l_element.getTextContent();
                    if (type2 != null && !type2.isEmpty()) {
                        activity.setControlType(Integer.parseInt(type2));
                    }
                    break;
                case COMPONENT:
                    activity.setComponent(l_element.getTextContent());
                    break;
                case RELEASE:
                    activity.setRelease(l_element.getTextContent());
                    break;
                case NESTEDPROCESSID:
                    String nestedProcessId = l_element.getTextContent();
                    activity.setNestedProcessId(nestedProcessId);
                    break;
                case POSITIONX:
                    String x = l_element.getTextContent();
                    if (x != null && !x.isEmpty()) {
                        activity.setX(Integer.parseInt(x));
                    }
                    break;
                case POSITIONY:
                    String y = l_element.getTextContent();
                    if (y != null && !y.isEmpty()) {
                        activity.setY(Integer.parseInt(y));
                    }
                    break;
                case SIZEHEIGHT:
                    String height = l_element.getTextContent();
                    if (height != null && !height.isEmpty()) {
                        activity.setHeight(Integer.parseInt(height));
                    }
                    break;
                case SIZEWIDTH:
                    String width = l_element.getTextContent();
                    if (width != null && !width.isEmpty()) {
                        activity.setWidth(Integer.parseInt(width));
                    }
                    break;
                case DESCRIPTION:
                    String description = l_element.getTextContent();
                    activity.setDescription(description);
                    break;
                case URL:
                    String url = l_element.getTextContent();
                    if (url != null && !"".equals(url)) {
                        // The trimmed text is replaced by its canonical form only when findUris
                        // reports exactly one match covering the whole string; otherwise the
                        // trimmed text is stored as it is.
                        url = url.trim();
                        UriUtils.UriMatch[] match = UriUtils.findUris(url);
                        if (match.length == 1 && match[0].getStart() == 0 && match[0].getLength() == url.length())
                            url = match[0].getCanonicalUri();
                        activity.setURL(url);
                    }
                    break;
                case ARGUMENT:
                    String argument = l_element.getTextContent();
                    if (argument != null && !"".equals(argument)) {
                        // An argument fills the URL only while none is set. If a URL attribute
                        // comes later, it overwrites the argument, so the URL attribute wins
                        // whatever the order.
                        if (activity.getURL() == null)
                            activity.setURL(argument);
                    }
                    break;
                case UTILITY:
                    String utility = l_element.getTextContent();
                    activity.setUtility(utility);
                    break;
                case APPLICATION:
                    String sessionCode = l_element.getTextContent();
                    if (sessionCode != null && !"".equals(sessionCode)) {
                        activity.setApplication(sessionCode);
                    }
                    break;
                case TEXTCODE:
                    if (l_element.getTextContent() != null && !l_element.getTextContent().isEmpty()) {
                        // TEXTCODE, AODOCUMENT and AOHELP all write to the same help object, so
                        // the last of them among the children sets the final type. AODOCUMENT
                        // changes only the type, leaving any code already set.
                        activity.getOrCreateHelp().setType("text.code");
                        activity.getOrCreateHelp().setCode(l_element.getTextContent());
                    }
                    break;
                case AODOCUMENT:
                    if (l_element.getTextContent() != null && !l_element.getTextContent().isEmpty()) {
                        activity.getOrCreateHelp().setType("ao.document");
                        // only the type is set, not the code
                    }
                    break;
                case AOHELP:
                    if (l_element.getTextContent() != null && !l_element.getTextContent().isEmpty()) {
                        activity.getOrCreateHelp().setType("ao.document");
                        activity.getOrCreateHelp().setCode(l_element.getTextContent());
                    }
                    break;
                case INDMBNODE:
                    // The assert runs only when assertions are enabled; without them, empty text
                    // reaches parseInt and throws NumberFormatException.
                    assert l_element.getTextContent() != null && !l_element.getTextContent().isEmpty();
                    activity.setInDemMenu(Integer.parseInt(l_element.getTextContent()) == VALUE_WHEN_SHOWN_IN_DEMMENU);
                    break;
                }
            }
        }
        // Registers the activity under its id. Without an ID attribute the key is null, which
        // HashMap accepts; a repeated id replaces the earlier node, so later transitions link to
        // the newer one.
        m_nodes.get().put(activity.getId(), activity);
        return activity;
    }

    public static DiagramElement createControlActivity(Element a_element) {
        ControlActivity activity = new ControlActivity();
        // The cast holds because createActivity fills and returns the same instance it was given.
        activity = (ControlActivity) createActivity(a_element, activity);
        return activity;
    }

    /**
     * Reads "atr" children and condition children in one pass. It then applies the midpoints, the
     * indegree count and the label placement after the loop, because those need all attributes to
     * have been read.
     */
    public static DiagramElement createTransition(Element a_element) {
        Transition transition = new Transition();
        List<Position> midpoints = new ArrayList<Position>();
        Element l_element = XmlUtil.getFirstChildElement(a_element);
        Node source = null;
        while (l_element != null) {
            if ("atr".equals(l_element.getTagName())) {
                String l_value = l_element.getAttribute("name").replaceAll("\\.", "").toUpperCase();
                switch (ValidNameTags.toEnum(l_value)) {
                case ID:
                    String l_id = l_element.getTextContent();
                    transition.setId(l_id);
                    break;
                case SOURCEID:
                    String l_sourceId = l_element.getTextContent();
                    // Yields null when no node with this id has been created on this thread yet,
                    // so the transition then has no source.
                    source = m_nodes.get().get(l_sourceId);
                    transition.setSource(source);
                    break;
                case DESTINATIONID:
                    String l_destinationId = l_element.getTextContent();
                    Node destination = m_nodes.get().get(l_destinationId);
                    transition.setDestination(destination);
                    break;
                case MIDPOINTS:
                    String l_midpoints = l_element.getTextContent();
                    // Expects "x,y" pairs separated by semicolons. For example "10,20;30,40" gives
                    // (10,20) and (30,40). A pair missing its y makes nextToken throw
                    // NoSuchElementException, and spaces around a number make parseInt throw.
                    StringTokenizer l_tokenizer = new StringTokenizer(l_midpoints, ";");
                    while (l_tokenizer.hasMoreTokens()) {
                        String someCoordinates = l_tokenizer.nextToken();
                        StringTokenizer l_subTokenizer = new StringTokenizer(someCoordinates, ",");
                        while (l_subTokenizer.hasMoreTokens()) {
                            int x = Integer.parseInt(l_subTokenizer.nextToken());
                            int y = Integer.parseInt(l_subTokenizer.nextToken());
                            midpoints.add(new Position(x, y));
                        }
                    }
                    break;
                case STATICDESCRIPTION:
                    String staticDescription = l_element.getTextContent();
                    if (staticDescription != null && !staticDescription.isEmpty()) {
                        // Static and dynamic descriptions write the same text field, so whichever
                        // attribute comes later wins.
                        transition.getOrCreateDescriptionData().setText(staticDescription);
                    }
                    break;
                case DYNAMICDESCRIPTION:
                    String dynamicDescription = l_element.getTextContent();
                    if (dynamicDescription != null && !dynamicDescription.isEmpty()) {
                        transition.getOrCreateDescriptionData().setText(dynamicDescription);
                    }
                    break;
                case STATICNOT:
                    String notString = l_element.getTextContent();
                    if (notString != null && !notString.isEmpty()) {
                        int notValue = Integer.parseInt(notString);
                        if (notValue == VALUE_WHEN_STATIC_NOT) {
                            transition.setStaticTransition(false);
                        }
                    }
                    break;
                case IS_DIMMED:
                    String dimmedString = l_element.getTextContent();
                    if (dimmedString != null && !dimmedString.isEmpty()) {
                        int dimmed = Integer.parseInt(dimmedString);
                        if (dimmed == VALUE_WHEN_DIMMED_TRANSITION) {
                            transition.setStaticTransition(false);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            // A condition child carries the label offset relative to a segment. It is stored in
            // the description position here and turned into an absolute point after the loop.
            if ("dynamic_condition".equals(l_element.getTagName()) || "static_condition".equals(l_element.getTagName())) {
                Position relativePosition = createOffsetPositionForDesciptionData(l_element);
                transition.getOrCreateDescriptionData().setPos(relativePosition);
            }
            l_element = XmlUtil.getNextSiblingElement(l_element);
        }
        // Each midpoint goes to both the source node and the transition, in document order; with
        // no source found, only the transition gets them.
        for (Position pos : midpoints) {
            assert pos != null;
            if (source != null)
                source.addMidpoint(pos);
            transition.addMidpoint(pos);
        }

        // Only static transitions with a resolved destination count toward the destination's
        // indegree.
        if (transition.isStaticTransition() && transition.getDestination() != null)
            transition.getDestination().incIndegree();

        if (transition.getDescriptionData() != null) {
            // Replaces the stored offset with the absolute point. With fewer than two midpoints
            // the result is null, so the position becomes null.
            Position pos = calculateRelationTextLocation(transition);
            transition.getDescriptionData().setPos(pos);
        }
        return transition;
    }

    /**
     * Collects values in locals first, because the State subclass depends on both the begin and
     * end values, which may come in any order among the children.
     */
    public static DiagramElement createState(Element a_element, boolean workbenchModel) {
        State state = null;
        String idValue = null;
        int xPos = 0;
        int yPos = 0;
        // The label position starts at zero and adds the state's own position, the child's offset
        // and, for non-workbench models, a text-width correction.
        int xPosDescription = 0;
        int yPosDescription = 0;
        int width = 0;
        int height = 0;
        int beginState = 0;
        int endState = 0;
        String description = null;
        boolean descrPosKnown = false;

        Element l_element = XmlUtil.getFirstChildElement(a_element);
        while (l_element != null) {
            if ("atr".equals(l_element.getTagName())) {
                String l_value = l_element.getAttribute("name").replaceAll("\\.", "").toUpperCase();
                switch (ValidNameTags.toEnum(l_value)) {
                case ID:
                    idValue = l_element.getTextContent();
                    break;
                case POSITIONX:
                    String xPosValue = l_element.getTextContent();
                    if (!StringUtils.isEmpty(xPosValue)) {
                        xPos = Integer.parseInt(xPosValue);
                        xPosDescription += xPos;
                    }
                    break;
                case POSITIONY:
                    String yPosValue = l_element.getTextContent();
                    if (!StringUtils.isEmpty(yPosValue)) {
                        yPos = Integer.parseInt(yPosValue);
                        yPosDescription += yPos;
                    }
                    break;
                case SIZEHEIGHT:
                    String heightValue = l_element.getTextContent();
                    if (!StringUtils.isEmpty(heightValue)) {
                        height = Integer.parseInt(heightValue);
                    }
                    break;
                case SIZEWIDTH:
                    String widthValue = l_element.getTextContent();
                    if (!StringUtils.isEmpty(widthValue)) {
                        width = Integer.parseInt(widthValue);
                    }
                    break;
                case DESCRIPTION:
                    description = l_element.getTextContent();
                    break;
                case BEGINSTATE:
                    if (!StringUtils.isEmpty(l_element.getTextContent())) {
                        beginState = Integer.parseInt(l_element.getTextContent());
                    }
                    break;
                case ENDSTATE:
                    if (!StringUtils.isEmpty(l_element.getTextContent())) {
                        endState = Integer.parseInt(l_element.getTextContent());
                    }
                    break;
                default:
                    break;
                }
            }
            // Only a child whose tag is "description", in any letter case, supplies the label
            // offset.
            if ("description".equals(l_element.getTagName().toLowerCase())) {
                Position relativeOffsetPosition = createOffsetPositionForDesciptionData(l_element);
                xPosDescription += relativeOffsetPosition.getX();
                yPosDescription += relativeOffsetPosition.getY();
                // This needs the DESCRIPTION attribute to be read first: calculateStateCorrection
                // calls length() on the text, so null text at this point throws
                // NullPointerException.
                if (!workbenchModel) {
                    xPosDescription += calculateStateCorrection(description);
                }
                descrPosKnown = true;
            }
            l_element = XmlUtil.getNextSiblingElement(l_element);
        }
        // Without a description child the label keeps the state's position, moved by -15 on y.
        if (!descrPosKnown) {
            yPosDescription -= 15;
        }
        // Equal values give TransitionState, including when both are missing and stay 0. For
        // example, begin 0 and end 1 give StartState, and begin 1 and end 0 give EndState.
        if (beginState == endState)
            state = new TransitionState();
        else if (beginState < endState)
            state = new StartState();
        else
            state = new EndState();
        assert state != null;
        state.setId(idValue);
        state.setX(xPos);
        state.setY(yPos);
        state.getOrCreateDescriptionData().setText(description);
        state.getOrCreateDescriptionData().getOrCreatePos().setX(xPosDescription);
        state.getOrCreateDescriptionData().getOrCreatePos().setY(yPosDescription);
        state.setWidth(width);
        state.setHeight(height);
        // Registered like activities, so transitions created afterwards can use this state as
        // source or destination.
        m_nodes.get().put(state.getId(), state);
        return state;
    }

    public static DiagramElement createFreeTextDiagramElement(Element a_element) {
        FreeTextDiagramElement freetextDiagramElement = new FreeTextDiagramElement();
        Element l_element = XmlUtil.getFirstChildElement(a_element);
        // Unlike createActivity, this loop stops at the first child that is not "atr", so any
        // attributes after such a child are ignored.
        while (l_element != null && "atr".equals(l_element.getTagName())) {
            String l_value = l_element.getAttribute("name").replaceAll("\\.", "").toUpperCase();
            switch (ValidNameTags.toEnum(l_value)) {
                case ID :
                    freetextDiagramElement.setId(l_element.getTextContent());
                    break;
                case POSITIONX :
                    if (l_element.getTextContent() != null && !l_element.getTextContent().isEmpty()) {
                        freetextDiagramElement.setX(Integer.parseInt(l_element.getTextContent()));
                    }
                    break;
                case POSITIONY :
                    if (l_element.getTextContent() != null && !l_element.getTextContent().isEmpty()) {
                        freetextDiagramElement.setY(Integer.parseInt(l_element.getTextContent()));
                    }
                    break;
                case SIZEHEIGHT :
                    if (l_element.getTextContent() != null && !l_element.getTextContent().isEmpty()) {
                        freetextDiagramElement.setHeight(Integer.parseInt(l_element.getTextContent()));
                    }
                    break;
                case SIZEWIDTH :
                    if (l_element.getTextContent() != null && !l_element.getTextContent().isEmpty()) {
                        freetextDiagramElement.setWidth(Integer.parseInt(l_element.getTextContent()));
                    }
                    break;
                case DESCRIPTION :
                    freetextDiagramElement.setDescription(l_element.getTextContent());
                    break;
                case TEXTNUMBER :
                    if (l_element.getTextContent() != null && !l_element.getTextContent().isEmpty()) {
                        freetextDiagramElement.setTextNumber(Integer.parseInt(l_element.getTextContent()));
                    }
                    break;
                case TEXTALIGN :
                    freetextDiagramElement.setTextAlign(l_element.getTextContent());
                    break;
                case FONTNAME :
                    freetextDiagramElement.setFontName(l_element.getTextContent());
                    break;
                case FONTSIZE :
                    // There is no empty check here, so empty or non-numeric text makes
                    // Double.parseDouble throw NumberFormatException.
                    freetextDiagramElement.setFontSize(Double.parseDouble(l_element.getTextContent()));
                    break;
                case FONTIS_BOLD :
                    // Any text other than exactly "0", including empty text, turns the flag on.
                    freetextDiagramElement.setFontIsBold(!"0".equals(l_element.getTextContent()));
                    break;
                case FONTIS_ITALIC :
                    freetextDiagramElement.setFontIsItalic(!"0".equals(l_element.getTextContent()));
                    break;
                case COLOR :
                    freetextDiagramElement.setColor(l_element.getTextContent());
                    break;
                default :
                    break;
            }
            l_element = XmlUtil.getNextSiblingElement(l_element);
        }
        return freetextDiagramElement;
    }

    /**
     * Reads only POSITIONX and POSITIONY from the leading "atr" children and stops at the first
     * other child. A coordinate that is missing or empty keeps the value set by the Position
     * constructor.
     */
    private static Position createOffsetPositionForDesciptionData(Element a_element) {
        Position position = new Position();
        Element l_element = XmlUtil.getFirstChildElement(a_element);
        while (l_element != null && "atr".equals(l_element.getTagName())) {
            String l_value = l_element.getAttribute("name").replaceAll("\\.", "").toUpperCase();
            switch (ValidNameTags.toEnum(l_value)) {
                case POSITIONX :
                    if (l_element.getTextContent() != null && !l_element.getTextContent().isEmpty()) {
                        position.setX(Integer.parseInt(l_element.getTextContent()));
                    }
                    break;
                case POSITIONY :
                    if (l_element.getTextContent() != null && !l_element.getTextContent().isEmpty()) {
                        position.setY(Integer.parseInt(l_element.getTextContent()));
                    }
                    break;
                default :
                    break;
            }
            l_element = XmlUtil.getNextSiblingElement(l_element);
        }
        return position;
    }

    /**
     * Chooses a segment near the middle of the polyline and moves the stored offset into that
     * segment's frame. The offset's x runs along the segment, and its y runs along the
     * perpendicular (dy, -dx).
     */
    private static Position calculateRelationTextLocation(Transition a_transition) {
        List<Position> midpoints = a_transition.getMidpoints();

        int midpointsSizeSave = midpoints.size() - 2;
        // With fewer than two midpoints there is no segment, so null is returned.
        if (midpointsSizeSave < 0) {
            return null;
        } else {
            Position beginp;
            Position endp;
            // With two points the segment runs from their midpoint to the second point; for
            // example, (0,0) and (10,0) give the segment from (5,0) to (10,0), with integer halves
            // truncated.
            if (midpointsSizeSave == 0) {
                beginp = midpoints.get(0);
                endp = midpoints.get(1);
                beginp = new Position((beginp.getX() + endp.getX()) / 2, (beginp.getY() + endp.getY()) / 2);
            } else if (midpointsSizeSave == 1) {
                beginp = midpoints.get(1);
                endp = midpoints.get(2);
            } else {
                // For four or more points the middle pair is chosen by parity. For example, 4
                // points give indexes 1 and 2, 5 give 2 and 3, 6 give 2 and 3, and 7 give 3 and 4.
                midpointsSizeSave = midpointsSizeSave / 2;
                if (midpoints.size() % 2 == 0) {
                    beginp = midpoints.get(midpointsSizeSave);
                    endp = midpoints.get(midpointsSizeSave + 1);
                } else {
                    beginp = midpoints.get(midpointsSizeSave + 1);
                    endp = midpoints.get(midpointsSizeSave + 2);
                }
            }
            // These hold the relative offset that createTransition stored from a condition child.
            int our_x = a_transition.getOrCreateDescriptionData().getOrCreatePos().getX();
            int our_y = a_transition.getOrCreateDescriptionData().getOrCreatePos().getY();
            int resultX = 0;
            int resultY = 0;

            double len = Math.sqrt((endp.getX() - beginp.getX()) * (endp.getX() - beginp.getX()) + (endp.getY() - beginp.getY()) * (endp.getY() - beginp.getY()));

            // A zero-length segment has no direction, so the offset is dropped and the label sits
            // on the segment's start.
            if (len == 0.0) {
                resultX = beginp.getX();
                resultY = beginp.getY();
            } else {
                // Example: segment (0,0) to (10,0) with offset (5,3) gives len 10, x = 0 + 5*10/10
                // + 3*0/10 = 5 and y = 0 + 5*0/10 + 3*(0-10)/10 = -3. The double result is
                // truncated toward zero by the int cast.
                resultX = (int) (beginp.getX() + our_x * (endp.getX() - beginp.getX()) / len + our_y * (endp.getY() - beginp.getY()) / len);
                resultY = (int) (beginp.getY() + our_x * (endp.getY() - beginp.getY()) / len + our_y * (beginp.getX() - endp.getX()) / len);
            }
            return new Position(resultX, resultY);
        }
    }

    /**
     * Estimates half the label width at 6 units per character, with lines wrapped near 18
     * characters. A text of at most 18 characters counts as one line, so 10 characters give 10*6/2
     * = 30.
     */
    private static int calculateStateCorrection(String description) {
        int correction = 0;

        if (description.length() > 18) {
            int maxCharsOnLine = 0;
            String tokens[] = description.split(" ");
            String lineOfText = "";
            // Builds lines token by token and records the longest. A token starting with "^"
            // starts a new line, and the caret itself is not counted.
            for (int i = 0; i < tokens.length; i++) {
                lineOfText += " " + tokens[i];
                lineOfText = lineOfText.trim();
                lineOfText = lineOfText.replace("^", "");
                // The i == tokens.length - 1 test comes before the clause that reads tokens[i +
                // 1], so short-circuit evaluation keeps that read in bounds. The next-token test
                // leaves out the joining space. Example: "alpha beta gamma delta epsilon" flushes
                // "alpha beta gamma" (16) because 16+5 >= 18, then "delta epsilon" (13), so the
                // maximum is 16.
                if ((i != tokens.length - 1 && tokens[i + 1].startsWith("^")) || lineOfText.length() >= 18 || i == tokens.length - 1 || (lineOfText.length() + tokens[i + 1].length() >= 18)) {
                    if (lineOfText.length() > maxCharsOnLine) {
                        maxCharsOnLine = lineOfText.length();
                    }
                    lineOfText = "";
                }

            }
            // Half the widest line's width; for the example above, 16*6/2 = 48.
            correction = (maxCharsOnLine * 6) / 2;
        } else {
            correction = (description.length() * 6) / 2;
        }
        return correction;
    }

}
