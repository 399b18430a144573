/*
 * Holds one batch of session state and changes as plain fields, each written through a setter or
 * add method and read back through the matching getter. Collection fields stay null until the
 * first add call creates them, or until a setter stores a caller's list, so readers must treat
 * null as "nothing held". The two nested enums turn incoming strings into constants leniently,
 * mapping any unknown or null name to UNDEFINED. Schedule updates are folded into one object by
 * mergeScheduleUpdate. hasBlockingItems inspects a fixed set of fields to report whether any item
 * of a blocking kind is present.
 */
package com.branerix.gwtui.shared;

import com.branerix.component.shared.Pair;
import com.branerix.component.shared.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Most fields default to null or false. The exceptions are the -1 counters, scroll values and
 * timeouts, and the visibility, selectable and personalization flags that start as true, so a
 * fresh instance is not all zeros.
 */
public final class SessionUpdate extends Update
{
  public enum SessionMode
  {
    UNDEFINED,
    OVERVIEW,
    ZOOM,
    DETAIL,
    TEXT,
    GBF,
    MMT,
    SATELLITE,
    PLCM,
    CHAR,
    CPS,
    EXTDESK,
    CPS_SMALL,
    GBF_SMALL,
    VWR;

    /**
     * valueOf is case-sensitive and throws for an unknown name or a null argument; the catch turns
     * both cases into UNDEFINED, so "ZOOM" gives ZOOM while "zoom" or null give UNDEFINED.
     */
    static public SessionMode toEnum(String a_str)
    {
      try
      {
        return SessionMode.valueOf(a_str);
      }
      catch (Exception ex)
      {
        return UNDEFINED;
      }
    }
  };

  /**
   * UNDEFINED is the last constant here but the first in SessionMode, so the ordinals of the two
   * enums do not line up.
   */
  public enum FormType
  {
    PRIMARY,
    SECONDARY,
    COMBINED,
    UNDEFINED;

    /**
     * Same lenient lookup as SessionMode.toEnum: "PRIMARY" gives PRIMARY, while "Primary" or null
     * fall back to UNDEFINED instead of throwing.
     */
    static public FormType toEnum(String a_str)
    {
      try
      {
        return FormType.valueOf(a_str);
      }
      catch (Exception ex)
      {
        return UNDEFINED;
      }
    }
  } ;

