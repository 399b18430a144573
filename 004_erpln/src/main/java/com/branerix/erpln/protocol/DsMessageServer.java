package com.branerix.erpln.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
* Class implementing all the logic for a server (the 3GL application)
*
*/
public class DsMessageServer extends MessageServer {

	private        DsNetWriter                  m_netWriter;
	/**
	 * Keyed by pid. Each pid maps to at most one DsProcess, and a put with an existing pid
	 * replaces the entry.
	 */
	private        Hashtable<Integer, DsProcess> m_processTable = new Hashtable<>();
	/**
	 * Null means collecting is off. While it is non-null, handleIncomingMessage passes every
	 * family 1 request through handleCharMessage.
	 */
	private        Vector<DsMessage> m_dsMessageCollector;
	private static final Logger       LOG                       = ESAPI.getLogger(DsMessageServer.class);
	private static final int          DS_BW                     = 3;     //!< black/white rendering
	private static final int          DS_OSWEBTOP               = 5;     //!< optimized for new webtop interface
	private static final String       PORTINGSET                = "6.2.01"; //!< version of Deployment Server
	private static final int          DS_GRAPHICS               = 0x001; //!< processGroupWindow supports graphics
	private static final int          DS_HAS_MENUS              = 0x002; //!< processGroupWindow has menus
	private static final int          DS_HAS_BUTTONS            = 0x004; //!< processGroupWindow has buttons
	private static final int          DS_RESIZABLE              = 0x008; //!< processGroupWindow is resizable
	// log levels
	private static final int          DS_MESSAGE                = 0x01;  //!< message
	private static final int          DS_WARNING                = 0x02;  //!< warning
	private static final int          DS_ERROR                  = 0x03;  //!< error
	private static final int          DS_FATAL_ERROR            = 0x04;  //!< fatal error

	/**
	 * Constructor
	 *
	 * @param a_socket    The socket this/these network reader/writer usesd
	 * @param a_netReader The input channel
	 * @param a_netWriter The output channel
	 * @param a_connectData Used for logging connection data
	 */
	public DsMessageServer(Socket a_socket, DsNetReader a_netReader, DsNetWriter a_netWriter, ConnectionConfig a_connectData) {

		super(a_socket, a_netReader, a_connectData);
		m_netWriter = a_netWriter;
	}


	/**
	 * Count the number of processes in the 3GL process table
	 *
	 * @return The number of processes
	 */
	public int getNumberProcesses() {

		return m_processTable.size();
	}


