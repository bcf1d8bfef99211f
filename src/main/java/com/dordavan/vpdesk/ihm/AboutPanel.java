/*
 * Builds a fixed 470 by 365 about panel laid out by absolute bounds: a version heading over the
 * application's splash image, with two small buttons beneath. Logs hands off to the application
 * singleton. Infos lists every system property as key:value lines in a scrollable text area and
 * shows it through UIToolKit.
 */
package com.dordavan.vpdesk.ihm;

import com.dordavan.vpdesk.VPDesk;
import com.dordavan.vpdesk.util.StringUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class AboutPanel extends JPanel {

	public AboutPanel() {
		setPreferredSize(new Dimension(470,365));
		// With no layout manager, each child shows only because its setBounds call below gives it
		// a position and size.
		setLayout(null);
		
		JLabel splashLabel = new JLabel("");
		splashLabel.setIcon(new ImageIcon(VPDesk.getInstance().getSplashImage(false)));
		splashLabel.setBounds(34, 38, 401, 250);
		add(splashLabel);
		
		JLabel lblVersion = new JLabel("New label");
		lblVersion.setHorizontalAlignment(SwingConstants.CENTER);
		lblVersion.setBounds(34, 11, 401, 26);
		lblVersion.setText("<html><h3>VPDesk " + VPDesk.VERSION + "</h3></html>");
		add(lblVersion);
		
		JButton btnInfos = new JButton("Infos");
		btnInfos.setBounds(34, 300, 60, 20);
		add(btnInfos);
		
		JButton btnLogs = new JButton("Logs");
		btnLogs.setBounds(104, 300, 60, 20);
		add(btnLogs);
		
		btnLogs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				VPDesk.getInstance().showLogs();
			}
		});

		
		btnInfos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Keys are copied out first, then each value is looked up by name. getProperty
				// with an empty default gives an empty string for a key whose value is not a
				// string.
				ArrayList<String> keys = new ArrayList<String>();
				Enumeration<Object> e = System.getProperties().keys();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					keys.add(key);
				}
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < keys.size(); i++) {
					String key = keys.get(i);
					String value = System.getProperty(key, "");
					buffer.append(key);
					buffer.append(":");
					buffer.append(value);
					buffer.append(StringUtil.newLine());
				}
				JTextArea area = new JTextArea();
				area.setText(buffer.toString());
				JScrollPane sc = new JScrollPane(area);
				sc.setPreferredSize(new Dimension(900,800));
				UIToolKit.showCloseDialog(null,sc, "ENV", true);
			}
		});


		
	}

	/**
	 * The body is empty, so calling it changes nothing.
	 */
	public void startEdit() {		
	}

}
