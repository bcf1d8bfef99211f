/*
 * Shows one always-on-top borderless window with an image, optional text and an optional progress
 * bar, and keeps that window in a static field so the static methods can reach it.
 * startSplashScreen builds and shows it once. updateText and setProgressValue queue their changes
 * on the event thread. stopSplashScreen closes it on that thread and waits, after which a new
 * splash can be started. centerComponent places the window over the screen that holds the mouse
 * pointer.
 */
package com.dordavan.vpdesk.ihm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

public final class SplashScreen extends JWindow {


	private Image fImage;

	private JPanel splashPanel;
	private JProgressBar progressBar;


	/**
	 * Constructor takes the image to use as a splash screen. This constructor
	 * does not cause the splash screen to appear; it performs some essential
	 * setup.
	 */
	private SplashScreen(Image aImage, boolean addProgressBar) {

		// The hidden owner frame is created on the screen that holds the mouse pointer, or on the
		// default screen when no pointer information is available.
		super(new Frame(MouseInfo.getPointerInfo() == null ? null : MouseInfo.getPointerInfo().getDevice().getDefaultConfiguration()));
		if(aImage == null){
			throw new IllegalArgumentException("Image does not have content.");
		}
		fImage = aImage;


		getContentPane().setLayout(null);
		// Paints in layers: first a screen capture, shifted by the panel's screen position so the
		// area behind the window shows through, then the splash image, then the status text in
		// white 50 pixels above the bottom edge.
		splashPanel = new JPanel(){
			public void paint(Graphics graphics) {
				if( background != null ){
					Point pos = getLocationOnScreen();
					Point offset = new Point(-pos.x, -pos.y);
					graphics.drawImage(background, offset.x, offset.y, this);
				}
				if( fImage != null){
					graphics.drawImage(fImage, 0,0, this);
				}
				if (updateText != null) {
					graphics.setColor(Color.white);
					graphics.drawString(updateText, 40, getHeight()-50);
				}
			};
		} ;
		
		if (addProgressBar ) {
			progressBar = new JProgressBar();
			progressBar.setBorder(null);
			getContentPane().add( progressBar );	
		}
		// The progress bar is added before the panel, so with no layout manager it is stacked
		// above the image panel.
		getContentPane().add(splashPanel);
		setAlwaysOnTop(true);
	}

	
	/**
	 * Reads through the shared instance, so it can only be called while a splash is showing.
	 */
	public static JProgressBar getProgressBar() {
		return fSplashScreen.progressBar;
	}
	
	/**
	 * Calls the inherited method <tt>repaint</tt> as a function to allow animation  
	 * Splashscreen Object
	 */
	protected void refresh(){
		if(isVisible()){
			repaint();
		}
	}
	
