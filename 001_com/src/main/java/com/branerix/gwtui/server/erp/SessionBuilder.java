/*
 * Turns a backend XML reply into an UpdateList that the UI can apply. build walks the top-level
 * elements and turns each SESSION element into a SessionUpdate through buildSession, which reads
 * the session attributes and then hands each child element, by tag, to its own parse method. Tag
 * and attribute names map to private enums whose toEnum falls back to UNKNOWN, so names the enums
 * do not list are skipped rather than failing. A FormState made per session carries enhanced-form
 * groups and fields from GROUPS and FIELDS to the layout parsing that refers to them by number and
 * name. Files to show, copy or report are registered in the IsHandleStore, and only the integer
 * handles go into the update.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.component.shared.Pair;
import com.branerix.component.shared.QuickFlowState;
import com.branerix.component.shared.Schedule;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.form.shared.DisplayType;
import com.branerix.form.shared.GroupAlign;
import com.branerix.form.shared.ModelType;
import com.branerix.form.shared.PersoState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.IsHandleStore;
import com.branerix.gwtui.server.util.JsonUtil;
import com.branerix.gwtui.shared.AutoSuggestInfo;
import com.branerix.gwtui.shared.Bookmark;
import com.branerix.gwtui.shared.CommandAckInfo;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.Favorite;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.FileDownloadInfo;
import com.branerix.gwtui.shared.FileToShowInfo;
import com.branerix.gwtui.shared.FileUploadInfo;
import com.branerix.gwtui.shared.FilterFieldInfo;
import com.branerix.gwtui.shared.FilterOperatorId;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.IconInfo;
import com.branerix.gwtui.shared.IfsMasterData;
import com.branerix.gwtui.shared.Input;
import com.branerix.gwtui.shared.LanguageInfo;
import com.branerix.gwtui.shared.LookupUser;
import com.branerix.gwtui.shared.MenuUpdate;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.NewUiInfo;
import com.branerix.gwtui.shared.NodeAction;
import com.branerix.gwtui.shared.NodeInfo;
import com.branerix.gwtui.shared.OpenUrlInfo;
import com.branerix.gwtui.shared.Option;
import com.branerix.gwtui.shared.OutgoingMessageInfo;
import com.branerix.gwtui.shared.ProgressInfo;
import com.branerix.gwtui.shared.SatelliteUpdate;
import com.branerix.gwtui.shared.SelectActivityInfo;
import com.branerix.gwtui.shared.SensitivityInfo;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TextUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.WorkbenchInfo;
import com.branerix.gwtui.shared.xform.XField;
import com.branerix.gwtui.shared.xform.XFieldButton;
import com.branerix.gwtui.shared.xform.XFieldRef;
import com.branerix.gwtui.shared.xform.XGroup;
import com.branerix.gwtui.shared.xform.XGroupRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class builds an UpdateList of session updates from the XML document
 * contained in the given Element.
 */
public class SessionBuilder
{
	/**
	 * Shared ESAPI logger for recoverable parse errors; most parse methods log a bad element and
	 * skip it instead of aborting the whole reply.
	 */
	private static final Logger LOG = ESAPI.getLogger(SessionBuilder.class);
	/**
	 * Limit for the node counter shared through one parseNodes tree. Once 500 nodes have been
	 * counted, no deeper level is entered, but siblings at levels already open are still read and
	 * added.
	 */
	private static final int MAX_NODES = 500;

	/////////////////////////////////////////
	//////// Top Level Elements /////////////
	/////////////////////////////////////////

	private enum TopLevelTags
	{
		/**
		 * Tags recognised directly below the input element; build upper-cases the tag name before
		 * matching, so lower-case tags match too.
		 */
		SESSION, ERROR, UNKNOWN;