  private String m_id;
  private String m_code;
  private String m_title;
  private boolean m_modal;
  private boolean m_closed;
  private boolean m_float;
  private String m_parentId;
  private String m_substID;
  /**
   * Keeps -1 until setMaxFormTabs runs, which separates "never set" from an explicit 0.
   */
  private int m_maxFormTabs = -1;
  private String m_company;
  private SessionMode m_mode;
  private boolean m_active;
  /**
   * Boxed so that null can mean no active tab was stored; a caller unboxing it into an int must
   * check for null first.
   */
  private Integer m_currentActiveTab;
  private ArrayList<String> m_errors;
  private String m_reportURL;
  private String m_reportHtmlFile;
  /**
   * Null until setReportBmlFile runs; that setter takes an int, so once set the field cannot be
   * put back to null through this class.
   */
  private Integer m_reportBmlFile = null;
  private String m_reportTitle;
  private String m_reportBmlFileOutputFormat;
  private boolean m_newWindow = false;
  private WorkbenchInfo m_workbenchInfo;
  private CommandAckInfo m_cmdAckInfo;
  private ArrayList<FileDownloadInfo> m_downloadFiles;
  private FileUploadInfo m_uploadFile;
  private ArrayList<LookupUser> m_lookupUsers;
  private boolean m_running = false;
  private String m_startCommand;
  private Form m_form;
  private boolean m_xForm;
  private boolean m_ncrs;
  /**
   * These four status strings start null, so a null read back means no setter has stored a value.
   */
  private String m_ncrsStatus = null;
  private String m_statusMode = null;
  private String m_statusCurrency = null;
  private String m_statusMessage = null;
  private FormType m_formType;
  private CommandId m_rowCommand;
  private boolean m_allowAttachments;
  private boolean m_allowWarningIcon;
  private String m_dataLanguage;
  private String m_index;
  private boolean m_scrollable;
  private String m_sid = null;
  private String m_cpsId;
  /**
   * The three bar flags start true, so each bar counts as visible unless its setter turns it off.
   */
  private boolean m_menuBarVisible = true;
  private boolean m_toolBarVisible = true;
  private boolean m_statusBarVisible = true;
  private String m_oldId;
  /**
   * Three states: null until setCommitChanges is called, then TRUE or FALSE, or null again if null
   * is passed in.
   */
  private Boolean m_commitChanges = null;
  private boolean m_moveFocusToFirstField = false;
  /**
   * Also null until first set, but setInsertMode takes a boolean, so after one call this field can
   * never be null again.
   */
  private Boolean m_insertMode = null;
  private boolean m_orderCustomized = false;
  private boolean m_customized;
  private SensitivityInfo m_sensitivityInfo;
  private boolean m_DragEnabled;
  /**
   * Both timeouts keep -1 until their setters run, which separates "never set" from a real value
   * such as 0.
   */
  private int m_refreshTimeOut = -1;
  private int m_autoRefreshTimeout = -1;
  private boolean m_dragdropSupport;
  private boolean m_multiSelect;
  private String[] m_dropFrom;
  /**
   * These three lists are null until a setter stores one or the matching add method creates an
   * empty ArrayList on its first call.
   */
  private ArrayList<TupleUpdate> m_tupleUpdates;
  private ArrayList<CommandUpdate> m_commandUpdates;
  private ArrayList<MenuUpdate> m_menuUpdates;
  private SatelliteUpdate[] m_satelliteUpdates;
  private FilterFieldInfo[] m_filter;
  private boolean m_resized = false;
  /**
   * Scroll bounds and position start at -1 and stay there until their setters run.
   */
  private int m_scrollmin = -1;
  private int m_scrollmax = -1;
  private int m_scrollvalue = -1;
  private boolean m_scrolldisabled;
  private Input m_inputMessage;
  private Input m_inputOptions;
  private ArrayList<Message> m_messages;
  private ArrayList<Message> m_nonIntMessages;
  private TupleUpdate m_setFocus;
  private OpenUrlInfo m_openUrlInfo;
  private NodeInfo[] m_nodes;
  private IconInfo[] m_icons;
  private NodeAction[] m_nodeActions;
  private String m_selectedNode;
  private TextUpdate m_textUpdate;
  private ProgressInfo m_progress;
  private String m_color;
  private String m_chooseDate;
  private FileToShowInfo m_fileToShow = null;
  private ArrayList<OutgoingMessageInfo> m_outgoingMessages;
  private Schedule m_schedule;
  private Schedule.Update m_scheduleUpdate;
  private HashMap<String, String> m_rbhpProperties;
  private String m_changeCompanyId;
  private String m_changeCompanyDesc;
  private LanguageInfo m_changeDataLanguage;
  private SelectActivityInfo m_selectActivityInfo;
  private ArrayList<AutoSuggestInfo> m_autoSuggests;
  private boolean m_hasMore = false;
  private NewUiInfo m_newUiInfo;
  private boolean m_rollback = false;
  private Bookmark m_bookmark;
  private Favorite m_favorite;
  private Pair<String, String> m_changeRole;
  private String m_roleId;
  private String m_defaultFilterOperator;
  private boolean m_refreshTopMenu = false;
  private IfsMasterData m_ifsMasterData;
  private boolean m_sysMessAvailable = false;
  private boolean m_selectModeActive = false;
  /**
   * Defaults to true, unlike most flags here; m_allowPersonalization below does the same.
   */
  private boolean m_selectable = true;
  private List<String> m_copyTexts;
  private boolean m_odmUploadReady = false;
  private boolean m_allowPersonalization = true;

  public String getId()
  {
    return m_id;
  }
  
  public void setId(String a_id)
  {
    m_id = a_id;
  }
  
  public String getCode()
  {
    return m_code;
  }

  public void setCode(String a_code)
  {
    m_code = a_code;
  }
  
  public String getTitle()
  {
    return m_title;
  }
  
  public void setTitle(String a_title)
  {
    m_title = a_title;
  }
  
  public boolean isModal()
  {
    return m_modal;
  }
  
  public void setModal(boolean a_modal)
  {
    m_modal = a_modal;
  }
  
  public void setClosed(boolean closed)
  {
    m_closed = closed;
  }
  
  public boolean isClosed()
  {
    return m_closed;
  }
  
  public boolean isFloat()
  {
    return m_float;
  }

  public void setFloat(boolean _float)
  {
    m_float = _float;
  }

  public String getParentId()
  {
    return m_parentId;
  }
  
  public void setParentId(String a_parentId)
  {
    m_parentId = a_parentId;
  }
  
  public String getCompany() 
  {
    return m_company;
  }
  
  public void setCompany(String a_company) 
  {
    m_company = a_company;
  }
  
  public void setMode(SessionMode mode)
  {
    m_mode = mode;
  }
  
  public SessionMode getMode()
  {
    return m_mode;
  }
  
  public void setMaxFormTabs(int a_maxFormTabs)
  {
    m_maxFormTabs = a_maxFormTabs;
  }
  
  public int getMaxFormTabs()
  {
    return m_maxFormTabs;
  }

  public String getSubstID() {
    return m_substID;
  }
  
  public void setSubstID(String a_substID)
  {
    m_substID = a_substID;
  }

  public boolean isActive()
  {
    return m_active;
  }
  
