/*
 * Static Swing and AWT helpers shared by the desktop screens. They copy table or list selections
 * to the system clipboard as tab- and newline-separated text, and cover windows with a blurred,
 * input-swallowing glass pane and later hide it. They also size and place windows against the
 * monitor under the mouse, search component trees by name or class, strip listeners and key
 * bindings, and build dialogs with a Close button. blurWindow and unblurWindow meet through the
 * glass pane named LOCKPANEL, and showCloseDialog finds the button by the name "Close" that
 * createCloseDialog gives it.
 */
package com.dordavan.vpdesk.ihm;

import com.dordavan.vpdesk.VPDesk;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class UIToolKit {
	/**
	 * On Windows this uses the face named by the VP.fontName system property, falling back to
	 * Tahoma, at size 11; elsewhere it uses Dialog at size 10. The field is public and non-final
	 * so it can be replaced.
	 */
	public static Font   DEFAULT_FONT = System.getProperty("os.name").startsWith("Windows") ? new Font((System.getProperty("VP.fontName")!=null?System.getProperty("VP.fontName"):"Tahoma"),Font.PLAIN,11) : new Font("Dialog",Font.PLAIN,10);
	/**
	 * Monospaced with the same size rule as DEFAULT_FONT: 11 on Windows, 10 elsewhere.
	 */
	public static Font PROP_FONT = System.getProperty("os.name").startsWith("Windows") ? new Font("Monospaced",Font.PLAIN,11) : new Font("Monospaced",Font.PLAIN,10);
    /**
     * Rebuilds DEFAULT_FONT with the same face rule but keeps its current size. A size changed to
     * 13 before the call stays 13, while VP.fontName is read again.
     */
    public static void initDefautFont(){
    	int fontSize = DEFAULT_FONT.getSize();
    	DEFAULT_FONT = System.getProperty("os.name").startsWith("Windows") ? new Font((System.getProperty("VP.fontName")!=null?System.getProperty("VP.fontName"):"Tahoma"),Font.PLAIN,fontSize) : new Font("Dialog",Font.PLAIN,fontSize);
    }
    /**
     * Returns its argument unchanged, so 300 gives 300.
     */
    public static int scaleWidth(int maxWidth) {
        return maxWidth;
    }
    private UIToolKit() {
    };
    
    /**
     * False when neither rows nor columns can be selected. With row selection off every row
     * counts, so any non-empty table qualifies; otherwise at least one row must be selected.
     */
    public static boolean canCopyTable(JTable table) {
        if (!table.getRowSelectionAllowed() && !table.getColumnSelectionAllowed()) {
            return false;
        }
        int rows = 0;
        if (!table.getRowSelectionAllowed()) {
            rows = table.getRowCount();
        } else {
            rows = table.getSelectedRows() == null ? 0 : table.getSelectedRows().length;
        }
        return (rows != 0);
    }
    
    
    /**
     * Rows and columns are all of them when selection on that axis is off, otherwise only the
     * selected ones. Cells are joined by tabs and rows by newlines, after an optional header line.
     */
    public static  void copyTable(JTable table, String header) {
        int[] rows = null;
        int[] cols = null;
        if (!table.getRowSelectionAllowed() && !table.getColumnSelectionAllowed()) {
            return;
        }
        if (!table.getRowSelectionAllowed()) {
            rows = new int[table.getRowCount()];
            for (int counter = 0; counter < rows.length; counter++) {
                rows[counter] = counter;
            }
        } else {
            rows = table.getSelectedRows();
        }
        if (!table.getColumnSelectionAllowed()) {
            cols = new int[table.getColumnCount()];
            for (int counter = 0; counter < cols.length; counter++) {
                cols[counter] = counter;
            }
        } else {
            cols = table.getSelectedColumns();
        }
        
        // Returning here also keeps the deleteCharAt calls below from running on an empty buffer.
        if (rows == null || cols == null || rows.length == 0 || cols.length == 0) {
            return;
        }
        StringBuffer plainBuf = new StringBuffer();
        if (header != null && !header.equals("")) {
            plainBuf.append(header);
            plainBuf.append("\n");
        }
        // Example: rows ("a","b") and ("c",null) give "a\tb\n" then "c\t\n"; the last newline is
        // then dropped, giving "a\tb\nc\t". A null cell becomes an empty string.
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < cols.length; col++) {
                Object obj = table.getValueAt(rows[row],cols[col]);
                String val = (obj == null)?"":obj.toString();
                plainBuf.append(val + "\t");
            }
            // Turns the tab after a row's last cell into that row's line break.
            plainBuf.deleteCharAt(plainBuf.length() - 1).append("\n");
        }
        // Removes the final newline so pasted text does not end with an empty line.
        plainBuf.deleteCharAt(plainBuf.length() - 1);
        putClicpboard(table, plainBuf.toString());
        
    }
    
   
    /**
     * Joins the toString of each selected value with newlines and no trailing newline. An empty
     * selection leaves the clipboard untouched.
     */
    public static void copyList(JList list) {
        StringBuilder plainBuf = new StringBuilder();
        List selectedLines = list.getSelectedValuesList();
        if(selectedLines == null) return;
        for(Object s:selectedLines){
            String line = s.toString();
            plainBuf.append(line).append('\n');
        }
        if(plainBuf.length()>0){
            plainBuf.deleteCharAt(plainBuf.length() - 1);
            putClicpboard(list, plainBuf.toString());
        }
    }
    
    /**
     * Uses the component's own toolkit's system clipboard and registers the shared owner below.
     */
    public static  void putClicpboard(Component c, String buffer) {
        Clipboard clipboard = c.getToolkit().getSystemClipboard();
        StringSelection contents = new StringSelection(buffer);
        clipboard.setContents(contents, defaultClipboardOwner);
    }
    
    private static ClipboardOwner defaultClipboardOwner = new ClipboardObserver();
    
    /**
     * Its lostOwnership does nothing, so another application taking the clipboard needs no
     * reaction.
     */
    static class ClipboardObserver implements ClipboardOwner {
        public void lostOwnership(Clipboard clip, Transferable trans) {
        }
    }

    
    /**
     * Applies to every window the application has created, including hidden ones; blurWindow skips
     * those with zero size.
     */
    public static void blurWindows() {
        for (Window window : Window.getWindows()) {
            blurWindow(window);
        }
    }
    public static void unblurWindows() {
        for (Window window : Window.getWindows()) {
            unblurWindow(window);
        }
    }
    
    
    
    
    
    /**
     * Paints the window into an image, box-blurs it and shows it as the glass pane of a JFrame or
     * JDialog, which hides and blocks the real content. Other window types are captured but get no
     * pane.
     */
    public static void blurWindow(final Window w) {
    	
    	// There is nothing to capture at zero width or height, and an image of that size cannot be
    	// created.
    	if(w.getWidth()==0 || w.getHeight()==0)return;
    	BufferedImage image = w.getGraphicsConfiguration().createCompatibleImage(w.getWidth(),  w.getHeight());
        w.paintAll(image.getGraphics());
        // A radius of 5 gives an 11x11 kernel of 121 cells, each weighted 1/121, so every pixel
        // becomes the mean of its 121 neighbours.
        int radius = 5;
        final int size = 2 * radius + 1;
        float weight = 1.0f / (size * size);
        float[] data = new float[size * size];

        for (int i = 0; i < data.length; i++) {
            data[i] = weight;
        }

        Kernel kernel = new Kernel(size, size, data);
        // EDGE_ZERO_FILL zeroes a border about 5 pixels wide in the result. Drawing the image at
        // -radius, widened by 2*radius, pushes that border outside the panel.
        ConvolveOp op = new ConvolveOp(kernel, ConvolveOp.EDGE_ZERO_FILL, null);
        final BufferedImage blurImage = op.filter(image, null);

        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                // White is painted first, under the stretched image.
                g.setColor(Color.white);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(blurImage, -radius, -radius, getWidth() + 2 * radius, getHeight() + 2 * radius, this);
            }
        };
        panel.setOpaque(true);

        // Consume the events so that the invisible components underneath won't receive them
        panel.addMouseListener(new MouseAdapter() {
        });;
        panel.addMouseMotionListener(new MouseAdapter() {
        });
        panel.addMouseWheelListener(new MouseAdapter() {
        });
        panel.addKeyListener(new KeyAdapter() {
        });

        panel.setLayout(new BorderLayout(0, 0));

        // unblurWindow recognises the pane by this name.
        panel.setName("LOCKPANEL");
        if (w instanceof JFrame) {
            ((JFrame) w).setGlassPane(panel);
        } else if (w instanceof JDialog) {
            // If installing the pane on a dialog throws, the error is swallowed and the dialog is
            // left without the pane.
            try {
                ((JDialog) w).setGlassPane(panel);
            } catch (Throwable condition) {
            }
        }
        // Glass panes start hidden; making this one visible is what puts it over the content.
        panel.setVisible(true);
    }
    
    
   
    
    /**
     * Only hides a glass pane named LOCKPANEL and leaves it installed; a later blurWindow installs
     * a fresh snapshot. A pane with no name makes getName() null, and the catch then leaves that
     * window as it is.
     */
    public static  void unblurWindow(final Window w){
        try{
            Component panel = null;
            if (w instanceof JFrame) {
                panel = ((JFrame) w).getGlassPane();
            } else if (w instanceof JDialog) {
                panel = ((JDialog) w).getGlassPane();
            }
            if (panel != null && panel.getName().equals("LOCKPANEL")) {
                panel.setVisible(false);
            }
        }catch(Exception e){}
    }
    
    /**
     * Overriding getInsets gives a fixed 5-pixel top and bottom margin whatever border is set;
     * children use BorderLayout inside that margin.
     */
    public static JPanel buildVerticalMarginPanel(){
        JPanel panel = new JPanel(){
            Insets insets = new Insets(5,0,5,0);
            public Insets getInsets(){
                return insets;
            }
        };
        panel.setLayout(new BorderLayout());
        return panel;
    }
    
    /**
     * Same as the vertical version, but with 5-pixel left and right margins.
     */
    public static JPanel buildHorizontalMarginPanel(){
        JPanel panel = new JPanel(){
            Insets insets = new Insets(0,5,0,5);
            public Insets getInsets(){
                return insets;
            }
        };
        panel.setLayout(new BorderLayout());
        return panel;
    }
    
    
    /**
     * Reads the preferred height once, so call it after the content is set. Width stays unbounded,
     * so layouts that honour maximum size stretch only horizontally.
     */
    public static void lockHeight(JComponent c){
        c.setMaximumSize(new Dimension(Integer.MAX_VALUE,c.getPreferredSize().height ));
    }
    
    /**
     * Walks up the parent chain. A window's parent is its owner, so a component in an owned dialog
     * resolves to the owning frame; null is returned if no Frame is reached.
     */
    public static Frame getFrame(Component c){
        if(c==null)return null;
        if(c instanceof Frame){
            return (Frame)c;
        }else
        return getFrame(c.getParent());
    }
    
    /**
     * Returns c itself when it is a Window, otherwise the nearest Window above it, or null.
     */
    public static Window getWindow(Component c){
        if(c==null)return null;
        if(c instanceof Window){
            return (Window)c;
        }else
        return getWindow(c.getParent());
    }
    
    /**
     * Centres on the monitor under the pointer, then clamps against the union of all screens minus
     * 50 pixels of height. Example: a monitor at x=1920 with width 1920 and an 800-wide component
     * gives 1920+560=2480, which is below 3840-800=3040, so it stays.
     */
    public static void centerComponent(Component c){
         
    	Rectangle screen = new Rectangle(getScreenSize());
    	screen.height -= 50;
    	Rectangle pbounds = null;
    	PointerInfo pointer = MouseInfo.getPointerInfo();
    	pbounds = pointer != null ? pointer.getDevice().getDefaultConfiguration().getBounds() : screen;

        // A monitor smaller than 150x150 in both sizes is replaced by the toolkit's default screen
        // size.
        if (pbounds.width < 150 && pbounds.height < 150) {
        	pbounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        }
        // Bounds with no width or height put the component at the top-left corner.
        if(pbounds.width!=0 && pbounds.height!=0){
        	int newx = pbounds.x + (pbounds.width - c.getSize().width) / 2;
        	int newy = pbounds.y + (pbounds.height - c.getSize().height) / 2;
        	newx = Math.min(newx, screen.width - c.getSize().width);
        	newy = Math.min(newy, screen.height - c.getSize().height);
        	c.setLocation(newx < 0 ? 0 : newx, newy < 0 ? 0 : newy);
        } else {
        	c.setLocation(0, 0);
        }
    }
    
    /**
     * Shrinks the requested size so that an 80-pixel margin fits on the monitor under the pointer.
     * Example: h=1000 on a 1024-high monitor gives delta 1080-1024=56, so the height becomes 944.
     * Both size and preferred size are set so that a later pack keeps them.
     */
    public static void fitComponent(Component c, int w, int h){
    	int h_marge = 80;
        int w_marge = 80;
        
        GraphicsConfiguration gc = MouseInfo.getPointerInfo().getDevice().getDefaultConfiguration();
        int h_delta = (h+h_marge)-(int)gc.getBounds().getHeight();
        int w_delta = (w+w_marge)-(int)gc.getBounds().getWidth();
        h_delta = h_delta > 0 ? h_delta : 0;
        w_delta = w_delta > 0 ? w_delta : 0;
        Dimension dim = new Dimension(w - w_delta,h - h_delta);
        c.setSize(dim);
        c.setPreferredSize(dim);
    }
    
    /**
     * Sizing must come first because centring reads getSize.
     */
    public static void fitAndCenterComponent(Component c, int w, int h){
        fitComponent(c, w, h);
        centerComponent(c);
    }
    
    
    /**
     * Returns the size of the rectangle that spans all monitors, so two 1920x1080 screens side by
     * side give 3840x1080. The origin is dropped, and the toolkit screen size is used when there
     * are no devices.
     */
    public static Dimension getScreenSize() {
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices(); 
        Rectangle rect = null;
        for(int i = 0; i < devices.length; i++){
        	if(rect == null){
        		rect = new Rectangle(devices[i].getDefaultConfiguration().getBounds());
        	} else {
        		rect.add(devices[i].getDefaultConfiguration().getBounds());
        	}
        }
        return (rect == null ? Toolkit.getDefaultToolkit().getScreenSize() : rect.getSize());
    }
    
    /**
     * Same union as getScreenSize but keeps the origin, which can be negative for a monitor left
     * of or above the primary one.
     */
    public static Rectangle getScreenBounds() {
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices(); 
        Rectangle rect = null;
        for(int i = 0; i < devices.length; i++){
        	if(rect == null){
        		rect = new Rectangle(devices[i].getDefaultConfiguration().getBounds());
        	} else {
        		rect.add(devices[i].getDefaultConfiguration().getBounds());
        	}
        }
        if(rect == null){
            rect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        }
        return rect;
    }
    
    
    /**
     * Moves aPoint, given in source coordinates, left or up so that the component at its preferred
     * size ends inside the screen union minus 25 pixels at the bottom. Example: width 1920, popup
     * 300, x 1800 becomes 1620. Only the right and bottom edges are clamped.
     */
    public static Point ensureVisible(JComponent component,
            JComponent source,
            Point aPoint) {
        Point p = new Point(aPoint);
        SwingUtilities.convertPointToScreen(p, source);
        Dimension screensize = getScreenSize();
        screensize.height -= 25;
        Dimension psize = component.getPreferredSize();

        if (p.x+psize.width > screensize.width) {
            p.x = screensize.width - psize.width;
        }
        if (p.y+psize.height > screensize.height) {
            p.y = screensize.height - psize.height;
        }

        SwingUtilities.convertPointFromScreen(p, source);
        return p;
    }
    
    /**
     * Draws a bevel shadow pixels thick: raised puts the light colour on the top and left and the
     * dark on the bottom and right, sunken swaps them. The previous colour is restored.
     */
    public static void drawBorder( Graphics g, Color bgcolor, Rectangle bounds ,int shadow,boolean raised) {
        
        Color oldcolor = g.getColor();
         
        Color bottom = (raised?bgcolor.darker().darker():bgcolor.brighter().brighter());
        Color top = (raised?bgcolor.brighter().brighter():bgcolor.darker().darker());
        
        g.setColor(top);
        // Pass i draws one edge line inset by i pixels, so a shadow of 2 draws the outer line and
        // the one just inside it.
        for(int i=0;i<shadow;i++){
            g.drawLine(bounds.x+i,bounds.y+i,bounds.x+bounds.width - 1-i,bounds.y+i);
            g.drawLine(bounds.x+i,bounds.y+i,bounds.x+i,bounds.y+bounds.height - 1-i);
        }
        g.setColor(bottom);
        for(int i=0;i<shadow;i++){
            g.drawLine(bounds.x+i,bounds.y+bounds.height - 1 -i, bounds.x + bounds.width -1-i,bounds.y + bounds.height - 1-i);
            g.drawLine(bounds.x+bounds.width-1-i,bounds.y +i,  bounds.x + bounds.width -1-i, bounds.y + bounds.height -1-i);
        }
        g.setColor(oldcolor);
    }
    
    /**
     * Depth-first search by name that returns rep itself on a match. For a JMenu it searches
     * getMenuComponent, since its items live in its popup rather than as direct children. A null
     * rep or name prints a message and returns null.
     */
    public static Component getChild(Component rep, String name) {
         
        int count = 0;
        if (rep == null) {
            System.out.println("rep null");
            return null;
        }
        if (name == null) {
            System.out.println("name null");
            return null;
        }
        String repname = rep.getName();
        
        if (repname != null && repname.equals(name)) {
            return rep;
        }
        if (rep instanceof Container) {
            Container contain = (Container) rep;

            if (contain instanceof JMenu) {
                JMenu menu = (JMenu) contain;
                count = menu.getItemCount();
            } else {
                count = contain.getComponentCount();
            }

            if (count == 0) {
                return null;
            }
            for (int i = 0; i < count; i++) {
                Component kid = null;
                if (contain instanceof JMenu) {
                    JMenu menu = (JMenu) contain;
                    kid = getChild(menu.getMenuComponent(i), name);
                } else {
                    kid = getChild(contain.getComponent(i), name);
                }

                if (kid != null) {
                    return kid;
                }
            }
            return null;
        } else {
            return null;
        }
    }
   
    
    /**
     * The LOCK client property is only a marker; unlock stores null, which removes the key, so
     * isLocked becomes false.
     */
    public static void lock(JComponent c){
        c.putClientProperty("LOCK",Boolean.TRUE);
    }
    
    public static void unlock(JComponent c){
        c.putClientProperty("LOCK",null);
    }
    
    public static boolean isLocked(JComponent c){
        return c.getClientProperty("LOCK") != null;
    }

    /**
     * Sets the container and its descendants. JLabels are skipped and JPanels are recursed into;
     * other child containers change only themselves, not their children.
     */
    public static void setEnabled(Container container, boolean enabled) {	
		Component[] components = container.getComponents();
		container.setEnabled(enabled);
		for (int i=0; i<components.length; i++) {
			if (!(components[i] instanceof JLabel)) {
				if (components[i] instanceof JPanel) {
					setEnabled((Container)components[i], enabled);
				}
				else {	
					components[i].setEnabled(enabled);
				}
			}
		}	
	}
    
    /**
     * Runs the three mouse cleaners; a null component is ignored.
     */
    public static void cleanAllMouseListener(final JComponent c){
        if(c==null)return;
        cleanMouseListener(c);
        cleanMouseMotionListener(c);
        cleanMouseWheelListener(c);
    }
    
    public static void cleanMouseListener(final JComponent c){
        if(c==null)return;
        // Listeners are removed from the array the getter returned, so changing the component
        // while looping does not disturb the loop.
        MouseListener listeners[] = c.getMouseListeners();
        for(MouseListener l:listeners){
            c.removeMouseListener(l);
        }
    }
    
    public static void cleanMouseMotionListener(final JComponent c){
        if(c==null)return;
        MouseMotionListener listeners[] = c.getMouseMotionListeners();
        for(MouseMotionListener l:listeners){
            c.removeMouseMotionListener(l);
        }
    }
    
    public static void cleanMouseWheelListener(final JComponent c){
        if(c==null)return;
        MouseWheelListener listeners[] = c.getMouseWheelListeners();
        for(MouseWheelListener l:listeners){
            c.removeMouseWheelListener(l);
        }
    }
    
    public static void cleanComponentListener(final JComponent c){
        if(c==null)return;
        ComponentListener listeners[] = c.getComponentListeners();
        for(ComponentListener l:listeners){
            c.removeComponentListener(l);
        }
    }
    
    public static void cleanActionListener(final AbstractButton c){
        if(c==null)return;
        ActionListener listeners[] = c.getActionListeners();
        for(ActionListener l:listeners){
            c.removeActionListener(l);
        }
    }
    
    public static void cleanActionListener(final JComboBox c){
        if(c==null)return;
        ActionListener listeners[] = c.getActionListeners();
        for(ActionListener l:listeners){
            c.removeActionListener(l);
        }
    }
    
    public static void cleanFocusListener(final Component c){
        if(c==null)return;
        FocusListener listeners[] = c.getFocusListeners();
        for(FocusListener l:listeners){
            c.removeFocusListener(l);
        }
    }
    
    
    /**
     * Clears the input map for one focus condition and the component's ActionMap. The action map
     * is cleared only when that input map exists.
     */
    private static void cleanKeyboardAction(final JComponent c,int aCondition){
        if(c==null)return;
    	
        // remove keystroke bindings but leave listeners attached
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
     * Clears the bindings for all three focus conditions and then removes every key listener.
     */
    public static void cleanKeyboardAction(final JComponent c){
        if(c==null)return;
        cleanKeyboardAction(c,JComponent.WHEN_IN_FOCUSED_WINDOW);
        cleanKeyboardAction(c,JComponent.WHEN_FOCUSED);
        cleanKeyboardAction(c,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyListener listeners[] = c.getKeyListeners();
        for(KeyListener l:listeners){
            c.removeKeyListener(l);
        }
    }
    
    /**
     * Matches the exact class only, so subclasses are not found, and a matching component's
     * children are not searched. The result is a new list, empty when nothing matches.
     */
    public static  ArrayList<Component> getComponents(Component component, Class componentClass) {
        ArrayList<Component> components = new ArrayList<Component>();

        if (component.getClass() == componentClass) {
            components.add(component);
        } else if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (Component c : children) {
                components.addAll(getComponents(c, componentClass));
            }
            return components;
        } else {
            return components;
        }
        return components;
    }
    
    
    
    /**
     * Not resizable, with a Close button.
     */
    public static void showCloseDialog(Component parentComponent,Component content,String title){
    	showCloseDialog(parentComponent, content, title, false);           
    }
    
    /**
     * Shows the Close button.
     */
    public static void showCloseDialog(Component parentComponent, Component content, String title,boolean resizable){
    	showCloseDialog(parentComponent, content, title, resizable, true);           
    }
    
    /**
     * The dialog is modal, so setVisible blocks until it is hidden by Close or the title-bar
     * close. The cleanup queued afterwards disposes the dialog, strips the button's listeners and
     * removes the content so the caller's component can be placed elsewhere. When the button was
     * not shown, getChild returns null and cleanActionListener ignores it.
     */
    public static void showCloseDialog(Component parentComponent, Component content, String title,boolean resizable,boolean showCloseButton){
    	final JDialog dialog = createCloseDialog(parentComponent,content,title,resizable,showCloseButton, true);
        centerComponent(dialog);
        dialog.setVisible(true);
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                 dialog.dispose();
                 UIToolKit.cleanActionListener((AbstractButton)UIToolKit.getChild(dialog.getContentPane(),"Close"));
                 dialog.getContentPane().removeAll();
            }
        });
        
    }     
   
    /**
     * The owner is the window holding parentComponent, cast to Frame or else to Dialog. The Close
     * button is always built but only added when showCloseButton is true; it hides the dialog that
     * contains the clicked button. Its text comes from the CLOSE.text message, and the dialog is
     * packed before it is returned.
     */
    public static JDialog createCloseDialog(final Component parentComponent,Component content,String title,boolean resizable,boolean showCloseButton,boolean modal){
        JDialog dialog = null;
    	Window window = getWindow(parentComponent);
    	if(window instanceof Frame) {
            dialog = new JDialog((Frame)window,title,modal);
    	} else {
            dialog = new JDialog((Dialog)window,title,modal);
    	}
        dialog.setResizable(resizable);
        // The title-bar close only hides the dialog, like the button; disposal is left to the
        // caller, as showCloseDialog does.
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        dialog.getContentPane().setLayout(new BorderLayout(5,5));
        ((JPanel)dialog.getContentPane()).setBorder(new EmptyBorder(new Insets(5,5,5,5)));
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        JButton close = new JButton();
        close.setName("Close");
        close.setText(VPDesk.getInstance().getMessage("CLOSE.text"));
        close.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JDialog dialog = (JDialog)UIToolKit.getWindow((Component)e.getSource());
                dialog.setVisible(false);
            }
        });
        
        if( showCloseButton ){
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
            buttonPanel.add(close);
            dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        }
        dialog.pack();      
        return dialog;
    }

    /**
     * Each column takes the larger of its header and cell preferred widths plus 5. The last one
     * gets what is left of the parent's width, or its own width plus 5 when larger. Example:
     * parent 500, columns 100 and 150 leave 500-105-155=240 for the last; content of 80 gets 240,
     * content of 300 gets 305. The table must already have a parent.
     */
    public static void packColumn(JTable table) {
       
        TableColumn col;
        TableCellRenderer renderer;
        Component comp;
        int width;
        int tablewidth = table.getParent().getWidth();
        for (int colIndex = 0; colIndex < table.getColumnModel().getColumnCount(); ++colIndex) {
            col = table.getColumnModel().getColumn(colIndex);
            width= 0;
            
            renderer =  col.getHeaderRenderer();
            if ( renderer == null )
                renderer = table.getTableHeader().getDefaultRenderer();                
            comp = renderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false,0, 0);
            width = comp.getPreferredSize().width;

            for (int r=0; r<table.getRowCount(); r++) {
                
                renderer = table.getCellRenderer(r, colIndex);
                comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, colIndex),false, false, r, colIndex);
                width = Math.max(width, comp.getPreferredSize().width);
            }
            
            if( colIndex == ( table.getColumnModel().getColumnCount() -1  ) ){
                col.setPreferredWidth( width < tablewidth ? tablewidth : width+5);
            }else{
                tablewidth -= width + 5;
                col.setPreferredWidth(width + 5);
            }
        }
    }
    
    /**
     * Returns the first window that reports itself active, or null when no application window has
     * focus.
     */
    public static Window getActiveWindow(){
        Window[] windows = Window.getWindows();
        for(Window w:windows){
            if(w.isActive())return w;
        }
        return null;
    }
}