		/**
		 * valueOf throws IllegalArgumentException for a name that is not a constant and
		 * NullPointerException for null; both are caught and give UNKNOWN, so callers can switch
		 * on the result with no extra checks.
		 */
		public static TopLevelTags toEnum(String a_str)
		{
			TopLevelTags result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	/**
	 * Per-session lookup tables for enhanced forms. buildSession creates one and passes it to
	 * every parseForm call of that session, so groups and fields read from GROUPS and FIELDS can
	 * be resolved later by layout parsing through GRP numbers and NAME attributes.
	 */
	private static class FormState
	{
		/**
		 * Copied from the session's XForm flag, which comes from SESSIONXMLVERSION; parseForm,
		 * parseFormPage and parseFormGrid use it to pick the enhanced or the classic parsing path.
		 */
		private boolean m_xForm;
		private Map<String, XField> m_fields = new HashMap<String, XField>();
		private Map<Integer, XGroup> m_groups = new HashMap<Integer, XGroup>();

		public boolean isXForm()
		{
			return m_xForm;
		}

		public void setXForm(boolean set)
		{
			m_xForm = set;
		}

		public void addField(XField field)
		{
			// Keyed by field name; a second field with the same name replaces the first, and
			// getField returns null for a name never added.
			m_fields.put(field.getName(), field);
		}

		public XField getField(String name)
		{
			return m_fields.get(name);
		}

		public void addGroup(XGroup group)
		{
			// Keyed by the group's GRP number; a repeated number replaces the earlier group, and
			// getGroup returns null for a number never added.
			m_groups.put(group.getGrp(), group);
		}

		public XGroup getGroup(int grp)
		{
			return m_groups.get(grp);
		}
	}

	/**
	 * One enhanced grid column: the XField found by NAME in the FormState plus an optional
	 * personalised pixel width, which stays 0 when PERSO_WIDTH_PIXELS is absent.
	 */
	private static class XFieldRefCol
	{
		private int m_pixelWidth;
		private XField m_field;

		public int getPixelWidth()
		{
			return m_pixelWidth;
		}

		public void setPixelWidth(int pixelWidth)
		{
			m_pixelWidth = pixelWidth;
		}

		public XField getField()
		{
			return m_field;
		}

		public void setField(XField field)
		{
			m_field = field;
		}
	}

	/**
	 * Only element children are visited, so whitespace and comment nodes between them are skipped.
	 * Each SESSION element adds one SessionUpdate in document order, each ERROR adds its trimmed
	 * text as an error, and any other tag is ignored; an input with no element children gives an
	 * empty list.
	 */
	public static UpdateList build(Element a_inputElement, IsHandleStore handleStore)
	{
		UpdateList list = new UpdateList();
		Element element = XmlUtil.getFirstChildElement(a_inputElement);
		while (element != null)
		{
			String tag = element.getTagName().toUpperCase();
			TopLevelTags tagEnum = TopLevelTags.toEnum(tag);
			switch (tagEnum)
			{
				case SESSION:
					list.addUpdate(buildSession(element, handleStore));
				break;
				case ERROR:
					list.addError(element.getTextContent().trim());
				break;
				default:
				break;
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
		return list;
	}

	/////////////////////////////////////////
	//////////// Session Element ////////////
	/////////////////////////////////////////

	private enum SessionChildTags
	{
		COMMANDS, MENUS, FORM, CHANGECOMPANY, FILE_COPY, PROGRESS, TUPLES, FILTERS, SETFOCUS, MOVEFOCUS, STATUS, INPUT, MESSAGES, MENU, ICONSETS, NODES, ACTIONS, SELECTED, DROPFROM, CHARTS, TEXT, ACTIVITIES, RESOURCES, CONSTRAINTS, RESERVATIONS, SCHEDULE, ERROR, TABS, AUTOSUGGEST, CHOOSECOLOR, SATELLITES, APPSTART, FILE_DIALOG, FILE, CLIENT_DIRECTORY, REQUEST, NONINTERUPTINGMESSAGES, CHANGEDATALANG, CHANGEACTIVITY, COPY_TEXT, FORMATCONDITIONS, REPORTPARAMETERS, CHOOSEDATE, NEWWEBUI, IERPARAMETERS, OPEN_URL, WEB, BACKEND, CMDACK, RBHP, PUBLISHMESSAGES, REGISTERMESSAGETYPE, FILE_SHOW, GETIFSUSERS, BOOKMARK, FAVORITE, CHANGEROLE, REFRESHTOPMENU, IFS_ADD_MASTERDATA, ODMUPLOADREADY, UNKNOWN;

		public static SessionChildTags toEnum(String a_str)
		{
			SessionChildTags result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	/**
	 * Attributes are read before the children because SESSIONXMLVERSION decides the XForm flag
	 * that FormState must have, and because parseCharts needs the session id. Children are then
	 * handled in document order; for setter-based parts a later element of the same kind
	 * overwrites an earlier one, while add-based parts accumulate.
	 */
	private static SessionUpdate buildSession(Element a_element, IsHandleStore handleStore)
	{
		SessionUpdate session = new SessionUpdate();
		parseSessionAttributes(session, a_element, handleStore);

		FormState formState = new FormState();
		// Must follow parseSessionAttributes; the flag is copied once here and not refreshed if
		// later data changes the session.
		formState.setXForm(session.isXForm());

		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			// Upper-casing lets child tags match the enum whatever their case.
			String tag = element.getTagName().toUpperCase();
			SessionChildTags tagEnum = SessionChildTags.toEnum(tag);
			switch (tagEnum)
			{
				case ACTIONS:
					session.setNodeActions(parseActions(element));
				break;
				case TUPLES:
					parseTuples(session, element);
				break;
				case COMMANDS:
					parseCommands(session, element);
				break;
				case MENUS:
					parseMenus(session, element);
				break;
				case FILTERS:
					parseFilters(session, element);
				break;
				case MESSAGES:
					parseMessages(session, element);
				break;
				case SETFOCUS:
					parseSetFocusElement(session, element);
				break;
				case INPUT:
					session.setInputMessage(parseInput(session, element));
				break;
				case MENU:
					session.setInputOptions(parseInput(session, element));
				break;
				case PROGRESS:
					session.setProgress(parseProgress(element));
				break;
				case TABS:
					parseTabs(session, element);
				break;
				case NODES:
				{
					// One-element array used as a counter that the recursion in parseNodes can
					// increment; it restarts at zero for each NODES element.
					int[] count = {0};
					session.setNodes(parseNodes(element, 0, count));
				}
				break;
				case SELECTED:
					session.setSelectedNode(parseSelectedNode(element));
				break;
				case ICONSETS:
					session.setIcons(parseIcons(element));
				break;
				case AUTOSUGGEST:
					parseAutoSuggests(session, element);
				break;
				case CHOOSECOLOR:
					session.setColor(parseColorpicker(session, element));
				break;
				case SATELLITES:
					session.setSatelliteUpdates(parseSatelliteUpdates(element));
				break;
				case NONINTERUPTINGMESSAGES:
					parseNontIntMessages(session, element);
				break;
				case STATUS:
					parseStatus(session, element);
				break;
				case FILE_COPY:
					parseFileCopy(session, element, handleStore);
				break;
				case CHANGECOMPANY:
					parseChangeCompany(session, element);
				break;
				case CHANGEDATALANG:
					parseChangeDataLanguage(session, element);
				break;
				case CHANGEACTIVITY:
					parseChangeActivity(session, element);
				break;
				case COPY_TEXT:
					parseCopyText(session, element);
				break;
				case CHOOSEDATE:
					parseChooseDate(session, element);
				break;
				case FORM:
					parseForm(session, element, formState);
				break;
				case TEXT:
					parseText(session, element);
				break;
				case MOVEFOCUS:
					parseMoveFocusElement(session, element);
				break;
				case DROPFROM:
					session.setDropFrom(parseDropFrom(element));
				break;
				case NEWWEBUI:
					session.setNewUiInfo(parseNewUI(element));
				break;
				case OPEN_URL:
					session.setOpenUrl(parseOpenUrl(element));
				break;
				case CHARTS:
					parseCharts(session, element);
				break;
				case WEB:
					parseWorkbenchWeb(session, element);
				break;
				case BACKEND:
					parseWorkbenchBackend(session, element);
				break;
				case CMDACK:
					parseWorkbenchCmdAck(session, element);
				break;
				case FILE_SHOW:
					parseFileToShow(session, element, handleStore);
				break;
				case ACTIVITIES:
				case RESOURCES:
				case CONSTRAINTS:
				case RESERVATIONS:
					// All four tags share one path; parseScheduleUpdate re-dispatches on the exact
					// upper-case tag name and the session merges the partial update into its
					// schedule data.
					session.mergeScheduleUpdate(parseScheduleUpdate(element));
				break;
				case SCHEDULE:
					session.setSchedule(parseSchedule(element));
				break;
				case RBHP:
					parseRBHPProperties(session, element);
				break;
				case PUBLISHMESSAGES:
					parsePublishMessages(session, element);
				break;
				case GETIFSUSERS:
					parseGetIfsUsers(session, element);
				break;
				case BOOKMARK:
					parseBookmark(session, element);
				break;
				case FAVORITE:
					parseFavorite(session, element);
				break;
				case CHANGEROLE:
					parseChangeRole(session, element);
				break;
				case REFRESHTOPMENU:
					// REFRESHTOPMENU is a pure flag: its presence sets the value and its content
					// and attributes are not read; ODMUPLOADREADY below works the same way.
					session.setRefreshTopMenu(true);
				break;
				case IFS_ADD_MASTERDATA:
					parseIfsAddMasterdata(session, element);
				break;
				case ODMUPLOADREADY:
					session.setODMUploadReady(true);
				break;
				default:
				break;
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
		return session;
	}

	/**
	 * Reads satellite enable and active states. The loop stops at the first child that is not a
	 * SATELLITE element (case-insensitive), so satellites after any other tag are not read.
	 */
	private static SatelliteUpdate[] parseSatelliteUpdates(Element a_element)
	{
		ArrayList<SatelliteUpdate> updates = new ArrayList<SatelliteUpdate>();

		Element satElement = XmlUtil.getFirstChildElement(a_element);
		while (satElement != null
				&& "SATELLITE".equalsIgnoreCase(satElement.getTagName()))
		{
			String sid = satElement.getAttribute("SID");
			// Enabled unless STATE is DISABLED in any case; a missing STATE gives an empty string
			// and so counts as enabled.
			boolean enabled = !"DISABLED".equalsIgnoreCase(satElement.getAttribute("STATE"));
			boolean active = Boolean.parseBoolean(satElement.getAttribute("ACTIVE"));
			updates.add(new SatelliteUpdate(sid, enabled, active));
			satElement = XmlUtil.getNextSiblingElement(satElement);
		}
		return updates.toArray(new SatelliteUpdate[updates.size()]);
	}

	/**
	 * Like parseSatelliteUpdates, the loop ends at the first child that is not a tab element; each
	 * tab is checked in turn, so the last active tab with a usable number sets the current tab.
	 */
	private static void parseTabs(SessionUpdate a_session, Element a_element)
	{
		Element tabElement = XmlUtil.getFirstChildElement(a_element);
		while (tabElement != null
				&& "tab".equalsIgnoreCase(tabElement.getTagName()))
		{
			parseTab(a_session, tabElement);
			tabElement = XmlUtil.getNextSiblingElement(tabElement);
		}
	}

	private static void parseTab(SessionUpdate a_sessionUpdate, Element a_tab_element)
	{
		// These assertions run only with assertions enabled on the JVM.
		assert (a_tab_element != null);
		assert ("tab".equalsIgnoreCase(a_tab_element.getTagName()));

		String isActive = a_tab_element.getAttribute("ACTIVE");
		String number = a_tab_element.getAttribute("NUMBER");
		// Only an ACTIVE value of true (any case) together with a non-blank NUMBER changes the
		// current tab; a NUMBER such as "x3" is logged and the tab is left unchanged.
		if ("true".equalsIgnoreCase(isActive)
				&& StringUtils.isNotBlank(number))
		{
			try
			{
				a_sessionUpdate.setCurrentActiveTab(Integer.valueOf(number));
			}
			catch (NumberFormatException nfe)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing Tab number", nfe);
			}
		}
	}

	private static void parsePublishMessages(SessionUpdate a_session, Element a_element)
	{
		// Every element child is treated as a message, whatever its tag name.
		if (a_element != null)
		{
			Element child = XmlUtil.getFirstChildElement(a_element);
			while (child != null)
			{
				parsePublishMessage(a_session, child);
				child = XmlUtil.getNextSiblingElement(child);
			}
		}
	}

	private static void parsePublishMessage(SessionUpdate a_session, Element element)
	{
		// A missing TYPE gives an empty string, since DOM getAttribute returns "" for absent
		// attributes; the whole element, attributes and children, is converted to JSON as the
		// payload.
		String messageType = element.getAttribute("TYPE");
		final String jsonData = JsonUtil.xmlToJson(element);
		final OutgoingMessageInfo message = new OutgoingMessageInfo(messageType, jsonData);
		a_session.addOutgoingMessage(message);
	}

	private static void parseGetIfsUsers(SessionUpdate a_session, Element a_element)
	{
		// The Tenant read from the parent is copied onto every user; attribute names here are
		// case-sensitive, so CommonName must match exactly.
		final String tenant = a_element.getAttribute("Tenant");

		Element userElement = XmlUtil.getFirstChildElement(a_element);
		while (userElement != null)
		{
			// Non-USER children are skipped without a log entry.
			if ("USER".equalsIgnoreCase(userElement.getTagName()))
			{
				final LookupUser user = new LookupUser();
				user.setCommonName(userElement.getAttribute("CommonName"));
				user.setEmailAddress(userElement.getAttribute("EmailAddress"));
				user.setIdentity2(userElement.getAttribute("Identity2"));
				user.setTenant(tenant);
				a_session.addLookupUser(user);
			}
			userElement = XmlUtil.getNextSiblingElement(userElement);
		}
	}

	/**
	 * Only the first child element is examined; if it is not a TYPE element, nothing is added to
	 * the session at all.
	 */
	private static void parseIfsAddMasterdata(SessionUpdate a_session, Element a_element)
	{
		IfsMasterData ifsMasterData = new IfsMasterData();
		ifsMasterData.setTenant(a_element.getAttribute("tenant"));

		Element typeElement = XmlUtil.getFirstChildElement(a_element);
		if (typeElement != null && "TYPE".equalsIgnoreCase(typeElement.getTagName()))
		{
			ifsMasterData.setTypeName(typeElement.getAttribute("name"));

			Element itemElement = XmlUtil.getFirstChildElement(typeElement);
			while (itemElement != null)
			{
				if ("ITEM".equalsIgnoreCase(itemElement.getTagName()))
				{
					// Each ITEM contributes its name attribute and full text content; children of
					// other tags are skipped.
					ifsMasterData.addItem(itemElement.getAttribute("name"), itemElement.getTextContent());
				}
				itemElement = XmlUtil.getNextSiblingElement(itemElement);
			}
			a_session.addIfsAddMasterData(ifsMasterData);
		}
	}

	/**
	 * Dispatches an incremental schedule update by tag. The comparisons are case-sensitive, unlike
	 * the upper-cased dispatch in buildSession, and a tag matching none of them reaches the final
	 * null.
	 */
	private static Schedule.Update parseScheduleUpdate(Element a_element)
	{
		if ("ACTIVITIES".equals(a_element.getTagName()))
		{
			return parseScheduleActivityUpdates(a_element);
		}
		else if ("RESOURCES".equals(a_element.getTagName()))
		{
			return parseScheduleResourceUpdates(a_element);
		}
		else if ("CONSTRAINTS".equals(a_element.getTagName()))
		{
			return parseScheduleConstraintUpdates(a_element);
		}
		else if ("RESERVATIONS".equals(a_element.getTagName()))
		{
			return parseScheduleReservationUpdates(a_element);
		}
		assert (false);
		return null;
	}

	/**
	 * Builds partial activity changes. Only ACTIVITY children with an ID are used. Optional
	 * attributes become null when absent rather than the empty string getAttribute would return,
	 * and DELETE is true only for "true" in any case. The child-activity list passed to the
	 * constructor is null.
	 */
	private static Schedule.Update parseScheduleActivityUpdates(Element a_element)
	{
		String format = a_element.getAttribute("DATEFORMAT");
		ArrayList<Schedule.Activity> activities = new ArrayList<Schedule.Activity>();
		Element child = XmlUtil.getFirstChildElement(a_element);
		while (child != null)
		{
			if ("ACTIVITY".equals(child.getTagName()) && child.hasAttribute("ID"))
			{
				String id = child.getAttribute("ID");
				String name = child.hasAttribute("NAME") ? child.getAttribute("NAME") : null;
				boolean delete = "true".equalsIgnoreCase(child.getAttribute("DELETE"));
				String legend = child.hasAttribute("LEGEND") ? child.getAttribute("LEGEND") : null;
				String start = child.hasAttribute("START") ? child.getAttribute("START") : null;
				String end = child.hasAttribute("END") ? child.getAttribute("END") : null;
				Integer completion = null;
				if (child.hasAttribute("PERC_COMPLETED"))
				{
					try
					{
						// PERC_COMPLETED goes through parseFloat, is truncated to int and clamped
						// to 0..100: "99,7" fails the first parse, becomes "99.7" and gives 99;
						// "150" gives 100; "-5" gives 0. An unparseable value is logged and
						// completion stays null.
						completion = Math.max(0, Math.min(100, (int) parseFloat(child.getAttribute("PERC_COMPLETED"))));
					}
					catch (NumberFormatException ex)
					{
						LOG.error(Logger.EVENT_FAILURE, "Error parsing ACTIVITY PERC_COMPLETED attribute", ex);
					}
				}
				List<Schedule.Activity.Division> divisions = parseDivisions(child);
				List<Schedule.Property> properties = parseProperties(child);
				activities.add(new Schedule.Activity(id, name, format, start, end, delete, legend, completion, null, divisions, properties, true));
			}
			child = XmlUtil.getNextSiblingElement(child);
		}
		return new Schedule.Update(activities.toArray(new Schedule.Activity[activities.size()]));
	}

	/**
	 * Builds partial resource changes from RESOURCE children that have an ID. QUANTITY is
	 * truncated through parseInt, so "2.9" gives 2, and is null when absent; the child-resource
	 * list passed on is null.
	 */
	private static Schedule.Update parseScheduleResourceUpdates(Element a_element)
	{
		ArrayList<Schedule.Resource> resources = new ArrayList<Schedule.Resource>();
		Element child = XmlUtil.getFirstChildElement(a_element);
		while (child != null)
		{
			if ("RESOURCE".equals(child.getTagName()) && child.hasAttribute("ID"))
			{
				String id = child.getAttribute("ID");
				String name = child.hasAttribute("NAME") ? child.getAttribute("NAME") : null;
				Integer quantity = child.hasAttribute("QUANTITY") ? parseInt(child.getAttribute("QUANTITY")) : null;
				boolean delete = "true".equalsIgnoreCase(child.getAttribute("DELETE"));
				List<Schedule.Property> properties = parseProperties(child);
				resources.add(new Schedule.Resource(id, name, delete, quantity, null, properties));
			}
			child = XmlUtil.getNextSiblingElement(child);
		}
		return new Schedule.Update(resources.toArray(new Schedule.Resource[resources.size()]));
	}

	/**
	 * A CONSTRAINT is used only when FROM, TO and TYPE are all present; others are skipped
	 * silently.
	 */
	private static Schedule.Update parseScheduleConstraintUpdates(Element a_element)
	{
		ArrayList<Schedule.Constraint> constraints = new ArrayList<Schedule.Constraint>();
		Element child = XmlUtil.getFirstChildElement(a_element);
		while (child != null)
		{
			if ("CONSTRAINT".equals(child.getTagName())
					&& child.hasAttribute("FROM")
					&& child.hasAttribute("TO")
					&& child.hasAttribute("TYPE"))
			{
				String from = child.getAttribute("FROM");
				String to = child.getAttribute("TO");
				// TYPE is turned into an enum constant name by replacing each hyphen with an
				// underscore, so a value X-Y looks up the constant X_Y.
				Schedule.Constraint.Type type = Schedule.Constraint.Type.valueOf(child.getAttribute("TYPE").replace('-', '_'));
				boolean delete = "true".equalsIgnoreCase(child.getAttribute("DELETE"));
				constraints.add(new Schedule.Constraint(from, to, type, delete));
			}
			child = XmlUtil.getNextSiblingElement(child);
		}
		return new Schedule.Update(constraints.toArray(new Schedule.Constraint[constraints.size()]));
	}

	/**
	 * RESERVATION children need both ACTIVITY and RESOURCE; note the constructor takes the
	 * resource first and the activity second.
	 */
	private static Schedule.Update parseScheduleReservationUpdates(Element a_element)
	{
		ArrayList<Schedule.Reservation> reservations = new ArrayList<Schedule.Reservation>();
		Element child = XmlUtil.getFirstChildElement(a_element);
		while (child != null)
		{
			if ("RESERVATION".equals(child.getTagName())
					&& child.hasAttribute("ACTIVITY")
					&& child.hasAttribute("RESOURCE"))
			{
				String activity = child.getAttribute("ACTIVITY");
				String resource = child.getAttribute("RESOURCE");
				boolean delete = "true".equalsIgnoreCase(child.getAttribute("DELETE"));
				reservations.add(new Schedule.Reservation(resource, activity, delete));
			}
			child = XmlUtil.getNextSiblingElement(child);
		}
		return new Schedule.Update(reservations.toArray(new Schedule.Reservation[reservations.size()]));
	}

	/**
	 * Builds a full schedule. DELETE_NOT_ALLOWED is inverted into deleteAllowed, so deletion is
	 * allowed unless it is "true". TYPE ALL enables both views, GANTT or SCHEDULE one each, and
	 * any other value, including a missing one, neither. DEFAULT_TYPE SCHEDULE starts in the
	 * schedule view.
	 */
	private static Schedule parseSchedule(Element a_element)
	{
		boolean deleteAllowed = !"true".equalsIgnoreCase(a_element.getAttribute("DELETE_NOT_ALLOWED"));
		boolean expandAll = "true".equalsIgnoreCase(a_element.getAttribute("EXPAND_ALL_ROWS"));
		boolean showCompletion = "true".equalsIgnoreCase(a_element.getAttribute("SHOW_COMPLETION"));
		String type = a_element.getAttribute("TYPE");
		boolean showGantt = "ALL".equals(type) || "GANTT".equals(type);
		boolean showSchedule = "ALL".equals(type) || "SCHEDULE".equals(type);
		boolean startSchedule = "SCHEDULE".equals(a_element.getAttribute("DEFAULT_TYPE"));

		Schedule.Activity rootActivity = null;
		Element elemActivities = XmlUtil.getFirstChildElementNamed(a_element, "ACTIVITIES", false);
		if (elemActivities != null)
		{
			String format = elemActivities.getAttribute("DATEFORMAT");
			List<Schedule.Activity> activities = parseActivities(elemActivities, format);
			// Only the first top-level activity becomes the root; further top-level siblings are
			// parsed but dropped. The same holds for resources below.
			rootActivity = activities.isEmpty() ? null : activities.get(0);
		}

		Schedule.Resource rootResource = null;
		Element elemResources = XmlUtil.getFirstChildElementNamed(a_element, "RESOURCES", false);
		if (elemResources != null)
		{
			List<Schedule.Resource> resources = parseResources(elemResources);
			rootResource = resources.isEmpty() ? null : resources.get(0);
		}

		// Each of these child sections is optional; the parse methods accept a null element and
		// return an empty array.
		Schedule.Legend[] legends = parseLegends(XmlUtil.getFirstChildElementNamed(a_element, "LEGENDS", false));
		Schedule.Constraint[] constraints = parseConstraints(XmlUtil.getFirstChildElementNamed(a_element, "CONSTRAINTS", false));
		Schedule.Reservation[] reservations = parseReservations(XmlUtil.getFirstChildElementNamed(a_element, "RESERVATIONS", false));

		return new Schedule(legends, rootActivity, rootResource, constraints, reservations, showGantt, showSchedule, startSchedule, deleteAllowed, expandAll, showCompletion);
	}

	/**
	 * Every element child counts as a legend; its tag is not checked, and missing attributes
	 * become empty strings.
	 */
	private static Schedule.Legend[] parseLegends(Element a_element)
	{
		ArrayList<Schedule.Legend> legends = new ArrayList<Schedule.Legend>();
		if (a_element != null)
		{
			Element child = XmlUtil.getFirstChildElement(a_element);
			while (child != null)
			{
				String id = child.getAttribute("ID");
				String description = child.getAttribute("DESCRIPTION");
				String color = child.getAttribute("COLOR");
				legends.add(new Schedule.Legend(id, description, color));
				child = XmlUtil.getNextSiblingElement(child);
			}
		}
		return legends.toArray(new Schedule.Legend[legends.size()]);
	}

	/**
	 * Parses an activity tree recursively, with the date format passed down from the ACTIVITIES
	 * element. The ids set is local to one level, so a repeated ID among siblings is skipped (the
	 * first wins), while the same ID under different parents is kept. Unlike the update variant,
	 * absent attributes are empty strings, not null.
	 */
	private static List<Schedule.Activity> parseActivities(Element a_element, String format)
	{
		ArrayList<Schedule.Activity> activities = new ArrayList<Schedule.Activity>();
		Set<String> ids = new HashSet<String>();
		Element child = XmlUtil.getFirstChildElement(a_element);
		while (child != null)
		{
			if ("ACTIVITY".equals(child.getTagName()))
			{
				String id = child.getAttribute("ID");
				if (ids.add(id))
				{
					String name = child.getAttribute("NAME");
					String legend = child.getAttribute("LEGEND");
					String start = child.getAttribute("START");
					String end = child.getAttribute("END");
					Integer completion = null;
					List<Schedule.Activity.Division> divisions = parseDivisions(child);
					// The recursive call sees the same children, but only ACTIVITY elements count
					// there, so DIVISION and PROPERTY children do not become activities.
					List<Schedule.Activity> childActivities = parseActivities(child, format); // recursion
					List<Schedule.Property> properties = parseProperties(child);
					// Completion is read only for leaf activities; an activity with child
					// activities keeps completion null even if it has PERC_COMPLETED.
					if (childActivities.isEmpty() && child.hasAttribute("PERC_COMPLETED"))
					{
						try
						{
							completion = Math.max(0, Math.min(100, (int) parseFloat(child.getAttribute("PERC_COMPLETED"))));
						}
						catch (NumberFormatException ex)
						{
							LOG.error(Logger.EVENT_FAILURE, "Error parsing ACTIVITY PERC_COMPLETED", ex);
						}
					}
					activities.add(new Schedule.Activity(id, name, format, start, end, false, legend, completion, childActivities, divisions, properties, true));
				}
			}
			child = XmlUtil.getNextSiblingElement(child);
		}
		return activities;
	}

	/**
	 * Accepts both decimal separators: "12.5" parses directly, and "12,5" fails once, has commas
	 * replaced by dots and then parses as 12.5. If the second attempt also fails, its
	 * NumberFormatException reaches the caller; an empty string fails both attempts.
	 */
	private static float parseFloat(String s)
	{
		float f = 0;
		try
		{
			f = Float.parseFloat(s);
		}
		catch (NumberFormatException e)
		{
			s = s.replace(',', '.');
			f = Float.parseFloat(s);
		}
		return f;
	}

	/**
	 * Truncates toward zero through the float value: "3,9" gives 3 and "-1.5" gives -1.
	 * Float-to-int casts saturate, so huge values become Integer.MAX_VALUE.
	 */
	private static int parseInt(String s)
	{
		float f = parseFloat(s);
		return (int) f;
	}

	/**
	 * Reads DIVISION children of an activity. Each start and end percentage is clamped to 0..100
	 * as a float, so "120" becomes 100. A missing or bad percentage makes parseFloat throw; the
	 * catch logs it and skips only that division.
	 */
	private static List<Schedule.Activity.Division> parseDivisions(Element a_element)
	{
		ArrayList<Schedule.Activity.Division> divisions = new ArrayList<Schedule.Activity.Division>();
		Element child = XmlUtil.getFirstChildElement(a_element);
		while (child != null)
		{
			if ("DIVISION".equals(child.getTagName()))
			{
				try
				{
					float start = Math.max(0, Math.min(100, parseFloat(child.getAttribute("START_PERCENTAGE"))));
					float end = Math.max(0, Math.min(100, parseFloat(child.getAttribute("END_PERCENTAGE"))));
					String legend = child.getAttribute("LEGEND");
					divisions.add(new Schedule.Activity.Division(start, end, legend));
				}
				catch (RuntimeException ex)
				{
					LOG.error(Logger.EVENT_FAILURE, "Error parsing division attribute", ex);
				}
			}
			child = XmlUtil.getNextSiblingElement(child);
		}
		return divisions;
	}

	/**
	 * Parses a resource tree recursively with per-level duplicate-ID filtering. QUANTITY defaults
	 * to 1 and is truncated through parseInt. If anything in a resource fails, that resource and
	 * its subtree are dropped; because its ID was already added to ids, a later sibling with the
	 * same ID is skipped too.
	 */
	private static List<Schedule.Resource> parseResources(Element a_element)
	{
		ArrayList<Schedule.Resource> resources = new ArrayList<Schedule.Resource>();
		Set<String> ids = new HashSet<String>();
		Element child = XmlUtil.getFirstChildElement(a_element);
		while (child != null)
		{
			if ("RESOURCE".equals(child.getTagName()))
			{
				try
				{
					String id = child.getAttribute("ID");
					if (ids.add(id))
					{
						String name = child.getAttribute("NAME");
						int quantity = child.hasAttribute("QUANTITY") ? parseInt(child.getAttribute("QUANTITY")) : 1;
						List<Schedule.Resource> childResources = parseResources(child); // recursion
						List<Schedule.Property> properties = parseProperties(child);
						resources.add(new Schedule.Resource(id, name, false, quantity, childResources, properties));
					}
				}
				catch (RuntimeException ex)
				{
					LOG.error(Logger.EVENT_FAILURE, "Error parsing Resource attribute", ex);
				}
			}
			child = XmlUtil.getNextSiblingElement(child);
		}
		return resources;
	}

	/**
	 * Reads PROPERTY children into id, label and value triples; VALUE is null when absent, which
	 * also bypasses the tooltip clean-up below.
	 */
	private static List<Schedule.Property> parseProperties(Element a_element)
	{
		ArrayList<Schedule.Property> properties = new ArrayList<Schedule.Property>();
		Element child = XmlUtil.getFirstChildElement(a_element);
		while (child != null)
		{
			if ("PROPERTY".equals(child.getTagName()))
			{
				String id = child.getAttribute("ID");
				String label = child.getAttribute("LABEL");
				String value = child.hasAttribute("VALUE") ? child.getAttribute("VALUE") : null;
				if ("TOOLTIP".equals(id) && value != null)
				{
					// turn html markup and escaped line breaks into plain line breaks
					if (value.startsWith("<html>"))
					{
						// For example "<html>a<br>b</html>" becomes "a", a newline, then "b"; the
						// br replacement is done only when the value starts with the html tag.
						value = value.replace("<html>", "").replace("</html>", "").replace("<br>", "\n").replace("<BR>", "\n");
					}
					// The regex matches a literal backslash followed by n, so the two characters
					// of an escaped line break in the attribute become a real newline whether or
					// not the value was html.
					value = value.replaceAll("\\\\n", "\n");
				}

				properties.add(new Schedule.Property(id, label, value));
			}
			child = XmlUtil.getNextSiblingElement(child);
		}
		return properties;
	}

	/**
	 * Every element child is a constraint regardless of tag, without the attribute-presence checks
	 * of the update variant; a bad TYPE or other runtime failure is logged and only that child is
	 * skipped, and DELETE is fixed to false.
	 */
	private static Schedule.Constraint[] parseConstraints(Element a_element)
	{
		ArrayList<Schedule.Constraint> constraints = new ArrayList<Schedule.Constraint>();
		if (a_element != null)
		{
			Element child = XmlUtil.getFirstChildElement(a_element);
			while (child != null)
			{
				try
				{
					String from = child.getAttribute("FROM");
					String to = child.getAttribute("TO");
					Schedule.Constraint.Type type = Schedule.Constraint.Type.valueOf(child.getAttribute("TYPE").replace('-', '_'));
					constraints.add(new Schedule.Constraint(from, to, type, false));
				}
				catch (RuntimeException ex)
				{
					LOG.error(Logger.EVENT_FAILURE, "Error parsing constraints attribute", ex);
				}
				child = XmlUtil.getNextSiblingElement(child);
			}
		}
		return constraints.toArray(new Schedule.Constraint[constraints.size()]);
	}

	/**
	 * Every element child is a reservation with no attribute checks; missing ACTIVITY or RESOURCE
	 * become empty strings, and DELETE is fixed to false.
	 */
	private static Schedule.Reservation[] parseReservations(Element a_element)
	{
		ArrayList<Schedule.Reservation> reservations = new ArrayList<Schedule.Reservation>();
		if (a_element != null)
		{
			Element child = XmlUtil.getFirstChildElement(a_element);
			while (child != null)
			{
				String activity = child.getAttribute("ACTIVITY");
				String resource = child.getAttribute("RESOURCE");
				reservations.add(new Schedule.Reservation(resource, activity, false));
				child = XmlUtil.getNextSiblingElement(child);
			}
		}
		return reservations.toArray(new Schedule.Reservation[reservations.size()]);
	}

	/**
	 * Describes a backend file for the client to open: the first child element carries the path,
	 * MIME type, window options and the REMOVE flag. The file is registered in the handle store
	 * and the client receives only the integer handle, never the backend path. forceDownload is
	 * set when the MIME type is not one the browser can display.
	 */
	private static void parseFileToShow(SessionUpdate a_session, Element a_element, IsHandleStore handleStore)
	{
		Element elem = XmlUtil.getFirstChildElement(a_element);
		String filePath = elem.getAttribute("REMOTEFILE");
		String contentType = elem.getAttribute("MIME");
		boolean newWindow = Boolean.parseBoolean(elem.getAttribute("NEWWINDOW"));
		boolean forceDownload = !canBrowserShow(contentType);
		String windowTitle = elem.getAttribute("TITLE");
		String suggestedFileName = elem.getAttribute("LOCALFILE");
		boolean removeFile = Boolean.parseBoolean(elem.getAttribute("REMOVE"));

		// The handle store keeps the BackendDownloadFile, including its REMOVE flag, so a later
		// request with this integer can find the backend file.
		Integer hiddenFilePath = handleStore.createHandle(new BackendDownloadFile(filePath, contentType, suggestedFileName, removeFile));
		a_session.setFileToShowInfo(new FileToShowInfo(hiddenFilePath, newWindow, windowTitle, forceDownload));
	}
	/** Array of known types (prefixes) that we know can be shown in a browser */
	private static final String[] s_knownTypes = {
		"application/pdf",
		"text/",
		"audio/",
		"image/",
		"video/",
	};

	/**
	 * Prefix match against s_knownTypes: "text/plain" and "image/png" match, "application/json"
	 * does not. The match is case-sensitive, so "IMAGE/PNG" returns false, and an empty MIME
	 * string returns false, forcing a download.
	 */
	private static boolean canBrowserShow(String contentType)
	{
		for (String type : s_knownTypes)
		{
			if (contentType.startsWith(type))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * BACKEND and WEB elements fill the same WorkbenchInfo through getOrCreateWorkbenchInfo, so
	 * they may arrive in either order within one session.
	 */
	private static void parseWorkbenchBackend(SessionUpdate a_session, Element a_element)
	{
		WorkbenchInfo info = getOrCreateWorkbenchInfo(a_session);
		info.setBackendUrl(a_element.getAttribute("URL"));
		info.setTicket(a_element.getAttribute("TICKET"));
	}

	private static void parseWorkbenchWeb(SessionUpdate a_session, Element a_element)
	{
		WorkbenchInfo info = getOrCreateWorkbenchInfo(a_session);
		info.setWebUrl(a_element.getAttribute("URL"));
		info.setConId(a_element.getAttribute("CONID"));
		info.setQuery(a_element.getAttribute("QUERY"));
	}

	/**
	 * Creates the WorkbenchInfo on first use and stores it on the session so the next caller
	 * receives the same object.
	 */
	private static WorkbenchInfo getOrCreateWorkbenchInfo(SessionUpdate a_session)
	{
		WorkbenchInfo info = a_session.getWorkbenchInfo();
		if (info == null)
		{
			info = new WorkbenchInfo();
			a_session.setWorkbenchInfo(info);
		}
		return info;
	}

	/**
	 * The acknowledgement value is the element's whole text content, and the ID attribute
	 * identifies the command being acknowledged.
	 */
	private static void parseWorkbenchCmdAck(SessionUpdate a_session, Element a_element)
	{
		CommandAckInfo info = new CommandAckInfo();
		info.setId(a_element.getAttribute("ID"));
		info.setValue(a_element.getTextContent());
		a_session.setCmdAckInfo(info);
	}

	/**
	 * Builds a progress dialog description. BUTTON must exactly match a CancelMode constant or is
	 * logged and left null. TITLE is null when absent, and BAR is a three-state value: null when
	 * absent, true only for ON, false otherwise. VALUE defaults to 0 when missing or invalid.
	 */
	private static ProgressInfo parseProgress(Element a_element)
	{
		ProgressInfo.CancelMode cancelMode = null;
		if (a_element.hasAttribute("BUTTON"))
		{
			try
			{
				cancelMode = ProgressInfo.CancelMode.valueOf(a_element.getAttribute("BUTTON"));
			}
			catch (RuntimeException e)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing Progress BUTTON", e);
			}
		}
		String title = a_element.hasAttribute("TITLE") ? a_element.getAttribute("TITLE") : null;
		Boolean hasBar = a_element.hasAttribute("BAR") ? "ON".equals(a_element.getAttribute("BAR")) : null;
		int value = 0;

		if (a_element.hasAttribute("VALUE"))
		{
			try
			{
				value = Integer.parseInt(a_element.getAttribute("VALUE"));
			}
			catch (RuntimeException e)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing Progress VALUE", e);
			}
		}

		// A TreeMap orders the messages by numeric ID instead of document order, and a repeated ID
		// keeps the last text: IDs 3, 1, 3 give the text for 1 followed by the second text for 3.
		// A non-numeric ID is not caught here.
		Map<Integer, String> messagesMap = new TreeMap<Integer, String>();
		Element messageElement = XmlUtil.getFirstChildElement(a_element);
		while (messageElement != null)
		{
			int id = Integer.parseInt(messageElement.getAttribute("ID"));
			String text = messageElement.getAttribute("TEXT");
			messagesMap.put(id, text);

			messageElement = XmlUtil.getNextSiblingElement(messageElement);
		}
		return new ProgressInfo(title, value, hasBar, cancelMode, new ArrayList<String>(messagesMap.values()));
	}

	/**
	 * Collects the text of each CODE child (case-insensitive), in document order; other children
	 * are skipped.
	 */
	private static String[] parseDropFrom(Element a_element)
	{
		ArrayList<String> codes = new ArrayList<String>();
		Element child = XmlUtil.getFirstChildElement(a_element);
		while (child != null)
		{
			if ("CODE".equalsIgnoreCase(child.getTagName()))
			{
				codes.add(XmlUtil.getTextForNode(child));
			}
			child = XmlUtil.getNextSiblingElement(child);
		}
		return codes.toArray(new String[codes.size()]);
	}

	private static NewUiInfo parseNewUI(Element a_element)
	{
		// Attribute names here are lower case and dotted, unlike most of this document's
		// upper-case attributes; any missing one becomes an empty string.
		NewUiInfo info = new NewUiInfo(a_element.getAttribute("company"),
									   a_element.getAttribute("em.model.company"),
									   a_element.getAttribute("model"),
									   a_element.getAttribute("optimization.phase"),
									   a_element.getAttribute("version"),
									   a_element.getAttribute("user"));
		return info;
	}

	private static OpenUrlInfo parseOpenUrl(Element a_element)
	{
		String strMode = a_element.getAttribute("MODE");
		OpenUrlInfo.Mode mode;

		// MODE "2" opens inside the application, "3" opens inside and waits, and any other value,
		// including a missing MODE, opens externally.
		if ("2".equals(strMode))
		{
			mode = OpenUrlInfo.Mode.OpenInternal;
		}
		else if ("3".equals(strMode))
		{
			mode = OpenUrlInfo.Mode.OpenInternalWait;
		}
		else
		{
			mode = OpenUrlInfo.Mode.OpenExternal;
		}

		String title = a_element.getAttribute("TITLE");
		Element urlElement = XmlUtil.getFirstChildElementNamed(a_element, "URL", false);
		Element dlgElement = XmlUtil.getFirstChildElementNamed(a_element, "DIALOG", false);
		// The URL is the value of the URL element's first child node, so the element must exist
		// and start with its text; the DIALOG element is optional and leaves message and title
		// empty when absent.
		String url = urlElement.getFirstChild().getNodeValue();
		String redirParam = urlElement.getAttribute("REDIRECT");
		String dlgMessage = "";
		String dlgTitle = "";
		if (dlgElement != null)
		{
			dlgMessage = dlgElement.getAttribute("MESSAGE");
			dlgTitle = dlgElement.getAttribute("TITLE");
		}

		OpenUrlInfo info = new OpenUrlInfo(url, mode, title, dlgMessage, dlgTitle);
		info.setRedirParam(redirParam);
		return info;
	}

	/**
	 * Each element child becomes one action; TYPE must exactly match a NodeAction.Type constant,
	 * otherwise the action is logged and skipped while the others are kept.
	 */
	private static NodeAction[] parseActions(Element a_element)
	{
		ArrayList<NodeAction> actions = new ArrayList<NodeAction>();
		Element elem = XmlUtil.getFirstChildElement(a_element);
		while (elem != null)
		{
			try
			{
				actions.add(new NodeAction(elem.getAttribute("OBJECTID"),
						NodeAction.Type.valueOf(elem.getAttribute("TYPE"))));
			}
			catch (RuntimeException e)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing Node Action", e);
			}
			elem = XmlUtil.getNextSiblingElement(elem);
		}

		return actions.toArray(new NodeAction[actions.size()]);
	}

	private static String parseSelectedNode(Element a_element)
	{
		// Returns null rather than an empty string when OBJECTID is absent, so no selection can be
		// told apart from an empty id.
		return a_element.hasAttribute("OBJECTID") ? a_element.getAttribute("OBJECTID") : null;
	}

	/**
	 * Builds a tree of nodes recursively, one NodeInfo per child element. count is shared through
	 * the whole tree and limits descent at MAX_NODES. A node whose TYPE or numeric attributes fail
	 * to parse is logged and dropped with its subtree, but it has already been counted. maxColumns
	 * is tracked per level only.
	 */
	private static NodeInfo[] parseNodes(Element a_element, int level, int[] count)
	{
		ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
		Element elem = XmlUtil.getFirstChildElement(a_element);
		int maxColumns = 1;
		while (elem != null)
		{
			try
			{
				NodeInfo node = new NodeInfo();
				// Incremented before any attribute is checked, so failed nodes also use up part of
				// the MAX_NODES budget.
				count[0]++;
				node.setId(elem.getAttribute("OBJECTID"));
				node.setType(NodeInfo.Type.valueOf(elem.getAttribute("TYPE")));
				if (elem.hasAttribute("COLOR"))
				{
					node.setColor(elem.getAttribute("COLOR"));
				}
				if (elem.hasAttribute("ICONSETID"))
				{
					node.setIconId(Integer.parseInt(elem.getAttribute("ICONSETID")));
				}
				if (elem.hasAttribute("CONTEXT"))
				{
					node.setContextMenu(elem.getAttribute("CONTEXT"));
				}
				if (elem.hasAttribute("TOOLTIP"))
				{
					node.setTooltip(elem.getAttribute("TOOLTIP"));
				}
				int n = 1;
				if (elem.hasAttribute("DNR"))
				{
					// DNR gives the number of text columns and is at least 1, so "0" still yields
					// one text; it also raises this level's maxColumns.
					n = Math.max(1, Integer.parseInt(elem.getAttribute("DNR")));
					maxColumns = Math.max(n, maxColumns);
				}
				String[] texts = new String[n];
				for (int i = 0; i < texts.length; i++)
				{
					// Texts come from attributes D1, D2 and so on up to Dn; a missing one is an
					// empty string.
					String name = "D" + (i + 1);
					texts[i] = elem.getAttribute(name);
				}
				node.setTexts(texts);

				// Children are parsed only while fewer than 500 nodes have been counted; the node
				// that brings the count to 500 and every later node keep no children.
				if (count[0] < MAX_NODES)
				{
					NodeInfo[] children = parseNodes(elem, level++, count);
					// An empty child array is not set, so leaf nodes keep whatever default
					// NodeInfo has for children.
					if (children.length > 0)
					{
						node.setChildren(children);
					}
				}

				nodes.add(node);
			}
			catch (RuntimeException e)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing NodeInfo attribute", e);
			}
			elem = XmlUtil.getNextSiblingElement(elem);
		}
		// When any sibling has more than one column, every sibling at this level gets the same
		// maximum: siblings with DNR absent and DNR 3 hold 1 and 3 texts but both get maxColumns
		// 3.
		if (maxColumns > 1)
		{
			for (NodeInfo node : nodes)
			{
				node.setMaxColumns(maxColumns);
			}
		}
		return nodes.toArray(new NodeInfo[nodes.size()]);
	}

	/**
	 * Each child element defines one icon set by ICONSETID, and its first child element supplies
	 * the NAME and the icon data as text. A missing inner element or non-numeric id throws, and
	 * the catch skips only that icon.
	 */
	private static IconInfo[] parseIcons(Element a_element)
	{
		ArrayList<IconInfo> icons = new ArrayList<IconInfo>();
		Element elem = XmlUtil.getFirstChildElement(a_element);
		while (elem != null)
		{
			try
			{
				IconInfo icon = new IconInfo();
				icon.setId(Integer.parseInt(elem.getAttribute("ICONSETID")));
				Element child = XmlUtil.getFirstChildElement(elem);
				icon.setName(child.getAttribute("NAME"));
				icon.setData(child.getTextContent());
				icons.add(icon);
			}
			catch (RuntimeException e)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing IconInfo attribute", e);
			}
			elem = XmlUtil.getNextSiblingElement(elem);
		}
		return icons.toArray(new IconInfo[icons.size()]);
	}

	private static void parseStatus(SessionUpdate a_session, Element a_element)
	{
		// Each attribute is applied only when present, so absent ones leave earlier values
		// untouched, while a present but empty attribute sets an empty string.
		if (a_element.hasAttribute("NCRSSTATUS"))
		{
			a_session.setNcrsStatus(a_element.getAttribute("NCRSSTATUS"));
		}
		if (a_element.hasAttribute("MSG"))
		{
			a_session.setStatusMessage(a_element.getAttribute("MSG"));
		}
		if (a_element.hasAttribute("MODE"))
		{
			a_session.setStatusMode(a_element.getAttribute("MODE"));
		}
		if (a_element.hasAttribute("CURRENCY"))
		{
			a_session.setStatusCurrency(a_element.getAttribute("CURRENCY"));
		}
	}

	/**
	 * Turns file transfer requests into handle-based infos. For "download" (exact case) every
	 * child element is one file; for "upload" only the first child is used; any other DIRECTION is
	 * ignored. Backend paths are kept in the handle store and the client receives only handles.
	 */
	private static void parseFileCopy(SessionUpdate a_session, Element a_element, IsHandleStore a_handleStore)
	{
		String direction = a_element.getAttribute("DIRECTION");
		if ("download".equals(direction))
		{
			Element fileElem = XmlUtil.getFirstChildElement(a_element);
			while (fileElem != null)
			{
				String backendPath = fileElem.getAttribute("REMOTEFILE");
				String mimeType = fileElem.getAttribute("MIME");
				int size = Integer.parseInt(fileElem.getAttribute("SIZE"));
				// SIZE is parsed as an int and shown in human form by commons-io, for example 2048
				// gives "2 KB" and 1536 gives "1 KB" since the division rounds down.
				String humanSize = FileUtils.byteCountToDisplaySize(size);
				String suggestedFileName = fileElem.getAttribute("LOCALFILE");
				BackendDownloadFile file = new BackendDownloadFile(
						backendPath, mimeType, suggestedFileName, false);
				a_session.addDownloadFile(new FileDownloadInfo(
						a_handleStore.createHandle(file), file.getSuggestedFileName(), mimeType, humanSize));

				fileElem = XmlUtil.getNextSiblingElement(fileElem);
			}
		}
		else if ("upload".equals(direction))
		{
			Element fileElem = XmlUtil.getFirstChildElement(a_element);
			if (fileElem != null)
			{
				String backendPath = fileElem.getAttribute("REMOTEFILE");
				boolean isDirectory = Boolean.parseBoolean(fileElem.getAttribute("DIR"));
				BackendUploadFile file = new BackendUploadFile(backendPath, isDirectory);
				// DIR is true only for "true" in any case; the upload target and its directory
				// flag stay on the server behind the handle.
				a_session.setUploadFile(new FileUploadInfo(a_handleStore.createHandle(file), isDirectory));
			}
		}
	}

	private static void parseChangeCompany(SessionUpdate a_session, Element a_element)
	{
		// Only the first DEF child is used. An empty ID leaves the session unchanged; otherwise
		// the ID is trimmed, and DESC is trimmed only when non-empty, an empty DESC being passed
		// as is.
		Element defElem = XmlUtil.getFirstChildElementNamed(a_element, "DEF", false);
		if (defElem != null)
		{
			String id = defElem.getAttribute("ID");
			if (!StringUtils.isEmpty(id))
			{
				id = id.trim();
				String desc = defElem.getAttribute("DESC");
				if (!StringUtils.isEmpty(desc))
				{
					desc = desc.trim();
				}
				a_session.setChangeCompany(id, desc);
			}
		}
	}

	private static void parseChangeDataLanguage(SessionUpdate a_session, Element a_element)
	{
		// Same DEF rules as parseChangeCompany, producing a LanguageInfo instead of two strings.
		Element defElem = XmlUtil.getFirstChildElementNamed(a_element, "DEF", false);
		if (defElem != null)
		{
			String id = defElem.getAttribute("ID");
			if (!StringUtils.isEmpty(id))
			{
				id = id.trim();
				String desc = defElem.getAttribute("DESC");
				if (!StringUtils.isEmpty(desc))
				{
					desc = desc.trim();
				}
				a_session.setChangeDataLanguage(new LanguageInfo(id, desc));
			}
		}
	}

	private static void parseFilters(SessionUpdate a_session, Element a_element)
	{
		// Only the first FILTER child is read. Each of its children is one condition whose tag
		// name is the field name; OPERAND must match a FilterOperatorId constant, otherwise the
		// condition is logged and skipped.
		Element filterElem = XmlUtil.getFirstChildElementNamed(a_element, "FILTER", false);
		if (filterElem != null)
		{
			ArrayList<FilterFieldInfo> conditions = new ArrayList<FilterFieldInfo>();
			Element fieldElement = XmlUtil.getFirstChildElement(filterElem);
			while (fieldElement != null)
			{
				try
				{
					String name = fieldElement.getTagName();
					FilterOperatorId operator = FilterOperatorId.valueOf(fieldElement.getAttribute("OPERAND"));
					String date = fieldElement.getAttribute("DATE");
					// A non-empty DATE takes precedence over VALUE, so a date condition carries
					// its DATE string as the value.
					String value = !date.isEmpty() ? date : fieldElement.getAttribute("VALUE");
					conditions.add(new FilterFieldInfo(name, operator, value, null));
				}
				catch (RuntimeException ex)
				{
					LOG.error(Logger.EVENT_FAILURE, "Error parsing Filters attribute", ex);
				}
				fieldElement = XmlUtil.getNextSiblingElement(fieldElement);
			}
			// The filter is set whenever a FILTER element exists, even as an empty array when no
			// condition parsed.
			a_session.setFilter(conditions.toArray(new FilterFieldInfo[conditions.size()]));
		}
	}

	/**
	 * Shared by INPUT and MENU elements. The last MESSAGE child wins, OPTION children are added in
	 * document order, and other tags are ignored.
	 */
	private static Input parseInput(SessionUpdate a_session, Element a_element)
	{
		Input input = new Input();
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{

			if ("MESSAGE".equals(element.getTagName()))
			{
				Message message = parseMessage(element);
				input.setMessage(message);
			}
			else if ("OPTION".equals(element.getTagName()))
			{
				Option option = parseOption(element);
				input.addOption(option);
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
		return input;
	}

	private static String parseColorpicker(SessionUpdate a_session, Element a_element)
	{
		// Returns an empty string, not null, when COLOR is absent.
		String color = a_element.getAttribute("COLOR");
		return color;
	}

	private static Option parseOption(Element a_element)
	{
		Option option = new Option();
		option.setLabel(a_element.getTextContent().trim());
		option.setId(a_element.getAttribute("ID"));
		// Only the exact value "1" marks the default option.
		option.setDefault("1".equals(a_element.getAttribute("DEFAULTBUTTON")));
		return option;
	}

	private enum MessageAttribute
	{
		/**
		 * Message attribute names; parseMessage upper-cases attribute names before matching, so
		 * their case does not matter.
		 */
		CODE, SEVERITY, HASHELP, REMEMBER, UNKNOWN;

		public static MessageAttribute toEnum(String a_str)
		{
			MessageAttribute result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	/**
	 * Reads every attribute of the element and applies the known ones; HASHELP is true only for
	 * "true" in any case. Unknown names map to UNKNOWN and are ignored.
	 */
	private static Message parseMessage(Element a_element)
	{
		Message message = new Message();
		NamedNodeMap map = a_element.getAttributes();
		for (int i = 0; i < map.getLength(); ++i)
		{
			Node attributeNode = map.item(i);
			String name = attributeNode.getNodeName().toUpperCase();
			String value = attributeNode.getNodeValue();
			switch (MessageAttribute.toEnum(name))
			{
				case CODE:
					message.setCode(value);
					break;
				case SEVERITY:
					message.setSeverity(value);
					break;
				case HASHELP:
					message.setHasHelp(Boolean.parseBoolean(value));
					break;
				case REMEMBER:
					message.setRemember(value);
					break;
				case UNKNOWN:
				break;
				default:
					assert (false);
			}
		}
		// make linebreaks work
		message.setText(a_element.getTextContent().replace("\\n", "\n"));
		return message;
	}

	private static void parseMessages(SessionUpdate a_session, Element a_element)
	{
		// Only the exact upper-case "FALSE" clears commit-changes, while "true" in any case sets
		// it; any other value, including "false" or a missing attribute, leaves the session
		// unchanged.
		String moveFocus = a_element.getAttribute("MOVEFOCUS");
		if ("FALSE".equals(moveFocus))
		{
			a_session.setCommitChanges(false);
		}
		else if (Boolean.parseBoolean(moveFocus))
		{
			a_session.setCommitChanges(true);
		}

		ArrayList<Message> messages = new ArrayList<Message>();
		Element element = XmlUtil.getFirstChildElement(a_element);
		// Every element child is a message, whatever its tag.
		while (element != null)
		{
			Message message = parseMessage(element);
			messages.add(message);
			element = XmlUtil.getNextSiblingElement(element);
		}
		if (!messages.isEmpty())
		{
			String nonInterrupting = a_element.getAttribute("NONINTERRUPTING");
			// A NONINTERRUPTING of true appends the messages to the non-interrupting list;
			// otherwise they replace the session's messages. With no messages neither list is
			// touched.
			if (Boolean.parseBoolean(nonInterrupting))
			{
				a_session.addNonIntMessages(messages);
			}
			else
			{
				a_session.setMessages(messages);
			}
		}
	}

	private static void parseNontIntMessages(SessionUpdate a_session, Element a_element)
	{
		// Every element child is appended as one non-interrupting message, in document order.
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			Message message = parseMessage(element);
			a_session.addNonIntMessage(message);
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	private static void parseText(SessionUpdate a_session, Element a_element)
	{
		// ROWS and COLUMNS are required integers; if either is missing or invalid, the exception
		// is logged and no text update is set at all.
		try
		{
			int rows = Integer.parseInt(a_element.getAttribute("ROWS"));
			int cols = Integer.parseInt(a_element.getAttribute("COLUMNS"));
			boolean isReadOnly = "READONLY".equals(a_element.getAttribute("STATE"));
			boolean insert = "INSERT".equals(a_element.getAttribute("ACTION"));
			String title = a_element.getAttribute("TITLE");
			String value = XmlUtil.getTextForNode(a_element);
			a_session.setTextUpdate(new TextUpdate(rows, cols, isReadOnly, insert, title, value));
		}
		catch (RuntimeException e)
		{
			LOG.error(Logger.EVENT_FAILURE, "Error parsing text attribute", e);
		}
	}

	private static void parseChooseDate(SessionUpdate session, Element element)
	{
		// An empty string is stored when DATE is absent.
		session.setChooseDate(element.getAttribute("DATE"));
	}

	private enum FormChildTag
	{
		/**
		 * Child sections of a FORM element, matched after upper-casing the tag.
		 */
		MODEL, LAYOUT, GROUPS, FIELDS, UNKNOWN;

		public static FormChildTag toEnum(String a_str)
		{
			FormChildTag result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	/**
	 * Collects the child sections first and handles them afterwards in a fixed order, model,
	 * groups, fields, then layout, whatever their document order: field parsing needs the model
	 * map, and layout needs the groups and fields held in FormState. If a section appears twice,
	 * the last one is used. A new Form is set even when every section is missing.
	 */
	private static void parseForm(SessionUpdate a_session, Element a_element, FormState formState)
	{
		Form form = new Form();
		Element modelElement = null;
		Element layoutElement = null;
		Element groupsElement = null;
		Element fieldsElement = null;

		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			String tag = element.getTagName().toUpperCase();
			FormChildTag tagEnum = FormChildTag.toEnum(tag);
			switch (tagEnum)
			{
				case MODEL:
					modelElement = element;
				break;
				case LAYOUT:
					layoutElement = element;
				break;

					// Enhanced Forms handled by FormState
				case GROUPS:
					groupsElement = element;
				break;
				case FIELDS:
					fieldsElement = element;
				break;
				default:
				break;
			}
			element = XmlUtil.getNextSiblingElement(element);
		}

		if (modelElement != null)
		{
			parseFormModel(form, modelElement);
		}

		// Do we have an enhanced form?
		if (formState.isXForm())
		{
			// Enhanced groups and fields are parsed only when the session is an XForm; otherwise
			// these sections are ignored.
			if (groupsElement != null)
			{
				parseFormGroups(groupsElement, formState);
			}
			if (fieldsElement != null)
			{
				parseFormXFields(fieldsElement, form.getModel(), formState);
			}
		}

		if (layoutElement != null)
		{
			parseFormLayout(form, layoutElement, formState);
		}

		a_session.setForm(form);
	}

	private static void parseCharts(SessionUpdate a_session, Element a_element)
	{
		// Use convenience method to get the ERPApplicationState for the current thread.
		ERPApplicationState state = (ERPApplicationState) ApplicationState.getThreadLocalApplicationState();
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			if ("CHARTDATA".equals(element.getTagName()))
			{
				String fieldName = element.getAttribute("NAME");
				// Stored under the session id and NAME; the id is already set because buildSession
				// parses session attributes before the children.
				state.setSessionValue(a_session.getId(), fieldName, element);
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	/**
	 * Builds the NAME to ModelData map from ITEM children; a repeated NAME keeps the last item.
	 * Maximum length starts at 0 and enum data at null; parseFormField and
	 * parseFormXFieldAttributes fill them later on the same objects.
	 */
	private static void parseFormModel(Form form, Element a_element)
	{
		Map<String, Form.ModelData> model = new HashMap<String, Form.ModelData>();
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			if ("ITEM".equals(element.getTagName()))
			{
				try
				{
					String name = element.getAttribute("NAME");
					ModelType type = ModelType.toEnum(element.getAttribute("TYPE"));
					String smartlink = element.getAttribute("SMART");
					boolean isMandatory = "Y".equalsIgnoreCase(element.getAttribute("MANDATORY"));
					model.put(name, new Form.ModelData(name, type, smartlink, isMandatory, 0, null));
				}
				catch (RuntimeException ex)
				{
					LOG.error(Logger.EVENT_FAILURE, "Error parsing Form Model attribute", ex);
				}
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
		form.setModel(model);
	}

	/**
	 * Dispatches layout children by exact tag; unknown tags are ignored. Order matters in the
	 * document: CONTEXT_MENU resolves REFMENU references against the menus that a preceding
	 * MENUPOOL already set on the form.
	 */
	private static void parseFormLayout(Form form, Element a_element, FormState formState)
	{
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			if ("CMDPOOL".equals(element.getTagName()))
			{
				parseFormCommandPool(form, element);
			}
			else if ("MENUPOOL".equals(element.getTagName()))
			{
				parseFormMenuPool(form, element);
			}
			else if ("CONTEXT_MENU".equals(element.getTagName()))
			{
				form.setContextMenu(parseFormMenu(element, Arrays.asList(form.getMenus())));
			}
			else if ("ICONBAR".equals(element.getTagName()))
			{
				parseFormToolBar(form, element);
			}
			else if ("GRIDBUTTON".equals(element.getTagName()))
			{
				parseSpecialButton(form, element, Form.SpecialButton.GRID);
			}
			else if ("FILTERBUTTON".equals(element.getTagName()))
			{
				parseSpecialButton(form, element, Form.SpecialButton.FILTER);
			}
			else if ("SELECTBUTTON".equals(element.getTagName()))
			{
				parseSpecialButton(form, element, Form.SpecialButton.SELECT);
			}
			else if ("VIEW".equals(element.getTagName()))
			{
				parseFormView(form, element, false, formState);
			}
			else if ("BASIC".equals(element.getTagName()))
			{
				parseFormView(form, element, true, formState);
			}
			else if ("SPLITPANE".equals(element.getTagName()))
			{
				form.setComposite(parseCompositeElement(element));
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	/**
	 * Builds a split-pane tree recursively. CPSCHILD is a leaf named by CPSID; SPLITPANE takes
	 * DIVIDER (default 50) and ORIENTATION (default HORIZONTAL, invalid values logged). Other tags
	 * give null.
	 */
	private static Form.CompositeElement parseCompositeElement(Element a_element)
	{
		if ("CPSCHILD".equals(a_element.getTagName()))
		{
			return new Form.CompositeElement(a_element.getAttribute("CPSID"));
		}
		if ("SPLITPANE".equals(a_element.getTagName()))
		{
			int splitPos = 50;
			if (a_element.hasAttribute("DIVIDER"))
			{
				try
				{
					splitPos = Integer.parseInt(a_element.getAttribute("DIVIDER"));
				}
				catch (RuntimeException e)
				{
					LOG.error(Logger.EVENT_FAILURE, "Error parsing SPLITPANE DIVIDER", e);
				}
			}
			Form.CompositeElement.Orientation orientation = Form.CompositeElement.Orientation.HORIZONTAL;
			if (a_element.hasAttribute("ORIENTATION"))
			{
				try
				{
					orientation = Form.CompositeElement.Orientation.valueOf(a_element.getAttribute("ORIENTATION"));
				}
				catch (RuntimeException e)
				{
					LOG.error(Logger.EVENT_FAILURE, "Error parsing SPLITPANE ORIENTATION", e);
				}
			}

			Form.CompositeElement first = null;
			Form.CompositeElement second = null;

			Element child = XmlUtil.getFirstChildElement(a_element);
			while (child != null)
			{
				// The first two non-null children fill first and second; the loop then stops, so
				// any later children are ignored.
				Form.CompositeElement elem = parseCompositeElement(child);
				if (elem != null)
				{
					if (first != null)
					{
						second = elem;
						break;
					}
					first = elem;
				}
				child = XmlUtil.getNextSiblingElement(child);
			}

			// A pane with no usable children is dropped; a pane with one child keeps second as
			// null.
			if (first == null && second == null)
			{
				return null;
			}

			return new Form.CompositeElement(splitPos, orientation, first, second);
		}
		return null;
	}

	private static void parseSpecialButton(Form form, Element a_element, Form.SpecialButton button)
	{
		String mname = a_element.getAttribute("MNAME");
		// A special button is registered only when MNAME is non-empty, so an empty button element
		// leaves the form unchanged.
		if (!StringUtils.isEmpty(mname))
		{
			form.setSpecialButton(button, mname);
		}
	}

	/**
	 * Builds the form's command table from COMMAND children, keyed by CommandId of TYPE and NAME
	 * so a repeated pair keeps the last definition. GRP defaults to -1 when blank or non-numeric.
	 * The access key is the first character of ACC, or the NUL character when ACC is empty.
	 */
	private static void parseFormCommandPool(Form form, Element a_element)
	{
		Map<CommandId, Form.Command> commands = new HashMap<CommandId, Form.Command>();
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			if ("COMMAND".equals(element.getTagName()))
			{
				String cname = element.getAttribute("NAME");
				String calias = element.getAttribute("COMMANDALIAS");
				String ctype = element.getAttribute("TYPE");
				String shortdesc = element.getAttribute("SHORTDESC");
				String description = element.getAttribute("DESC");
				String tooltip = element.getAttribute("TOOLTIP");
				String strAccessKey = element.getAttribute("ACC");
				String shortcutKey = element.getAttribute("SHORT");
				boolean isRadio = "Y".equalsIgnoreCase(element.getAttribute("RADIO"));
				boolean isChecked = "Y".equalsIgnoreCase(element.getAttribute("CHECKED"));
				boolean isFilter = "Y".equalsIgnoreCase(element.getAttribute("FILTER"));
				int radioGroup = -1;
				if (StringUtils.isNotBlank(element.getAttribute("GRP")))
				{
					try
					{
						radioGroup = Integer.parseInt(element.getAttribute("GRP"));
					}
					catch (NumberFormatException ex)
					{
						LOG.error(Logger.EVENT_FAILURE, "Error parsing COMMAND attribute", ex);
					}
				}
				char accessKey = StringUtils.isEmpty(strAccessKey) ? '\0' : strAccessKey.charAt(0);
				String iconData = element.getTextContent().trim();
				if (iconData.isEmpty())
				{
					Element child = XmlUtil.getFirstChildElement(a_element);
					while (child != null)
					{
						if ("ICON".equalsIgnoreCase(child.getTagName()))
						{
							iconData = child.getTextContent().trim();
							break;
						}
						child = XmlUtil.getNextSiblingElement(child);
					}
				}
				CommandId id = new CommandId(ctype, cname);
				// An alias is built only for a non-empty COMMANDALIAS and shares the command's
				// TYPE.
				CommandId alias = !calias.isEmpty() ? new CommandId(ctype, calias) : null;
				commands.put(id, new Form.Command(id, alias, shortdesc, description, tooltip, iconData, isRadio, isFilter, isChecked, radioGroup, accessKey, shortcutKey));
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
		form.setCommands(commands);
	}

	/**
	 * Menus are parsed in document order and the growing list is passed to each parse, so a
	 * REFMENU can only refer to menus defined earlier in the pool; references to later menus find
	 * no match and add nothing.
	 */
	private static void parseFormMenuPool(Form form, Element a_element)
	{
		ArrayList<Form.Menu> menus = new ArrayList<Form.Menu>();
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			if ("MENU".equals(element.getTagName()))
			{
				try
				{
					menus.add(parseFormMenu(element, menus));
				}
				catch (RuntimeException ex)
				{
					LOG.error(Logger.EVENT_FAILURE, "Error parsing MENU", ex);
				}
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
		form.setMenus(menus.toArray(new Form.Menu[menus.size()]));
	}

	/**
	 * Builds one menu recursively. Nested MENU elements become sub-menus but are not added to
	 * menus, so they cannot be referenced by name. A REFMENU adds one item per menu in menus with
	 * a matching name and is skipped when menus is null. REFCMD becomes a command item, and
	 * SEPARATOR an empty item.
	 */
	private static Form.Menu parseFormMenu(Element a_element, List<Form.Menu> menus)
	{
		String name = a_element.getAttribute("NAME");
		String desc = a_element.getAttribute("DESC");
		ArrayList<Form.MenuItem> items = new ArrayList<Form.MenuItem>();
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			try
			{
				if ("MENU".equalsIgnoreCase(element.getTagName()))
				{
					items.add(new Form.MenuItem(parseFormMenu(element, menus)));
				}
				else if ("REFMENU".equalsIgnoreCase(element.getTagName()))
				{
					if (menus != null)
					{
						String mname = element.getAttribute("MNAME");
						for (Form.Menu menu : menus)
						{
							if (menu.getName().equals(mname))
							{
								items.add(new Form.MenuItem(menu));
							}
						}
					}
				}
				else if ("REFCMD".equalsIgnoreCase(element.getTagName()))
				{
					String cname = element.getAttribute("CNAME");
					String ctype = element.getAttribute("CTYPE");
					boolean hasQflow = "Y".equalsIgnoreCase(element.getAttribute("QFLOW"));
					boolean isDefault = "Y".equalsIgnoreCase(element.getAttribute("MENUDEFAULT"));
					String mname = element.getAttribute("MNAME");
					items.add(new Form.MenuItem(new CommandId(ctype, cname), hasQflow, isDefault, mname));
				}
				else if ("SEPARATOR".equalsIgnoreCase(element.getTagName()))
				{
					items.add(new Form.MenuItem());
				}
			}
			catch (RuntimeException ex)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing MENU", ex);
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
		return new Form.Menu(name, desc, items.toArray(new Form.MenuItem[items.size()]));
	}

	private static void parseFormToolBar(Form form, Element a_element)
	{
		// TYPE GRID decides which of the form's toolbars receives this bar.
		boolean isGrid = "GRID".equalsIgnoreCase(a_element.getAttribute("TYPE"));
		Form.ToolBar toolBar = parseToolBar(a_element);
		form.addToolBar(isGrid, toolBar);
	}

	/**
	 * BUTTON children become command items and SEPARATOR children empty items; others are ignored.
	 * POSITION RIGHT and TYPE GRID are matched in any case.
	 */
	private static Form.ToolBar parseToolBar(Element a_element)
	{
		boolean isRight = "RIGHT".equalsIgnoreCase(a_element.getAttribute("POSITION"));
		boolean isGrid = "GRID".equalsIgnoreCase(a_element.getAttribute("TYPE"));
		ArrayList<Form.ToolBar.Item> items = new ArrayList<Form.ToolBar.Item>();
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			if ("BUTTON".equalsIgnoreCase(element.getTagName()))
			{
				String cname = element.getAttribute("CNAME");
				String ctype = element.getAttribute("CTYPE");
				String mname = element.getAttribute("MNAME");
				boolean isIcon = "ICON".equalsIgnoreCase(element.getAttribute("DTYPE"));
				String desc = element.getAttribute("DESC");
				boolean isSplit = "Y".equalsIgnoreCase(element.getAttribute("SPLIT"));
				boolean isDefault = "Y".equalsIgnoreCase(element.getAttribute("DEFAULT"));
				CommandId cmdid = new CommandId(ctype, cname);
				items.add(new Form.ToolBar.Item(cmdid, mname, desc, isIcon, isSplit, isDefault));
			}
			else if ("SEPARATOR".equalsIgnoreCase(element.getTagName()))
			{
				items.add(new Form.ToolBar.Item());
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
		return new Form.ToolBar(items.toArray(new Form.ToolBar.Item[items.size()]), isRight, isGrid);
	}

	/**
	 * Reads a VIEW or BASIC element: SATELLITE children become satellites, each PAGE a page, and
	 * STITLE the secondary title. The view element itself is then parsed as a page too, which
	 * parseFormPage allows because it skips SATELLITE, STITLE and PAGE children.
	 */
	private static void parseFormView(Form form, Element a_element, boolean isBasic, FormState formState)
	{
		ArrayList<Form.Satellite> satellites = new ArrayList<Form.Satellite>();
		ArrayList<Form.Page> pages = new ArrayList<Form.Page>();
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			if ("SATELLITE".equalsIgnoreCase(element.getTagName()))
			{
				String id = element.getAttribute("SID");
				String name = element.getAttribute("NAME");
				String desc = element.getAttribute("DESC");
				satellites.add(new Form.Satellite(id, name, desc));
			}
			else if ("PAGE".equalsIgnoreCase(element.getTagName()))
			{
				pages.add(parseFormPage(element, form.getModel(), formState));
			}
			else if ("STITLE".equalsIgnoreCase(element.getTagName()))
			{
				form.setSecondaryTitle(element.getTextContent());
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
		// A BASIC view adds its own content as the last page, while a VIEW keeps it apart as the
		// part shown above the pages.
		if (isBasic)
		{
			pages.add(parseFormPage(a_element, form.getModel(), formState));
		}
		else
		{
			form.setAbovePages(parseFormPage(a_element, form.getModel(), formState));
		}
		form.setSatellites(satellites.toArray(new Form.Satellite[satellites.size()]));
		form.setPages(pages.toArray(new Form.Page[pages.size()]));
	}

	/**
	 * Parses one page in either of two modes. Classic pages collect Form.Field objects into a
	 * TreeSet, ordered by the fields' compareTo, with equal elements dropped. Enhanced pages build
	 * an XGroupRef tree from the groups and fields in FormState. PAGELABEL text, the first GRID
	 * and a TAB_SPECIFIC element are handled the same way in both modes.
	 */
	private static Form.Page parseFormPage(Element a_element, Map<String, Form.ModelData> model, FormState formState)
	{
		TreeSet<Form.Field> fields = new TreeSet<Form.Field>();
		String pageLabel = null;
		Form.Grid grid = null;
		Form.ToolBar tabSpecificToolBar = null;
		Form.Menu tabSpecificMenuItems = null;

		// enhanced form?
		XGroupRef pageGroupRef = null;
		if (formState.isXForm())
		{
			String grp = a_element.getAttribute("GRP");
			if (grp != null)
			{
				// A blank GRP gives a group ref with no group; a numeric GRP looks up the group
				// parsed from GROUPS, whose page label becomes the default page label, and an
				// unknown number also leaves the group null.
				XGroup group = StringUtils.isNotBlank(grp) ? formState.getGroup(Integer.parseInt(grp)) : null;
				if (group != null)
				{
					pageLabel = group.getPageLabel();
				}

				pageGroupRef = new XGroupRef();
				pageGroupRef.setGroup(group);
			}
		}

		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			try
			{
				String tagName = element.getTagName().toUpperCase();
				if ("PAGELABEL".equals(tagName))
				{
					pageLabel = element.getTextContent().trim();
				}
				else if ("GRID".equals(tagName) && grid == null)
				{
					grid = parseFormGrid(element, model, formState);
				}
				else if ("TAB_SPECIFIC".equals(tagName))
				{
					// The same TAB_SPECIFIC element is read twice, once for BUTTON and SEPARATOR
					// toolbar items and once for menu items; null menus means REFMENU entries
					// there are ignored.
					tabSpecificToolBar = parseToolBar(element);
					tabSpecificMenuItems = parseFormMenu(element, null);
				}
				else if (!"SATELLITE".equals(tagName) &&
						!"STITLE".equals(tagName) &&
						!"PAGE".equals(tagName))
				{
					if (formState.isXForm()) // enhanced form?
					{
						// In enhanced pages only GROUP and FIELD children contribute; other tags
						// are ignored.
						if ("GROUP".equals(tagName))
						{
							XGroupRef groupRef = parseXGroupRef(element, formState);
							pageGroupRef.addGroup(groupRef);
						}
						else if ("FIELD".equals(tagName))
						{
							XFieldRef fieldRef = parseXFieldRef(element, formState);
							pageGroupRef.addField(fieldRef);
						}
					}
					else
					{
						Form.Field field = parseFormField(element, model, false);
						if (field != null)
						{
							fields.add(field);
						}
					}
				}
			}
			catch (RuntimeException ex)
			{
				// A failing child is logged and skipped; the rest of the page is still parsed.
				LOG.error(Logger.EVENT_FAILURE, "Error parsing page", ex);
			}
			element = XmlUtil.getNextSiblingElement(element);
		}

		if (formState.isXForm())
		{
			// Runs after every group and field has been added to the page's group tree.
			pageGroupRef.determineGroupBoxes();
			return new Form.Page(pageLabel, pageGroupRef, grid, tabSpecificToolBar, tabSpecificMenuItems);
		}
		else
		{
			return new Form.Page(pageLabel, fields.toArray(new Form.Field[fields.size()]), grid, tabSpecificToolBar, tabSpecificMenuItems);
		}
	}

	private static Form.Grid parseFormGrid(Element a_element, Map<String, Form.ModelData> model, FormState formState)
	{
		boolean isVertical = "Y".equalsIgnoreCase(a_element.getAttribute("VERTICAL"));
		boolean isReadOnly = "Y".equalsIgnoreCase(a_element.getAttribute("READONLY"));
		int numColsFrozen = 0;
		// The frozen-column count comes from PERSO_FREEZED for enhanced forms and FREEZED for
		// classic ones; blank or non-numeric gives 0 frozen columns.
		String strFrozen = formState.isXForm() ? a_element.getAttribute("PERSO_FREEZED") : a_element.getAttribute("FREEZED");
		if (StringUtils.isNotBlank(strFrozen))
		{
			try
			{
				numColsFrozen = Integer.parseInt(strFrozen);
			}
			catch (NumberFormatException e)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing GRID FREEZED", e);
			}
		}

		ArrayList<Form.Grid.Column> columns = new ArrayList<Form.Grid.Column>();
		if (formState.isXForm())
		{
			parseXGridColumns(a_element, model, columns, formState, isReadOnly);
		}
		else
		{
			parseGridColumns(a_element, model, columns);
		}

		return new Form.Grid(columns.toArray(new Form.Grid.Column[columns.size()]), isVertical, numColsFrozen, isReadOnly);
	}

	/**
	 * Each child becomes a column when parseFormField returns a field for it. PIXELS is at least 1
	 * when given and 0 when blank or invalid; ALIGN RIGHT is matched in any case. A child that
	 * throws is logged and skipped.
	 */
	private static void parseGridColumns(Element a_element, Map<String, Form.ModelData> model, ArrayList<Form.Grid.Column> columns)
	{
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			try
			{
				Form.Field field = parseFormField(element, model, true);
				if (field != null)
				{
					int pxWidth = 0;
					if (StringUtils.isNotBlank(element.getAttribute("PIXELS")))
					{
						try
						{
							pxWidth = Math.max(1, Integer.parseInt(element.getAttribute("PIXELS")));
						}
						catch (NumberFormatException e)
						{
							LOG.error(Logger.EVENT_FAILURE, "Error parsing GRID PIXELS", e);
						}
					}
					boolean alignRight = "RIGHT".equalsIgnoreCase(element.getAttribute("ALIGN"));
					columns.add(new Form.Grid.Column(field, alignRight, pxWidth));
				}
			}
			catch (RuntimeException ex)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing GRID", ex);
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	/**
	 * Builds one classic field in two steps: first its position, then its type, decided by the
	 * model type of its NAME and by the tag. Fields without model data can only be labels, groups,
	 * field buttons or dashboard buttons outside grids. Returns null for combinations it does not
	 * handle, which callers skip.
	 */
	private static Form.Field parseFormField(Element element, Map<String, Form.ModelData> model, boolean isGridColumn)
	{
		Form.Field.Position pos = null;

		int groupNr = -1;
		if (StringUtils.isNotBlank(element.getAttribute("GRP")))
		{
			groupNr = Integer.parseInt(element.getAttribute("GRP"));
		}

		if (!isGridColumn)
		{
			// Page fields need numeric ROW and COL, clamped to at least 1; a missing one throws
			// and the caller skips the field.
			int row = Math.max(1, Integer.parseInt(element.getAttribute("ROW")));
			int column = Math.max(1, Integer.parseInt(element.getAttribute("COL")));

			// field width
			int width = 0;
			if ("CHART".equals(element.getTagName()))
			{
				// Charts get a fixed width of 200 whatever their attributes say.
				width = 200;
			}
			else
			{
				// Group headers take their width from COLS, other fields from WIDTH, both at least
				// 1: COLS "0" gives 1.
				width = "GROUP".equalsIgnoreCase(element.getTagName())
						? Math.max(1, Integer.parseInt(element.getAttribute("COLS"))) // group header field
						: Math.max(1, Integer.parseInt(element.getAttribute("WIDTH"))); // normal field
			}

			// field height
			int height = 1;
			if (StringUtils.isNotBlank(element.getAttribute("ROWS")))
			{
				try
				{
					// ROWS is optional, and a blank or invalid value leaves the height at 1.
					height = Math.max(1, Integer.parseInt(element.getAttribute("ROWS")));
				}
				catch (NumberFormatException ex)
				{
					LOG.error(Logger.EVENT_FAILURE, "Error parsing form field", ex);
				}
			}
			pos = new Form.Field.Position(column, row, width, height);
		}
		else
		{
			// at least 1 wide, image list boxes are always 4 wide
			int width = 1;

			String stringWidth = element.getAttribute("WIDTH");
			if (StringUtils.isNotBlank(stringWidth))
			{
				// Grid widths below 1 are raised to 1, so WIDTH "0" gives 1; a non-numeric WIDTH
				// throws to the caller.
				int value = Integer.parseInt(stringWidth);
				if (value > width)
				{
					width = value;
				}
			}

			if ("IMGLISTBOX".equalsIgnoreCase(element.getTagName()))
			{
				// Image list boxes are forced to width 4 even if WIDTH is larger, so WIDTH 10
				// still gives 4.
				width = 4;
			}

			pos = new Form.Field.Position(1, 1, width, 1);
		}

		String text = null;
		// The text is the first child node's value, which is null when that child is an element
		// rather than text.
		if (element.getFirstChild() != null)
		{
			text = element.getFirstChild().getNodeValue();
		}
		String name = element.getAttribute("NAME");
		String owner = element.getAttribute("OWNER");
		if ("DBUTTON".equalsIgnoreCase(element.getTagName()))
		{
			// Dashboard buttons swap the roles of NAME and OWNER, so the model is looked up by the
			// OWNER attribute.
			name = element.getAttribute("OWNER");
			owner = element.getAttribute("NAME");
		}
		// Read-only comes only from SHOW equal to exactly "Y".
		boolean readonly = "Y".equals(element.getAttribute("SHOW"));
		boolean multiSelect = "Y".equalsIgnoreCase(element.getAttribute("MULTISELECT"));

		Form.ModelData modelData = model.get(name);
		Form.Field field = null;
		if (modelData == null)
		{
			if (!isGridColumn)
			{
				if ("LABEL".equalsIgnoreCase(element.getTagName()))
				{
					boolean asLabel = !"N".equalsIgnoreCase(element.getAttribute("ASLABEL"));
					field = new Form.Field(Form.Field.Type.LABEL, name, pos, owner, text, asLabel, false, false, false, null);
					// A label with an OWNER marks the owner's model data as labelled, when that
					// model entry exists.
					if (!StringUtils.isEmpty(owner))
					{
						Form.ModelData modelDataForOwner = model.get(owner);
						if (modelDataForOwner != null)
						{
							modelDataForOwner.setHasLabel(true);
						}
					}
				}
				else if ("GROUP".equalsIgnoreCase(element.getTagName()))
				{
					String checkboxName = null;
					boolean checkboxReadonly = false;
					Element elem = XmlUtil.getFirstChildElement(element);
					// A group whose first child is a CHECKBOX parses that checkbox in grid-column
					// mode, which needs no ROW or COL, only to learn its name; the name is stored
					// in the owner slot.
					if (elem != null && "CHECKBOX".equalsIgnoreCase(elem.getTagName()))
					{
						Form.Field checkboxField = parseFormField(elem, model, true); // recursion
						checkboxName = checkboxField.getName();
						checkboxReadonly = "Y".equalsIgnoreCase(elem.getAttribute("SHOW"));
					}
					field = new Form.Field(Form.Field.Type.GROUP, name, pos, checkboxName, text, false, false, false, checkboxReadonly, null);
					if ("Y".equalsIgnoreCase(element.getAttribute("DASH")))
					{
						field.setDashGroup(true);
					}
				}
				else if ("FLDBUTTON".equalsIgnoreCase(element.getTagName()))
				{
					field = new Form.Field(Form.Field.Type.FLDBUTTON, name, pos, owner, text, false, false, false, false, null);
				}
				else if ("DBUTTON".equalsIgnoreCase(element.getTagName()))
				{
					// Without model data for the swapped name, the dashboard button uses the NAME
					// attribute, now held in owner, as both name and owner.
					field = new Form.Field(Form.Field.Type.DBUTTON, owner, pos, owner, text, false, false, false, false, null);
				}
			}
		}
		else
		{
			// input-like fields also get their maximum length and alignment
			boolean inputField = false;
			switch (modelData.getType())
			{
				case ENUM:
					// List items are parsed for every enum display kind; CHECKBOX and DBUTTON
					// replace them with their own fixed-slot arrays below.
					boolean imgListBox = "IMGLISTBOX".equalsIgnoreCase(element.getTagName());
					Form.ListItem[] items = parseListItems(element, imgListBox);
					if ("IMGLISTBOX".equalsIgnoreCase(element.getTagName()))
					{
						field = new Form.Field(Form.Field.Type.IMGLISTBOX, name, pos, null, text, false, false, multiSelect, readonly, null);
					}
					else if ("COLORLISTBOX".equalsIgnoreCase(element.getTagName()))
					{
						field = new Form.Field(Form.Field.Type.COLORLISTBOX, name, pos, null, text, false, false, multiSelect, readonly, null);
					}
					else if ("LISTBOX".equalsIgnoreCase(element.getTagName()))
					{
						field = new Form.Field(Form.Field.Type.LISTBOX, name, pos, null, text, false, false, multiSelect, readonly, null);
					}
					else if ("CHECKBOX".equalsIgnoreCase(element.getTagName()))
					{
						items = parseCheckboxItems(element);
						field = new Form.Field(Form.Field.Type.CHECKBOX, name, pos, null, text, false, false, false, readonly, null);
						if ("INDICATOR".equals(element.getAttribute("TYPE")))
						{
							field.setCheckmark(true);
						}
					}
					else if (!isGridColumn)
					{
						if ("OPTIONSET".equalsIgnoreCase(element.getTagName()))
						{
							if (items.length > 1)
							{
								// Option sets get one row per item: 3 items at column 2, row 5,
								// width 10 give a position of column 2, row 5, width 10 and height
								// 3.
								pos = new Form.Field.Position(pos.getX(), pos.getY(), pos.getWidth(), items.length);
							}
							field = new Form.Field(Form.Field.Type.OPTIONSET, name, pos, null, text, false, false, false, readonly, null);
						}
						else if ("DBUTTON".equalsIgnoreCase(element.getTagName()))
						{
							items = parseDashboardButtonItems(element);
							field = new Form.Field(Form.Field.Type.DBUTTON, name, pos, owner, text, false, false, false, false, null);
						}
					}
					// The enum data is stored on the shared model entry even when no field was
					// created for this tag.
					modelData.setEnumData(items);
				break;
				case IMAGE:
				case CHART:
					// process image and chart
					if (!isGridColumn)
					{
						// Images and charts are built only outside grids; inside a grid the field
						// stays null.
						if ("IMAGE".equalsIgnoreCase(element.getTagName()))
						{
							int pixelWidth = -1;
							int pixelHeight = -1;
							String strWidth = element.getAttribute("PIXELWIDTH");
							String strHeight = element.getAttribute("PIXELHEIGHT");
							// Pixel sizes are used only when both are present and numeric;
							// otherwise both stay -1.
							if (StringUtils.isNotBlank(strWidth) && StringUtils.isNotBlank(strHeight))
							{
								try
								{
									pixelWidth = Integer.parseInt(strWidth);
									pixelHeight = Integer.parseInt(strHeight);
								}
								catch (NumberFormatException ex)
								{
									LOG.info(Logger.EVENT_FAILURE, "pixel dimenssions not present for image field", ex);
								}
							}
							field = new Form.FieldImage(Form.Field.Type.IMAGE, name, pos, null, text, false, false, false, false, null, pixelWidth, pixelHeight);
						}
						else if ("CHART".equalsIgnoreCase(element.getTagName()))
						{
							String type = element.getAttribute("DEFAULT");
							String allowed = element.getAttribute("ALLOWED");
							field = new Form.BigField(Form.Field.Type.CHART, name, pos, null, text, false, false, false, false, null, type, allowed);
						}
					}
				break;
				case STRING:
					if ("LISTBOX".equalsIgnoreCase(element.getTagName()))
					{
						field = new Form.Field(Form.Field.Type.LISTBOX, name, pos, null, text, false, false, multiSelect, readonly, null);
					}
					else
					{
						// COMBOBOX and IFRAME keep their type but still set inputField, so the
						// MAXLEN and ALIGN handling below applies to them; other tags get their
						// type from the input branch.
						if ("COMBOBOX".equalsIgnoreCase(element.getTagName()))
						{
							field = new Form.Field(Form.Field.Type.COMBOBOX, name, pos, null, text, false, false, false, readonly, null);
						}
						else if ("IFRAME".equalsIgnoreCase(element.getTagName()))
						{
							field = new Form.Field(Form.Field.Type.IFRAME, name, pos, null, text, false, false, false, false, null);
						}
						inputField = true;
					}
				break;
				case INTEGER:
				case FLOAT:
				case DATE:
				case UTC:
					// Numeric and date model types rely on the input branch for their field type.
					inputField = true;
				break;
				default:
					// An unhandled model type is logged and the field stays null.
					LOG.error(Logger.EVENT_FAILURE, "Unknown modeltype: " + modelData.getType());
				break;
			}

			if (inputField)
			{
				// Seconds are shown unless SECONDS is exactly "N".
				boolean showSeconds = !"N".equals(element.getAttribute("SECONDS"));
				if ("INPUT".equalsIgnoreCase(element.getTagName()))
				{
					field = new Form.Field(Form.Field.Type.INPUT, name, pos, null, text, false, showSeconds, false, readonly, null);
				}
				else if ("OUTPUT".equalsIgnoreCase(element.getTagName()))
				{
					field = new Form.Field(Form.Field.Type.OUTPUT, name, pos, null, text, false, showSeconds, false, false, null);
				}
				else if ("BROWSE".equalsIgnoreCase(element.getTagName()))
				{
					field = new Form.Field(Form.Field.Type.BROWSE, name, pos, null, text, false, showSeconds, false, readonly, null);
				}
				else if ("COLORPICKER".equalsIgnoreCase(element.getTagName()))
				{
					field = new Form.Field(Form.Field.Type.COLORPICKER, name, pos, null, text, false, showSeconds, false, readonly, null);
					// For colour pickers the TYPE and NOCOLOR attributes are carried in a
					// BigField.
					String type = element.getAttribute("TYPE");
					String nocolor = element.getAttribute("NOCOLOR");
					field = new Form.BigField(Form.Field.Type.COLORPICKER, name, pos, null, text, false, false, false, false, null, type, nocolor);
				}

				// MAXLEN defaults to the field width: WIDTH 12 with no MAXLEN gives 12, and a
				// non-numeric MAXLEN is logged and keeps the width.
				int maxLength = pos.getWidth();
				String str = element.getAttribute("MAXLEN");
				if (StringUtils.isNotBlank(str))
				{
					try
					{
						maxLength = Integer.parseInt(str);
					}
					catch (NumberFormatException ex)
					{
						LOG.error(Logger.EVENT_FAILURE, "Error parsing MAXLEN", ex);
					}
				}
				boolean alignRight = "RIGHT".equalsIgnoreCase(element.getAttribute("ALIGN"));
				if (alignRight)
				{
					field.rightAlign();
				}
				// The length is stored on the shared model entry, so when several fields use one
				// name, the field parsed last decides it.
				modelData.setMaxLength(maxLength);
			}
		}
		if (field != null)
		{
			// The group number stays -1 when GRP is blank.
			field.setGroupNr(groupNr);
		}
		return field;
	}

	/**
	 * Reads LISTITEM or ITEM children; a non-numeric VALUE skips that item. For ordinary lists an
	 * empty DESC is replaced by the text, so an ITEM with VALUE 2 and text "Open" gives
	 * description "Open" and no image. For image lists the text is the image and an empty one
	 * becomes null.
	 */
	private static Form.ListItem[] parseListItems(Element a_element, boolean imgListBox)
	{
		ArrayList<Form.ListItem> items = new ArrayList<Form.ListItem>();
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			String tagName = element.getTagName();
			if ("LISTITEM".equalsIgnoreCase(tagName) || "ITEM".equalsIgnoreCase(tagName))
			{
				try
				{
					int enumValue = Integer.parseInt(element.getAttribute("VALUE"));
					String desc = element.getAttribute("DESC");
					String color = element.getAttribute("COLOR");
					String icon = element.getAttribute("ICON");
					String imageValue = element.getTextContent().trim();
					if (StringUtils.isEmpty(desc) && !imgListBox)
					{
						desc = imageValue;
						imageValue = null;
					}
					if (StringUtils.isEmpty(imageValue) && imgListBox)
					{
						imageValue = null;
					}
					items.add(new Form.ListItem(enumValue, imageValue, desc, color, icon));
				}
				catch (RuntimeException ex)
				{
					LOG.error(Logger.EVENT_FAILURE, "Error parsing List items", ex);
				}
			}
			element = XmlUtil.getNextSiblingElement(element);

		}
		return items.toArray(new Form.ListItem[items.size()]);
	}

	/**
	 * Returns a fixed three-slot array: slot 1 holds the CHK item and slots 0 and 2 both hold the
	 * UNCHK item; slots with no matching child stay null, and a repeated tag overwrites its slot.
	 */
	private static Form.ListItem[] parseDashboardButtonItems(Element a_element)
	{
		Form.ListItem[] items = new Form.ListItem[3];
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			String tagName = element.getTagName().toUpperCase();
			boolean checkElement = false;
			if ("CHK".equals(tagName))
			{
				checkElement = true;
			}
			else if (!"UNCHK".equals(tagName))
			{
				// The sibling must be fetched before continue, otherwise the loop would revisit
				// the same element forever.
				element = XmlUtil.getNextSiblingElement(element);
				continue;
			}

			try
			{
				int enumValue = Integer.parseInt(element.getAttribute("VALUE"));
				String desc = element.getTextContent().trim();
				final Form.ListItem item = new Form.ListItem(enumValue, null, desc);
				if (checkElement)
				{
					items[1] = item;
				}
				else
				{
					items[2] = item;
					items[0] = item;
				}
			}
			catch (RuntimeException ex)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing Dashboard Button Items", ex);
			}
			element = XmlUtil.getNextSiblingElement(element);

		}
		return items;
	}

	/**
	 * Returns a fixed two-slot array: slot 0 is the checked item and slot 1 the unchecked one; a
	 * missing tag leaves null, and other tags are skipped.
	 */
	private static Form.ListItem[] parseCheckboxItems(Element a_element)
	{
		Form.ListItem[] items = new Form.ListItem[2];
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			String tagName = element.getTagName().toUpperCase();
			boolean checkElement = false;
			if ("CHK".equals(tagName))
			{
				checkElement = true;
			}
			else if (!"UNCHK".equals(tagName))
			{
				element = XmlUtil.getNextSiblingElement(element);
				continue;
			}

			try
			{
				int enumValue = Integer.parseInt(element.getAttribute("VALUE"));
				String desc = element.getTextContent().trim();
				final Form.ListItem item = new Form.ListItem(enumValue, null, desc);
				if (checkElement)
				{
					items[0] = item;
				}
				else
				{
					items[1] = item;
				}
			}
			catch (RuntimeException ex)
			{
				LOG.error(Logger.EVENT_FAILURE, "Error parsing Checkbox Items", ex);
			}
			element = XmlUtil.getNextSiblingElement(element);

		}
		return items;
	}

	private static void parseTuples(SessionUpdate a_session, Element a_element)
	{
		// Attributes of the TUPLES element, such as scrolling state, go onto the session before
		// its tuples are read.
		parseTuplesAttributes(a_session, a_element);

		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			TupleUpdate tuple = parseTuple(a_session, element);
			a_session.addTupleUpdate(tuple);
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	/**
	 * FORMATCONDITION children add formatting descriptions to the tuple; every other element child
	 * is one field update.
	 */
	private static TupleUpdate parseTuple(SessionUpdate a_session, Element a_element)
	{
		TupleUpdate tuple = new TupleUpdate();
		parseTupleAttributes(a_session, tuple, a_element);

		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			if ("FORMATCONDITION".equals(element.getTagName()))
			{
				tuple.addConditionalFormattingDescription(element.getTextContent());
			}
			else
			{
				FieldUpdate field = parseField(element);
				tuple.addFieldUpdate(field);
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
		return tuple;
	}

	/**
	 * Attributes are applied first because a DATE attribute sets the value, and the text content
	 * is used only when no value was set. All child nodes are walked: text and CDATA pieces are
	 * concatenated, FORMATCONDITION and LISTVALUES elements are handled, and other elements are
	 * ignored.
	 */
	private static FieldUpdate parseField(Element a_element)
	{
		FieldUpdate field = new FieldUpdate();
		parseFieldAttributes(field, a_element);

		String fieldName = a_element.getTagName();

		// For example the tag "ITEM$" gives the field name "ITEM_".
		if (fieldName.endsWith("$"))
		{
			// a trailing '$' in the tag name becomes a trailing '_' in the field name
			fieldName = fieldName.substring(0, fieldName.length() - 1) + "_";
		}
		field.setName(fieldName);

		StringBuffer content = new StringBuffer();
		Node node = a_element.getFirstChild();
		ArrayList<String> descriptions = new ArrayList<String>();
		while (node != null)
		{
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					if ("FORMATCONDITION".equals(node.getNodeName()))
					{
						descriptions.add(node.getTextContent());
					}
					else if ("LISTVALUES".equals(node.getNodeName()))
					{
						parseFieldListValues(field, (Element) node);
					}
					break;
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
					content.append(node.getTextContent());
					break;
				default:
					break;
			}
			node = node.getNextSibling();
		}
		if (!descriptions.isEmpty())
		{
			field.setConditionalFormattingDescriptions(descriptions.toArray(new String[descriptions.size()]));
		}

		// Without text and without DATE the value stays null; whitespace-only text such as "   "
		// becomes an empty string, while text with content keeps its spaces.
		if (content.length() > 0 && field.getValue() == null)
		{
			// Got no VALUE
			String value = content.toString();
			field.setValue(value.trim().isEmpty() ? "" : value);
		}

		return field;
	}

	/**
	 * Collects the text of each VALUE child in order; the list is set even when it is empty.
	 */
	private static void parseFieldListValues(FieldUpdate field, Element element)
	{
		Element valueElement = XmlUtil.getFirstChildElement(element);
		ArrayList<String> listValues = new ArrayList<String>();
		while (valueElement != null)
		{
			if ("VALUE".equals(valueElement.getTagName()))
			{
				listValues.add(valueElement.getTextContent());
			}
			valueElement = XmlUtil.getNextSiblingElement(valueElement);
		}
		field.setListValues(listValues);
	}

	private enum FieldAttribute
	{
		/**
		 * Field attribute names, matched after upper-casing; names not listed become UNKNOWN and
		 * are ignored.
		 */
		STATE, LABEL, LABEL2, LABEL3, LABELSTYLE, DATE, HIDDEN_VALUES, DISABLED_VALUES, PASSWORD, ENUMVALUE, ENUMDESC, FORCOLOR, BCKCOLOR, FILTER, MANDATORY, AUTOSUGGEST, BROWSESTATE, STYLE, UNKNOWN;

		public static FieldAttribute toEnum(String a_str)
		{
			FieldAttribute result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	/**
	 * Applies each attribute of a field element. BROWSESTATE enables browsing only for exactly
	 * "ENABLED", PASSWORD is set only for YES in any case, and FILTER and AUTOSUGGEST accept YES
	 * and Y respectively.
	 */
	private static void parseFieldAttributes(FieldUpdate a_field, Element a_element)
	{
		NamedNodeMap map = a_element.getAttributes();
		for (int i = 0; i < map.getLength(); ++i)
		{
			Node attributeNode = map.item(i);
			String name = attributeNode.getNodeName().toUpperCase();
			String value = attributeNode.getNodeValue();
			switch (FieldAttribute.toEnum(name))
			{
				case STATE:
					a_field.setState(value);
					break;
				case BROWSESTATE:
					a_field.setBrowseEnabled("ENABLED".equals(value));
					break;
				case LABEL:
					a_field.setLabel(value);
					break;
				case LABEL2:
					a_field.setLabel2(value);
					break;
				case LABEL3:
					a_field.setLabel3(value);
					break;
				case LABELSTYLE:
					a_field.setLabelStyle(value);
					break;
				case DATE:
					// A DATE attribute becomes the field value, which keeps parseField from using
					// the text content.
					a_field.setValue(value);
					break;
				case HIDDEN_VALUES:
					a_field.setEnumHiddenValues(value);
					break;
				case DISABLED_VALUES:
					a_field.setEnumDisabledValues(value);
					break;
				case PASSWORD:
					if ("YES".equalsIgnoreCase(value))
					{
						a_field.setPassword(true);
					}
					break;
				case ENUMVALUE:
					a_field.setEnumValue(value);
					break;
				case ENUMDESC:
					a_field.setEnumDesc(value);
					break;
				case FORCOLOR:
					// "NO" clears the color
					if ("NO".equals(value))
					{
						value = "";
					}
					a_field.setConditionalFormattingForegroundColorValue(value);
					break;
				case BCKCOLOR:
					// "NO" clears the color
					if ("NO".equals(value))
					{
						value = "";
					}
					a_field.setConditionalFormattingBackgroundColorValue(value);
					break;
				case STYLE:
					a_field.setBackgroundStyle(value);
					break;
				case FILTER:
					a_field.setFilterAllowed("YES".equalsIgnoreCase(value));
					break;
				case MANDATORY:
					a_field.setMandatory(Boolean.parseBoolean(value));
					break;
				case AUTOSUGGEST:
					a_field.setAutoSuggest("Y".equalsIgnoreCase(value));
					break;
				default:
					break;
			}
		}
	}

	private enum TupleAttribute
	{
		/**
		 * Tuple attribute names; ORDERCUSTOMIZED is applied to the session rather than to the
		 * tuple.
		 */
		NUMBER, STATE, WARNINGICON, ICON, ORDERCUSTOMIZED, UNKNOWN, COLOR;

		public static TupleAttribute toEnum(String a_str)
		{
			TupleAttribute result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	private static void parseTupleAttributes(SessionUpdate a_session, TupleUpdate a_tuple, Element a_element)
	{
		NamedNodeMap map = a_element.getAttributes();
		for (int i = 0; i < map.getLength(); ++i)
		{
			Node attributeNode = map.item(i);
			String name = attributeNode.getNodeName().toUpperCase();
			String value = attributeNode.getNodeValue();
			switch (TupleAttribute.toEnum(name))
			{
				case NUMBER:
					// A non-numeric NUMBER is not caught here.
					a_tuple.setNumber(Integer.parseInt(value));
					break;
				case STATE:
					a_tuple.setTupleState(value);
					break;
				case WARNINGICON:
					a_tuple.setHasWarning(Boolean.parseBoolean(value));
					break;
				case ICON:
					a_tuple.setIcon(value);
					break;
				case ORDERCUSTOMIZED:
					a_session.setOrderCustomized(Boolean.parseBoolean(value));
					break;
				case COLOR:
					a_tuple.setColor(value);
					break;
				default:
				break;
			}
		}
	}

	/**
	 * Each constant handles its own attribute through handleValue, so parseTuplesAttributes needs
	 * no switch; UNKNOWN does nothing, which ignores unlisted names.
	 */
	private enum TuplesAttribute
	{
		RESIZED
		{
			@Override
			void handleValue(SessionUpdate session, String value)
			{
				session.setResized(Boolean.parseBoolean(value));
			}
		},
		SCROLLMIN
		{
			@Override
			void handleValue(SessionUpdate session, String value)
			{
				session.setScrollMin(Integer.parseInt(value));
			}
		},
		SCROLLMAX
		{
			@Override
			void handleValue(SessionUpdate session, String value)
			{
				session.setScrollMax(Integer.parseInt(value));
			}
		},
		SCROLLVALUE
		{
			@Override
			void handleValue(SessionUpdate session, String value)
			{
				session.setScrollValue(Integer.parseInt(value));
			}
		},
		SCROLLDISABLED
		{
			@Override
			void handleValue(SessionUpdate session, String value)
			{
				session.setScrollDisabled(Boolean.parseBoolean(value));
			}
		},
		UNKNOWN
		{
			@Override
			void handleValue(SessionUpdate session, String value)
			{
				// NOTE: ignored
			}
		};

		abstract void handleValue(SessionUpdate session, String value);

		public static TuplesAttribute toEnum(String a_str)
		{
			TuplesAttribute result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	/**
	 * Every attribute of the TUPLES element is passed to the matching constant's handler after
	 * upper-casing its name.
	 */
	private static void parseTuplesAttributes(SessionUpdate a_session, Element a_element)
	{
		NamedNodeMap map = a_element.getAttributes();
		for (int i = 0; i < map.getLength(); ++i)
		{
			Node attributeNode = map.item(i);
			TuplesAttribute.toEnum(attributeNode.getNodeName().toUpperCase())
					.handleValue(a_session, attributeNode.getNodeValue());
		}
	}

	private static void parseCommands(SessionUpdate a_session, Element a_element)
	{
		// Every element child is one command update, in document order.
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			CommandUpdate command = parseCommand(element);
			a_session.addCommandUpdate(command);
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	private enum CommandAttribute
	{
		/**
		 * Command attribute names; ID and TYPE are collected and combined only after all
		 * attributes are read.
		 */
		ID, STATE, TYPE, CHECKED, RADIO, MENUVISIBILITY, LABEL, QFLOWSTATE, UNKNOWN;

		public static CommandAttribute toEnum(String a_str)
		{
			CommandAttribute result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	/**
	 * Builds a command state change. ID and TYPE are kept until the loop ends because a DOM
	 * NamedNodeMap has no defined order; a missing one becomes "". If RADIO and CHECKED are both
	 * present, whichever the map yields later decides the checked flag.
	 */
	private static CommandUpdate parseCommand(Element a_element)
	{
		CommandUpdate command = new CommandUpdate();
		NamedNodeMap map = a_element.getAttributes();
		String type = "";
		String id = "";
		for (int i = 0; i < map.getLength(); ++i)
		{
			Node attributeNode = map.item(i);
			String name = attributeNode.getNodeName().toUpperCase();
			String value = attributeNode.getNodeValue();
			switch (CommandAttribute.toEnum(name))
			{
				case ID:
					id = value;
					break;
				case STATE:
					command.setState(value);
					break;
				case TYPE:
					type = value;
					break;
				case CHECKED:
					command.setChecked(Boolean.parseBoolean(value));
					break;
				case MENUVISIBILITY:
					command.setHidden("HIDDEN".equalsIgnoreCase(value));
					break;
				case LABEL:
					command.setLabel(value);
					break;
				case QFLOWSTATE:
					// An invalid QFLOWSTATE is logged and falls back to DISABLED.
					QuickFlowState state = QuickFlowState.DISABLED;
					try
					{
						state = QuickFlowState.valueOf(value);
					}
					catch (RuntimeException ex)
					{
						LOG.error(Logger.EVENT_FAILURE, "Error parsing QFLOWSTATE", ex);
					}
					command.setQuickFlowState(state);
				break;
				case RADIO:
					command.setRadioItem(Boolean.parseBoolean(value));
					command.setChecked(command.isRadioItem());
					break;
				default:
					break;
			}
		}
		command.setId(new CommandId(type, id));
		return command;
	}

	private static MenuUpdate parseMenu(Element a_element)
	{
		MenuUpdate menu = new MenuUpdate();
		// NAME identifies the menu; STATE is copied as is and is an empty string when absent.
		menu.setId(a_element.getAttribute("NAME"));
		menu.setState(a_element.getAttribute("STATE"));
		return menu;
	}

	private static void parseMenus(SessionUpdate a_session, Element a_element)
	{
		// Every element child is one menu update.
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			MenuUpdate menu = parseMenu(element);
			a_session.addMenuUpdate(menu);
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	private static void parseMoveFocusElement(SessionUpdate a_session, Element a_element)
	{
		String value = a_element.getAttribute("DIR");
		// Only DIR FIRST (any case) sets the flag; other values leave it unchanged rather than
		// clearing it.
		if ("FIRST".equalsIgnoreCase(value))
		{
			a_session.setMoveFocusToFirstField(true);
		}
	}

	private static void parseSetFocusElement(SessionUpdate a_session, Element a_element)
	{
		// The first child element is parsed as a tuple naming the focus target; it can also set
		// ORDERCUSTOMIZED on the session, like other tuples.
		Element element = XmlUtil.getFirstChildElement(a_element);
		if (element != null)
		{
			TupleUpdate tuple = parseTuple(a_session, element);
			a_session.setSetFocus(tuple);
		}
	}

	private enum SessionAttribute
	{
		/**
		 * Session attribute names; SENSFGCOLOR and SENSBGCOLOR are read by name from the SENSLABEL
		 * case.
		 */
		CODE, ID, SUBSTID, MODE, STATE, FLOAT, TYPE, TOPLINES, PARENT, RUNNING, DEFAULTCOMMAND, MAXFORMTABS, REPORTURL, REPORTHTMLFILE, REPORTBMLFILE, REPORTTITLE, OUTPUT, NEWWINDOW, ADDMODE, COMPANY, INDEX, TITLE, STARTCOMMAND, SID, ACTIVE, ALLOWPERSONALIZATION, CUSTOMIZED, SESSIONXMLVERSION, WORKFLOW, HIDDEN, SCROLLABLE, NCRS, SENSLABEL, SENSBGCOLOR, SENSFGCOLOR, ALLOWATTACHMENTS, ALLOWWARNINGICON, DATALANG, DRAGDROP, MULTISELECT, REFRESH, AUTOREFRESH, CPSID, MENUBAR, TOOLBAR, STATUSBAR, DRAG, HIDESEARCH, UNKNOWN, ROLLBACK_LAST_EVENT, ROLE, DEF_STR_FILTER_OP, SYSMESS, SELECT_MODE, SELECTABLE;

		public static SessionAttribute toEnum(String a_str)
		{
			SessionAttribute result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	/**
	 * Applies each attribute of the SESSION element. SESSIONXMLVERSION sets the XForm flag that
	 * buildSession copies into FormState. REPORTBMLFILE is stored in the handle store and only its
	 * handle is kept.
	 */
	private static void parseSessionAttributes(SessionUpdate a_session, Element a_element, IsHandleStore handleStore)
	{
		NamedNodeMap map = a_element.getAttributes();
		for (int i = 0; i < map.getLength(); ++i)
		{
			Node attributeNode = map.item(i);
			String name = attributeNode.getNodeName().toUpperCase();
			String value = attributeNode.getNodeValue();
			switch (SessionAttribute.toEnum(name))
			{
				case CODE:
					a_session.setCode(value);
					break;
				case ID:
					a_session.setId(value);
					break;
				case SUBSTID:
					a_session.setSubstID(value);
					break;
				case MODE:
					// The mode text is upper-cased before SessionMode.toEnum looks it up.
					a_session.setMode(SessionUpdate.SessionMode.toEnum(value.toUpperCase()));
					break;
				case FLOAT:
					a_session.setFloat(Boolean.parseBoolean(value));
					break;
				case STATE:
					// MODAL and CLOSED are derived from one STATE value, so any other value clears
					// both.
					a_session.setModal("MODAL".equalsIgnoreCase(value));
					boolean closed = "CLOSED".equalsIgnoreCase(value);
					a_session.setClosed(closed);
					break;
				case TYPE:
					a_session.setFormType(value.toUpperCase());
					break;
				case PARENT:
					a_session.setParentId(value);
					break;
				case RUNNING:
					a_session.setRunning(Boolean.parseBoolean(value));
					break;
				case DEFAULTCOMMAND:
					if (value != null && !value.isEmpty())
					{
						// A "form:" prefix selects a form command with the remainder as its name,
						// for example "form:save" gives FORM and "save"; any other non-empty value
						// is a standard command.
						if (value.startsWith("form:"))
						{
							a_session.setRowCommand(new CommandId(CommandId.Type.FORM, value.substring(5)));
						}
						else
						{
							a_session.setRowCommand(new CommandId(CommandId.Type.STANDARD, value));
						}
					}
					break;
				case MAXFORMTABS:
					a_session.setMaxFormTabs(Integer.parseInt(value));
					break;
				case REPORTURL:
					a_session.setReportURL(value);
					break;
				case REPORTHTMLFILE:
					a_session.setReportHtmlFile(value);
					break;
				case REPORTBMLFILE:
					a_session.setReportBmlFile(handleStore.createHandle(new ReportFile(value)));
					break;
				case REPORTTITLE:
					a_session.setReportTitle(value);
					break;
				case OUTPUT:
					a_session.setReportBmlFileOutputFormat(value);
					break;
				case NEWWINDOW:
					a_session.setNewWindow(Boolean.parseBoolean(value));
					break;
				case ADDMODE:
					a_session.setInsertMode(Boolean.parseBoolean(value));
					break;
				case COMPANY:
					a_session.setCompany(value);
					break;
				case INDEX:
					a_session.setIndex(value);
					break;
				case TITLE:
					a_session.setTitle(value);
					break;
				case STARTCOMMAND:
					a_session.setStartCommand(value);
					break;
				case SID:
					a_session.setSid(value);
					break;
				case ACTIVE:
					a_session.setActive(Boolean.parseBoolean(value));
					break;
				case ALLOWPERSONALIZATION:
					a_session.setAllowPersonalization(Boolean.parseBoolean(value));
					break;
				case CUSTOMIZED:
					a_session.setCustomized("YES".equalsIgnoreCase(value));
					break;
				case SCROLLABLE:
					a_session.setScrollable(Boolean.parseBoolean(value));
					break;
				case NCRS:
					a_session.setNcrs(Boolean.parseBoolean(value));
					break;
				case SENSLABEL:
					// The colours are read by the enum constants' names, so the attributes must be
					// spelled exactly SENSFGCOLOR and SENSBGCOLOR; missing ones become empty
					// strings.
					a_session.setSensitivityInfo(new SensitivityInfo(value, a_element.getAttribute(SessionAttribute.SENSFGCOLOR.toString()), a_element.getAttribute(SessionAttribute.SENSBGCOLOR.toString())));
					break;
				case ALLOWATTACHMENTS:
					a_session.setAllowAttachments(Boolean.parseBoolean(value));
					break;
				case ALLOWWARNINGICON:
					a_session.setAllowWarningIcon(Boolean.parseBoolean(value));
					break;
				case DATALANG:
					a_session.setDataLanguage(value);
					break;
				case DRAGDROP:
					a_session.setDragdropSupport(Boolean.parseBoolean(value));
					break;
				case MULTISELECT:
					a_session.setMultiSelect(Boolean.parseBoolean(value));
					break;
				case REFRESH:
					// The value is given in seconds and stored in milliseconds: "30" gives 30000.
					a_session.setRefreshTimeOut(Integer.parseInt(value) * 1000);
					break;
				case AUTOREFRESH:
					a_session.setAutoRefreshTimeOut(Integer.parseInt(value) * 1000);
					break;
				case CPSID:
					a_session.setCpsId(value);
					break;
				case MENUBAR:
					a_session.setMenuBarVisible(Boolean.parseBoolean(value));
					break;
				case TOOLBAR:
					a_session.setToolBarVisible(Boolean.parseBoolean(value));
					break;
				case STATUSBAR:
					a_session.setStatusBarVisible(Boolean.parseBoolean(value));
					break;
				case DRAG:
					a_session.setDragEnabled(Boolean.parseBoolean(value));
					break;
				case ROLLBACK_LAST_EVENT:
					a_session.setRollbackLastEvent(Boolean.parseBoolean(value));
					break;
				case ROLE:
					a_session.setRoleId(value);
					break;
				case SESSIONXMLVERSION:
					// Version 2 or higher marks the session as an enhanced form: "1" stays classic
					// and "2" is enhanced.
					a_session.setXForm(Integer.parseInt(value) >= 2);
					break;
				case DEF_STR_FILTER_OP:
					a_session.setDefaultStringFilterOperator(value);
					break;
				case SYSMESS:
					a_session.setSysMessAvailable(Boolean.parseBoolean(value));
					break;
				case SELECT_MODE:
					a_session.setSelectModeActive(Boolean.parseBoolean(value));
					break;
				case SELECTABLE:
					a_session.setSelectable(Boolean.parseBoolean(value));
					break;
				default:
					break;
			}
		}
	}

	private static void parseRBHPProperties(SessionUpdate a_session, Element a_element)
	{
		// Each child contributes its node name and its text as one property.
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			a_session.addRBHPProperty(element.getNodeName(), element.getTextContent());
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	private static void parseChangeActivity(SessionUpdate a_session, Element a_element)
	{
		// The first child element carries the activity NAME and GUID.
		Element def = XmlUtil.getFirstChildElement(a_element);
		SelectActivityInfo selActivity = new SelectActivityInfo();
		selActivity.setActivityName(def.getAttribute("NAME"));
		selActivity.setActivityGuid(def.getAttribute("GUID"));
		a_session.setSelectActivityInfo(selActivity);
	}

	private static void parseAutoSuggests(SessionUpdate a_session, Element a_element)
	{
		// MORE equal to Y in any case says more suggestions exist; each child's text and DESC form
		// one suggestion.
		a_session.setHasMore("Y".equalsIgnoreCase(a_element.getAttribute("MORE")));
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			String text = element.getTextContent();
			String desc = element.getAttribute("DESC");
			AutoSuggestInfo info = new AutoSuggestInfo(text, desc);
			a_session.addAutoSuggest(info);
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	private static void parseBookmark(SessionUpdate session, Element element)
	{
		// DESC, WHERE and SESSIONINDEX describe the bookmark; each child element adds one field
		// from its LABEL, text, DATE and TIME, and SECONDS equal to exactly "Y".
		Bookmark bookmark = new Bookmark();
		bookmark.setDescription(element.getAttribute("DESC"));
		bookmark.setWhere(element.getAttribute("WHERE"));
		bookmark.setIndex(element.getAttribute("SESSIONINDEX"));
		Element fieldElement = XmlUtil.getFirstChildElement(element);
		while (fieldElement != null)
		{
			bookmark.addField(fieldElement.getAttribute("LABEL"), fieldElement.getTextContent(),
					fieldElement.getAttribute("DATE"), fieldElement.getAttribute("TIME"),
					"Y".equals(fieldElement.getAttribute("SECONDS")));
			fieldElement = XmlUtil.getNextSiblingElement(fieldElement);
		}
		session.setBookmark(bookmark);
	}

	private static void parseFavorite(SessionUpdate session, Element element)
	{
		// Missing DESC, SESSION or ARGUMENT become empty strings.
		Favorite favorite = new Favorite();
		favorite.setDescription(element.getAttribute("DESC"));
		favorite.setSessionCode(element.getAttribute("SESSION"));
		favorite.setArgument(element.getAttribute("ARGUMENT"));
		session.setFavorite(favorite);
	}

	private static void parseChangeRole(SessionUpdate session, Element element)
	{
		// The first child element supplies ROLE and DESC as a pair.
		Element defElement = XmlUtil.getFirstChildElement(element);
		Pair<String, String> pair = new Pair<String, String>(defElement.getAttribute("ROLE"), defElement.getAttribute("DESC"));
		session.setChangeRole(pair);
	}

	private static void parseCopyText(SessionUpdate a_session, Element a_element)
	{
		List<String> textToClipboard = new ArrayList<String>();
		Element element = XmlUtil.getFirstChildElement(a_element);
		// Each child's text is one clipboard entry; nothing is added when there are no children.
		while (element != null)
		{
			textToClipboard.add(element.getTextContent());
			element = XmlUtil.getNextSiblingElement(element);
		}
		if (!textToClipboard.isEmpty())
		{
			a_session.addCopyText(textToClipboard);
		}
	}

	/////////////////////////////////////////
	//////////// Enhanced Forms /////////////
	/////////////////////////////////////////

	private static void parseFormGroups(Element groupsElement, FormState formState)
	{
		// Each child element becomes an XGroup stored in FormState under its GRP number, so a
		// repeated number replaces the earlier group; pages and group refs look groups up by that
		// number.
		Element element = XmlUtil.getFirstChildElement(groupsElement);
		while (element != null)
		{
			XGroup group = parseFormXGroup(element);
			formState.addGroup(group);
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	private enum XGroupAttribute
	{
		/**
		 * Group attribute names; the PERSO_ variants are personalised labels that win over the
		 * plain ones.
		 */
		GRP, GRPLABEL, PAGELABEL, GRPALIGN, SUBNEXT, NEXTTO, BOX, CHECKBOX, PERSO_GRPLABEL, PERSO_PAGELABEL, VIRTUAL, UNKNOWN;

		public static XGroupAttribute toEnum(String a_str)
		{
			XGroupAttribute result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	/**
	 * Reads one enhanced group from its attributes. The label cases fall through so a personalised
	 * label wins in either order: with GRPLABEL A and PERSO_GRPLABEL B the result is B whichever
	 * comes first in the map. GRP and SUBNEXT must be numeric, and the Y flags need exactly "Y".
	 */
	private static XGroup parseFormXGroup(Element element)
	{
		XGroup group = new XGroup();
		NamedNodeMap map = element.getAttributes();
		String grpLabel = null;
		String pageLabel = null;
		for (int i = 0; i < map.getLength(); ++i)
		{
			Node attributeNode = map.item(i);
			String name = attributeNode.getNodeName().toUpperCase();
			String value = attributeNode.getNodeValue();
			switch (XGroupAttribute.toEnum(name))
			{
				case GRP:
					group.setGrp(Integer.parseInt(value));
					break;
				case GRPLABEL:
					// a personalized label takes precedence
					if (grpLabel != null)
					{
						break;
					}
				// Reached directly, or by fall-through from GRPLABEL when no personalised label
				// has been seen yet.
				case PERSO_GRPLABEL:
					grpLabel = value;
					break;
				case PAGELABEL:
					// a personalized label takes precedence
					if (pageLabel != null)
					{
						break;
					}
				// Reached directly, or by fall-through from PAGELABEL when no personalised page
				// label has been seen yet.
				case PERSO_PAGELABEL:
					pageLabel = value;
					break;
				case GRPALIGN:
					group.setGroupAlign(GroupAlign.toEnum(value));
					break;
				case SUBNEXT:
					group.setSubNext(Integer.parseInt(value));
					break;
				case NEXTTO:
					group.setNextTo("Y".equals(value));
					break;
				case BOX:
					group.setBox("Y".equals(value));
					break;
				case CHECKBOX:
					group.setCheckBox("Y".equals(value));
					break;
				case VIRTUAL:
					group.setVirtual("Y".equals(value));
					break;
				default:
					break;
			}
		}
		group.setLabel(grpLabel);
		group.setPageLabel(pageLabel);
		return group;
	}

	private static void parseFormXFields(Element fieldsElement, Map<String, Form.ModelData> model, FormState formState)
	{
		// Each child becomes an XField stored in FormState by name, where field refs, grid columns
		// and pages find it.
		Element element = XmlUtil.getFirstChildElement(fieldsElement);
		while (element != null)
		{
			XField field = parseFormXField(element, model);
			formState.addField(field);
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	/**
	 * Reads one enhanced field: attributes and model link first, then, for enum model types, its
	 * items by display type: DBUTTON uses the three-slot array, CHECKBOX and CHECKMARK the
	 * two-slot array, and others the list items, image-aware for IMGLISTBOX. An optional FLDBUTTON
	 * child becomes the field button.
	 */
	private static XField parseFormXField(Element element, Map<String, Form.ModelData> model)
	{
		XField field = new XField();
		parseFormXFieldAttributes(element, field, model);

		Form.ModelData modelData = field.getModelData();
		if (modelData != null)
		{
			DisplayType displayType = field.getType();
			if (modelData.getType() == ModelType.ENUM)
			{
				Form.ListItem[] items = null;
				switch (displayType)
				{
					case DBUTTON:
						items = parseDashboardButtonItems(element);
						break;
					case CHECKBOX:
					case CHECKMARK:
						items = parseCheckboxItems(element);
						break;
					default:
						items = parseListItems(element, displayType == DisplayType.IMGLISTBOX);
						break;
				}
				modelData.setEnumData(items);
			}
		}

		Element fldButtonElement = XmlUtil.getFirstChildElementNamed(element, "FLDBUTTON", false);
		if (fldButtonElement != null)
		{
			XFieldButton button = parseXFieldButton(fldButtonElement);
			field.setFieldButton(button);
		}
		return field;
	}

	private enum XFieldAttribute
	{
		/**
		 * Enhanced field attribute names; as with groups, the PERSO_ label variants win over the
		 * plain ones.
		 */
		NAME, DTYPE, WIDTH, INPUT, HEIGHT, LABEL, LABEL2, LABEL3, LABELPOS, ZOOM, LABELONLY, BEHINDLISTITEM, DCOMMAND, SECONDS, NOCOLOR, SWATCHONLY, PIXELWIDTH, PIXELHEIGHT, MAXLEN, ALIGN, PERSO_LABELSTYLE, PERSO_LABEL, PERSO_LABEL2, PERSO_LABEL3, PERSO_STATE, UNKNOWN;

		public static XFieldAttribute toEnum(String a_str)
		{
			XFieldAttribute result;
			try
			{
				result = valueOf(a_str);
			}
			catch (Exception ex)
			{
				result = UNKNOWN;
			}
			return result;
		}
	}

	/**
	 * Reads enhanced field attributes. Labels use the same fall-through precedence as groups.
	 * HEIGHT defaults to 1, and PERSO_STATE can mark the field mandatory or read-only. ALIGN right
	 * must be lower case here.
	 */
	private static void parseFormXFieldAttributes(Element element, XField field, Map<String, Form.ModelData> model)
	{
		NamedNodeMap map = element.getAttributes();
		String label = null;
		String label2 = null;
		String label3 = null;
		PersoState persoState = PersoState.NONE;
		int maxlen = -1;
		int height = 1;
		for (int i = 0; i < map.getLength(); ++i)
		{
			Node attributeNode = map.item(i);
			String name = attributeNode.getNodeName().toUpperCase();
			String value = attributeNode.getNodeValue();
			switch (XFieldAttribute.toEnum(name))
			{
				case NAME:
					field.setName(value);
					break;
				case DTYPE:
					field.setType(DisplayType.valueOf(value));
					break;
				case WIDTH:
					field.setWidth(Integer.parseInt(value));
					break;
				case INPUT:
					field.setInput("Y".equals(value));
					break;
				case HEIGHT:
					height = Integer.parseInt(value);
					break;
				case LABEL:
					// a personalized label takes precedence
					if (label != null)
					{
						break;
					}
				// Reached directly, or by fall-through from LABEL when no personalised label has
				// been seen yet; LABEL2 and LABEL3 below work the same way.
				case PERSO_LABEL:
					label = value;
					break;
				case LABEL2:
					if (label2 != null)
					{
						break;
					}
				case PERSO_LABEL2:
					label2 = value;
					break;
				case LABEL3:
					if (label3 != null)
					{
						break;
					}
				case PERSO_LABEL3:
					label3 = value;
					break;
				case LABELPOS:
					field.setAboveField("ABOVE".equals(value));
					break;
				case ZOOM:
					field.setZoomField("Y".equals(value));
					break;
				case LABELONLY:
					field.setLabelOnly("Y".equals(value));
					break;
				case BEHINDLISTITEM:
					field.setBehindListItem(Integer.parseInt(value));
					break;
				case DCOMMAND:
					field.setDButtonCommand(value);
					break;
				case SECONDS:
					field.setShowSeconds("Y".equals(value));
					break;
				case NOCOLOR:
					field.setNoColor("Y".equals(value));
					break;
				case SWATCHONLY:
					field.setSwatchOnly("Y".equals(value));
					break;
				case PIXELWIDTH:
					field.setPixelWidth(Integer.parseInt(value));
					break;
				case PIXELHEIGHT:
					field.setPixelHeight(Integer.parseInt(value));
					break;
				case MAXLEN:
					maxlen = Integer.parseInt(value);
					break;
				case ALIGN:
					field.setAlignRight("right".equals(value));
					break;
				case PERSO_LABELSTYLE:
					field.setPersoLabelStyle(value);
					break;
				case PERSO_STATE:
					persoState = PersoState.toEnum(value);
					break;
				default:
					break;
			}
		}
		field.setHeight(height);

		List<String> labels = new ArrayList<String>();
		// Labels build up in order: the second is used only after a first and the third only after
		// a second, so labels A and C with no second give just A.
		if (!StringUtils.isEmpty(label))
		{
			labels.add(label);
			if (!StringUtils.isEmpty(label2))
			{
				labels.add(label2);
				if (!StringUtils.isEmpty(label3))
				{
					labels.add(label3);
				}
			}
		}
		field.setLabels(labels);

		switch (persoState)
		{
			case MANDATORY:
				field.setMandatory(true);
				break;
			case READONLY:
				field.setReadonly(true);
				break;
			default:
				break;
		}

		Form.ModelData modelData = model.get(field.getName());
		if (modelData != null)
		{
			field.setModelData(modelData);
			// Without MAXLEN the field width becomes the maximum length on the shared model entry;
			// a field whose name has no model entry gets no model data.
			if (maxlen < 0)
			{
				maxlen = field.getWidth();
			}
			modelData.setMaxLength(maxlen);
		}
	}

	private static XFieldButton parseXFieldButton(Element fldButtonElement)
	{
		XFieldButton button = new XFieldButton();
		button.setName(fldButtonElement.getAttribute("NAME"));
		// PERSO_LABEL, when present even if empty, replaces LABEL.
		if (fldButtonElement.hasAttribute("PERSO_LABEL"))
		{
			button.setLabel(fldButtonElement.getAttribute("PERSO_LABEL"));
		}
		else
		{
			button.setLabel(fldButtonElement.getAttribute("LABEL"));
		}
		return button;
	}

	/**
	 * Resolves a field reference by NAME through FormState, giving null for an unknown name.
	 * PERSO_CHILDBEHIND, when present, overrides CHILDBEHIND, and every child element is read as a
	 * nested field reference whatever its tag.
	 */
	private static XFieldRef parseXFieldRef(Element element, FormState formState)
	{
		XFieldRef fieldRef = new XFieldRef();
		String name = element.getAttribute("NAME");
		XField field = formState.getField(name);
		fieldRef.setField(field);

		boolean childBehind = false;
		if (element.hasAttribute("PERSO_CHILDBEHIND"))
		{
			childBehind = "Y".equals(element.getAttribute("PERSO_CHILDBEHIND"));
		}
		else
		{
			childBehind = "Y".equals(element.getAttribute("CHILDBEHIND"));
		}
		fieldRef.setChildBehind(childBehind);

		Element childElement = XmlUtil.getFirstChildElement(element);
		while (childElement != null)
		{
			XFieldRef childFieldRef = parseXFieldRef(childElement, formState); // recursion
			fieldRef.addChildField(childFieldRef);
			childElement = XmlUtil.getNextSiblingElement(childElement);
		}
		return fieldRef;
	}

	private static XFieldRefCol parseXFieldRefCol(Element element, FormState formState)
	{
		// The pixel width stays 0 unless PERSO_WIDTH_PIXELS is present.
		XFieldRefCol fieldRef = new XFieldRefCol();
		String name = element.getAttribute("NAME");
		XField field = formState.getField(name);
		fieldRef.setField(field);
		if (element.hasAttribute("PERSO_WIDTH_PIXELS"))
		{
			fieldRef.setPixelWidth(Integer.parseInt(element.getAttribute("PERSO_WIDTH_PIXELS")));
		}
		return fieldRef;
	}

	/**
	 * Resolves a group reference by its required numeric GRP and recurses into FIELD and GROUP
	 * children, matched in any case; other children are ignored.
	 */
	private static XGroupRef parseXGroupRef(Element element, FormState formState)
	{
		XGroupRef groupRef = new XGroupRef();
		int grp = Integer.parseInt(element.getAttribute("GRP"));
		XGroup group = formState.getGroup(grp);
		groupRef.setGroup(group);

		Element childElement = XmlUtil.getFirstChildElement(element);
		while (childElement != null)
		{
			String tagName = childElement.getTagName().toUpperCase();
			if ("FIELD".equals(tagName))
			{
				XFieldRef childFieldRef = parseXFieldRef(childElement, formState);
				groupRef.addField(childFieldRef);
			}
			else if ("GROUP".equals(tagName))
			{
				XGroupRef childGroupRef = parseXGroupRef(childElement, formState); // recursion
				groupRef.addGroup(childGroupRef);
			}
			childElement = XmlUtil.getNextSiblingElement(childElement);
		}
		return groupRef;
	}

	/**
	 * Each child element becomes an enhanced grid column; fields whose display type has no grid
	 * mapping give null and are left out.
	 */
	private static void parseXGridColumns(Element a_element, Map<String, Form.ModelData> model, ArrayList<Form.Grid.Column> columns, FormState formState, boolean readOnlyGrid)
	{
		Element element = XmlUtil.getFirstChildElement(a_element);
		while (element != null)
		{
			XFieldRefCol fieldRef = parseXFieldRefCol(element, formState);
			Form.Grid.Column column = xFieldToColumn(fieldRef, readOnlyGrid);
			if (column != null)
			{
				columns.add(column);
			}
			element = XmlUtil.getNextSiblingElement(element);
		}
	}

	/**
	 * Maps an enhanced field to a grid column. A column is read-only when the grid is, or the
	 * field is not an input, or not editable. Text, date and time fields become OUTPUT when
	 * read-only, BROWSE when they zoom, and INPUT otherwise; other display types map one-to-one,
	 * with DDLISTBOX and OPTIONSET both becoming LISTBOX.
	 */
	private static Form.Grid.Column xFieldToColumn(XFieldRefCol fieldRef, boolean readOnlyGrid)
	{
		Form.Field.Type fieldType = null;
		boolean checkMark = false;
		XField field = fieldRef.getField();
		boolean readOnly = readOnlyGrid || !field.isInput() || !field.isEditable();
		switch (field.getType())
		{
			case CHECKBOX:
				fieldType = Form.Field.Type.CHECKBOX;
				break;
			case CHECKMARK:
				checkMark = true;
				fieldType = Form.Field.Type.CHECKBOX;
				break;
			case TEXT:
			case DATE:
			case TIME:
				if (readOnly)
				{
					fieldType = Form.Field.Type.OUTPUT;
				}
				else if (field.isZoomField())
				{
					fieldType = Form.Field.Type.BROWSE;
				}
				else
				{
					fieldType = Form.Field.Type.INPUT;
				}
				break;
			case DDLISTBOX:
			case OPTIONSET:
				fieldType = Form.Field.Type.LISTBOX;
				break;
			case IMGLISTBOX:
				fieldType = Form.Field.Type.IMGLISTBOX;
				break;
			case COLORLISTBOX:
				fieldType = Form.Field.Type.COLORLISTBOX;
				break;
			case COLORPICKER:
				fieldType = Form.Field.Type.COLORPICKER;
				break;
			default:
				break;
		}

		if (fieldType != null)
		{
			Form.Field.Position position = new Form.Field.Position(1, 1, field.getWidth(), 1);

			// the column header shows all labels, one per line
			StringBuilder labels = new StringBuilder();
			int i = 0;
			for (String label : field.getLabels())
			{
				if (i > 0)
				{
					labels.append("\n");
				}
				labels.append(label);
				i++;
			}
			// Labels are joined one per line, so Order and No. give a two-line header; a field
			// with no labels gets a null header.
			String text = labels.length() > 0 ? labels.toString() : null;

			Form.Grid.Column column = new Form.Grid.Column(fieldType, field.getName(), position, text, field.isShowSeconds(), readOnly, field.isAlignRight(), fieldRef.getPixelWidth());
			column.setCheckmark(checkMark);

			Form.ModelData modelData = field.getModelData();
			// Read-only columns clear the mandatory flag on the shared model entry, so a mandatory
			// field in a read-only grid is not treated as required.
			if (readOnly)
			{
				modelData.setMandatory(false);
			}
			else
			{
				modelData.setMandatory(field.isMandatory());
			}
			return column;
		}
		return null;
	}
}