  public void setActive(boolean a_active)
  {
    m_active = a_active;
  }
  
  /**
   * Returns the stored list itself, or null when setErrors was never called; changes made to the
   * result show up in this object.
   */
  public ArrayList<String> getErrors()
  {
    return m_errors;
  }
  
  public void setErrors(ArrayList<String> a_errors)
  {
    m_errors = a_errors;
  }
  
  public String getReportURL()
  {
    return m_reportURL;
  }
  
  public void setReportURL(String a_reportURL)
  {
    m_reportURL = a_reportURL;
  }
  
  public String getReportHtmlFile()
  {
    return m_reportHtmlFile;
  }
  
  public void setReportHtmlFile(String a_reportHtmlFile)
  {
    m_reportHtmlFile = a_reportHtmlFile;
  }

  /**
   * Returns the boxed field, so it yields null when setReportBmlFile was never called; unboxing
   * that result into an int throws NullPointerException.
   */
  public Integer getReportBmlFile()
  {
    return m_reportBmlFile;
  }
  
  public void setReportBmlFile(int a_reportBmlFile)
  {
    m_reportBmlFile = a_reportBmlFile;
  }
  
  public String getReportTitle()
  {
    return m_reportTitle;
  }
  
  public void setReportTitle(String a_reportTitle)
  {
    m_reportTitle = a_reportTitle;
  }

  public String getReportBmlFileOutputFormat() {
	  return m_reportBmlFileOutputFormat;
  }
  
  public void setReportBmlFileOutputFormat(String a_reportBmlFileOutputFormat) 
  {
	  m_reportBmlFileOutputFormat = a_reportBmlFileOutputFormat;
  }
  public boolean getNewWindow()
  {
    return m_newWindow;
  }
  
  public void setNewWindow(boolean a_newWindow)
  {
    m_newWindow = a_newWindow;
  }
  
  public WorkbenchInfo getWorkbenchInfo()
  {
    return m_workbenchInfo;
  }
  
  public void setWorkbenchInfo(WorkbenchInfo a_workbenchInfo)
  {
    m_workbenchInfo = a_workbenchInfo;
  }
  
  public void setCmdAckInfo(CommandAckInfo cmdAckInfo)
  {
    m_cmdAckInfo = cmdAckInfo;
  }
  
  public CommandAckInfo getCmdAckInfo()
  {
    return m_cmdAckInfo;
  }

  public ArrayList<FileDownloadInfo> getDownloadFiles()
  {
    return m_downloadFiles;
  }

  /**
   * Stores the caller's list itself, so later addDownloadFile calls append to that same list and
   * the caller sees them.
   */
  public void setDownloadFiles(ArrayList<FileDownloadInfo> a_fileInfo)
  {
    m_downloadFiles = a_fileInfo;
  }
  
  /**
   * Creates the list on first use; from then on getDownloadFiles is non-null and hasBlockingItems
   * reports true.
   */
  public void addDownloadFile(FileDownloadInfo a_fileInfo)
  {
    if (m_downloadFiles == null)
    {
      m_downloadFiles = new ArrayList<FileDownloadInfo>();
    }
    m_downloadFiles.add(a_fileInfo);
  }
  
  public FileUploadInfo getUploadFile()
  {
    return m_uploadFile;
  }

  public void setUploadFile(FileUploadInfo uploadFile)
  {
    m_uploadFile = uploadFile;
  }

  public boolean isRunning()
  {
    return m_running;
  }
  
  public void setRunning(boolean a_running)
  {
    m_running = a_running;
  }
  
  public void setForm(Form form)
  {
    m_form = form;
  }
  
  public Form getForm()
  {
    return m_form;
  }
  
  public boolean isXForm()
  {
    return m_xForm;
  }

  public void setXForm(boolean a_xform)
  {
    m_xForm = a_xform;
  }

  public boolean isNcrs()
  {
    return m_ncrs;
  }

  public void setNcrs(boolean a_ncrs)
  {
    m_ncrs = a_ncrs;
  }
  
  public String getNcrsStatus()
  {
    return m_ncrsStatus;
  }
  
  public void setNcrsStatus(String a_ncrsStatus)
  {
    m_ncrsStatus = a_ncrsStatus;
  }
  
  public String getStatusMessage()
  {
    return m_statusMessage;
  }
  
  public void setStatusMessage(String a_statusMessage)
  {
    m_statusMessage = a_statusMessage;
  }

  public String getStatusMode()
  {
    return m_statusMode;
  }
  
  public void setStatusMode(String a_statusMode)
  {
    m_statusMode = a_statusMode;
  }
  
  public String getStatusCurrency()
  {
    return m_statusCurrency;
  }
  public void setStatusCurrency(String a_statusCurrency)
  {
    m_statusCurrency = a_statusCurrency;
  }
  
