/*
 * Wraps another Icon and reports a chosen width and height, scaling the wrapped icon to fit that
 * box when painted. The box starts at the wrapped icon's own size, or at 32 by 32 when no icon is
 * given, and can be changed later. getResizeImage renders the same image into a new bitmap of
 * exactly that box.
 */
package com.dordavan.vpdesk.ihm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImageResizableIcon implements Icon {

	protected Icon icon;
	int height = 32;
	int width = 32;

	public ImageResizableIcon(Icon icon) {
		this.icon = icon;
		if (icon != null) {
			setDimension(icon.getIconWidth(), icon.getIconHeight());
		}
	}

	public ImageResizableIcon(Image image) {
		if (image != null) {
			icon = new ImageIcon(image);
			setDimension(icon.getIconWidth(), icon.getIconHeight());
		}
	}
	
	/**
	 * Unlike the one-argument forms, this sets the box to the given size, not to the icon's own
	 * size.
	 */
	public ImageResizableIcon(Icon icon,int width, int height) {
		this.icon = icon;
		setDimension(width,height);
	}

	public ImageResizableIcon(Image image,int width, int height) {
		if (image != null) {
			icon = new ImageIcon(image);
		}
		setDimension(width,height);
	}

	public void setImage(Image image, int width, int height) {
		if (image != null) {
			// An existing ImageIcon is updated in place rather than replaced. A null image clears
			// the icon, so paintIcon then draws nothing.
			if (icon instanceof ImageIcon) {
				((ImageIcon) icon).setImage(image);
			} else {
				icon = new ImageIcon(image);
			}
		} else {
			icon = null;
		}
		setDimension(width,height);
	}

	public Image getImage() {
		return (icon instanceof ImageIcon ? ((ImageIcon)icon).getImage() : null );
	}

	public void setDimension(Dimension size) {
		width = size.width;
		height = size.height;
	}

	public void setDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getIconHeight() {
		return height;
	}

	public int getIconWidth() {
		return width;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (icon != null) {
			// Hints and transforms go on a copy of the context, which is disposed afterwards, so
			// the caller's Graphics is left unchanged.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_ENABLE);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2d.translate(x, y);
			// One factor for both axes keeps the aspect ratio. A 64 by 32 icon in a 32 by 32 box
			// gives 0.5 and 1.0, so 0.5 is used and the icon is drawn at 32 by 16 from the
			// top-left corner.
			double coef1 = (double) width/icon.getIconWidth();
			double coef2 = (double) height/icon.getIconHeight();
			double coef = Math.min(coef1, coef2);
			g2d.scale(coef, coef);
			icon.paintIcon(c, g2d, 0, 0);
			g2d.dispose();
		}
	}
	
	/**
	 * Needs the wrapped icon to be an ImageIcon whose image is loaded, because its size comes from
	 * getWidth and getHeight. Unlike paintIcon, it stretches the image to the exact box without
	 * keeping the aspect ratio.
	 */
	public BufferedImage getResizeImage() {
		Image image = ((ImageIcon) icon).getImage();
		BufferedImage source = new BufferedImage(image.getWidth(null),image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics g = source.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
		Image iconImage = source.getScaledInstance(width, height,Image.SCALE_SMOOTH);
		BufferedImage buffImg;
		buffImg = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		g = buffImg.getGraphics();
		g.drawImage(iconImage,0,0,null);
		g.dispose();
		return buffImg;
	}
}
