/*
 * State subtype whose accept routes to the visitor's EndState overload.
 */
package com.branerix.gwtui.shared.dem;

public class EndState extends State {

	@Override
	public void accept(DiagramElementVisitor a_visitor) {
		a_visitor.visit(this);
		
	}

}
