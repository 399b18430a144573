/*
 * State subtype that routes to visit(TransitionState) and derives its center from the inherited
 * position and width.
 */
package com.branerix.gwtui.shared.dem;

public class TransitionState extends State {

	@Override
	public void accept(DiagramElementVisitor a_visitor) {
		a_visitor.visit(this);
	}

	public Position getCenter() {
		// Both offsets use half the width; for x=10, y=20, width=15 this gives r=7.5 and center
		// (17, 27), since intValue truncates.
		double r = getWidth() / 2.0;
		double cx = getX() + r;
		double cy = getY() + r;
		Position center = new Position(Double.valueOf(cx).intValue(), Double.valueOf(cy).intValue());
		return center;
	}

}
