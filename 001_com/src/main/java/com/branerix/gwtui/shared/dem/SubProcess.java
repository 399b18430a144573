/*
 * Activity subtype whose accept resolves to visit(Activity), so overloads alone cannot tell it
 * apart.
 */
package com.branerix.gwtui.shared.dem;

public class SubProcess  extends Activity {

	@Override
	public void accept(DiagramElementVisitor a_visitor) {
		a_visitor.visit(this);
		
	}

}
