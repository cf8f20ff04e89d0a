package EvriVex.blade;

import EvriVex.EvriVex_2;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * 
 * <p>
 * Small undecorated progress window of EvriVex program, owned by the main frame, showing three
 * lines of text.
 * </p>
 */
@SuppressWarnings({"serial"})
public class SWindow extends JWindow {
  private final JLabel[] lines = new JLabel[3];

  public SWindow(EvriVex_2 owner, String line1, String line2, String line3) {
    super(owner);
    JPanel panel = new JPanel(new GridLayout(3, 1));
    panel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2));
    for (int i = 0; i < lines.length; i++) {
      lines[i] = new JLabel(" ", SwingConstants.CENTER);
      panel.add(lines[i]);
    }
    getContentPane().add(panel);
    setSize(320, 90);
    setMessage(line1, line2, line3);
  }

  public void setMessage(String line1, String line2, String line3) {
    lines[0].setText(line1);
    lines[1].setText(line2);
    lines[2].setText(line3);
  }

  @Override
  public void setVisible(boolean visible) {
    // Centred on the main frame each time it is shown.
    if (visible) {
      setLocationRelativeTo(getOwner());
    }
    super.setVisible(visible);
  }
}
