package com.dordavan.vpdesk.ihm;

import com.dordavan.vpdesk.VPDesk;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.Method;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Le "Papa" des easteregg de VPcom.
 * 
 */
public class EasterEggs {

	/**
	 * La fenetre principale de VPAction.
	 */
	static JFrame topMainframe = null;

	/**
	 * Installer les différents easterEgg.
	 * 
	 * @return true si l'installation a réussi, false autrement.
	 */
	public static boolean installKonamiCode() {
		// The application class is looked up by reflection through the VPDesk class loader; any
		// missing class or method, or a wrong return type, lands in the catch and returns false.
		try {
			@SuppressWarnings("rawtypes")
			// check si on est dans VPAction
			Class applicationClass = VPDesk.getInstance()
					.getClassLoader().loadClass(
							"com.dordavan.application.Application");
			// recuperation de l'instance de l'application et de sa fenetre
			Method instanceMethod = applicationClass.getMethod("instance", null);
			Object appliInstance = instanceMethod.invoke(null, null);
			// No running application instance: nothing is installed.
			if (appliInstance == null) {
				return false;
			}
			Method topFrameMethod = applicationClass.getMethod("getTopFrame",null);
			JFrame frame = (JFrame) topFrameMethod.invoke(appliInstance,null);
			if (frame == null) {
				return false;
			}
			// Kept static because setExtraPanel uses it, so it must be set before any shortcut
			// below can fire.
			topMainframe = frame;
			// quand on appuie échape
			topMainframe.getRootPane().registerKeyboardAction(
					new ActionListener() {
						// Escape closes the overlay; when none is open setExtraPanel(false) does
						// nothing.
						public void actionPerformed(ActionEvent e) {
							setExtraPanel(false);
						}
					}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
					JRootPane.WHEN_IN_FOCUSED_WINDOW);
			// listener qui rajoute chaque touche dans une chaine puis vérifie
			// si la chaine est egale konami code.
			ActionListener konamiCodeListener = new ActionListener() {
				// Spelled with the action commands registered below: U, D, L and R come from Alt
				// plus the arrows, B and A from Alt+B and Alt+A.
				String code = "UUDDLRLRBA";
				String current = "";

				public void actionPerformed(ActionEvent e) {
					current += e.getActionCommand();
					// A wrong key resets to empty rather than keeping a matching tail: after "UU"
					// another U gives "UUU", which resets, so two more U are needed.
					if (!code.startsWith(current)) {
						current = "";
					} else {
						// Reset before showing so the sequence can be entered again once the
						// overlay is closed.
						if (code.equals(current)) {
							current = "";
							// show
							setExtraPanel(true);
						}
					}
				}
			};
			// pour les touches flech
			topMainframe.getRootPane().registerKeyboardAction(
					konamiCodeListener, "L",
					KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK),
					JRootPane.WHEN_IN_FOCUSED_WINDOW);
			topMainframe.getRootPane().registerKeyboardAction(
					konamiCodeListener, "R",
					KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
							InputEvent.ALT_MASK),
					JRootPane.WHEN_IN_FOCUSED_WINDOW);
			topMainframe.getRootPane().registerKeyboardAction(
					konamiCodeListener, "U",
					KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK),
					JRootPane.WHEN_IN_FOCUSED_WINDOW);
			topMainframe.getRootPane().registerKeyboardAction(
					konamiCodeListener, "D",
					KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK),
					JRootPane.WHEN_IN_FOCUSED_WINDOW);
			// pour les deux boutons
			topMainframe.getRootPane().registerKeyboardAction(
					konamiCodeListener, "A",
					KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK),
					JRootPane.WHEN_IN_FOCUSED_WINDOW);
			topMainframe.getRootPane().registerKeyboardAction(
					konamiCodeListener, "B",
					KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_MASK),
					JRootPane.WHEN_IN_FOCUSED_WINDOW);
		} catch (Exception ex) {
			// Failures are reported as false rather than thrown.
			return false;
		}
		return true;
	}

	/**
	 * Methode pour tout nettoyer.
	 * 
	 * @param c
	 *            component a nettoyer.
	 */
	public static void cleanAllMouseListener(JComponent c) {
		cleanMouseListener(c);
		cleanMouseMotionListener(c);
		cleanMouseWheelListener(c);
	}

	/**
	 * Nettoyage au niveau de mouse listener
	 * 
	 * @param c
	 *            component a nettoyer.
	 */
	public static void cleanMouseListener(JComponent c) {
		MouseListener[] listeners = c.getMouseListeners();
		for (MouseListener l : listeners) {
			c.removeMouseListener(l);
		}
		listeners = c.getMouseListeners();
	}

	/**
	 * Nettoyage au niveau des mouse motion listener
	 * 
	 * @param c
	 *            component a nettoyer.
	 */
	public static void cleanMouseMotionListener(JComponent c) {
		MouseMotionListener[] listeners = c.getMouseMotionListeners();
		for (MouseMotionListener l : listeners) {
			c.removeMouseMotionListener(l);
		}
	}

	/**
	 * Nettoyage au niveau des mouse wheel listener
	 * 
	 * @param c
	 *            component a nettoyer.
	 */
	public static void cleanMouseWheelListener(JComponent c) {
		MouseWheelListener[] listeners = c.getMouseWheelListeners();
		for (MouseWheelListener l : listeners) {
			c.removeMouseWheelListener(l);
		}
	}

	/**
	 * Nettoyage au niveau des listener sur le composant
	 * 
	 * @param c
	 *            component a nettoyer.
	 */
	public static void cleanComponentListener(JComponent c) {
		ComponentListener[] listeners = c.getComponentListeners();
		for (ComponentListener l : listeners) {
			c.removeComponentListener(l);
		}
	}

	/**
	 * Nettoyage au niveau du keyboard action des composants.
	 * 
	 * @param c
	 *            JComponent a nettoyer.
	 * @param aCondition
	 */
	private static void cleanKeyboardAction(JComponent c, int aCondition) {
		// The action map is cleared only when the input map for this condition exists.
		InputMap inputMap = c.getInputMap(aCondition);
		if (inputMap != null) {
			inputMap.clear();
			ActionMap actionMap = c.getActionMap();
			if (actionMap != null) {
				actionMap.clear();
			}
		}
	}

	/**
	 * Nettoyage au niveau de composant.
	 * 
	 * @param c
	 *            JComponent a nettoyer.
	 */
	public static void cleanKeyboardAction(JComponent c) {
		// All three conditions are cleared; they share one action map, so it is emptied by the
		// first call whose input map exists.
		cleanKeyboardAction(c, JRootPane.WHEN_IN_FOCUSED_WINDOW);
		cleanKeyboardAction(c, JRootPane.WHEN_FOCUSED);
		cleanKeyboardAction(c, JRootPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		KeyListener[] listeners = c.getKeyListeners();
		for (KeyListener l : listeners) {
			c.removeKeyListener(l);
		}
	}

	/**
	 * Le easterEgg secret (ajoute un nouveau jeu en couleur par dessus le
	 * applet de VPAction.
	 */
	static JPanel extraPanel = null;

	/**
	 * Ajouter un nouveau panneau (un nouvau jeu en couleur) par dessus le
	 * applet de VPAction
	 * 
	 * @param show
	 */
	static void setExtraPanel(boolean show) {
		// si une instance a ete deja faite on ne fait rien
		if (extraPanel != null && show) {
			// Already shown: completing the sequence again does nothing.
			return;
		} else { // Sinon si le extraPanel est deja la c'est quon pense de
			// faire une clean au niveau de glassPane. on vire tous les
			// composants la dedans.
			if (extraPanel != null && !show) {
				// The glass pane is hidden and stripped of the listeners, key bindings and
				// children added by the show branch; the casts assume it is still a JPanel.
				topMainframe.getGlassPane().setVisible(false);
				cleanAllMouseListener((JPanel) topMainframe.getGlassPane());
				cleanComponentListener((JPanel) topMainframe.getGlassPane());
				cleanKeyboardAction((JPanel) topMainframe.getGlassPane());
				((JPanel) topMainframe.getGlassPane()).removeAll();
				extraPanel.setVisible(false);
				// Reset so the next show creates a fresh game instance.
				extraPanel = null;
			} else { // sinon on crée les différents composants.
				if (show) {
					try {
						// If the game class cannot be loaded, created or cast, nothing is shown
						// and extraPanel stays null.
						extraPanel = (JPanel) Class.forName("si.SpaceInvaders").newInstance();
					} catch (Exception e) {
						return;
					}
					JPanel panel = new JPanel() {
						// pour faire un effet transparent, on redefinit
						// l'affichage.
						protected void paintComponent(Graphics g) {
							// Fills the whole glass pane with dark gray at 60% opacity, then
							// restores the original composite so children paint normally.
							Graphics2D g2D = (Graphics2D) g;
							Composite compositeOri = g2D.getComposite();
							g2D.setComposite(AlphaComposite.getInstance(
									AlphaComposite.SRC_OVER, 0.6f));
							g2D.setColor(Color.darkGray);
							g2D.fillRect(0, 0, getWidth(), getHeight());
							g2D.setComposite(compositeOri);
						}
					};

					// double clic pour fermer
					panel.addMouseListener(new MouseAdapter() {
						// A double press closes the overlay; every press then requests focus on
						// the root pane.
						public void mousePressed(MouseEvent e) {
							if (e.getClickCount() == 2) {
								setExtraPanel(false);
							}
							topMainframe.getRootPane().requestFocus();
						}
					});
					// transparent
					panel.setOpaque(false);
					// null layout
					panel.setLayout(null);
					// conteneur du jeu et de sa barre de fermeture
					JPanel containerPanel = new JPanel(new java.awt.BorderLayout());
					containerPanel.setBackground(Color.red);
					containerPanel.setOpaque(true);
					final JPanel toppanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
					// decorations
					JButton closeBtn = new JButton();
					toppanel.setBackground(Color.red);
					toppanel.setOpaque(true);
					// listener du bouton de fermeture
					closeBtn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent arg0) {
							setExtraPanel(false);
						}
					});
					Image img = VPDesk.getInstance().getImage(
							VPDesk.getInstance().getClass().getResource("/com/dordavan/vpdesk/resources/closeview.gif"));
					closeBtn.setIcon(new ImageIcon(img));

					toppanel.add(closeBtn);
					// on met en place le composant si la glasspane est change
					// de taille.
					panel.addComponentListener(new ComponentAdapter() {
						public void componentResized(ComponentEvent e) {
							// Centres the game: an 800x600 glass pane with a 500x400 game gives x
							// 150, y 100; x or y go negative when the pane is smaller than the
							// game.
							int x = (e.getComponent().getWidth() - extraPanel.getPreferredSize().width) / 2;
							int y = (e.getComponent().getHeight() - extraPanel.getPreferredSize().height) / 2;
							containerPanel.invalidate();
							// Height adds the close bar so the game itself keeps its preferred
							// height.
							containerPanel.setBounds(x, y, extraPanel.getPreferredSize().width, extraPanel
									.getPreferredSize().height + toppanel.getPreferredSize().height);
							// on utilise invokeLater pour actualiser les
							// composants.
							SwingUtilities.invokeLater(new Runnable() {
								// Runs after the resize event has been handled: lays out the
								// container and gives it focus, with the close bar hidden during
								// layout and then shown again.
								public void run() {
									toppanel.setVisible(false);
									containerPanel.doLayout();
									containerPanel.requestFocus();
									toppanel.setVisible(true);
								}
							});
						}
					});
					// on ajoute le container COME UNE LEGO.
					containerPanel.add(extraPanel, BorderLayout.CENTER);
					containerPanel.add(toppanel, BorderLayout.NORTH);
					// on utilise la glasspane.
					topMainframe.setGlassPane(panel);
					panel.add(containerPanel);
					panel.setVisible(true);
				}
			}
		}
	}
}