	/**
	 * Check if a certain process exists in the 3GL application
	 *
	 * @param a_name The value of the "name" attribute on a 3GL CreateProcess message
	 * @return "true" if the process exists
	 */
	public boolean processExists(String a_name) {

		Enumeration<DsProcess> e = m_processTable.elements();

		while (e.hasMoreElements()) {
			DsProcess process = e.nextElement();
			if (process.getName().equals(a_name)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Wait until the BaanConnector is created by the 3GL application
	 * This is determined by receiving a ConnectorCreate message from
	 * the 3GL.
	 *
	 * @return        Any errors send from the 3GL
	 * @throws BaanConnectionException on error
	 */
	public synchronized Vector<String> waitForConnectorCreation() throws BaanConnectionException {

		LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: waitForConnectorCreation()");

		Vector<String> result = new Vector<>();

		// The loop ends when the server stops, a connector is set, or a failure is recorded. The
		// deadline is computed again on each pass, so a notify that satisfies none of these starts
		// a full new timeout window. Interrupts are swallowed and the condition is checked again.
		while (m_running && m_connector == null && m_exception == null) {
			long timeoutTime = System.currentTimeMillis() + DsConfig.CONNECTION_TIMEOUT;
			try {
				wait(DsConfig.CONNECTION_TIMEOUT);
				// An early wake-up from notify only rechecks the loop. A timeout is recorded only
				// after the full CONNECTION_TIMEOUT has elapsed in one wait.
				if (System.currentTimeMillis() >= timeoutTime) {
					String errorMsg = "Connection Timeout (" + DsConfig.CONNECTION_TIMEOUT + " ms)";
					LOG.error(Logger.EVENT_FAILURE, errorMsg);
					m_exception = new IOException(errorMsg);
					stopServer();
				}
			} catch (InterruptedException ignored) {}
		}

		// A recorded failure takes precedence, so the errors collected so far are not returned in
		// that case.
		if (m_exception != null) {
			throwBaanException();
		}
		// The errors are copied into a new Vector, so the caller's list is separate from m_errors.
		if (!m_errors.isEmpty()) {
			result.addAll(m_errors);
		}

		LOG.debug(Logger.EVENT_SUCCESS, "Leave: waitForConnectorCreation()");
		return result;
	}


	/**
	 * Remove an object from all processes.
	 *
	 * @param a_object The DsObject to be removed
	 */
	public void removeObject(DsObject a_object) {

		Enumeration<DsProcess> e = m_processTable.elements();

		while (e.hasMoreElements()) {
			DsProcess process = e.nextElement();
			process.removeObject(a_object);
		}
	}


	/**
	 * Get a process
	 *
	 * @param a_pid The processId of the process to be returned
	 * @return The DsProcess
	 */
	public DsProcess getProcess(int a_pid) {

		// Returns null for an unknown pid. Callers such as handleCharMessage rely on that.
		return m_processTable.get(new Integer(a_pid));
	}


	/**
	 * Send an Event to the 3GL application.
	 *
	 * @param a_event The Event the be sent
	 */
	public void sendEvent(DsMessage a_event) {

		// use the m_netWriter to send the event
		try {
			m_netWriter.writeMessage(a_event);
		} catch (IOException e) {
			// Write failures are reported through signalException instead of being thrown to the
			// caller.
			signalException(e);
		}
	}


	/**
	 * Count in how many processes in the 3GL an object with this oid occurs
	 *
	 * @param oid     The unique id of the Object
	 * @return The count of all the Objects in all the processes with the given id
	 */
	public int objectReferenceCount(int oid) {

		int retval = 0;

		Enumeration<DsProcess> e = m_processTable.elements();

		while (e.hasMoreElements()) {
			DsProcess process = e.nextElement();
			if (process.getObject(oid) != null) {
				retval++;
			}
		}

		return retval;
	}


	/**
	 * Kill the process because the 3GL could not handle it correctly
	 *
	 * @param a_pid     The pid of the process to be killed
	 * @param a_feature The name of the (unsupported) feature
	 */
	public void killProcess(int a_pid, String a_feature) {

		DsMessage signal = new DsMessage();

		signal.setSignal(1, a_pid, 0);

		try {
			// Same as sendEvent: a failed write goes to signalException.
			m_netWriter.writeMessage(signal);
		} catch (IOException e) {
			signalException(e);
		}
	}


	/**
	 * Main method, executed with Thread.start()
	 * This is the main loop that communicates widh the 3GL application
	 *
	 */
	@Override
	public void run() {

		// log the connection data
		logConnectionData();

		// main loop
		while (m_running) {

			try {
				DsMessage request  = m_netReader.readMessage();
				DsMessage reply = null;

				try {
					// A ThreeGLException only aborts this request. The error is recorded, and if
					// the 3GL expects a reply it still gets an error reply, so the loop keeps
					// serving.
					reply = handleIncomingMessage(request);
				} catch (ThreeGLException e) {
					m_errors.add(new String("3GL programming error for " + request.getName() + ": " + e.getMessage()));
					if (request.expectReply()) {
						reply = new DsMessage();
						reply.setErrorReply(request);
					}
					signalException(e);
				}
				if (reply != null) {
					logConnectionData();
					m_netWriter.writeMessage(reply);
				}
			} catch (IOException e) {
				// Once m_running is false (closeServer or stopServer), read and write failures are
				// part of shutdown and are not reported.
				if (m_running) {
					signalException(e);
				}
			}
		}
	}


	/**
	 * Stop the server
	 */
	@Override
	public synchronized void stopServer() {

		LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: stopServer()");
		// The 20 s wait releases the monitor. The notify in closeServer can end it early, and
		// super.stopServer runs either way.
		if (m_connector != null) {
			// ask the connector to stop and give it some time to do so
			m_connector.sendStopConnector();
			try {
				wait(20000L);
			} catch (InterruptedException ignored) {}
		}

		super.stopServer();     // stop this server
		LOG.debug(Logger.EVENT_SUCCESS, "Leave: stopServer()");
	}


	/** Enable collecting of DS Messages by the server. <BR><BR>
	 * 
	 * The collected messages can be retrieved using the fillDsMessageOutputStream().
	 *
	 * 
	 */
	@Override
	public void setDsMessageCollecting() {
		
		// Each call starts a new, empty collection, so anything collected earlier is discarded.
		m_dsMessageCollector =  new Vector<>();
	}


	/**
	 * Fill an OutputStream with any collected DS Messages.
	 * After this call the collecting (activated earlier by setDsMessageCollecting())
	 * is stopped again.
	 * 
     *
	 * @param a_dsMessages Where to send the collected messages to
	 *
	 */
	@Override
	public void fillDsMessageOutputStream(OutputStream a_dsMessages) {
		
		LOG.debug(Logger.EVENT_UNSPECIFIED, "fillDsMessageOutputStream()");
		
		// Without a prior setDsMessageCollecting nothing is written. The messages use the same
		// framing as the network stream. The caller's stream is not closed, and it is flushed only
		// for messages whose flush flag is set.
		if (m_dsMessageCollector != null) {
		    try {
		        DsNetWriter writer = new DsNetWriter(new DataOutputStream(a_dsMessages));
		    
		        for (DsMessage mess : m_dsMessageCollector) {
		            writer.writeMessage(mess);
		        }
		    } catch (IOException e) {
		        LOG.error(Logger.EVENT_FAILURE, "IOException caught in fillDsMessageOutputStream()", e);
		    }

		    // Collection ends even if a write failed, so the remaining messages are dropped.
		    m_dsMessageCollector.clear();
		    m_dsMessageCollector = null;
		}
	}

	// private methods

	/**
	 * Handle an incoming message from the 3GL application
	 *
	 * @param a_request The (mostly) request message
	 * @return reply message if any, null if none
	 * @throws ThreeGLException if client did not behave
	 */
	private DsMessage handleIncomingMessage(DsMessage a_request) throws ThreeGLException
	{
		DsMessage reply = null;

		// Family 1 goes through the type switch. Family 7 is echoed back unchanged as its own
		// reply. Other families get no reply (DsNetReader only yields 1 and 7).
		switch (a_request.getFamily()) {
			case 1:
				// Collection happens before dispatch, so a request is collected even if its
				// handling then throws.
				if (m_dsMessageCollector != null) {
					// If DS Message collection is requested then handle Char Messages separately
					handleCharMessage(a_request);
				}
				switch (a_request.getType()) {
				case 0:

					reply = initServer(a_request);

					break;

				case 1:

					createProcess(a_request);
					break;

				case 2:
				case 7:
				case 13:
				case 14:
				case 15:
				case 18:
					reply = dispatchToProcess(a_request);
					break;

					// no longer supported requests
				case 3:
				case 4:
				case 5:
				case 6:
				case 12:
				case 16:
				case 17:
				case 21:
				case 22:
				case 33:
				case 38:
				case 40:
				case 41:
					// run() turns this into an m_errors entry, plus an error reply if the request
					// expects one.
					throw new ThreeGLException("request no longer supported");

				case 8:
					destroyProcess(a_request);
					break;

				case 10:
					closeServer(a_request);
					break;

				case 11:
				case 19:
					// do nothing
					break;

				case 20:
					logConnectionData();
					sendMessage(a_request);
					break;

				case 34:

					reply = DsObject.getObjectClassList(a_request);
					break;

				case 35:

					reply = DsObject.getObjectClass(a_request);
					break;

				case 36:

					reply = DsObject.getSubObjectClass(a_request);
					break;

				case 37:

					reply = DsAttribute.getResource(a_request);
					break;

				case 39:

					reply = DsMessage.getEventClass(a_request);
					break;

				default:

					// a lot of method invokes are just send to the process
					reply = dispatchToProcess(a_request);
				}
				break;

			case 7:

				reply = a_request;
				break;

			default:
				break;
		}

		return reply;
	}


	/**
	 * Handle a Char Message from the 3GL application by checking if it will
	 * be added to the DS Message collection used for streaming (e.g. saving
	 * messages). This method is only called when m_dsMessageCollector is set.
	 * 
	 * @param a_request The (mostly) request message
	 * @throws ThreeGLException if 3GL programming errors occur
	 */
	private void handleCharMessage(DsMessage a_request)
			throws ThreeGLException
	{
		// A request is collected if it is a type 23 "charwindow" request (attribute 67 == 2 and
		// attribute 15 titled "charwindow"). Otherwise it is collected if its process is in
		// charmode. Types 25, 30 and 31 are never collected.
		boolean add = false;
		int pid = a_request.getPid();
		switch (a_request.getType()) {
		// First check on DsMessages that could contain a char-window event
		case 23:
			DsAttribute attrType = a_request.getAttribute(67);
			if (attrType != null && attrType.getValueInt() == 2) {
				DsAttribute title = a_request.getAttribute(15);
				if (title != null && "charwindow".equals(title.getValueString())) {
					add = true;
				}
			}
			break;
		case 24:
			DsAttribute processGroup = a_request.getAttribute(55);
			if (processGroup != null) {
				// For type 24 the charmode lookup uses the pid carried in attribute 55 instead of
				// the message's own pid.
				pid = processGroup.getValueInt();
			}
			break;
		case 25:
		case 30:
		case 31:
			// these messages are never collected
			return;
		default:
			break;
		}

		if (add) {
			// A clone is stored rather than the request object itself.
			m_dsMessageCollector.addElement(a_request.clone());
		} else {
			// Find out if the DS Message belongs to a process that displays a char-window
			DsProcess process = getProcess(pid);
			if (process != null && process.isCharmode()) {
				m_dsMessageCollector.addElement(a_request.clone());
			}
		}
	}


	/**
	 * Do the initialization logic towards the 3GL
	 *
	 * @param a_request The SERVER_INIT message sent by the 3GL
	 * @return          The reply
	 * @throws ThreeGLException if 3GL programming error occurs
	 */
	private DsMessage initServer(DsMessage a_request) throws ThreeGLException {

		// create and register a DsProcess
		// containing global objects for this 3GL
		DsProcess initProcess = new DsProcess(this, a_request.getPid(), "init process");
		// Registered under the request's pid. A second SERVER_INIT with the same pid replaces the
		// entry.
		m_processTable.put(new Integer(a_request.getPid()), initProcess);

		DsMessage reply = new DsMessage();
		reply.setReply(a_request);

		// display info
		short[] displayInfo = new short[8];
		// These display values are fixed and do not depend on the client.
		displayInfo[0] = 1024;  // screenWidth
		displayInfo[1] = 768;   // screenHeight
		displayInfo[2] = 0;     // xRes (pixels/inch)
		displayInfo[3] = 0;     // yRes
		displayInfo[4] = 0x7FFF;// colormapSize
		displayInfo[5] = 0x0080;// kanjiCharSetMask
		displayInfo[6] = DS_OSWEBTOP; // optimization
		displayInfo[7] = 0;     // optimization

		DsAttribute shortArray = new DsAttribute(42);
		shortArray.setValue(displayInfo);
		reply.addAttribute(shortArray);

		DsAttribute serverType = new DsAttribute(61);
		serverType.setValue(DS_BW);
		reply.addAttribute(serverType);

		DsAttribute serverVersion = new DsAttribute(62);
		serverVersion.setValue(PORTINGSET);
		reply.addAttribute(serverVersion);

		DsAttribute progId = new DsAttribute(210);
		progId.setValue("Baan.Application");
		reply.addAttribute(progId);

		// features supported by this client
		DsAttribute flags = new DsAttribute(50);
		// 0x001 | 0x002 | 0x004 | 0x008 = 0x00F, so all four features are announced.
		flags.setValue(DS_GRAPHICS | DS_HAS_MENUS | DS_HAS_BUTTONS | DS_RESIZABLE);
		reply.addAttribute(flags);

		DsAttribute clientAddr = new DsAttribute(14);
		clientAddr.setValue(m_connectData.getClientLocationIP());
		reply.addAttribute(clientAddr);

		String clientLanguage = m_connectData.getClientLanguage();
		// Language and locale must be non-null. An empty value leaves the attribute out of the
		// reply.
		if (clientLanguage.length() > 0) {
			DsAttribute clientLang = new DsAttribute(22);
			clientLang.setValue(clientLanguage);
			reply.addAttribute(clientLang);
		}
		String clientLocale = m_connectData.getClientLocale();
		if (clientLocale.length() > 0) {
			DsAttribute clientLoc = new DsAttribute(200);
			clientLoc.setValue(clientLocale);
			reply.addAttribute(clientLoc);
		}

		return reply;
	}


	/**
	 * Terminate the server
	 *
	 * @param a_request The SERVER_CLOSE message send by the 3GL
	 */
	private synchronized void closeServer(DsMessage a_request)  {

		// close all processes
		m_running = false;

		Enumeration<DsProcess> e = m_processTable.elements();

		while (e.hasMoreElements()) {
			DsProcess process = e.nextElement();
			// Processes are disposed but stay in m_processTable.
			process.dispose();
		}

		// Wakes one waiter: waitForConnectorCreation (whose loop exits because m_running is false)
		// or the 20 s wait in stopServer.
		notify();
	}


	/**
	 * Create a process in the 3GL process table
	 *
	 * @param a_request The CREATE_PROCESS message
 	 * @throws ThreeGLException if 3GL programming error occurs
	 */
	private void createProcess(DsMessage a_request) throws ThreeGLException {

		int pid = a_request.getPid();

		DsAttribute attr = a_request.getAttribute(14);
		if (attr == null) {
			// A CREATE_PROCESS without a name attribute is rejected, and nothing is registered.
			throw new ThreeGLException("Process " + pid + " has no name");
		}

		String procName = attr.getValueString();

		DsProcess newProcess = new DsProcess(this, pid, procName);

		// these processes run in charmode
		if (procName.equals("ttaad4500") || procName.equals("ttaad4100") || procName.equals("ottstpmess")) {
			newProcess.setCharmode(true);
		}

		m_processTable.put(new Integer(pid), newProcess);
	}

	/**
	 * Destroy a processs from the 3GL process table
	 *
	 * @param a_request The DESTROY_PROCESS message
	 * @throws ThreeGLException if 3GL programming error occurs
	 */
	private void destroyProcess(DsMessage a_request) throws ThreeGLException {

		int pid = a_request.getPid();

		// An unknown pid raises an error. Otherwise the process is disposed before its entry is
		// removed.
		DsProcess process = m_processTable.get(new Integer(pid));
		if (process == null) {
			throw new ThreeGLException("Invalid process identifier " + pid);
		}

		process.dispose();
		m_processTable.remove(new Integer(pid));
	}


	/**
	 * Add a text message from the 3GL to the error list
	 *
	 * @param a_request The message to add
	 */
	private void sendMessage(DsMessage a_request) throws ThreeGLException {

		StringBuffer sb = new StringBuffer();

		int pid = a_request.getPid();
		if (pid != 0) {
			sb.append("Process " + pid + " - ");
		}

		// log the type (error, fatal error etc.)
		DsAttribute type = a_request.getAttribute(36);
		// A missing type attribute counts as an error. Any value other than 1, 2 or 4 is also
		// labelled "Error". Example: pid 12, type 2, text "disk full" gives "Process 12 - Warning
		// : disk full". With pid 0 the prefix is left out, and with no text attribute the text is
		// "?".
		int msgType = DS_ERROR;
		if (type != null)
			msgType = type.getValueInt();

		switch (msgType) {

            case DS_MESSAGE:
                sb.append("Message");
                break;

            case DS_WARNING:
                sb.append("Warning");
                break;

            case DS_FATAL_ERROR:
                sb.append("Fatal Error");
                break;

            default:
                sb.append("Error");
		}
		sb.append(" : ");

		DsAttribute text = a_request.getAttribute(11);
		String msgText = "?";

		if (text != null) {
			msgText = text.getValueString();
		}

		sb.append(msgText);

		m_errors.add(new String(sb));
	}

	/**
	 * Dispatch a message to the specified DsProcess
	 *
	 * @param a_request The message
	 * @return reply message if any
	 * @throws ThreeGLException if 3GL programming error occurs
	 */
	private DsMessage dispatchToProcess(DsMessage a_request) throws ThreeGLException {

		int       pid     = a_request.getPid();
		DsProcess process = m_processTable.get(new Integer(pid));

		// Requests for a pid never created (or already destroyed) are rejected.
		if (process == null) {
			throw new ThreeGLException("Invalid process identifier " + pid);
		}

		return process.handleIncomingMessage(a_request);
	}

}