  public FormType getFormType()
  {
    return m_formType;
  }
  
  public void setFormType(FormType a_formType)
  {
    m_formType = a_formType;
  }

  /**
   * Delegates to FormType.toEnum, so an unknown or null name stores UNDEFINED instead of throwing.
   */
  public void setFormType(String a_formType)
  {
    m_formType = FormType.toEnum(a_formType);
  }

  public CommandId getRowCommand()
  {
    return m_rowCommand;
  }

  public void setRowCommand(CommandId a_rowCommand)
  {
    m_rowCommand = a_rowCommand;
  }

  public boolean isAllowAttachments()
  {
    return m_allowAttachments;
  }

  public void setAllowAttachments(boolean a_allowAttachments)
  {
    m_allowAttachments = a_allowAttachments;
  }
  
  public void setDataLanguage(String dataLanguage) 
  {
    m_dataLanguage = dataLanguage;
  }
  
  public String getDataLanguage()
  {
    return m_dataLanguage;
  }

  public void setChangeDataLanguage(LanguageInfo a_info)
  {
    m_changeDataLanguage = a_info;
  }
  
  public LanguageInfo getChangeDataLanguage()
  {
    return m_changeDataLanguage;
  }

  public boolean isAllowWarningIcon()
  {
    return m_allowWarningIcon;
  }
  
  public void setAllowWarningIcon(boolean a_allowWarningIcon)
  {
    m_allowWarningIcon = a_allowWarningIcon;
  }
  
  public String getIndex()
  {
    return m_index;
  }

  public void setIndex(String a_index)
  {
    m_index = a_index;
  }
  
  public boolean isScrollable()
  {
    return m_scrollable;
  }

  public void setScrollable(boolean a_scrollable)
  {
    m_scrollable = a_scrollable;
  }
  
  public String getSid()
  {
    return m_sid;
  }

  public void setSid(String a_sid)
  {
    m_sid = a_sid;
  }
  
  public void setCpsId(String cpsId)
  {
    m_cpsId = cpsId;
  }
  
  public String getCpsId()
  {
    return m_cpsId;
  }
  
  public boolean isMenuBarVisible()
  {
    return m_menuBarVisible;
  }

  public void setMenuBarVisible(boolean a_menuBarVisible)
  {
    m_menuBarVisible = a_menuBarVisible;
  }
  
  public boolean isToolBarVisible()
  {
    return m_toolBarVisible;
  }
  
  public void setToolBarVisible(boolean a_toolBarVisible)
  {
    m_toolBarVisible = a_toolBarVisible;
  }
  
  public boolean isStatusBarVisible()
  {
    return m_statusBarVisible;
  }

  public void setStatusBarVisible(boolean a_statusBarVisible)
  {
    m_statusBarVisible = a_statusBarVisible;
  }
  
  public String getOldId()
  {
    return m_oldId;
  }
  
  public void setOldId(String a_oldId)
  {
    m_oldId = a_oldId;
  }
  
  /**
   * May return null when no commit choice was set; auto-unboxing the result into a boolean then
   * throws NullPointerException.
   */
  public Boolean getCommitChanges()
  {
    return m_commitChanges;
  }
  
  public void setCommitChanges(Boolean a_moveFocus)
  {
    m_commitChanges = a_moveFocus;
  }
  
  public boolean isMoveFocusToFirstField()
  {
    return m_moveFocusToFirstField;
  }
  
  public void setMoveFocusToFirstField(boolean a_moveFocusToFirstField)
  {
    m_moveFocusToFirstField = a_moveFocusToFirstField;
  }
  
  /**
   * Null until setInsertMode is first called, so unboxing the result needs the same null check as
   * getCommitChanges.
   */
  public Boolean getInsertMode()
  {
    return m_insertMode;
  }
  
  public void setInsertMode(boolean a_insertMode)
  {
    m_insertMode = a_insertMode;
  }
  
  public void setStartCommand(String a_value)
  {
    m_startCommand = a_value;
  }
  
  public String getStartCommand()
  {
    return m_startCommand;
  }
  
  public void setOrderCustomized(boolean orderCustomized)
  {
    m_orderCustomized = orderCustomized;
  }
  
  public boolean isOrderCustomized()
  {
    return m_orderCustomized;
  }
  
  public void setCustomized(boolean customized)
  {
    m_customized = customized;
  }
  
  public boolean isCustomized()
  {
    return m_customized;
  }
  
  public void setDragEnabled(boolean dragEnabled)
  {
    m_DragEnabled = dragEnabled;
  }
  
  public boolean isDragEnabled()
  {
    return m_DragEnabled;
  }
  
  public void setRollbackLastEvent(boolean rollback)
  {
    m_rollback = rollback;
  }
  
