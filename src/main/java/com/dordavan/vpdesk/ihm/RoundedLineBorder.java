/*
 * Border that draws an antialiased one pixel rounded outline in a fixed color and reserves one
 * pixel on every side for it.
 */
package com.dordavan.vpdesk.ihm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A one pixel line with rounded corners.
 */
public class RoundedLineBorder extends AbstractBorder {

	Color color;
	int arc;

	public RoundedLineBorder(Color color, int arc) {
		this.color = color;
		this.arc = arc;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Drawing on a copy that is then disposed keeps the hint and color out of the caller's
		// Graphics.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		// Minus one keeps the right and bottom strokes inside the border's area.
		g2d.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
		g2d.dispose();
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(1, 1, 1, 1);
		return insets;
	}
}
