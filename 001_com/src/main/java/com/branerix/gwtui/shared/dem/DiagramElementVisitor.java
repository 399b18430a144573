/*
 * One abstract overload per element kind; each accept calls visit(this) and the overload follows
 * the static type of this, so SubProcess, lacking its own, lands in visit(Activity).
 */
package com.branerix.gwtui.shared.dem;

import java.io.Serializable;

public abstract class DiagramElementVisitor  implements Serializable {
	
	public abstract void visit(Activity a_activity);
	public abstract void visit(Transition a_transition);
	public abstract void visit(EndState a_endState);
	public abstract void visit(StartState a_startState);
	public abstract void visit(TransitionState a_transitionState);
	public abstract void visit(ControlActivity a_controlActivity);
	public abstract void visit(FreeTextDiagramElement a_freeTextElement);

}