  /**
   * Reports the flag stored by setRollbackLastEvent; false until that is called.
   */
  public boolean rollbackLastEvent()
  {
    return m_rollback;
  }
  
  public void setRefreshTimeOut(int refreshTimeOut)
  {
    m_refreshTimeOut = refreshTimeOut;
  }
  
  public int getRefreshTimeOut()
  {
    return m_refreshTimeOut;
  }
  
  public void setAutoRefreshTimeOut(int refreshTimeout)
  {
    m_autoRefreshTimeout = refreshTimeout;
  }
  
  public int getAutoRefreshTimeOut()
  {
    return m_autoRefreshTimeout;
  }
  
  public void setSensitivityInfo(SensitivityInfo a_sensitivityInfo)
  {
    m_sensitivityInfo = a_sensitivityInfo;
  }
  
  public SensitivityInfo getSensitivityInfo()
  {
    return m_sensitivityInfo;
  }
  
  public void setDragdropSupport(boolean dragdropSupport)
  {
    m_dragdropSupport = dragdropSupport;
  }
  
  public boolean isDragdropSupport()
  {
    return m_dragdropSupport;
  }
  
  public void setMultiSelect(boolean multiSelect)
  {
    m_multiSelect = multiSelect;
  }
  
  public boolean isMultiSelect()
  {
    return m_multiSelect;
  }
  
  /**
   * Stores the reference, so a later addTupleUpdate appends to the caller's list.
   */
  public void setTupleUpdates(ArrayList<TupleUpdate> tuples)
  {
    m_tupleUpdates = tuples;
  }
  
  public ArrayList<TupleUpdate> getTupleUpdates()
  {
    return m_tupleUpdates;
  }
  
  /**
   * Creates the list lazily, then appends; order of calls is kept and duplicates are not filtered
   * out.
   */
  public void addTupleUpdate(TupleUpdate a_tuple)
  {
    if (m_tupleUpdates == null)
    {
      m_tupleUpdates = new ArrayList<TupleUpdate>();
    }
    m_tupleUpdates.add(a_tuple);
  }

  /**
   * Add an empty ({@link TupleUpdate#getEmptyTupleUpdate(int)}) tuple update to this {@code SessionUpdate}.
   * <p>
   * If tuple updates should be added to the {@code SessionUpdate} for more than one tuple, this method can be
   * used instead of calling {@link SessionUpdate#addTupleUpdate(TupleUpdate)}
   * {@code (b - a + 1)} times:
   * </p>
   * 
   * <pre>
   * {@code
   *   TupleUpdate tupleUpdate;
   *   for (int i = a; i <= b; i++)
   *   {
   *     tupleUpdate = TupleUpdate.getEmptyTupleUpdate(i);
   *     sessionUpdate.addTupleUpdate(tupleUpdate);
   *   }
   * }
   * </pre>
   * 
   * @param a_fromTupleNumber Lower bound for tuple number range
   * @param a_endTupleNumber Upper bound for tuple number range
   */
  public void addEmptyTupleUpdateRange(int a_fromTupleNumber, int a_endTupleNumber)
  {
    TupleUpdate tupleUpdate;
    // Both bounds are inclusive: from 3 to 5 appends empty updates for 3, 4 and 5, in that order,
    // while a start above the end appends nothing. The end must stay below Integer.MAX_VALUE,
    // because i <= Integer.MAX_VALUE never turns false and i would wrap to a negative number.
    for (int i = a_fromTupleNumber; i <= a_endTupleNumber; i++)
    {
      tupleUpdate = TupleUpdate.getEmptyTupleUpdate(i);
      // Goes through addTupleUpdate so the list is created on the first pass when it is still
      // null.
      addTupleUpdate(tupleUpdate);
    }
  }
  
  public void setCommandUpdates(ArrayList<CommandUpdate> commands)
  {
    m_commandUpdates = commands;
  }
  
  public ArrayList<CommandUpdate> getCommandUpdates()
  {
    return m_commandUpdates;
  }
  
  /**
   * Same lazy creation as addTupleUpdate; the list is null until the first command is added or
   * setCommandUpdates stores one.
   */
  public void addCommandUpdate(CommandUpdate a_command)
  {
    if (m_commandUpdates == null)
    {
      m_commandUpdates = new ArrayList<CommandUpdate>();
    }
    m_commandUpdates.add(a_command);
  }

  public void setSatelliteUpdates(SatelliteUpdate[] updates)
  {
    m_satelliteUpdates = updates;
  }
  
  public SatelliteUpdate[] getSatelliteUpdates()
  {
    return m_satelliteUpdates;
  }
  
  public void setMenuUpdates(ArrayList<MenuUpdate> menus)
  {
    m_menuUpdates = menus;
  }
  
  public ArrayList<MenuUpdate> getMenuUpdates()
  {
    return m_menuUpdates;
  }
  
