/*
 * Stand-in for the Visual Planning client that a Visual Planning server serves
 * (the real client is not part of VPDesk): a plain window that shows the
 * arguments it was started with, and the two members that VPDesk's Easter egg calls.
 */
package com.dordavan.application;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class Application {

  static volatile Application instance;

  volatile JFrame topFrame;

  public static Application instance() {
    return instance;
  }

  public JFrame getTopFrame() {
    return topFrame;
  }

  public static void main(final String[] args) {
    final Application application = new Application();
    instance = application;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        StringBuilder text = new StringBuilder("<html><h2>Visual Planning (stand-in client)</h2>Arguments:");
        for (String arg : args)
          text.append("<br>").append(arg);
        JFrame frame = new JFrame("Visual Planning (stand-in)");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new JLabel(text.toString(), JLabel.CENTER));
        frame.setSize(640, 480);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        application.topFrame = frame;
      }
    });
  }
}
