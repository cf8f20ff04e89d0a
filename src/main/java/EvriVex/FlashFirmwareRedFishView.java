/*
 * Swing panel for the Redfish firmware flash. It adds four option checkboxes to the base view's
 * option panels and mirrors their state into Boolean fields. It forwards version lookups and the
 * flash button to a FlashFirmwareRedFishControl that reports back through this view. The Boolean
 * fields, not the checkboxes, reach the controller, so each box's handler must keep its field in
 * step.
 */
package EvriVex;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

/**
 * 
 * <p>
 * FlashFirmwareRedFishView of EvriVex program.
 * </p>
 */
public class FlashFirmwareRedFishView extends FlashRedFishBaseView {
  /**
   * Each box pairs with the Boolean field of the same option below; optionsCheckBoxEvent copies
   * the box state into that field.
   */
  private JCheckBox preserveCFGCheckbox;
  private JCheckBox preserveSDRCheckbox;
  private JCheckBox preserveSSLCheckbox;
  private JCheckBox preserveImgCheckbox;
  private Boolean preserveCFG;
  private Boolean preserveSDR;
  private Boolean preserveSSL;
  private Boolean backupImage;
  private FlashFirmwareRedFishControl controller;

  /**
   * init runs first, so the flags are non-null before initComponents.
   */
  public FlashFirmwareRedFishView() {
    init();
    initComponents();
  }

  @Override
  protected void init() {
    super.init();
    // All four flags start false; when setComponetsMisc runs, it turns the three preserve flags
    // true together with their boxes, leaving backupImage false to match its unchecked box.
    preserveCFG = false;
    preserveSDR = false;
    preserveSSL = false;
    backupImage = false;
  }

  @Override
  protected void newComponents() {
    super.newComponents();
    preserveCFGCheckbox = new JCheckBox();
    preserveSDRCheckbox = new JCheckBox();
    preserveSSLCheckbox = new JCheckBox();
    preserveImgCheckbox = new JCheckBox();
    // The view passes itself as the controller's listener, so the controller's messages, states
    // and progress come back here.
    controller = new FlashFirmwareRedFishControl(this);
  }

  @Override
  protected void setComponetsMisc() {
    super.setComponetsMisc();
    // Box and flag are set together because setSelected fires no ActionEvent, so the checkbox
    // handler would not sync the flag.
    preserveCFGCheckbox.setSelected(true);
    preserveSDRCheckbox.setSelected(true);
    preserveSSLCheckbox.setSelected(true);
    preserveCFG = true;
    preserveSDR = true;
    preserveSSL = true;
  }

  @Override
  protected void setComponentsText() {
    super.setComponentsText();
    preserveCFGCheckbox.setText("preserve CFG");
    preserveSDRCheckbox.setText("preserve SDR");
    preserveSSLCheckbox.setText("preserve SSL");
    preserveImgCheckbox.setText("Backup image");
    currentLabel.setText("Current Firmware version:");
    newLabel.setText("Firmware image version:");
  }

  @Override
  protected void setComponentsSize() {
    super.setComponentsSize();
    // The same 150 by 25 preferred, minimum and maximum size keeps every checkbox fixed in its
    // panel.
    int checkBoxW = 150;
    int checkBoxH = 25;
    preserveCFGCheckbox.setPreferredSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveCFGCheckbox.setMaximumSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveCFGCheckbox.setMinimumSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveSDRCheckbox.setPreferredSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveSDRCheckbox.setMaximumSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveSDRCheckbox.setMinimumSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveSSLCheckbox.setPreferredSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveSSLCheckbox.setMaximumSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveSSLCheckbox.setMinimumSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveImgCheckbox.setPreferredSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveImgCheckbox.setMaximumSize(new java.awt.Dimension(checkBoxW, checkBoxH));
    preserveImgCheckbox.setMinimumSize(new java.awt.Dimension(checkBoxW, checkBoxH));
  }

  @Override
  protected void setComponentsLayout() {
    super.setComponentsLayout();
    // One checkbox goes into each option panel, in the order CFG, SDR, SSL, backup.
    optionsFirstPanel.add(preserveCFGCheckbox);
    optionsSecondPanel.add(preserveSDRCheckbox);
    optionsThirdPanel.add(preserveSSLCheckbox);
    optionsFourPanel.add(preserveImgCheckbox);
  }

  @Override
  protected void setComponentsListenser() {
    super.setComponentsListenser();
    // All four boxes share one handler, which tells them apart by event source.
    preserveCFGCheckbox.addActionListener(e ->  {optionsCheckBoxEvent(e);});
    preserveSDRCheckbox.addActionListener(e ->  {optionsCheckBoxEvent(e);});
    preserveSSLCheckbox.addActionListener(e ->  {optionsCheckBoxEvent(e);});
    preserveImgCheckbox.addActionListener(e ->  {optionsCheckBoxEvent(e);});
  }

  @Override
  protected void flashButtonActionEvent(ActionEvent e) {
    // Order matters: setConfiguration builds the request body and setFirmwareFile supplies the
    // image path that doFlashing checks. doFlashing also needs the login stored by an earlier
    // getTargetVersion call.
    controller.setConfiguration(preserveCFG, preserveSDR, preserveSSL, backupImage);
    controller.setFirmwareFile(filePath);
    controller.doFlashing();
  }

  @Override
  protected void setEnableComponents(boolean enable, boolean enableFlash) {
    super.setEnableComponents(enable, enableFlash);
    // Checkboxes follow the general enable flag, not enableFlash.
    preserveCFGCheckbox.setEnabled(enable);
    preserveSDRCheckbox.setEnabled(enable);
    preserveSSLCheckbox.setEnabled(enable);
    preserveImgCheckbox.setEnabled(enable);
  }

  @Override
  protected String getImageVersion(String ip, String filename) throws Exception {
      // Both version lookups go straight to the controller, which reports input errors through
      // this view and returns null.
      return controller.getImageVersion(ip, filename);
  }

  @Override
  protected String getTargetVersion(String ip, String username, String password) {
      return  controller.getTargetVersion(ip, username, password);
  }

  private void optionsCheckBoxEvent(ActionEvent e)
  {
    // Sources are matched against the checkbox objects themselves; an event from any other source
    // changes no flag.
    if(e.getSource().equals(preserveCFGCheckbox))
    {
      preserveCFG = preserveCFGCheckbox.isSelected();
    }
    else if(e.getSource().equals(preserveSDRCheckbox))
    {
      preserveSDR = preserveSDRCheckbox.isSelected();
    }
    else if(e.getSource().equals(preserveSSLCheckbox))
    {
      preserveSSL = preserveSSLCheckbox.isSelected();
    }
    else if(e.getSource().equals(preserveImgCheckbox))
    {
      backupImage = preserveImgCheckbox.isSelected();
    }
  }

}