  public void setFilter(FilterFieldInfo[] filter)
  {
    m_filter = filter;
  }
  
  public FilterFieldInfo[] getFilter()
  {
    return m_filter;
  }
  
  /**
   * Same lazy creation as addCommandUpdate, applied to the menu list.
   */
  public void addMenuUpdate(MenuUpdate a_command)
  {
    if (m_menuUpdates == null)
    {
      m_menuUpdates = new ArrayList<MenuUpdate>();
    }
    m_menuUpdates.add(a_command);
  }
  
  public boolean isResized()
  {
    return m_resized;
  }
  
  public void setResized(boolean a_resized)
  {
    m_resized = a_resized;
  }
  
  /**
   * Returns -1 until setScrollMin is called; getScrollMax and getScrollValue behave the same way
   * for their fields.
   */
  public int getScrollMin()
  {
    return m_scrollmin;
  }
  
  public void setScrollMin(int a_scrollmin)
  {
    m_scrollmin = a_scrollmin;
  }
  
  public int getScrollMax()
  {
    return m_scrollmax;
  }
  
  public void setScrollMax(int a_scrollmax)
  {
    m_scrollmax = a_scrollmax;
  }
  
  public int getScrollValue()
  {
    return m_scrollvalue;
  }
  
  public void setScrollValue(int a_scrollvalue)
  {
    m_scrollvalue = a_scrollvalue;
  }
  
  public void setScrollDisabled(boolean  scrolldisabled)
  {
    m_scrolldisabled = scrolldisabled;
  }
  
  public boolean isScrollDisabled()
  {
    return m_scrolldisabled;
  }
  
  public void setInputMessage(Input input)
  {
    m_inputMessage = input;
  }
  
  public Input getInputMessage()
  {
    return m_inputMessage;
  }
  
  public void setInputOptions(Input input)
  {
    m_inputOptions = input;
  }
  
  public Input getInputOptions()
  {
    return m_inputOptions;
  }
  
  /**
   * Null until a message is added or a list is set; callers must null-check before iterating.
   */
  public ArrayList<Message> getMessages()
  {
    return m_messages;
  }
  
  public void setMessages(ArrayList<Message> messages)
  {
    m_messages = messages;
  }
  
  /**
   * Messages added here go to m_messages only; the non-int messages are kept apart in
   * m_nonIntMessages with their own add methods.
   */
  public void addMessage(Message message)
  {
    if (m_messages == null)
    {
      m_messages = new ArrayList<Message>();
    }
    m_messages.add(message);
  }
  public ArrayList<Message> getNonIntMessages()
  {
    return m_nonIntMessages;
  }
  
  public void setNonIntMessages(ArrayList<Message> messages)
  {
    m_nonIntMessages = messages;
  }
        
  public void addNonIntMessage(Message message)
  {
    if (m_nonIntMessages == null)
    {
      m_nonIntMessages = new ArrayList<Message>();
    }
    m_nonIntMessages.add(message);
  }
  
  /**
   * When nothing is held yet, adopts the passed list itself, not a copy, so later addNonIntMessage
   * calls write into the caller's list. When a list already exists, every element is appended in
   * order; a null argument then makes addAll throw NullPointerException, while a null argument
   * with no list held just leaves the field null.
   */
  public void addNonIntMessages(ArrayList<Message> messages)
  {
    if (m_nonIntMessages == null)
    {
      m_nonIntMessages = messages;
    }
    else
    {
      m_nonIntMessages.addAll(messages);
    }
  }
  
  public TupleUpdate getSetFocus()
  {
    return m_setFocus;
  }
  
  public void setSetFocus(TupleUpdate setFocus)
  {
    m_setFocus = setFocus;
  }
  
  public NodeInfo[] getNodes()
  {
    return m_nodes;
  }
  
  public void setNodes(NodeInfo[] nodes)
  {
    m_nodes = nodes;
  }
  
  public String getSelectedNode()
  {
    return m_selectedNode;
  }
  
  public void setSelectedNode(String node)
  {
    m_selectedNode = node;
  }
  
  public IconInfo[] getIcons()
  {
    return m_icons;
  }
  
  public void setIcons(IconInfo[] icons)
  {
    m_icons = icons;
  }

  public NodeAction[] getNodeActions()
  {
    return m_nodeActions;
  }

  public void setNodeActions(NodeAction[] actions)
  {
    m_nodeActions = actions;
  }
  
  public OpenUrlInfo getOpenUrl()
  {
    return m_openUrlInfo;
  }
  
  public void setOpenUrl(OpenUrlInfo openUrlInfo)
  {
    m_openUrlInfo = openUrlInfo;
  }
  
  public NewUiInfo getNewUiInfo()
  {
    return m_newUiInfo;
  }
  
