/*
 * State subtype whose accept routes to the visitor's StartState overload.
 */
package com.branerix.gwtui.shared.dem;

public class StartState extends State {

	@Override
	public void accept(DiagramElementVisitor a_visitor) {
		a_visitor.visit(this);
		
	}

}
