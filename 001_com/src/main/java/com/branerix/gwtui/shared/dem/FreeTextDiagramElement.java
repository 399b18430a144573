/*
 * Free-floating text box on a diagram: integer position and size, a text number, the text itself,
 * and styling as an alignment string, font name, fractional font size, bold and italic flags and a
 * color string. It extends DiagramElement rather than Node, so a Transition, whose endpoints are
 * Nodes, cannot attach to it; accept routes to the visitor's FreeTextDiagramElement overload.
 */
package com.branerix.gwtui.shared.dem;

public class FreeTextDiagramElement extends DiagramElement {
	
	/**
	 * Position and size are plain ints that default to 0 until set; nothing keeps width or height
	 * positive.
	 */
	private int m_x;
	private int m_y;
	private int m_width;
	private int m_height;
	private int m_textNumber;
	private String m_description;
	private String m_textAlign;
	private String m_fontName;
	/**
	 * Stored as a double so fractional sizes such as 10.5 survive; defaults to 0.0.
	 */
	private double m_fontSize;
	private boolean m_fontIsBold;
	private boolean m_fontIsItalic;
	private String m_color;

	@Override
	public void accept(DiagramElementVisitor a_visitor) {
		a_visitor.visit(this);
		
	}

	public int getX() {
		return m_x;
	}

	public void setX(int a_x) {
		m_x = a_x;
	}

	public int getY() {
		return m_y;
	}

	public void setY(int a_y) {
		m_y = a_y;
	}

	public int getWidth() {
		return m_width;
	}

	public void setWidth(int a_width) {
		m_width = a_width;
	}

	public int getHeight() {
		return m_height;
	}

	public void setHeight(int a_height) {
		m_height = a_height;
	}
	
	public int getTextNumber() {
		return m_textNumber;
	}

	public void setTextNumber(int a_textNumber) {
		m_textNumber = a_textNumber;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String a_description) {
		m_description = a_description;
	}

	public String getTextAlign() {
		return m_textAlign;
	}

	public void setTextAlign(String a_textAlign) {
		m_textAlign = a_textAlign;
	}

	public String getFontName() {
		return m_fontName;
	}

	public void setFontName(String a_fontName) {
		m_fontName = a_fontName;
	}

	public double getFontSize() {
		return m_fontSize;
	}

	public void setFontSize(double a_fontSize) {
		m_fontSize = a_fontSize;
	}

	public boolean isFontIsBold() {
		return m_fontIsBold;
	}

	public void setFontIsBold(boolean a_fontIsBold) {
		m_fontIsBold = a_fontIsBold;
	}

	public boolean isFontIsItalic() {
		return m_fontIsItalic;
	}

	public void setFontIsItalic(boolean a_fontIsItalic) {
		m_fontIsItalic = a_fontIsItalic;
	}
	

	public String getColor() {
		return m_color;
	}

	/**
	 * The color is kept as an opaque string with no format check.
	 */
	public void setColor(String a_string) {
		m_color = a_string;
	}

}
