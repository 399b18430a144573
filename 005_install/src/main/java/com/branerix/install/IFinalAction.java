package com.branerix.install;

/**
 * An action offered on the final panel (start a server, configure a data source...): a checkbox
 * whose checking sets the variable getFinalActionName() names to "1".
 */
public interface IFinalAction {

	/** The variable set to "1" when the user chooses the action. */
	public String getFinalActionName();

	/** The label key of the checkbox text. */
	public String getFinalActionDesc();

	/** true when the action is offered */
	public boolean showFinalAction();
}
