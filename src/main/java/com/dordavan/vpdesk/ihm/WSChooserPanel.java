/*
 * Shows the servers saved in the comma-separated "ExternServer" property as a list drawn over a
 * background image. The user can open a server's public plannings and launch the client or admin
 * page through VPDesk.startApp. init() runs initList on a background thread, which loads each
 * server's title, icon and plannings into allsites and allplannings, then swaps the list model on
 * the event thread. The list holds either all sites or one site's plannings, and the back button
 * returns to the sites. Each selection or model change must be followed by updateContext so the
 * popup menu items match the current row.
 */
package com.dordavan.vpdesk.ihm;

import com.dordavan.vpdesk.VPDesk;
import com.dordavan.vpdesk.util.Base64;
import com.dordavan.vpdesk.util.StringUtil;
import com.dordavan.vpdesk.util.URLConnector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WSChooserPanel extends JPanel {

	
	/**
	 * Reads the saved background number before building the UI. If the property is absent or
	 * unparsable, bgNum stays -1 and initComponents picks a random background.
	 */
	public WSChooserPanel(){
		Properties p = VPDesk.getInstance().loadProperties();
		try {
			bgNum = Integer.parseInt(p.getProperty("Background","-1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		initComponents();
	}
		

	/**
	 * Items are either SiteInfo or PlanningInfo depending on the current view, and every handler
	 * branches on instanceof.
	 */
	JList wsList;
	/**
	 * Draws the background image stretched to the list's full size, then paints the rows over it.
	 * This only shows through because the list background is made fully transparent.
	 */
	class JBGJList extends JList{
		BufferedImage bgImage;
		
		public JBGJList(BufferedImage bgImage) {
			this.bgImage=bgImage;
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			if(bgImage!=null){
				Graphics2D g2d=(Graphics2D) g.create();
				g2d.drawImage(bgImage, 0, 0, getWidth(), getHeight(), this);
				g2d.dispose();
			}
			super.paintComponent(g);	
		}	
	}
	String starter = "";
	JPopupMenu popupMenu = new JPopupMenu();
	JMenuItem maddButton;
	JMenuItem mdelButton;
	JMenuItem mcreatescButton;
	JMenuItem maboutButton;
	JMenu mrunButton;
	JMenuItem runvpButton;
	JMenuItem runadminButton;
	JButton backButton;
	/**
	 * -1 means no fixed background; any other value n selects resource bgn.jpg.
	 */
	int bgNum=-1;
	
	private void initComponents() {

		setLayout(new BorderLayout());
		BufferedImage bg=null;
		try {
			int MAX=11;
			if(bgNum==-1){
				// nextInt(1, MAX + 1) is exclusive at the top, so this yields 1 to 11 inclusive.
				bgNum = ThreadLocalRandom.current().nextInt(1, MAX + 1);
			}
			bg = ImageIO.read(getClass().getResource("/com/dordavan/vpdesk/resources/background/bg"+bgNum+".jpg"));
		} catch (IOException e1) {
			e1.printStackTrace();
			return ;
		}
		
		wsList = new JBGJList(bg);
		// Alpha 0 keeps the default background fill from hiding the image painted by JBGJList.
		wsList.setBackground(new Color(0, 0, 0, 0));
		wsList.setCellRenderer(new WSRenderer());
		wsList.setForeground(Color.white);
		Color bgColor = wsList.getSelectionBackground();
		// Keeps the look-and-feel selection RGB but sets alpha to 200, so the background faintly
		// shows through selected rows.
		wsList.setSelectionBackground(new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 200));
		wsList.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateContext();	
			}
		});
		
		wsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		
			wsList
					.addMouseMotionListener(new java.awt.event.MouseMotionListener() {
						public void mouseDragged(java.awt.event.MouseEvent evt) {
								}

						public void mouseMoved(java.awt.event.MouseEvent evt) {
							// The rightmost 34 pixels are where WSRenderer draws the drill-down
							// arrow; the hand cursor marks the zone where a single click opens
							// plannings.
							if (evt.getX() > wsList.getWidth() - 34)
								wsList.setCursor(Cursor
										.getPredefinedCursor(Cursor.HAND_CURSOR));
							else
								wsList.setCursor(Cursor.getDefaultCursor());
						}


					});
			
			wsList.registerKeyboardAction(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// F5 reloads only while the sites view is shown; in the plannings view, or
					// with an empty list, it does nothing.
					if(wsList.getModel().getSize()>0 &&  wsList.getModel().getElementAt(0) instanceof SiteInfo ){
						init();
					}
				}
			}, javax.swing.KeyStroke.getKeyStroke("F5"),
					javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);

			wsList.addMouseListener(new java.awt.event.MouseAdapter() {

							public void mousePressed(java.awt.event.MouseEvent evt) {
								if (evt.getButton() == MouseEvent.BUTTON1) {
									// On a site, a double-click does nothing when its plannings
									// failed to load (null). With zero plannings it launches
									// vpclient.jsp directly; otherwise it switches to the
									// plannings view. On a planning, it launches that planning.
									if (evt.getClickCount() == 2) {
										Object sel = wsList.getSelectedValue();
										if (sel instanceof SiteInfo){
											SiteInfo siteInfo = (SiteInfo)sel;
											String url = siteInfo.getUrl();
											ArrayList<PlanningInfo> lpin = getPlannings(url);
											if(lpin!=null){
												if(lpin.size()==0){
													start("vpclient.jsp");
												}else{
													wsList.setModel(new DefaultComboBoxModel(lpin.toArray()));
													backButton.setVisible(true);
													updateContext();
												}
											}
											
										}
										else if (sel instanceof PlanningInfo) {
											PlanningInfo planningInfo = (PlanningInfo) sel;
											start(planningInfo.getUrl(),
													"vpclient.jsp",
													planningInfo.getName());
										}
									} else if (evt.getClickCount() == 1) {
										Object sel = wsList.getSelectedValue();
										if (sel instanceof SiteInfo){
											SiteInfo siteInfo = (SiteInfo)sel;
											String url = siteInfo.getUrl();
											ArrayList<PlanningInfo> lpin = getPlannings(url);
											// A single click drills down only when the site has
											// plannings and the click falls in the arrow strip.
											// Because & binds tighter than &&, size() is reached
											// only after the null test passes.
											if(lpin!=null && lpin.size()>0 & evt.getX() > wsList.getWidth() - 34){
												
												wsList.setModel(new DefaultComboBoxModel(lpin.toArray()));
												backButton.setVisible(true);
												updateContext();
											}
											
										}
										
									}
								}else{
									// Other buttons are checked for the popup trigger here and
									// again on release, because Swing platforms differ in which of
									// the two events reports isPopupTrigger.
									check(evt);
								}
							}

							public void mouseReleased(MouseEvent evt) {
								check(evt);
							}

							private void check(MouseEvent evt) {
								if (evt.isPopupTrigger()) {
									// Selects the row under the pointer first, so the menu actions
									// and the enablement set by updateContext (via the selection
									// listener) apply to that row.
									wsList.setSelectedIndex(wsList.locationToIndex(evt.getPoint()));
									
									popupMenu.show(
											wsList,
											evt.getX(), evt.getY());
								} 
							}
						});
		
		
		JScrollPane sc = new JScrollPane(wsList);
		sc.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		sc.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The scroll pane and its viewport must be non-opaque, or they would paint over the
		// transparent list and hide the background.
		sc.setOpaque(false);
		sc.getViewport().setOpaque(false);
		add(sc, BorderLayout.CENTER);
		
		JPanel topPanel = new JPanel(new BorderLayout(2,2));
		final JButton menuButton = new JButton(new ImageIcon(
				getClass().getResource(
						"/com/dordavan/vpdesk/resources/menu.png")));
		menuButton.setFocusPainted(false);
		Border emptyBorder = BorderFactory.createEmptyBorder(2,2,2,2);
		menuButton.setBorder(emptyBorder);
		menuButton.setContentAreaFilled(false);
		menuButton.setOpaque(true);
		
		menuButton.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/com/dordavan/vpdesk/resources/rmenu.png")));
	
		menuButton.addMouseListener(new MouseAdapter() {
	
			public void mousePressed(java.awt.event.MouseEvent evt) {
				// The x offset aligns the popup's right edge with the button's right edge, so the
				// menu opens leftward under it.
				popupMenu.show(menuButton,menuButton.getWidth()-popupMenu.getPreferredSize().width,menuButton.getHeight());
			}
			
		});
		
		topPanel.add(menuButton,BorderLayout.EAST);
		
		backButton = new JButton(new ImageIcon(
				getClass().getResource(
						"/com/dordavan/vpdesk/resources/back.png")));
		backButton.setFocusPainted(false);
		backButton.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		backButton.setContentAreaFilled(false);
		backButton.setOpaque(true);
		
		backButton.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/com/dordavan/vpdesk/resources/rback.png")));
	
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Rebuilds the model from allsites, which discards the selection, so updateContext
				// disables the selection-dependent items.
				wsList.setModel(new DefaultComboBoxModel(allsites.toArray()));
				backButton.setVisible(false);
				updateContext();
			}
		});
		backButton.setVisible(false);
		topPanel.add(backButton,BorderLayout.WEST);
	

		JPopupMenu runMenu = new JPopupMenu();
		
		mrunButton = new JMenu();
		mrunButton.setText("Executer");
		mrunButton.setIcon(new ImageIcon(getClass().getResource("/com/dordavan/vpdesk/resources/runvp_16.png")));
		mrunButton.add(runMenu);
		runvpButton = new JMenuItem(new ImageIcon(getClass().getResource("/com/dordavan/vpdesk/resources/vpicon_16.png")));
		runvpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Uses the current selection; for a planning, start(String) ignores the starter
				// and always opens vpclient.jsp.
				start("vpclient.jsp");
				
			}
		});
		runvpButton.setText(VPDesk.getInstance().getMessage(
				"RUNVP.text"));
		runvpButton.setToolTipText(VPDesk.getInstance().getMessage(
				"RUNVP.comments"));
		runadminButton = new JMenuItem(new ImageIcon(getClass().getResource("/com/dordavan/vpdesk/resources/adminicon_16.png")));
		runadminButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				start("vpadmin.jsp");
				
			}
		});
		runadminButton.setText(VPDesk.getInstance().getMessage(
				"RUNADMIN.text"));
		runadminButton.setToolTipText(VPDesk.getInstance().getMessage(
				"RUNADMIN.comments"));
		

		mrunButton.add(runvpButton);
		mrunButton.add(runadminButton);
		add(topPanel, BorderLayout.NORTH);

		maddButton = new JMenuItem(new ImageIcon(getClass().getResource("/com/dordavan/vpdesk/resources/add2_16.png")));
		maddButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addURL();
				updateContext();
			}
		});
		maddButton.setText(VPDesk.getInstance().getMessage(
				"ADDURL.text"));
		maddButton.setToolTipText(VPDesk.getInstance().getMessage(
				"ADDURL.comments"));
		mdelButton = new JMenuItem(new ImageIcon(getClass().getResource("/com/dordavan/vpdesk/resources/delete_16.png")));
		mdelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				delURL();
				updateContext();
			}
		});
		mdelButton.setText(VPDesk.getInstance().getMessage(
				"DELETEURL.text"));
		mdelButton.setToolTipText(VPDesk.getInstance().getMessage(
				"DELETEURL.comments"));
		mcreatescButton = new JMenuItem(new ImageIcon(getClass().getResource("/com/dordavan/vpdesk/resources/createshortcut_16.png")));
		mcreatescButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				createShortCut();
				updateContext();
			}
		});
		mcreatescButton.setText(VPDesk.getInstance().getMessage(
				"CREATESHORTCUT.text"));
		mcreatescButton.setToolTipText(VPDesk.getInstance().getMessage(
				"CREATESHORTCUT.comments"));
		
		
		
	
		
		popupMenu.add(mrunButton);
		popupMenu.addSeparator();
		popupMenu.add(maddButton);
		popupMenu.add(mdelButton);
		// The shortcut item is shown only on Windows, but updateContext still enables and disables
		// it on every platform.
		if(System.getProperty("os.name").indexOf("Windows")>=0)
			popupMenu.add(mcreatescButton);
		maboutButton = new JMenuItem();
		maboutButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				AboutPanel aboutPanel = new AboutPanel();
				UIToolKit.showCloseDialog(menuButton,
						aboutPanel,VPDesk.getInstance().getMessage(
						"ABOUT.text"));
			}
		});
		maboutButton.setText(VPDesk.getInstance().getMessage(
				"ABOUT.text"));
		maboutButton.setToolTipText(VPDesk.getInstance().getMessage(
				"ABOUT.comments"));
	
		popupMenu.addSeparator();
		final JCheckBoxMenuItem setBG = new JCheckBoxMenuItem(VPDesk.getInstance().getMessage("BG.text"));
		// Ticked when a background number other than -1 is stored.
		setBG.setSelected(!VPDesk.getInstance().loadProperties().getProperty("Background", "-1").equals("-1"));
		setBG.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				Properties p =  VPDesk.getInstance().loadProperties();
				// Storing the current bgNum keeps today's background on later runs; unticking
				// stores -1 so the next run picks at random again.
				p.setProperty("Background",setBG.isSelected()?Integer.toString(bgNum):"-1");
				VPDesk.getInstance().saveProperties(p);
			}
		});
		popupMenu.add(setBG);
		popupMenu.addSeparator();
		popupMenu.add(maboutButton);
		// The list is still empty here, so this starts with the run, delete and shortcut items
		// disabled.
		updateContext();
		setPreferredSize(new Dimension(380,600));

	}


	/**
	 * Resolves the target from the selection: a site uses the given starter page, and a planning
	 * always uses vpclient.jsp plus its name. With no selection nothing happens.
	 */
	public void start(String starter) {
		Object sel = wsList.getSelectedValue();
		if (sel instanceof SiteInfo) {
			SiteInfo siteInfo = (SiteInfo) sel;
			String url = siteInfo.getUrl();
			start(url,starter);
		}else if (sel instanceof PlanningInfo) {
			PlanningInfo planningInfo = (PlanningInfo) sel;
			start(planningInfo.getUrl(),
					"vpclient.jsp",
					planningInfo.getName());
		}
	}
	public void start(String url,String starter) {
		start(url, starter, null);
	}
	public void start(String url,String starter,String planning) {
		// Records the launched URL as the "LAUNCH" client property and hides the enclosing window
		// before handing off to VPDesk.startApp.
		putClientProperty("LAUNCH", url);
		SwingUtilities.getWindowAncestor(wsList).setVisible(false);
		VPDesk.getInstance().startApp(url,starter,planning);
		
	}
	
	/**
	 * No selection disables shortcut, delete and run. A planning allows run and shortcut but not
	 * admin or delete. A site allows delete, and allows run only if its plannings loaded (non-null
	 * entry). runadminButton is left untouched when nothing is selected, but its parent menu is
	 * then disabled.
	 */
	private void updateContext() {
		if(wsList.getSelectedIndex()<0){
		
			mcreatescButton.setEnabled(false);
			mdelButton.setEnabled(false);
			mrunButton.setEnabled(false);
		}else{
			mcreatescButton.setEnabled(true);
			runadminButton.setEnabled(true);
			mrunButton.setEnabled(true);
			Object sel = wsList.getSelectedValue();
			if (sel instanceof PlanningInfo) {
				runadminButton.setEnabled(false);
				mdelButton.setEnabled(false);
			}else if (sel instanceof SiteInfo) {
				mdelButton.setEnabled(true);
				mrunButton.setEnabled(getPlannings(((SiteInfo)sel).getUrl())!=null);
			}
		}
		
	

	}

	
	/**
	 * For a planning, the base64 icon string is passed through as is. For a site, its resized
	 * 64x64 image is PNG-encoded to base64; if that fails, a null icon is passed on.
	 */
	protected void createShortCut() {
		if(wsList.getSelectedIndex()>=0){
			Object value = wsList.getSelectedValue();
			if(value instanceof PlanningInfo){
				PlanningInfo pi = (PlanningInfo)value;
				VPDesk.getInstance().createPlanningShortcut(pi.getUrl(), pi.getName(), pi.getIcon());
			}else if(value instanceof SiteInfo){
				
				SiteInfo si = (SiteInfo)value;
				String icon = null;
				try{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ImageIO.write(((ImageResizableIcon)si.getIcon()).getResizeImage(), "png", bos );
					icon = Base64.encodeToString(bos.toByteArray(),false);
				}catch(Exception e){e.printStackTrace();}
				VPDesk.getInstance().createServerShortcut(si.getUrl(), si.getName(), icon);
			}
		}
	}

	/**
	 * Keeps every saved URL that is not an exact match for the selected site, appending a comma to
	 * each (e.g. "a,b,c" minus b gives "a,c,"). suppressLast is then applied to that trailing
	 * separator before saving. Afterwards the site's cache is deleted and the list reloaded.
	 */
	protected void delURL() {
		if(wsList.getSelectedIndex()>=0){
			Object s = wsList.getSelectedValue();
			if(s instanceof SiteInfo){
				Properties p = VPDesk.getInstance().loadProperties();
				String line = p.getProperty("ExternServer","");	
				String [] list = StringUtil.split(line, ",");
				line = "";
				for (String string : list) {
					if(!string.equals(((SiteInfo) s).getUrl()))
						line+=string+",";
				}
				line = StringUtil.suppressLast(line, ",");
				p.setProperty("ExternServer",line);
				VPDesk.getInstance().saveProperties(p);
				VPDesk.getInstance().deleteCache(((SiteInfo) s).getUrl());
				init();
			}
		}
		
	}



	/**
	 * Last split of ExternServer; the event-thread callback in initList reads its length to choose
	 * single-server mode.
	 */
	String[] listURL = null;

	/**
	 * Runs the network-bound initList on a thread named "INIT" so the event thread is not blocked.
	 * The wait cursor is set before the thread starts and reset when it ends.
	 */
	public void init() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				initList();
				setCursor(Cursor.getDefaultCursor());
			}
		},"INIT");
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		t.start();
	}

	/**
	 * Synchronized so overlapping init calls (F5, add, delete) do not interleave clearing and
	 * refilling the shared collections. Servers are fetched one after another; only non-empty
	 * entries are fetched.
	 */
	protected synchronized void initList() {
		
		Properties p = VPDesk.getInstance().loadProperties();
		String line = p.getProperty("ExternServer", "");
		 
		
		listURL = StringUtil.split(line,",");

		if(listURL==null){
			listURL = new String[]{};
		}
		allsites.clear();
		allplannings.clear();
		for (String url : listURL) {
			if(!url.equals(""))
				initPlannings(url);
			
		}
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				setCursor(Cursor.getDefaultCursor());
				// No usable server entries: an empty model is shown and the add dialog opens at
				// once.
				if(allsites.size()==0){
					wsList.setModel(new DefaultComboBoxModel(allsites.toArray()));
					addURL();
				}else{
					// With exactly one saved server that has plannings, the list opens straight on
					// its plannings with the back button shown.
					if(listURL.length==1){
						ArrayList<PlanningInfo> lpin = getPlannings(allsites.get(0).getUrl());
						if(lpin==null || lpin.size()==0){
							wsList.setModel(new DefaultComboBoxModel(allsites.toArray()));
						}else{
							wsList.setModel(new DefaultComboBoxModel(lpin.toArray()));
							backButton.setVisible(true);
							updateContext();
						}
					}else{
						wsList.setModel(new DefaultComboBoxModel(allsites.toArray()));
					}
				}
			}
		});
		
		
	}

	
	/**
	 * Filled on the INIT thread and read on the event thread by the list, renderer and back
	 * button.
	 */
	private List<SiteInfo> allsites = new CopyOnWriteArrayList<SiteInfo>();
	/**
	 * Maps server URL to its plannings. A missing key means the fetch failed (getPlannings returns
	 * null), while an empty list means the server has none; the renderer, updateContext and the
	 * click handlers all rely on this distinction.
	 */
	private Hashtable<String,ArrayList<PlanningInfo>> allplannings = new Hashtable<String, ArrayList<PlanningInfo>>();

	private ArrayList<PlanningInfo> getPlannings(String url) {
		return allplannings.get(url);
	}

	ImageIcon applicationIcon = new ImageIcon(VPDesk.getInstance().getImage(getClass().getResource("/com/dordavan/vpdesk/resources/vpicon.png")));

	/**
	 * Starts the site with the URL host as its name and the application icon at 64x64. It then
	 * reads the server's application.properties to override these, and finally fetches the public
	 * planning list. A failure in the first stage still leaves the defaulted site in place.
	 */
	private void initPlannings(String url) {
		VPDesk.setProxyForURL(url);	
		SiteInfo site = new SiteInfo(url);
		try {
			site.setName(new URL(url).getHost());
		} catch (Exception e) {
			e.printStackTrace();
		}
		site.setIcon(new ImageResizableIcon(applicationIcon,64,64));
		try {
			URLConnector connector;
			connector = new URLConnector();
			String propertyData = connector.readStringContents(url+"/getfile.do?file=configuration/application.properties");
			Properties p = new Properties();
			p.load(new ByteArrayInputStream(propertyData.getBytes()));
			// Application.Title defaults to the host; an explicitly empty title keeps the current
			// name.
			if(!p.getProperty("Application.Title",new URL(url).getHost()).equals(""))
				site.setName(p.getProperty("Application.Title",new URL(url).getHost()));
			String icon = p.getProperty("Application.VPIcon", "");
			if(!icon.equals("")){
				if(icon.startsWith("data:image")){
					try{
						// For a value like "data:image/png;base64,AAAA", element 1 after splitting
						// on commas is the base64 payload.
						String imageBase64 = StringUtil.split(icon,",")[1].trim();
						site.setIcon(new ImageResizableIcon(makeIconFromBase64(imageBase64),64,64));
					}catch(Exception e){
						System.out.println("Load Image error: "+icon);
					}
				}else{
					// A relative path such as "img/logo.png" becomes url + "/img/logo.png". The
					// fetch uses a one-second connect timeout so a slow icon host does not stall
					// the whole reload for long.
					if(!icon.startsWith("http"))icon=url+"/"+icon;
					URLConnector conn;
					try {
						conn = new URLConnector(icon);
						conn.setConnectTimeout(1000);
						HttpURLConnection urlConn = conn.connect();
						InputStream in = urlConn.getInputStream();
						Image image;
						try {
							image = ImageIO.read(in);
						} finally {
							in.close();
						}
						site.setIcon(new ImageResizableIcon(image,64,64));
					} catch (IOException e) {
						System.out.println("Load Image error: "+icon);
					}
				}
				
			}
		} catch (Exception e1) {
			System.out.println("Load site error: "+url);
		}
		// Added whatever happened above, so each non-empty saved URL gets exactly one row.
		allsites.add(site);
		try {
			ArrayList<PlanningInfo> plannings = new ArrayList<WSChooserPanel.PlanningInfo>();
			URLConnector connector = new URLConnector();
			String xmlStr = connector.readStringContents(url+"/ws/rest/planning/getpublic");
			// Parses by plain text splitting. Segment 0 precedes the first <entities> and is
			// skipped, and every later segment becomes one planning. Within it, each piece after
			// an <item> supplies one entityName/entityValue pair; only Name, Description and Icon
			// are used.
			String entites[] = xmlStr.split("<entities>");
			for (int i = 1; i < entites.length; i++) {
				String item[] = entites[i].split("<item>");
				PlanningInfo plannigDesc= new PlanningInfo(url);
				for (int j = 1; j < item.length; j++) {
					String name = extractTag(item[j], "entityName");
					String value = extractTag(item[j], "entityValue");
					
					if(name.equals("Name")){
						plannigDesc.setName(value);
					}else if(name.equals("Description")){
						plannigDesc.setDesc(value);
					}else if(name.equals("Icon")){
						plannigDesc.setIcon(value);
					}
				}
				
			     
				plannings.add(plannigDesc);
			}
			// Stored only if the whole fetch succeeds; an IOException leaves the key absent, which
			// marks the site as unavailable.
			allplannings.put(url, plannings);
		} catch (IOException e) {
			System.out.println("get planning error: "+url);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the text between the first start tag and the first end tag after it, or null if
	 * either is missing; nesting and attributes are not handled. Example: extractTag("<a>x</a>",
	 * "a") finds start 0 and end 4, and returns substring(3, 4) = "x".
	 */
	protected String extractTag(String buffer,String tag){
		String startTag = "<"+tag+">";
		String endTag = "</"+tag+">";
		int start = buffer.indexOf(startTag);
		if (start==-1) return null;
		int end = buffer.indexOf(endTag, start);
		if (end==-1) return null;
		return buffer.substring(start+startTag.length(),end);
	}
	
	/**
	 * One saved server. The name stays "" until initPlannings sets it, and the icon is what the
	 * renderer shows.
	 */
	private class SiteInfo{
		String url;
		String name="";
		Icon icon;
		public SiteInfo(String url) {
			this.url=url;
		}
		
		public String getUrl() {
			return url;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Icon getIcon() {
			return icon;
		}
		public void setIcon(Icon icon) {
			this.icon = icon;
		}
	}
	/**
	 * One public planning. Its icon is a base64 string that makeIconFromBase64 decodes only when
	 * rendered.
	 */
	private class PlanningInfo{
		String url;
		String name;
		String desc;
		String icon;
		public PlanningInfo(String url) {
			this.url=url;
		}
		public String getUrl() {
			return url;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		
	}

	/**
	 * Re-prompts until a server validates or the user cancels; the same text field is reused, so
	 * after an error the previous input is shown again. A valid server is moved or inserted at the
	 * front of the list, and the list is reloaded.
	 */
	protected void addURL() {
		Properties p = VPDesk.getInstance().loadProperties();
		String server = null;
		String line = p.getProperty("ExternServer","");	
		JTextField urlField = new JTextField();

		urlField.setEditable(true);
		urlField.setPreferredSize(new Dimension(400,urlField.getPreferredSize().height));
		while(server==null){
			if (JOptionPane.showConfirmDialog(this, urlField,
					VPDesk.getInstance().getMessage("ADDURL.comments"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return ;
			 server = urlField.getText();
			server = isValidServer(server);
			if(server!=null){
				// The comma appended before replacing lets the last entry also match "server,", so
				// an existing occurrence is removed and the server is not listed twice. indexOf
				// also matches substrings of longer URLs.
				if(line.indexOf(server)!=-1){
					line+=",";
					line = StringUtil.replace(line, server+",", "");
					line = StringUtil.suppressLast(line, ",");
				}
				line = server+","+line;
				line = StringUtil.suppressLast(line, ",");
				p.setProperty("ExternServer",line);
				VPDesk.getInstance().saveProperties(p);
				init();
				return;
			}else{
				VPDesk.error(urlField.getText()+"\n"+"Invalid server.");
				server = null;
			}
		}
	
	}

	/**
	 * Requires an http prefix, removes "index.jsp" and applies suppressLast with "/". It then
	 * probes server + "/vpclient.jsp" by opening and closing a stream. Any exception, including an
	 * unreachable host, yields null.
	 */
	private String isValidServer(String server){
		try {
			VPDesk.setProxyForURL(server);
			if(server==null || !server.startsWith("http"))return null;
			server = StringUtil.replace(server, "index.jsp", "");
			server = StringUtil.suppressLast(server, "/");
			URL url = new URL(server+"/vpclient.jsp");
			url.openStream().close();
			return server;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Caches decoded icons by their base64 text; a failed decode is cached as planningicon, so it
	 * is not retried on every repaint.
	 */
	Hashtable<String,Icon> icons = new Hashtable<String, Icon>();
	ImageIcon planningicon = new ImageIcon(VPDesk.getInstance().getImage(getClass().getResource("/com/dordavan/vpdesk/resources/planning64.png")));

	
	public Icon makeIconFromBase64(String imageBase64) {
		// Plannings without an icon fall back to the generic planning image.
		if(imageBase64==null || imageBase64.equals(""))return planningicon;
	
		Icon icon = icons.get(imageBase64);
		if(icon==null){
			try{
				byte [] imageByte = Base64.decode(imageBase64.getBytes("UTF-8"));
				ByteArrayInputStream bis = new ByteArrayInputStream(imageByte);
	            Image image = ImageIO.read(bis);
	            // close resources
	            bis.close();
	
				icon = new ImageIcon(image);
				icons.put(imageBase64,icon);
			}catch(Exception e){
				e.printStackTrace();
				icon = planningicon;
				icons.put(imageBase64,icon);
			}
		}
		return icon;
	}

	/**
	 * The label itself is placed inside a panel with a rounded border and a right-hand arrow
	 * label, and the panel is what gets returned. The same panel and label are restamped for every
	 * row, so every property must be reset on each call.
	 */
	class WSRenderer extends DefaultListCellRenderer {
		
		JPanel panel = new JPanel();
		JLabel arrow = new JLabel();
		public WSRenderer() {
		
			panel.setBackground(new Color(255,255,255,100));
			panel.setLayout(new BorderLayout());
			panel.add(this,BorderLayout.CENTER);
			panel.setOpaque(true);
			arrow.setPreferredSize(new Dimension(30,30));
			arrow.setIcon(new ImageIcon(VPDesk.getInstance().getImage(getClass().getResource("/com/dordavan/vpdesk/resources/rightarrow.png"))));
			arrow.setBorder(new CompoundBorder(new CompoundBorder( new EmptyBorder(2,2,2,2),BorderFactory.createMatteBorder(0,1,0,0,Color.lightGray)),new EmptyBorder(2,2,2,2)));
			panel.add(arrow,BorderLayout.EAST);
			panel.setBorder(new CompoundBorder(new CompoundBorder( new EmptyBorder(2,2,2,2),new RoundedLineBorder(Color.lightGray,8)),new EmptyBorder(2,2,2,2)));
		}
		
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			if (value instanceof SiteInfo) {
				SiteInfo siteInfo = (SiteInfo)value;
				String url = siteInfo.getUrl();
				url = StringUtil.suppressLast(url, "/");
				String ws = siteInfo.getName();
				Icon icon = siteInfo.getIcon();
				String server = url;
				// Sizes the HTML table to leave room for the icon and arrow. For example, a list
				// 300 px wide with a 64 px icon gives a 191 px table, so long text wraps inside
				// the row.
				int width = list.getWidth()-45-icon.getIconWidth();
				String text = "<html><table cellspacing=\"0\" width=\""+width+"\"><tr><td><h2>"+ws+"</h2></td></tr><tr><td align=\"right\">"+server+"</td></tr></table></html>";
				super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
				setIcon(icon);
				// A site whose plannings failed to load is drawn disabled, and the arrow appears
				// only when it has at least one planning.
				setEnabled(getPlannings(url)!=null);
				arrow.setVisible(getPlannings(url)!=null && getPlannings(url).size()>0);
			}else if (value instanceof PlanningInfo) {
				PlanningInfo planningDesc = (PlanningInfo)value;
				Icon icon = makeIconFromBase64(planningDesc.getIcon());
				int width = list.getWidth()-45-icon.getIconWidth();
				
				String desc = planningDesc.getDesc();
				// CR characters are dropped and LF becomes <br>, so multi-line descriptions keep
				// their line breaks in the HTML label.
				desc = StringUtil.replace(desc, "\r", "");
				desc = StringUtil.replace(desc, "\n", "<br>");
				
				String text = "<html><table cellspacing=\"0\" width=\""+width+"\"><tr><td><h2>"+planningDesc.getName()+"</h2></td></tr><tr><td align=\"right\">"+desc+"</td></tr></table></html>";
				super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			
				
				setIcon(icon);
				arrow.setVisible(false);
			}
			// The panel carries the row border, so the label's own border is cleared.
			setBorder(new EmptyBorder(0,0,0,0));
			// Unselected rows get a dark translucent panel. Selected rows move the selection
			// colour set by super onto the panel and make the label transparent, so the colour is
			// painted once, not twice.
			if(!isSelected){
				panel.setBackground(new Color(0,0,0,100));
			}else{
				panel.setBackground(	getBackground()	);
				setBackground(new Color(0,0,0,0));
			}
			return panel;
		};
	}
}
