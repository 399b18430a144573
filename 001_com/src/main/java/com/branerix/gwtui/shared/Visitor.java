/*
 * Declares one visit overload for each answer, command and event type, and pairs with the accept
 * method of each of those types. A caller passes any message to accept, the message calls
 * visit(this), and Java picks the overload from the static type of this inside that accept. A new
 * message type therefore needs an overload here and its own accept override. Without the override,
 * it dispatches to its parent's overload. The interface has no default methods, so every
 * implementer must supply all overloads.
 */
package com.branerix.gwtui.shared;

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
import com.branerix.gwtui.shared.events.DragEvent;
import com.branerix.gwtui.shared.events.FocusEvent;
import com.branerix.gwtui.shared.events.GanttEvent;
import com.branerix.gwtui.shared.events.KeyEvent;
import com.branerix.gwtui.shared.events.PersonalizeEvent;
import com.branerix.gwtui.shared.events.ResizeEvent;
import com.branerix.gwtui.shared.events.ScrollEvent;
import com.branerix.gwtui.shared.events.SelectEvent;
import com.branerix.gwtui.shared.events.SimpleEvent;
import com.branerix.gwtui.shared.events.ZoomEvent;

public interface Visitor
{
	/**
	 * Besides plain SimpleAnswer instances, this also receives any SimpleAnswer subclass that does
	 * not override accept, because SimpleAnswer.accept passes this as a SimpleAnswer.
	 */
	void visit(SimpleAnswer a_answer);
	void visit(ColorPickerAnswer a_answer);
	void visit(ChooseDateAnswer a_answer);
	void visit(FileDownloadAnswer a_answer);
	void visit(FileUploadAnswer a_answer);
	void visit(OpenUrlAnswer a_answer);
	void visit(LookupAnswer a_answer);
	void visit(IfsAddMasterDataAnswer a_answer);
	/**
	 * DragEvent is listed among the answers, but overload choice depends only on the parameter
	 * type, so its position here has no effect.
	 */
	void visit(DragEvent a_dragEvent);
	
	/**
	 * The same holds for commands: SimpleCommand subclasses without their own accept arrive here.
	 * GBFCommand and TextCommand extend CallInfoBase directly, not SimpleCommand.
	 */
	void visit(SimpleCommand a_command);
	void visit(FourGLCommand a_command);
    void visit(GBFCommand a_command);
    void visit(ProgressCheckCommand a_command);
    void visit(SatelliteActivateCommand a_command);
    void visit(SelectOptionCommand a_command);
    void visit(TabActivateCommand a_command);
    void visit(TextCommand a_command);
    void visit(ToggleQuickFlowCommand a_command);
    void visit(WorkbenchCommand a_command);
    void visit(GanttCommand a_command);
    
    void visit(SimpleEvent a_simpleEvent);
    void visit(ActivateEvent a_activateEvent);
    void visit(ChangeEvent a_changeEvent);
    void visit(FocusEvent a_focusEvent);
    void visit(GanttEvent a_ganttEvent);
    void visit(KeyEvent a_keyEvent);
    void visit(ResizeEvent a_resizeEvent);
    void visit(ScrollEvent a_scrollEvent);
    void visit(SelectEvent a_selectEvent);
    void visit(ZoomEvent a_zoomEvent);
    void visit(PersonalizeEvent a_personalizeEvent);
}