  public void setNewUiInfo(NewUiInfo newUiInfo)
  {
    m_newUiInfo = newUiInfo;
  }
  public ProgressInfo getProgress()
  {
    return m_progress;
  }
  
  public void setProgress(ProgressInfo progress)
  {
    m_progress = progress;
  }
  
  public String[] getDropFrom()
  {
    return m_dropFrom;
  }

  public void setDropFrom(String[] dropFrom)
  {
    m_dropFrom = dropFrom;
  }
  
  public String getColor()
  {
    return m_color;
  }
  
  public void setColor(String a_color)
  {
    m_color = a_color;
  }
  
  public TextUpdate getTextUpdate()
  {
    return m_textUpdate;
  }
  
  public void setTextUpdate(TextUpdate textUpdate)
  {
    m_textUpdate = textUpdate;
  }

  public FileToShowInfo getFileToShowInfo()
  {
    return m_fileToShow;
  }

  public void setFileToShowInfo(FileToShowInfo info)
  {
    m_fileToShow = info;
  }

  public Integer getCurrentActiveTab()
  {
    return m_currentActiveTab;
  }
  
  public void setCurrentActiveTab(Integer a_currentActiveTab)
  {
    m_currentActiveTab = a_currentActiveTab;
  }
  
  /**
   * Creates the list on first use; after one call hasOutGoingMessages returns true.
   */
  public void addOutgoingMessage(OutgoingMessageInfo message)
  {
    if (m_outgoingMessages == null)
    {
      m_outgoingMessages = new ArrayList<OutgoingMessageInfo>();
    }
    m_outgoingMessages.add(message);
  }

  /**
   * May return null; hasOutGoingMessages tests for both null and empty in one call.
   */
  public ArrayList<OutgoingMessageInfo> getOutgoingMessages()
  {
    return m_outgoingMessages;
  }
  
  /**
   * False both when the list was never created and when it exists but holds no messages.
   */
  public boolean hasOutGoingMessages()
  {
    return m_outgoingMessages != null && !m_outgoingMessages.isEmpty();
  }
  
  public void setSchedule(Schedule schedule)
  {
    m_schedule = schedule;
  }
  
  public Schedule getSchedule()
  {
    return m_schedule;
  }
  
  /**
   * The first call keeps the given object as the accumulator; each later call passes its argument
   * to merge on that object, so the first object passed in is changed in place rather than copied.
   * If the first argument is null, the field stays null and the next call is adopted instead.
   */
  public void mergeScheduleUpdate(Schedule.Update scheduleUpdate)
  {
    if(m_scheduleUpdate == null) {
      m_scheduleUpdate = scheduleUpdate;
    }
    else {
      m_scheduleUpdate.merge(scheduleUpdate);
    }
  }

  public Schedule.Update getScheduleUpdate()
  {
    return m_scheduleUpdate;
  }

  /**
   * The map is created on first use; putting a name that is already present replaces its earlier
   * value, so only the last value for each name is kept.
   */
  public void addRBHPProperty(String a_name, String a_value)
  {
    if (m_rbhpProperties == null)
    {
      m_rbhpProperties = new HashMap<String, String>();
    }
    m_rbhpProperties.put(a_name, a_value);
  }
  
  /**
   * Returns null when no property was added, otherwise the live map itself.
   */
  public HashMap<String, String> getRBHPProperties()
  {
    return m_rbhpProperties;
  }
  
  public void setSelectActivityInfo(SelectActivityInfo a_info)
  {
    m_selectActivityInfo = a_info;
  }
  
  public SelectActivityInfo getSelectActivityInfo()
  {
    return m_selectActivityInfo;
  }
  
  public String getChangeCompanyId()
  {
    return m_changeCompanyId;
  }
  
  public String getChangeCompanyDesc()
  {
    return m_changeCompanyDesc;
  }
  
  /**
   * Id and description are written together, so one can't be changed without the other through
   * this class.
   */
  public void setChangeCompany(String id, String desc)
  {
    m_changeCompanyId = id;
    m_changeCompanyDesc = desc;
  }
  
  public void addAutoSuggest(AutoSuggestInfo a_info)
  {
    if (m_autoSuggests == null)
    {
      m_autoSuggests = new ArrayList<AutoSuggestInfo>();
    }
    m_autoSuggests.add(a_info);
  }
  
  /**
   * Returns null, not an empty iterator, when no suggestion was added, so callers must null-check.
   * The iterator runs over the live list, so adding a suggestion while iterating makes the next
   * step throw ConcurrentModificationException.
   */
  public Iterator<AutoSuggestInfo> getAutoSuggests()
  {
    if (m_autoSuggests == null)
    {
      return null;
    }
    return m_autoSuggests.iterator();
  }
  
  public void setHasMore(boolean a_hasMore)
  {
    m_hasMore = a_hasMore;
  }
  
  public boolean hasMore()
  {
    return m_hasMore;
  }
  
