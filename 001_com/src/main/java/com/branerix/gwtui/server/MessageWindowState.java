package com.branerix.gwtui.server;

import com.branerix.gwtui.shared.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageWindowState {
	
	private ArrayList<Message> m_messages;

	public MessageWindowState() {
		m_messages = new ArrayList<Message>();
	}
	
	public void addMessage(Message a_message) {
		m_messages.add(a_message);
	}
	
	public void addMessages(List<Message> a_messages) {
		m_messages.addAll(a_messages);
	}

	/**
	 * Get the contents of the message window contents from the given index.
	 * @param a_startIndex Index of the content to be displayed.
	 * @return The message window contents from the given index, or all of them.
	 */
	 public List<Message> getMessages(int a_startIndex) {
		List<Message> messages = null;
		
		/* All messages have to be sent at the very first time
		 */
		if(a_startIndex<=m_messages.size() && a_startIndex != 0) {
			// fetch new messages only
			messages = new ArrayList<Message>();
			// The new messages are copied, so later changes do not affect this result. An index
			// equal to the size gives an empty list.
			messages.addAll(m_messages.subList(a_startIndex, m_messages.size()));
		} else {
			// index (e.g.) 5 but message array (due to clearing) containing 3, so give all messages
			messages = m_messages;
		}
		
        // In the other case the internal list itself is returned, so later adds or clears show
        // through.
        return messages;
    }
	 
	 public void clearMessages(){
		 m_messages.clear();
	 }
	 

}