	protected Image background = null; 
	protected String updateText = null;
	/**
	 * Captures the union of all screens into background, which the panel's paint method draws. A
	 * failed capture is only printed.
	 */
	protected void updateBackground(){
		try{				
			Robot rbt = new Robot();
			Dimension dim = getScreenSize();
			background = rbt.createScreenCapture(new Rectangle(0, 0, (int)dim.getWidth(), (int)dim.getHeight()));
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	void splash() {

		
		if (progressBar != null) {
			progressBar.setBorder(null);
		}
		
		// Waits until the image is fully loaded, because the window and panel sizes below come
		// from its width and height.
		MediaTracker mediaTracker = new MediaTracker(this);
		mediaTracker.addImage(fImage, 0);
		try {
			mediaTracker.waitForID(0);
		}catch (InterruptedException ex){
			System.out.println("Cannot track image load.");
		}

		splashPanel.setBounds(0,0,fImage.getWidth(null),fImage.getHeight(null));
		if (progressBar != null ) {
			// The bar spans the full width of the image along its bottom edge, at the bar's
			// preferred height.
			progressBar.setBounds(0,splashPanel.getHeight() - progressBar.getPreferredSize().height,splashPanel.getWidth(),progressBar.getPreferredSize().height);	
		}
		
		setSize(new Dimension(fImage.getWidth(null), fImage.getHeight(null)));
		
		
		center();
		setVisible(true);
		
		// Requests the front position again from a later event-thread task, after setVisible has
		// returned.
		EventQueue.invokeLater(new Runnable(){
			public void run() {
				toFront();	
			}			
		});
		
	}

	
	/**
	 * Sets the text drawn over the splash image.
	 */
	public void setText(String text) {
		this.updateText = text;
	}
	
    private void center() {
    			SplashScreen.centerComponent(this);
    }
    
    

	/**
	 * Centre un composant dans l'écran <b>sans taskbar</b>.
	 *
	 * @param c Composant que vous voulez placer au centre de l'écran.
	 */
	public static void centerComponent(Component c) {
		
		// The union of all screens, less 50 pixels of height for a taskbar, sets the upper limits
		// for the placement.
		Rectangle screen = new Rectangle(getScreenSize());
		screen.height -= 50;
		Rectangle pbounds = null;
		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		if (pointerInfo != null) {
			pbounds = pointerInfo.getDevice().getDefaultConfiguration().getBounds();
		}	else {
			pbounds = screen;
		}		
		// bornes trop petites : on prend la taille de l'ecran
		if (pbounds.width < 150 && pbounds.height < 150 ) {
			pbounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		}
		if (pbounds.width == 0 || pbounds.height == 0) {
			c.setLocation(0,0);
		}	else {
			// Example: a 1920 by 1080 screen under the pointer and a 470 by 365 window give
			// (1920-470)/2 = 725 and (1080-365)/2 = 357. Both are inside the limits of 1450 and
			// 665, so the window goes to 725, 357.
			int newx = pbounds.x+(pbounds.width-c.getSize().width)/2;
			int newy = pbounds.y+(pbounds.height-c.getSize().height)/2;
			// Clamps the position so the window does not run past the right or bottom of the
			// screen union, and then never below zero.
			newx = Math.min(newx,screen.width-c.getSize().width); //ne devrait pas depasser
			newy = Math.min(newy,screen.height-c.getSize().height); //ne devrait pas depasser
			c.setLocation((newx<0?0:newx), (newy<0?0:newy));
		}
	}
	
	/**
	 * Returns the size of the rectangle that covers every screen, so two 1920 by 1080 screens side
	 * by side give 3840 by 1080. With no devices it falls back to Toolkit's screen size.
	 */
	public static Dimension getScreenSize() {
	    GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
	    Rectangle rect = null;
	    for (int i = 0; i < devices.length; i++) {
	      if ( rect == null ) {
	        rect = new Rectangle(devices[i].getDefaultConfiguration().getBounds());
	      } else {
	        rect.add(devices[i].getDefaultConfiguration().getBounds());
	      }
	    }
	    return (rect==null?Toolkit.getDefaultToolkit().getScreenSize():rect.getSize());
	} 
	 
	
	
	static SplashScreen fSplashScreen;

	/** Destroy the splash screen. */
	public static void stopSplashScreen() {
		if(fSplashScreen != null){
			// closed before returning: a splash started next is a new one
			try {
				EventQueue.invokeAndWait(new SplashScreenCloser());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void startSplashScreen(Image aImage, boolean progressBar) {
		// A second start while one splash is showing is ignored, and so is a null image.
		if(fSplashScreen == null){
			if (aImage != null) {
				fSplashScreen = new SplashScreen(aImage,progressBar);
				fSplashScreen.splash();
			}
		}
	}
	
	public static void updateText(final String text) {
		if(fSplashScreen != null){
			EventQueue.invokeLater(new Runnable() {				
				public void run() {
					// Checked again on the event thread, because stop may have cleared the
					// instance before this task runs.
					if(fSplashScreen == null) return;
					fSplashScreen.setText(text);
					fSplashScreen.repaint();
				}
			});
		}
	}
	
	public static void setProgressValue(final int value ) {
		if(fSplashScreen != null && fSplashScreen.progressBar != null){
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					if(fSplashScreen == null) return;
					fSplashScreen.progressBar.setValue(value);
					fSplashScreen.repaint();
				}
			});
		}
	}

	private static final class SplashScreenCloser implements Runnable{
		public void run() {
			// Disposes the window and then the hidden frame created as its owner, and clears the
			// field so the next start builds a new window.
			if(fSplashScreen != null){
				fSplashScreen.dispose();
				fSplashScreen.getOwner().dispose();
				fSplashScreen = null;
			}
		}
	}
}