  public ArrayList<LookupUser> getLookupUsers() 
  {
    return m_lookupUsers;
  }
  
  /**
   * Creates the list on first use; once one lookup user is added, hasBlockingItems reports true.
   */
  public void addLookupUser(LookupUser lookupInfo) 
  {
    if(m_lookupUsers == null) {
      m_lookupUsers = new ArrayList<LookupUser>();
    }
    m_lookupUsers.add(lookupInfo);
  }
  
  public Bookmark getBookmark()
  {
    return m_bookmark;
  }

  public void setBookmark(Bookmark bookmark)
  {
    m_bookmark = bookmark;
  }
  
  public Favorite getFavorite()
  {
    return m_favorite;
  }
  
  public void setFavorite(Favorite favorite)
  {
    m_favorite = favorite;
  }
  
  public String getChooseDate() 
  {
    return m_chooseDate;
  }
  
  public void setChooseDate(String chooseDate)
  {
    m_chooseDate = chooseDate;
  }
  
  public void setChangeRole(Pair<String, String> role)
  {
    m_changeRole = role;
  }
  
  public Pair<String, String> getChangeRole()
  {
    return m_changeRole;
  }
  
  public void setRoleId(String id)
  {
    m_roleId = id;
  }
  
  public String getRoleId()
  {
    return m_roleId;
  }

  public void setRefreshTopMenu(boolean refresh)
  {
    m_refreshTopMenu = refresh;
  }
  
  public boolean isRefreshTopMenu()
  {
    return m_refreshTopMenu;
  }
  
  public void setDefaultStringFilterOperator(String operator)
  {
    m_defaultFilterOperator = operator;
  }
  
  public String getDefaultStringFilterOperator()
  {
    return m_defaultFilterOperator;
  }
  
  /**
   * Replaces any earlier value rather than appending; only one IfsMasterData is held at a time.
   */
  public void addIfsAddMasterData(IfsMasterData ifsMasterData)
  {
    m_ifsMasterData = ifsMasterData;
  }
  
  public IfsMasterData getIfsAddMasterData()
  {
    return m_ifsMasterData;
  }
  
  /**
   * Replaces the stored list reference rather than appending to it; passing null or an empty list
   * makes hasCopyTexts return false.
   */
  public void addCopyText(List<String> a_copyTexts)
  {
    m_copyTexts = a_copyTexts;
  }

  public boolean hasCopyTexts()
  {
    return m_copyTexts != null && !m_copyTexts.isEmpty();
  }

  /**
   * Never returns null: an unset field yields Collections.emptyList(), which is immutable, so
   * adding to that result throws UnsupportedOperationException, while a stored list is returned as
   * is and can be changed.
   */
  public List<String> getCopyTexts()
  {
    if (m_copyTexts == null)
    {
      return Collections.emptyList();
    }

    return m_copyTexts;
  }

  public void setSysMessAvailable(boolean available)
  {
    m_sysMessAvailable = available;
  }
  
  public boolean isSysMessAvailable()
  {
    return m_sysMessAvailable;
  }
  
  public void setSelectModeActive(boolean active)
  {
    m_selectModeActive = active;
  }
  
  public boolean isSelectModeActive()
  {
    return m_selectModeActive;
  }

  public void setSelectable(boolean selectable)
  {
    m_selectable = selectable;
  }
  
  public boolean isSelectable()
  {
    return m_selectable;
  }
  
  public void setODMUploadReady(boolean ready)
  {
    m_odmUploadReady = ready;
  }
  
  public boolean isODMUploadReady()
  {
    return m_odmUploadReady;
  }
  
  public boolean isPersonalizationAllowed()
  {
    return m_allowPersonalization;
  }
  
  public void setAllowPersonalization(boolean a_allowPersonalization)
  {
    m_allowPersonalization = a_allowPersonalization;
  }
  
  /**
   * True as soon as any listed item is non-null; only the open-URL item also checks its mode. The
   * checks test presence, not content, so an empty list passed to setDownloadFiles still counts.
   * For example, an update holding only an OpenUrlInfo whose mode is not OpenInternalWait gives
   * false, while adding one lookup user makes it true.
   */
  public boolean hasBlockingItems()
  {
    // The short-circuit || stops at the first non-null item, and the && guard keeps getMode from
    // being called on a null OpenUrlInfo.
    boolean blockingItems = getInputMessage() != null || 
                            getColor() != null || 
                            getChooseDate() != null || 
                            getDownloadFiles() != null || 
                            getInputOptions() != null || 
                            getLookupUsers() != null || 
                            getProgress() != null || 
                            getUploadFile() != null || 
                            (getOpenUrl() != null && getOpenUrl().getMode() == OpenUrlInfo.Mode.OpenInternalWait);
    return blockingItems;
  }
}
