/*
 * Builds an abstract Swing panel that reads, lists, exports and clears two device event logs: HEL,
 * read through IPMI SEL commands together with SDR and OEM commands, and MEL, read through one
 * shared IPMIMELCommand. Subclasses supply the connection config and a status label, then call
 * initComponents, which lays out a toolbar, an event-type choice, an information block and a
 * query-range block above a sortable table. The handlers for device operations start worker
 * threads that open an IPMI session for the call, fill the table or labels, and close the session.
 * Range choices are kept per log type in two int arrays that the radio buttons and document
 * listeners keep in step. The editable device-time field is validated and written back to the
 * device when it loses focus.
 */
package EvriVex;

import EvriVex.blade.SWindow;
import EvriVex.group.TableSorter;

import com.supermicro.ipmi.ByteUtility;
import com.supermicro.ipmi.GlobalDefine;
import com.supermicro.ipmi.IPMIInterfaceConfig;
import com.supermicro.ipmi.IPMIMELCommand;
import com.supermicro.ipmi.IPMIOEMCommand;
import com.supermicro.ipmi.IPMISDRCommand;
import com.supermicro.ipmi.IPMISELCommand;
import com.supermicro.ipmi.ISessionController;
import com.supermicro.ipmi.MessageCenter;
import com.supermicro.ipmi.SDRInfo;
import com.supermicro.ipmi.SDRRecord;
import com.supermicro.ipmi.SELInfo;
import com.supermicro.ipmi.SELRecord;
import com.supermicro.ipmi.SessionControllerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Subclasses need to call setConfig and setMessageBar before any device operation, and then
 * initComponents. The constructor only creates the shared helpers. getHealthInfo, loadHEL and the
 * observer all write to the status label without a null check, so a missing label surfaces as a
 * caught exception dialog or an uncaught one.
 */
@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public abstract class AbstractEventPanel extends JPanel {

    // eventType starts at its default of 0, which is EVENT_TYPE_HEL. That matches the HEL radio
    // button, which setComponents selects at start-up.
    private final static int EVENT_TYPE_HEL = 0;
    private final static int EVENT_TYPE_MEL = 1;
    // These values are stored in element 0 of argsVecHEL or argsVecMEL and choose which of the
    // All, From and Last radio buttons is restored when the log type switches.
    private final static int QUERY_RANGE_ALL      = 0;
    private final static int QUERY_RANGE_SUB      = 1;
    private final static int QUERY_RANGE_LAST     = 2;

    // Used only by checkTimeRules. SimpleDateFormat.parse(String) stops once the pattern is
    // matched, so the trailing day name that the full format adds, as in "2007/09/13 08:58:39
    // Thu", is accepted and ignored.
    private final static String EVENT_TIMESTAMP_FORMAT      = "yyyy/MM/dd HH:mm:ss";
    // Used for showing the device time, for writing it back in setHealthInfo, and for the HEL
    // time-stamp column. The field's text must therefore carry the day name to be writable.
    private final static String EVENT_TIMESTAMP_FORMAT_FULL = "yyyy/MM/dd HH:mm:ss EEE";

    private final static String ICON_PATH_LIST      = "/images/list.gif";
    private final static String ICON_PATH_SAVE      = "/images/toolbar_save.gif";
    private final static String ICON_PATH_DEL       = "/images/delete.gif";
    private final static String ICON_PATH_TIP       = "/images/information.png";
    private final static String ICON_PATH_REFRESH   = "/images/Refresh24.gif";
    // Layout is {range mode, From index, To index, Last count}, one array per log type, so each
    // type keeps its own range while the user switches. An index of 0 stands for an empty text
    // field when the fields are refilled.
    private int[] argsVecHEL = { QUERY_RANGE_ALL, 0, 0, 0 };
    private int[] argsVecMEL = { QUERY_RANGE_ALL, 0, 0, 0 };

    // Static, so one chooser, and the folder it last showed, is shared by every panel instance. It
    // is created lazily on the first save.
    protected static JFileChooser fileChooser;
    // The most recent SEL information that getHealthInfo read. checkGetParameter reuses it for the
    // entry count without reading it again unless it is still null.
    protected SELInfo              healthInfo;
    // Shared by loadMELEntryCount, loadMELEntry and deleteAllMEL. Each of them opens its own
    // session with this command object and closes it again.
    protected IPMIMELCommand       melCommand;
    protected IPMIInterfaceConfig  ipmiInterfaceConfig;
    protected SWindow              sWindow;

    // Set by popupSaveFileDialog on the event thread, then read by setEventsToFile on the save
    // worker thread that starts afterwards.
    protected String                        exportFileName;
    // Selects HEL or MEL for table headers, column widths, range arrays, loading and deleting. It
    // changes only in eventTypeRadioButtonSelected.
    protected int                           eventType;
    // One sorter per log type, kept between type switches so rows already loaded for a type
    // reappear when it is selected again. setTableHeader with clearAll replaces a sorter with an
    // empty one.
    protected TableSorter                   helTableSorter;
    protected TableSorter                   melTableSorter;
    // Added to the MessageCenter only while a Get operation loads entries, so that progress
    // messages reach the status label.
    protected EventMessageCenterObserver    messageCenterObserver;

    // The leading slash makes each path resolve from the classpath root, whichever subclass
    // getClass() returns.
    protected Icon listIcon = new ImageIcon(getClass().getResource(ICON_PATH_LIST));
    protected Icon saveIcon = new ImageIcon(getClass().getResource(ICON_PATH_SAVE));
    protected Icon deleteIcon = new ImageIcon(getClass().getResource(ICON_PATH_DEL));
    protected Icon refreshIcon  = new ImageIcon(getClass().getResource(ICON_PATH_REFRESH));
    protected ImageIcon timeStampTipsIcon = new ImageIcon(getClass().getResource(ICON_PATH_TIP));

    // Top area: the toolbar and type buttons (jTopPanelTop), the information lines
    // (jTopPanelCentral) and the query-range row (jTopPanelBottom). setComponents wires them
    // together.
    protected JPanel        jTopPanel                       = new JPanel();
    protected JPanel        jTopPanelTop                    = new JPanel();
    protected JPanel        jTopPanelCentral                = new JPanel();
    protected JPanel        jTopPanelCentralLine1           = new JPanel();
    protected JPanel        jTopPanelCentralLine2           = new JPanel();
    protected JPanel        jTopPanelCentralLine3           = new JPanel();
    protected JPanel        jTopPanelBottom                 = new JPanel();
    protected JPanel        jTopPanelTopBottom              = new JPanel();
    protected JToolBar      jTopToolBar                     = new JToolBar();
    protected JScrollPane   jBottomScrollPane               = new JScrollPane();
    // Its model is swapped between helTableSorter and melTableSorter by setTableHeader and by the
    // load methods.
    protected JTable        jEventTableTable                = new JTable();

    protected ButtonGroup       eventTypeButtonGroup = new ButtonGroup();
    protected ButtonGroup       eventRangeButtonGroup = new ButtonGroup();

    // Placed in eventTypeButtonGroup by setComponents, so exactly one of the two log types is
    // selected.
    protected JRadioButton  jHELTypeRadioButton = new JRadioButton();
    protected JRadioButton  jMELTypeRadioButton = new JRadioButton();

    // Placed in eventRangeButtonGroup. The selected button is read directly by checkGetParameter,
    // loadHEL and loadMEL when a Get runs.
    protected JRadioButton  jAllRadioButton             = new JRadioButton();
    protected JRadioButton  jFromRadioButton            = new JRadioButton();
    protected JRadioButton  jLastRadioButton            = new JRadioButton();

    protected JButton       jGetHELButton               = new JButton();
    protected JButton       jRefreshButton              = new JButton();
    protected JButton       jSaveButton                 = new JButton();
    protected JButton       jDeleteButton               = new JButton();

    // Typed text is parsed into the current type's args array by document listeners; invalid text
    // is restored from that array.
    protected JTextField    jEventRangeBeginTextField   = new JTextField();
    protected JTextField    jEventRangeEndTextField     = new JTextField();
    protected JTextField    jEventRangeLastTextField    = new JTextField();
    // Holds the device time in the full timestamp format. getHealthInfo fills it, and losing focus
    // validates it and writes it back.
    protected JTextField    jTextFieldHelTime           = new JTextField();

    protected JLabel        jEventRangeToLabel          = new JLabel();
    protected JLabel        jLastEeventsLabel           = new JLabel();
    protected JLabel        jHELVersionLabel            = new JLabel();
    protected JLabel        jHELVersionValueLabel       = new JLabel();
    protected JLabel        jTotalEntriesLabel          = new JLabel();
    protected JLabel        jTotalEntriesValueLabel     = new JLabel();
    protected JLabel        jFreeSpaceLabel             = new JLabel();
    protected JLabel        jFreeSpaceValueLabel        = new JLabel();
    protected JLabel        jRecentEntryAddedLabel      = new JLabel();
    protected JLabel        jRecentEntryAddedValueLabel = new JLabel();
    protected JLabel        jRecentEntryErasedLabel     = new JLabel();
    protected JLabel        jRecentEntryErasedValueLabel = new JLabel();
    protected JLabel        jLabelTimestamp             = new JLabel();
    protected JLabel        jLabelTimestampTips         = new JLabel();

    // Status label owned by the enclosing window. setMessageBar hands it in, and this panel only
    // sets its text.
    protected JLabel            bottomToolbarMessage;

    /**
     * Document listener that routes every kind of change to a single update method
     */
    public interface SimpleDocumentListener extends DocumentListener {
        /**
         * The only abstract method, which makes the interface usable as a lambda target.
         * setComponentsListenser casts lambdas to it to attach document listeners.
         */
        void update( DocumentEvent e );

        @Override
        default void insertUpdate( DocumentEvent e ) {
            update( e );
        }

        @Override
        default void removeUpdate( DocumentEvent e ) {
            update( e );
        }

        @Override
        default void changedUpdate( DocumentEvent e ) {
            update( e );
        }
    }

    // melCommand and sWindow are reused for the panel's lifetime. The observer keeps a reference
    // back to this panel so it can forward messages to handleMessageCenterObserver.
    public AbstractEventPanel() {
        melCommand = new IPMIMELCommand(null);
        sWindow = new SWindow(EvriVex_2.getInstance(), "", "", "");
        messageCenterObserver = new EventMessageCenterObserver(this);
    }

    // Order matters. Layout managers are set before children are added, and listeners are attached
    // after texts and selections are set, so the initial setup fires no handlers. The table gets
    // its first model last, from eventType.
    protected void initComponents() {
        setComponentsLayout();
        setComponents();
        setComponentsColor();
        setComponentsSize();
        setComponentsText();
        setComponentsListenser();
        setTableHeader(eventType);
    }

    // Lets a subclass turn the Delete toolbar button on or off.
    protected void setDeleteButtonEnable(boolean enable){
        jDeleteButton.setEnabled(enable);
    }
    
    // Supplies the status label used by every status update in this class.
    protected void setMessageBar( JLabel msg ) {
        bottomToolbarMessage = msg;
    }

    // Supplies the connection settings that every SessionControllerFactory call here uses.
    protected void setConfig( IPMIInterfaceConfig config ) {
        ipmiInterfaceConfig = config;
    }

    // BoxLayout is tied to the panel it is given, so each box line gets its own instance. X_AXIS
    // lines sit inside a Y_AXIS column to form three rows of label/value pairs.
    protected void setComponentsLayout() {
        setLayout(new BorderLayout());
        jTopPanel.setLayout( new BorderLayout() );
        jTopPanelTop.setLayout( new BorderLayout() );
        jTopPanelTopBottom.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 5 ) );
        jTopPanelCentral.setLayout( new BoxLayout( jTopPanelCentral, BoxLayout.Y_AXIS ) );
        jTopPanelCentralLine1.setLayout( new BoxLayout( jTopPanelCentralLine1, BoxLayout.X_AXIS ) );
        jTopPanelCentralLine2.setLayout( new BoxLayout( jTopPanelCentralLine2, BoxLayout.X_AXIS ) );
        jTopPanelCentralLine3.setLayout( new BoxLayout( jTopPanelCentralLine3, BoxLayout.X_AXIS ) );
        jTopPanelBottom.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 5 ) );
    }
    
    protected void setComponents() {
        // The top area goes NORTH and keeps its preferred height; the table's scroll pane goes
        // CENTER and takes all remaining space.
        add(jTopPanel, BorderLayout.NORTH );
        add(jBottomScrollPane, BorderLayout.CENTER );
        jTopPanel.add( jTopPanelTop, BorderLayout.NORTH );
        jTopPanel.add( jTopPanelCentral, BorderLayout.CENTER );
        jTopPanel.add( jTopPanelBottom, BorderLayout.SOUTH );
        jTopPanelTop.add( jTopToolBar, BorderLayout.NORTH );
        jTopPanelTop.add( jTopPanelTopBottom, BorderLayout.SOUTH );
        jTopToolBar.add( jGetHELButton );
        jTopToolBar.add( jRefreshButton );
        jTopToolBar.add( jSaveButton );
        jTopToolBar.add( jDeleteButton );
        // A 10-pixel right inset on each toolbar button spaces the icon and text away from the
        // next button.
        Insets toolBtnMargin = new Insets( 0, 0, 0, 10 );
        jGetHELButton.setMargin( toolBtnMargin );
        jRefreshButton.setMargin( toolBtnMargin  );
        jSaveButton.setMargin( toolBtnMargin  );
        jDeleteButton.setMargin( toolBtnMargin  );
        jTopPanelTopBottom.add( jHELTypeRadioButton );
        jTopPanelTopBottom.add( jMELTypeRadioButton );
        jTopPanelCentral.add( jTopPanelCentralLine1 );
        jTopPanelCentral.add( jTopPanelCentralLine2 );
        jTopPanelCentral.add( jTopPanelCentralLine3 );
        // The rigid area at the start of each line indents it by 20 pixels and gives it a minimum
        // height of 25.
        Dimension linePadding = new Dimension( 20, 25 );
        
        jTopPanelCentralLine1.add( Box.createRigidArea( linePadding ) );
        jTopPanelCentralLine1.add( jHELVersionLabel );
        jTopPanelCentralLine1.add( jHELVersionValueLabel );
        jTopPanelCentralLine1.add( jRecentEntryAddedLabel );
        jTopPanelCentralLine1.add( jRecentEntryAddedValueLabel );
        // Trailing glue absorbs spare width so the labels stay packed to the left instead of
        // spreading out.
        jTopPanelCentralLine1.add( Box.createHorizontalGlue() );
        
        jTopPanelCentralLine2.add( Box.createRigidArea( linePadding ) );
        jTopPanelCentralLine2.add( jTotalEntriesLabel );
        jTopPanelCentralLine2.add( jTotalEntriesValueLabel );
        jTopPanelCentralLine2.add( jRecentEntryErasedLabel );
        jTopPanelCentralLine2.add( jRecentEntryErasedValueLabel );
        jTopPanelCentralLine2.add( Box.createHorizontalGlue() );
        
        jTopPanelCentralLine3.add( Box.createRigidArea( linePadding ) );
        jTopPanelCentralLine3.add( jFreeSpaceLabel );
        jTopPanelCentralLine3.add( jFreeSpaceValueLabel );
        jTopPanelCentralLine3.add( jLabelTimestamp );
        jTopPanelCentralLine3.add( jTextFieldHelTime );
        // A 10-pixel gap separates the time field from the tips icon next to it.
        jTopPanelCentralLine3.add( Box.createHorizontalStrut( 10 ) );
        jTopPanelCentralLine3.add( jLabelTimestampTips );
        jTopPanelCentralLine3.add( Box.createHorizontalGlue() );
        
        jTopPanelBottom.add( jAllRadioButton );
        jTopPanelBottom.add( jFromRadioButton );
        jTopPanelBottom.add( jEventRangeBeginTextField );
        jTopPanelBottom.add( jEventRangeToLabel );
        jTopPanelBottom.add( jEventRangeEndTextField );
        jTopPanelBottom.add( jLastRadioButton );
        jTopPanelBottom.add( jEventRangeLastTextField );
        jTopPanelBottom.add( jLastEeventsLabel );
        // Button groups make each set mutually exclusive. Selection is still set in code here and
        // in setQueryRangeRadioButton.
        eventRangeButtonGroup.add( jAllRadioButton );
        eventRangeButtonGroup.add( jFromRadioButton );
        eventRangeButtonGroup.add( jLastRadioButton );
        eventTypeButtonGroup.add(jHELTypeRadioButton);
        eventTypeButtonGroup.add(jMELTypeRadioButton);
        jGetHELButton.setIcon( listIcon );
        jRefreshButton.setIcon( refreshIcon );
        jSaveButton.setIcon( saveIcon );
        jDeleteButton.setIcon( deleteIcon );
        jLabelTimestampTips.setIcon( timeStampTipsIcon );
        // The tooltip lists the accepted date and time ranges as HTML so that each field appears
        // on its own line.
        jLabelTimestampTips.setToolTipText( dataTimeRangeHtml() );
        jLastRadioButton.setMargin( new Insets( 0, 20, 0, 0 ) );
        jTopToolBar.setFloatable( false );
        // HEL and All are the starting selections, matching eventType 0 and the QUERY_RANGE_ALL
        // value at index 0 of both args arrays.
        jHELTypeRadioButton.setSelected( true );
        jAllRadioButton.setSelected( true );
        // The range fields start read-only because All is selected.
        // eventTimeRangeRadioButtonSelected and setQueryRangeRadioButton unlock them.
        jEventRangeBeginTextField.setEditable( false );
        jEventRangeEndTextField.setEditable( false );
        jEventRangeLastTextField.setEditable( false );
        jBottomScrollPane.setViewportView( jEventTableTable );
    }

    // Blue marks the caption labels of the information block, as against the value labels beside
    // them.
    protected void setComponentsColor() {
        jHELVersionLabel.setForeground( Color.blue );
        jTotalEntriesLabel.setForeground( Color.blue );
        jFreeSpaceLabel.setForeground( Color.blue );
        jRecentEntryAddedLabel.setForeground( Color.blue );
        jRecentEntryErasedLabel.setForeground( Color.blue );
        jLabelTimestamp.setForeground( Color.blue );
    }

    // Fixed preferred sizes line up the label columns across the three information rows.
    protected void setComponentsSize() {
        jHELTypeRadioButton.setPreferredSize( new Dimension( 100, 20 ) );
        jMELTypeRadioButton.setPreferredSize( new Dimension( 120, 20 ) );
        jHELVersionLabel.setPreferredSize(new Dimension(100, 20));
        jTotalEntriesLabel.setPreferredSize(new Dimension(100, 20));
        jFreeSpaceLabel.setPreferredSize(new Dimension(100, 20));
        jHELVersionValueLabel.setPreferredSize(new Dimension(100, 20));
        jTotalEntriesValueLabel.setPreferredSize(new Dimension(100, 20));
        jFreeSpaceValueLabel.setPreferredSize(new Dimension(100, 20));
        jRecentEntryAddedLabel.setPreferredSize(new Dimension(170, 20));
        jRecentEntryAddedValueLabel.setPreferredSize(new Dimension(170, 20));
        jRecentEntryErasedLabel.setPreferredSize(new Dimension(170, 20));
        jRecentEntryErasedValueLabel.setPreferredSize(new Dimension(170, 20));
        jLabelTimestamp.setPreferredSize( new Dimension ( 170, 20 ) );
        jTextFieldHelTime.setPreferredSize( new Dimension ( 185, 20 ) );
        // BoxLayout would otherwise stretch the text field across the free width of the line.
        // Capping it at its preferred size keeps it at 185 by 20.
        jTextFieldHelTime.setMaximumSize( jTextFieldHelTime.getPreferredSize() );
        jLabelTimestampTips.setPreferredSize( new Dimension ( 22, 22 ) );
        jEventRangeBeginTextField.setPreferredSize( new Dimension( 50, 20 ) );
        jEventRangeEndTextField.setPreferredSize( new Dimension( 50, 20 ) );
        jEventRangeLastTextField.setPreferredSize( new Dimension( 50, 20 ) );
        jAllRadioButton.setPreferredSize( new Dimension( 100, 20 ) );
    }

    protected void setComponentsText() {
        // Titled borders head the three groups in the top area: event type, information and query
        // parameters.
        jTopPanelTopBottom.setBorder( new TitledBorder( L.t( "cmm.SEL.Event_Type" ) ) );
        jTopPanelCentral.setBorder( new TitledBorder( L.t( "cmm.SEL.SEL_Information" ) ) );
        jTopPanelBottom.setBorder( new TitledBorder( L.t( "cmm.SEL.Parameter_SEL" ) ) );
        jGetHELButton.setToolTipText( L.t( "cmm.SEL.Get_SEL_Records" ) );
        jGetHELButton.setText( L.t( "cmm.SEL.Get" ) );
        jRefreshButton.setToolTipText( L.t( "cmm.SEL.Refresh_SEL_Information" ) );
        jRefreshButton.setText( L.t( "cmm.SEL.Refresh" ) );
        jSaveButton.setToolTipText( L.t( "cmm.SEL.Save_SEL_Records" ) );
        jSaveButton.setText( L.t( "cmm.SEL.Save" ) );
        jDeleteButton.setToolTipText( L.t( "cmm.SEL.Delete_SEL_Records" ) );
        jDeleteButton.setText( L.t( "cmm.SEL.Delete" ) );
        jHELTypeRadioButton.setText( L.t( "cmm.SEL.Event_Type_Health" ) );
        jMELTypeRadioButton.setText( L.t( "cmm.SEL.Event_Type_Maintenance" ) );
        jHELVersionLabel.setText( L.t( "cmm.SEL.SEL_Version" ) );
        jTotalEntriesLabel.setText( L.t( "cmm.SEL.Total_Entries" ) );
        jFreeSpaceLabel.setText( L.t( "cmm.SEL.Free_Space" ) );
        jRecentEntryAddedLabel.setText( L.t( "cmm.SEL.Recent_Entry_Added" ) );
        jRecentEntryErasedLabel.setText( L.t( "cmm.SEL.Recent_Entry_Erased" ) );
        jLabelTimestamp.setText( L.t( "sel.Current_SEL_Device_Timestamp_colon" ) );
        jAllRadioButton.setText( L.t( "cmm.SEL.All" ) );
        jFromRadioButton.setText( L.t( "cmm.SEL.From" ) );
        jLastRadioButton.setText( L.t( "cmm.SEL.Last" ) );
        jEventRangeToLabel.setText( L.t( "cmm.SEL.To" ) );
        jLastEeventsLabel.setText( L.t( "cmm.SEL.events" ) );
    }

    // Each Swing event is sent to a named handler. Handlers that talk to the device start their
    // own threads, so the event thread is not blocked while a session is open.
    protected void setComponentsListenser() {
        jGetHELButton.addActionListener((ActionEvent e) -> {
            getEventButtonClicked(e);
        });
        jRefreshButton.addActionListener((ActionEvent e) -> {
            refreshButtonClicked(e);
        });
        jSaveButton.addActionListener((ActionEvent e) -> {
            saveButtonClicked(e);
        });
        jDeleteButton.addActionListener((ActionEvent e) -> {
            deleteEventButtonClicked(e);
        });
        jHELTypeRadioButton.addActionListener((ActionEvent e) -> {
            eventTypeRadioButtonSelected(e);
        });
        jMELTypeRadioButton.addActionListener((ActionEvent e) -> {
            eventTypeRadioButtonSelected(e);
        });
        jAllRadioButton.addActionListener((ActionEvent e) -> {
            eventTimeRangeRadioButtonSelected(e);
        });
        jFromRadioButton.addActionListener((ActionEvent e) -> {
            eventTimeRangeRadioButtonSelected(e);
        });
        jLastRadioButton.addActionListener((ActionEvent e) -> {
            eventTimeRangeRadioButtonSelected(e);
        });
        // The cast picks SimpleDocumentListener as the lambda's type, so inserts, removals and
        // attribute changes all reach setQueryRangeTextField.
        jEventRangeBeginTextField.getDocument().addDocumentListener( (SimpleDocumentListener) (DocumentEvent e) -> {
            setQueryRangeBeginTextField(e);
        });
        jEventRangeEndTextField.getDocument().addDocumentListener((SimpleDocumentListener) (DocumentEvent e) -> {
            setQueryRangeEndTextField(e);
        });
        jEventRangeLastTextField.getDocument().addDocumentListener((SimpleDocumentListener) (DocumentEvent e) -> {
            setQueryRangeLastTextField(e);
        });
        // When the request succeeds, clicking empty space in the top panel, the toolbar or the
        // table area takes focus away from the device-time field. That runs the focus-lost check
        // below, so an edit is committed or rejected without pressing Enter.
        MouseListener listenser = new MouseListener() {
            @Override
            public void mouseClicked( MouseEvent e ) {
                e.getComponent().requestFocus();
            }
            @Override
            public void mousePressed( MouseEvent e ) {
            }
            @Override
            public void mouseReleased( MouseEvent e ) {
            }
            @Override
            public void mouseEntered( MouseEvent e ) {
            }
            @Override
            public void mouseExited( MouseEvent e ) {
            }
        };
        jTopPanel.addMouseListener( listenser );
        jTopToolBar.addMouseListener( listenser );
        jBottomScrollPane.addMouseListener( listenser );
        // Every focus loss of the time field is the point where an edit is accepted and written to
        // the device, or rejected and replaced.
        jTextFieldHelTime.addFocusListener( new FocusListener() {
            @Override
            public void focusLost( FocusEvent e ) {
            	Component comp = e.getOppositeComponent();
            	// The check is skipped when focus moves to the refresh button. That button
            	// re-reads the device time over the edited text instead of writing it. A null
            	// opposite component, as when the window loses focus, still leads to the check.
            	if( null == comp || ( null != comp && false == comp.equals( jRefreshButton ) ) )
                {
                    if ( true == checkTimeRules() ) {
                        // The write's thread reads the device time back once it is written.
                        setCurrentTimestamp();
                    }
                    else {
                        dataTimeInvalidDialog();
                        // An invalid entry is replaced by the device's current time.
                        getCurrentTimestamp();
                    }
                }
            }
            @Override
            public void focusGained( FocusEvent e ) {
                // Do nothing
            }
        });
        // Keyboard shortcuts for the time field: Enter commits the edit and Escape discards it.
        jTextFieldHelTime.addKeyListener( new KeyListener() {
            @Override
            public void keyPressed( KeyEvent e ) {
                switch ( e.getKeyCode() ) {
                    case KeyEvent.VK_ENTER:
                        // Moving focus on triggers focusLost, so Enter goes through the same
                        // validate-and-write path as clicking elsewhere.
                        e.getComponent().transferFocus();
                    break;
                    case KeyEvent.VK_ESCAPE:
                        // Discards the typed text by reading the device time again on a worker
                        // thread.
                        getCurrentTimestamp();
                    break;
                }
            }
            @Override
            public void keyTyped( KeyEvent e ) {
            }
            @Override
            public void keyReleased( KeyEvent e ) {
            }
        });
    }


    ////////////////////////////////////////////////////////////////////////////////
    //
    // getHealthInfo
    //
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Get Health Event Log Information
     */
    protected void getHealthInfo(){
        // Declared outside the try so that the finally block can close whatever session was
        // opened.
        ISessionController sessionController = null;

        try{
            setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

            // The command object is handed to the factory, which sets up the session it then sends
            // requests through.
            IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
            //
            // create a new session controller and establish our session
            //
            sessionController = SessionControllerFactory.createSessionControllerWithRetry(
                            ipmiInterfaceConfig, ipmiSELCommand );
            // No session means nothing can be read. The labels keep their previous values and the
            // method returns without a message.
            if( sessionController == null )
            {
                setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
                return;
            }

            // get HEL info
            healthInfo = ipmiSELCommand.getSELInfoModal();

            // display HEL info
            jHELVersionValueLabel.setText( healthInfo.getSELVersionString() );
            // The string concatenation turns the entry count into text. The same getLogEntries
            // value is the count that checkGetParameter checks From, To and Last against.
            jTotalEntriesValueLabel.setText( "" + healthInfo.getLogEntries() );
            // The free-space value is shown with a bytes unit appended.
            jFreeSpaceValueLabel.setText( healthInfo.getFreeSpace() + " " + L.t( "cmm.SEL.bytes" ) );

            // Both the most-recent-addition and most-recent-erase stamps are formatted by
            // ByteUtility from the SEL information.
            jRecentEntryAddedValueLabel.setText(
                    ByteUtility.fourByteToDateFormat2( healthInfo.getMostRecentAdditionTimeStamp() ) );

            jRecentEntryErasedValueLabel.setText(
                    ByteUtility.fourByteToDateFormat2( healthInfo.getMostRecentEraseTimeStamp() ) );
            
            // The device time is formatted with the full pattern, day name included, so the text
            // can be written back unchanged by setHealthInfo.
            jTextFieldHelTime.setText( ipmiSELCommand.getSELTimeWithSpecificFormat( EVENT_TIMESTAMP_FORMAT_FULL ) );
            
            // Reached only after every label has been set. A failure part way leaves earlier
            // labels updated and later ones as they were.
            bottomToolbarMessage.setText( L.t( "cmm.SEL.SEL_Information_refreshed" ) );
        }
        catch(Exception e){
            // Any exception, including the one raised when no status label was set, ends up as a
            // dialog showing the exception text.
            JOptionPane.showMessageDialog(EvriVex_2.getInstance(), e.toString() );
        }
        finally{
            // close our session with the controller
            if( null != sessionController )
            {
                // The session is closed on success and on failure alike. The early return above
                // also passes through this finally block.
                sessionController.closeSession();
            }
        }
        // The early return restores the cursor itself, so this line covers only the normal and
        // exception paths.
        setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
    }

    // Plain-text list of the accepted ranges for the warning dialog. The %-12s pads each range to
    // 12 characters so the lines align.
    private String dataTimeRangeString() {
        String _template = " %s : %-12s\n";
        StringBuffer fStr = new StringBuffer();
        fStr.append( String.format( _template, L.t( "sel.Year" ), "2005 - 2037" ) );
        fStr.append( String.format( _template, L.t( "sel.Month" ), "1 - 12" ) );
        fStr.append( String.format( _template, L.t( "sel.Day" ), "1 - 31" ) );
        fStr.append( String.format( _template, L.t( "sel.Hour" ), "0 - 23" ) );
        fStr.append( String.format( _template, L.t( "sel.Min" ), "0 - 59" ) );
        fStr.append( String.format( _template, L.t( "sel.Sec" ), "0 - 59" ) );
        return fStr.toString();
    }

    // Same ranges as dataTimeRangeString, built with <br> breaks because a Swing tooltip renders
    // text inside <html> tags as HTML.
    private String dataTimeRangeHtml() 
    {
        return new StringBuilder()
                .append( "<html>" )
                .append( L.t( "sel.Year" ) ) .append( ": " ).append( 2005 ).append( " - " ).append( 2037 ).append( "<br>" )
                .append( L.t( "sel.Month" ) ) .append( ": 1 - 12" ).append( "<br>" )
                .append( L.t( "sel.Day" ) ) .append( ": 1 - 31" ).append( "<br>" )
                .append( L.t( "sel.Hour" ) ) .append( ": 0 - 23" ).append( "<br>" )
                .append( L.t( "sel.Min" ) ) .append( ": 0 - 59" ).append( "<br>" )
                .append( L.t( "sel.Sec" ) ) .append( ": 0 - 59" ).append( "<br>" )
                .append( "</html>" )
                .toString();
    }

    // The warning joins the invalid-date message with the range list. A modal dialog is used, so
    // the caller's next step waits until it is dismissed.
    private void dataTimeInvalidDialog() {
        // Show warning dialog
        String warningStr = L.t( "sel.DateTime_invalid" ) + "\n\n"
                          + dataTimeRangeString();
        JOptionPane.showMessageDialog( this,
                warningStr,
                L.t( "sel.Warning" ),
                JOptionPane.WARNING_MESSAGE );
    }

    // Writes intsrc into four bytes, lowest byte first. For example 0x12345678 becomes 0x78, 0x56,
    // 0x34, 0x12 starting at offset.
    private void IntToByte( byte[] bytedest, int offset, int intsrc ) {
        bytedest[offset + 0] = (byte) intsrc;
        bytedest[offset + 1] = (byte) ( intsrc >> 8 );
        bytedest[offset + 2] = (byte) ( intsrc >> 16 );
        bytedest[offset + 3] = (byte) ( intsrc >> 24 );
    }

    // Restores the range radio buttons, field editability and field texts from the given type's
    // args array. Each setText fires the document listeners, which write the same values back into
    // the current type's array.
    private void setQueryRangeRadioButton( int type ){
        int[] args = ( type == EVENT_TYPE_HEL ) ? argsVecHEL : argsVecMEL;
        int queryType = args[0];
        int beginIndex = args[1];
        int endIndex = args[2];
        int lastIndex = args[3];

        jAllRadioButton.setSelected( queryType == QUERY_RANGE_ALL );
        jFromRadioButton.setSelected( queryType == QUERY_RANGE_SUB );
        jLastRadioButton.setSelected( queryType == QUERY_RANGE_LAST );
        jEventRangeBeginTextField.setEditable( queryType == QUERY_RANGE_SUB );
        jEventRangeEndTextField.setEditable( queryType == QUERY_RANGE_SUB );
        jEventRangeLastTextField.setEditable( queryType == QUERY_RANGE_LAST );
        // A stored 0 is shown as an empty field, so a range never entered appears blank instead of
        // as "0".
        jEventRangeBeginTextField.setText( beginIndex == 0 ? "" : String.valueOf( beginIndex ) );
        jEventRangeEndTextField.setText( endIndex == 0 ? "" : String.valueOf( endIndex ) );
        jEventRangeLastTextField.setText( lastIndex == 0 ? "" : String.valueOf( lastIndex ) );
    }
    
    // Reuses the existing sorter for the type, so previously loaded rows stay visible.
    private void setTableHeader( int type ) {
        setTableHeader( type, false );
    }

    private void setTableHeader( int type, boolean clearAll ) {
        jEventTableTable.removeAll();
        if ( type == EVENT_TYPE_HEL ) {
            // A sorter is built on an empty DefaultTableModel with the type's header, either the
            // first time it is needed or when clearAll asks for an empty table before a load or
            // after a delete.
            if ( helTableSorter == null || clearAll ) {
				helTableSorter = new TableSorter(new DefaultTableModel(getHELHeader().toArray(), 0));
			}
            jEventTableTable.setModel( helTableSorter );
        } else {
            if ( melTableSorter == null || clearAll ) {
				melTableSorter = new TableSorter(new DefaultTableModel(getMELHeader().toArray(), 0));
			}
            jEventTableTable.setModel( melTableSorter );
        }
        // Column widths are applied after every model change because the column model follows the
        // newly set model.
        setTableHeaderWidth( type );
        jEventTableTable.invalidate();
    }

    // The array is indexed by column position, so HEL needs five widths and MEL six, matching
    // getHELHeader and getMELHeader.
    private void setTableHeaderWidth( int type ) {
        int selColWidths[] = {80, 140, 50, 80, 300};
        int melColWidths[] = {40, 120, 70, 100, 90, 230};
        int[] colWidths = ( type == EVENT_TYPE_HEL ) ? selColWidths : melColWidths;
        int colCount = jEventTableTable.getColumnModel().getColumnCount();
        // The loop runs over the table's actual column count, so the widths apply only while the
        // model's columns match the type's header.
        for ( int idx = 0; idx < colCount; ++idx ) {
            jEventTableTable.getColumnModel().getColumn( idx ).setPreferredWidth( colWidths[idx] );
        }
    }

    // HEL table and export header, five columns in the order loadHEL fills each row.
    private Vector<String> getHELHeader(){
        Vector<String> headerList = new Vector<String>();
        headerList.add( L.t( "cmm.SEL.Event" ) );
        headerList.add( L.t( "cmm.SEL.Time_Stamp" ) );
        headerList.add( L.t( "cmm.SEL.Type" ) );
        headerList.add( L.t( "cmm.SEL.Sensor" ) );
        headerList.add( L.t( "cmm.SEL.Event_Type" ) );
        return headerList;
    }

    // MEL table and export header, six columns in the order that the MEL entry arrays supply.
    private Vector<String> getMELHeader(){
        Vector<String> headerList = new Vector<String>();
        headerList.add( L.t( "cmm.SEL.Event" ) );
        headerList.add( L.t( "cmm.SEL.Time_Stamp" ) );
        headerList.add( L.t( "cmm.SEL.Interface" ) );
        headerList.add( L.t( "cmm.SEL.User" ) );
        headerList.add( L.t( "cmm.SEL.Source" ) );
        headerList.add( L.t( "cmm.SEL.Description" ) );
        return headerList;
    }

    // The write and the read run one after the other on a single worker thread, so the field is
    // refilled with the device's time only after that time has been written.
    private void setCurrentTimestamp(){
        Runnable runnable = () -> {
            setHealthInfo();
            // Only after the write, which takes its text from the field that this read refills.
            getHealthInfo();
        };
        new Thread(runnable).start();
    }
    
    // Reads the device time, and the rest of the SEL information, on a worker thread. Used to
    // throw away an invalid or cancelled edit.
    private void getCurrentTimestamp(){
        Runnable runnable = () -> {
            getHealthInfo();
        };
        new Thread(runnable).start();
    }

    // Returns true when the field parses strictly as date and time and the year lies in 2005 to
    // 2037. The month, day, hour, minute and second limits come from strict parsing itself.
    private boolean checkTimeRules() {
        /**
         * Following are from PSU:
         *      Year        2005 - 2037
         *      Month       1 - 12
         *      Day         1 - 31
         *      Hour        0 - 23
         *      Minute      0 - 59
         *      Second      0 - 59
         * It is should NO MILLIS, NO TIME ZONE in the present format as follows:
         *      Source_Format_Example   yyyy/MM/dd HH:mm:ss (2007/09/13 08:58:39)
         */
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Strict parsing rejects values such as month 13 or 2007/02/30 instead of rolling them
        // over into the next year or month.
        sdf.setLenient( false );
        sdf.applyPattern( EVENT_TIMESTAMP_FORMAT );
        try {
            // Only success or failure matters here; the parsed Date is discarded.
            sdf.parse( jTextFieldHelTime.getText() );

            // Check Year
            String[] valueSet = jTextFieldHelTime.getText().split( "/" );
            int years = Integer.valueOf( valueSet[0] );
            // The range must also keep the seconds count that setHealthInfo computes inside a
            // signed int: 2037/12/31 23:59:59 UTC is 2145916799 seconds, below 2147483647.
            if ( ( 2005 > years ) || ( years > 2037 ) ) {
                return false;
            }

        } catch ( ParseException e ) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    ////////////////////////////////////////////////////////////////////////////////
    //
    // setHealthInfo
    //
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Set Health Event Log Information
     */
    private void setHealthInfo(){
        // Declared outside the try so that it can be closed after the try/catch below.
        ISessionController sessionController = null;
        try{
            setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
            // A new SEL command is created for this call. It is bound to the session that the
            // factory opens for it.
            IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
            //
            // create a new session controller and establish our session
            //
            sessionController = SessionControllerFactory.createSessionControllerWithRetry(
                            ipmiInterfaceConfig, ipmiSELCommand );
            // Without a session nothing is written. The cursor is restored here because the return
            // skips the reset at the end.
            if( null == sessionController ) { // session Controller Creates with Failed
                setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
                return;
            }
            /**
             * From PSU:
             *          "yyyy/MM/dd HH:mm:ss EEE"
             * to Platform:
             *          Nums of seconds since Jan 1, 1970, "00:00:00" UTC
             *          => the text is parsed in GMT+0
             */
            byte[] timeSecInByte = new byte[4];
            // Parsing with a ParsePosition returns null instead of throwing when the text does not
            // match. That happens, for example, when the day name is missing, and the null lands
            // in the NullPointerException handler below.
            SimpleDateFormat sdf = new SimpleDateFormat( EVENT_TIMESTAMP_FORMAT_FULL );
            sdf.setTimeZone( TimeZone.getTimeZone("GMT+0"));
            Date time2Set = sdf.parse( jTextFieldHelTime.getText(), new ParsePosition( 0 ) );
            try {
                // The epoch milliseconds are divided down to whole seconds. For example 2007/09/13
                // 08:58:39 GMT becomes 1189673919, which fits an int for any year checkTimeRules
                // accepts.
                int secs = (int) ( time2Set.getTime() / 1000L );
                // The seconds are packed into four bytes, lowest first, before being passed to
                // setSELTime.
                IntToByte( timeSecInByte, 0, secs );
                ipmiSELCommand.setSELTime( timeSecInByte );
            }
            catch ( NullPointerException ne ) {
                // Reached when the full-format parse produced no date. The user is told the format
                // is invalid and nothing is written.
                JOptionPane.showMessageDialog(EvriVex_2.getInstance(),
                    L.t( "sel.Date_Time_format_invalid" ) );
            }
        }
        catch(Exception e){
            JOptionPane.showMessageDialog(EvriVex_2.getInstance(), e.toString());
        }
        // Closes the session on both the success path and the exception path, since both fall
        // through to here.
        if( null != sessionController )
        {
            sessionController.closeSession();
        }
        setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
    }

    //--------------------------------------------------------------------------------
    // handleMessageCenterObserver
    //--------------------------------------------------------------------------------
    private void handleMessageCenterObserver(Observable o, Object arg) {
        // MessageCenter passes a ClassMessage as the argument. Its from field names the sending
        // class and content holds the text.
        MessageCenter.ClassMessage classMessage = (MessageCenter.ClassMessage) arg;
        // Only messages from the SEL, MEL and SDR command classes, matched by fully qualified
        // name, reach the status label.
        if (classMessage.from.equals("com.supermicro.ipmi.IPMISELCommand") ||
            classMessage.from.equals("com.supermicro.ipmi.IPMIMELCommand") ||
            classMessage.from.equals("com.supermicro.ipmi.IPMISDRCommand")) {
            bottomToolbarMessage.setText(classMessage.content);
        }
    }

    //--------------------------------------------------------------------------------
    // getEventButtonClicked
    //--------------------------------------------------------------------------------
    private void getEventButtonClicked(ActionEvent e) {
        // The whole Get runs on a worker thread. Disabling the button first stops a second Get
        // from starting while this one is loading.
        Runnable runnable = () -> {
            jGetHELButton.setEnabled(false);
            // Any failure, including one from checkGetParameter, is shown, and the button is
            // re-enabled below either way.
            try {
                if ( true == checkGetParameter() ) {
                    // The table is emptied before loading, so a failed or empty load leaves no
                    // rows from an earlier Get.
                    setTableHeader( eventType, true );
                    // The observer is attached only around the load, so command progress messages
                    // appear in the status label while entries are fetched.
                    MessageCenter.getInstance().addObserver(messageCenterObserver);
                    if ( eventType == EVENT_TYPE_HEL ) {
                        loadHEL();
                    } else {
                        loadMEL();
                    }
                    MessageCenter.getInstance().deleteObserver(messageCenterObserver);
                }
                // Hides the progress window on success and also when checkGetParameter returned
                // false, since loadMELEntryCount may have shown it.
                sWindow.setVisible(false);
            } catch (Exception e1) {
                sWindow.setVisible(false);
                JOptionPane.showMessageDialog(EvriVex_2.getInstance(), e1.toString());
            }
            jGetHELButton.setEnabled(true);
        };
        new Thread(runnable).start();
    }

    //--------------------------------------------------------------------------------
    // refreshButtonClicked
    //--------------------------------------------------------------------------------
    private void refreshButtonClicked(ActionEvent e) {
        // Reads the SEL information and device time on a worker thread. The button is disabled for
        // MEL, so this is used only for HEL.
        Runnable runnable = () -> {
           getHealthInfo();
        };
        new Thread(runnable).start();
    }

    // A table with no rows shows a message and stops the save before any file dialog opens.
    private boolean checkTableDataExists() {
        // no data means nothing to save
        int rowCount = jEventTableTable.getModel().getRowCount();
        if (rowCount <= 0) {
            JOptionPane.showMessageDialog(
                    EvriVex_2.getInstance(), L.t( "group.table.toolbar.No_data" ) );
            return false;
        }
        return true;
    }

    // Returns true when the user chose a file and, if it already exists, agreed to overwrite it.
    // The chosen path with its extension is stored in exportFileName.
    private boolean popupSaveFileDialog() {
        // let user select which file to save
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        // Resetting leaves only the chooser's default filter, so the txt and csv filters are not
        // added again on every save.
        fileChooser.resetChoosableFileFilters();
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("(*.txt or *.TXT)", "txt"));
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("(*.csv or *.CSV)", "csv"));
        // Index 0 after the reset is the default all-files filter, so index 1 picks the txt filter
        // that was just added as the starting choice.
        fileChooser.setFileFilter(fileChooser.getChoosableFileFilters()[1]);
        if (fileChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        String fileFormat = "";
        // The extension is taken from the description of the selected filter. A description naming
        // neither txt nor csv leaves fileFormat empty.
        String fileDesc = fileChooser.getFileFilter().getDescription();
        if (fileDesc.contains("txt")) {
            fileFormat = ".txt";
        } else if (fileDesc.contains("csv")) {
            fileFormat = ".csv";
        }
        exportFileName = fileChooser.getSelectedFile().getAbsolutePath();
        // A path that already contains the extension anywhere keeps its name; "report" with the
        // csv filter becomes "report.csv". With an empty fileFormat the check always succeeds, so
        // nothing is appended.
        if (!exportFileName.contains(fileFormat)) {
            exportFileName += fileFormat;
        }
        if (new File(exportFileName).exists()) {
            // showConfirmDialog returns 0 for YES, so only a Yes answer allows the existing file
            // to be overwritten.
            return (JOptionPane.showConfirmDialog(EvriVex_2.getInstance(),
                L.t( "sel.Do_you_want_to_overwrite_it" ),
                L.t( "sel.Request_Confirmation" ),
                JOptionPane.YES_NO_OPTION) == 0);
        }
        return true;
    }

    // Builds the export text: one header line joined by commas without quotes, then one line per
    // table row with each cell wrapped in double quotes and joined by commas.
    private StringBuffer getEventsFromTable() {
        StringBuffer stringBuffer = new StringBuffer();
        // add header
        Vector<String> list = (eventType == EVENT_TYPE_HEL) ? getHELHeader() : getMELHeader();
        // The header comes from the current type's list and is not read from the table, so it has
        // the same column count as the HEL or MEL rows.
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1) {
                stringBuffer.append(list.get(i) + ",");
            } else {
                stringBuffer.append(list.get(i));
            }
        }
        stringBuffer.append(System.getProperty("line.separator"));
        // Rows and columns are counted on the JTable, while values are read from its model, the
        // current TableSorter. Each value is cast to String.
        for (int i = 0; i < jEventTableTable.getRowCount(); i++) {
            for (int j = 0; j < jEventTableTable.getColumnCount(); j++) {
                if (j != jEventTableTable.getColumnCount() - 1) {
                    stringBuffer.append("\"" +
                            (String) jEventTableTable.getModel().getValueAt(i, j) +
                            "\",");
                } else {
                    stringBuffer.append("\"" +
                        (String) jEventTableTable.getModel().getValueAt(i, j) +
                        "\"");
                }
            }
            stringBuffer.append(System.getProperty("line.separator"));
        }
        return stringBuffer;
    }

    private void setEventsToFile(StringBuffer buffer) {
        // try-with-resources closes the stream even when a write fails, and a failure goes to the
        // IOException branch.
        try (FileOutputStream outputStream = new FileOutputStream(exportFileName)) {
            // CSV files start with the UTF-8 byte order mark, so readers that look for one open
            // the file as UTF-8.
            if (exportFileName.endsWith(".csv")) {
                byte[] utf8Bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
                outputStream.write(utf8Bom);
            }
            // The text is encoded as UTF-8 for both txt and csv files.
            outputStream.write(buffer.toString().getBytes("UTF-8"));
            outputStream.close();
            JOptionPane.showMessageDialog( EvriVex_2.getInstance(),
                L.t( "group.table.toolbar.save_to" ) + " " + exportFileName + " " +
                L.t( "group.table.toolbar.completed" ) );
            bottomToolbarMessage.setText( L.t( "sel.Event_Log_Export_done" ) );
        } catch (IOException e) {
            JOptionPane.showMessageDialog(EvriVex_2.getInstance(),
                L.t( "sel.Cannot_save_to_file_It_probably_is_locked_or_read-only" ),
                L.t( "sel.Warning" ), JOptionPane.ERROR_MESSAGE);
            bottomToolbarMessage.setText( L.t( "sel.Event_Log_Export_failed" ) );
        }
    }

    /**
     * save event log to file
     *
     * @param e a buttonClicked event
     */
    private void saveButtonClicked(ActionEvent e) {
        // Checks run on the event thread in order. The file dialog opens only when the table has
        // rows, and only the file writing is moved to a worker thread.
        if ( true == checkTableDataExists() && true == popupSaveFileDialog() ) {
            Runnable runnable = () -> {
                setEventsToFile(getEventsFromTable());
            };
            new Thread(runnable).start();
        }
    }

    //--------------------------------------------------------------------------------
    // deleteEventButtonClicked
    //--------------------------------------------------------------------------------
    private void deleteEventButtonClicked(ActionEvent e) {
        // Asks for confirmation on the worker thread, then clears the log of the currently
        // selected type when the answer is Yes.
        Runnable runnable = () -> {
            int result = JOptionPane.showConfirmDialog(
                    EvriVex_2.getInstance(),
                    L.t( "cmm.SEL.Are_delete_logs" ),
                    L.t( "cmm.SEL.Confirmation" ),
                    JOptionPane.YES_NO_OPTION );
                if (result == JOptionPane.YES_OPTION) {
                    if (eventType == EVENT_TYPE_HEL) {
                        deleteAllSEL();
                    } else {
                        deleteAllMEL();
                    }
                }
        };
        new Thread(runnable).start();
    }

//--------------------------------------------------------------------------------
// setQueryRangeTextField
//--------------------------------------------------------------------------------
    private void setQueryRangeTextField( DocumentEvent e, JTextField source ) {
        // Parses the field's whole text and stores it in the current type's args array; empty text
        // counts as 0. Invalid text, for example "12a", shows a warning and restores the last
        // stored value, here "12".
        int rangeInt = 0;
        int[] args = ( eventType == EVENT_TYPE_HEL ) ? argsVecHEL : argsVecMEL;
        boolean isNumbers = false;
        String rangeStr = null;
        Document doc = e.getDocument();
        try {
            // Reads the full document text, not the inserted or removed fragment, so each change
            // is judged on the complete value.
            rangeStr = doc.getText( 0, doc.getLength() );
            // Empty text stores 0, which setQueryRangeRadioButton later shows again as an empty
            // field.
            rangeInt = ( ( rangeStr == null ) || rangeStr.isEmpty() ) ? 
                    0 : Integer.parseInt( rangeStr );
            isNumbers = true;
        } catch ( BadLocationException | NumberFormatException e1) {
             // The warning appears for each invalid change. The restore below then puts the stored
             // value back.
             JOptionPane.showMessageDialog(EvriVex_2.getInstance(),
                     L.t( "cmm.SEL.Input_data_invalid" ),
                     L.t( "cmm.SEL.Warning" ), JOptionPane.WARNING_MESSAGE);
        }
        // The source field decides which array slot is written: 1 for From, 2 for To, 3 for Last.
        if ( true == isNumbers ) {
            if ( source.equals( jEventRangeBeginTextField ) ) {
                args[1] = rangeInt;
            } else if ( source.equals( jEventRangeEndTextField ) ) {
                args[2] = rangeInt;
            } else if ( source.equals( jEventRangeLastTextField ) ) {
                args[3] = rangeInt;
            }
        } else {
            // Swing does not allow a document to be changed from inside its own listener
            // notification, so the restoring setText runs on a separate thread after this
            // notification has returned.
            Runnable runnable = () -> {
                if ( source.equals( jEventRangeBeginTextField ) ) {
                    source.setText( args[1] == 0 ? "" : String.valueOf( args[1] ) );
                } else if ( source.equals( jEventRangeEndTextField ) ) {
                    source.setText( args[2] == 0 ? "" : String.valueOf( args[2] ) );
                } else if ( source.equals( jEventRangeLastTextField ) ) {
                    source.setText( args[3] == 0 ? "" : String.valueOf( args[3] ) );
                }
            };
            new Thread(runnable).start();
        }
    }
    
    // The begin, end and last listeners differ only in which field they pass to
    // setQueryRangeTextField.
    private void setQueryRangeBeginTextField( DocumentEvent e ) {
        setQueryRangeTextField( e, jEventRangeBeginTextField );
    }
    
    private void setQueryRangeEndTextField( DocumentEvent e ) {
        setQueryRangeTextField( e, jEventRangeEndTextField );
    }
    
    private void setQueryRangeLastTextField( DocumentEvent e ) {
        setQueryRangeTextField( e, jEventRangeLastTextField );
    }

//--------------------------------------------------------------------------------
// eventTypeRadioButtonSelected
//--------------------------------------------------------------------------------
    private void eventTypeRadioButtonSelected(ActionEvent e) {
        // eventType is set before setQueryRangeRadioButton because that call's setText calls go
        // through the document listeners, which write into the array chosen by eventType. Setting
        // it afterwards would copy the new type's values into the old type's array.
        if ( e.getSource().equals( jHELTypeRadioButton ) ) {
            eventType = EVENT_TYPE_HEL;
            setQueryRangeRadioButton( eventType );
            setTableHeader( eventType );
            jTopPanelCentral.setVisible(true);
            jRefreshButton.setEnabled(true);
        } else if ( e.getSource().equals( jMELTypeRadioButton ) ) {
            eventType = EVENT_TYPE_MEL;
            setQueryRangeRadioButton( eventType );
            setTableHeader( eventType );
            // MEL has no information block, so the panel is hidden and Refresh is disabled, since
            // Refresh only reads SEL information.
            jTopPanelCentral.setVisible(false);
            jRefreshButton.setEnabled(false);
        }
    }

//--------------------------------------------------------------------------------
// eventTimeRangeRadioButtonSelected
//--------------------------------------------------------------------------------
    private void eventTimeRangeRadioButtonSelected(ActionEvent e){
        
        // The selected mode is stored for the current log type only, so the other type keeps its
        // own choice.
        int[] args = ( eventType == EVENT_TYPE_HEL ) ? argsVecHEL : argsVecMEL;

        if ( e.getSource().equals( jAllRadioButton ) ) {
            args[0] = QUERY_RANGE_ALL;
        } else if ( e.getSource().equals( jFromRadioButton ) ) {
            args[0] = QUERY_RANGE_SUB;
        } else if ( e.getSource().equals( jLastRadioButton ) ) {
            args[0] = QUERY_RANGE_LAST;
        }
        // From unlocks both range fields and Last unlocks only the count field. All leaves every
        // field read-only.
        jEventRangeBeginTextField.setEditable( e.getSource().equals( jFromRadioButton ) );
        jEventRangeEndTextField.setEditable( e.getSource().equals( jFromRadioButton ) );
        jEventRangeLastTextField.setEditable( e.getSource().equals( jLastRadioButton ) );

    }

//--------------------------------------------------------------------------------
// deleteAllSEL
//--------------------------------------------------------------------------------
    private void deleteAllSEL() {
        // Clears the SEL on the device, empties the HEL table, then reloads the SEL information so
        // that the entry count and timestamps show the cleared log.
        ISessionController sessionController = null;

        IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
        //
        // create a new session controller and establish our session
        //
        sessionController = SessionControllerFactory.createSessionControllerWithRetry(
                    ipmiInterfaceConfig, ipmiSELCommand );
            if( sessionController == null )
            {
                return;
        }

        // Sent through the session opened above. A missing session returns before this point, and
        // nothing is cleared.
        ipmiSELCommand.clearSEL();

        sessionController.closeSession();

        // The HEL sorter is replaced by an empty one, so the deleted rows no longer appear in the
        // table.
        setTableHeader( eventType, true );

        // Opens a new session of its own to read the information block again after the clear.
        getHealthInfo();
    }
//--------------------------------------------------------------------------------
// deleteAllMEL
//--------------------------------------------------------------------------------
    private void deleteAllMEL() {

        // Uses the shared melCommand, so the session is bound to the same object as loadMELEntry
        // and loadMELEntryCount.
        ISessionController sessionController = SessionControllerFactory
                .createSessionControllerWithRetry(ipmiInterfaceConfig, melCommand);
        if (sessionController == null) {
            return;
        }
        // After the clear, the MEL table is emptied in the same way as for HEL. No information
        // block is refreshed because MEL has none.
        melCommand.clear();
        sessionController.closeSession();
        setTableHeader( eventType, true );
    }
//--------------------------------------------------------------------------------
// checkGetParameter
//--------------------------------------------------------------------------------
    private boolean checkGetParameter() throws Exception {
        // Returns true for All without contacting the device. For From and Last it fetches the
        // entry count, then checks the entered values; on the first failure it shows a warning and
        // returns false.
        int from = 0, to = 0, last = 0;
        int entryCount = 0;

        // Only a limited range needs the entry count, so All skips both reads below.
        if( false == jAllRadioButton.isSelected()) // All RadioButton not selected
        {
            //Get sel information or mel entries
            if( eventType == EVENT_TYPE_HEL ) {
                // A cached healthInfo is reused, so entryCount can lag behind entries logged since
                // the last refresh. Zero when none can be read, as for MEL below.
                if( healthInfo == null )
                    getHealthInfo();
                entryCount = ( healthInfo == null ) ? 0 : healthInfo.getLogEntries();
            }
            else{
                // Opens its own session with melCommand and shows the progress window. The window
                // stays visible when the count is not zero.
                entryCount = loadMELEntryCount();
            }

            if( true == jFromRadioButton.isSelected() ) // Range RadioButton Selected
            {
                from = 0;
                to = 0;

                try {
                    // An empty or non-numeric field fails here; the warning shows the
                    // NumberFormatException message.
                    from = Integer.parseInt( jEventRangeBeginTextField.getText() );
                }
                catch( NumberFormatException ex ) {
                    JOptionPane.showMessageDialog( EvriVex_2.getInstance(),
                        ex.getMessage(),
                        L.t( "cmm.SEL.Warning" ), JOptionPane.WARNING_MESSAGE );
                    return false;
                }

                try {
                    to = Integer.parseInt( jEventRangeEndTextField.getText() );
                }
                catch( NumberFormatException ex ) {
                    JOptionPane.showMessageDialog( EvriVex_2.getInstance(),
                        ex.getMessage(),
                        L.t( "cmm.SEL.Warning" ), JOptionPane.WARNING_MESSAGE );
                    return false;
                }

                // Indexes start at 1 and From may not exceed To. For example From 0, or From 8
                // with To 3, is rejected.
                if( from <= 0 || to <= 0 || from > to ) {
                    JOptionPane.showMessageDialog( EvriVex_2.getInstance(),
                        L.t( "cmm.SEL.Input_data_invalid" ),
                        L.t( "cmm.SEL.Warning" ), JOptionPane.WARNING_MESSAGE );
                    return false;
                }

                // Both ends must lie within the log. With 50 entries, From 10 To 60 is rejected
                // and From 10 To 50 is accepted.
                if( from > entryCount || to > entryCount ) {
                    JOptionPane.showMessageDialog( EvriVex_2.getInstance(),
                        L.t( "cmm.SEL.Parameter_out_range" ),
                        L.t( "cmm.SEL.Warning" ), JOptionPane.WARNING_MESSAGE );
                    return false;
                }
            }
            else if( jLastRadioButton.isSelected() ){ // Last RadioButton Selected
                last = 0;
                try {
                    // The Last count must be a whole number; any other text shows the parse error.
                    last = Integer.parseInt( jEventRangeLastTextField.getText() ); 
                }
                catch( NumberFormatException ex ) {
                    JOptionPane.showMessageDialog( EvriVex_2.getInstance(),
                        ex.getMessage(),
                        L.t( "cmm.SEL.Warning" ), JOptionPane.WARNING_MESSAGE );
                    return false;
                }

                // A count of 0 or less would ask for no entries, so it is rejected as invalid
                // input.
                if( last <= 0 ) {
                    JOptionPane.showMessageDialog(
                        EvriVex_2.getInstance(),
                        L.t( "cmm.SEL.Input_data_invalid" ),
                        L.t( "cmm.SEL.Warning" ), JOptionPane.WARNING_MESSAGE );
                    return false;
                }

                // Asking for more entries than the log holds is rejected; with 50 entries, Last 60
                // fails and Last 50 passes.
                if( last > entryCount ) {
                    JOptionPane.showMessageDialog( EvriVex_2.getInstance(),
                        L.t( "cmm.SEL.Parameter_out_range" ),
                        L.t( "cmm.SEL.Warning" ), JOptionPane.WARNING_MESSAGE );
                    return false;
                }
            }
        }
        return true;

    }
//--------------------------------------------------------------------------------
// loadMEL
//--------------------------------------------------------------------------------
    private void loadMEL() {
        // The MEL load runs on the Get worker thread, with a wait cursor and the progress window
        // for its whole length.
        setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        sWindow.setVisible( true );
        sWindow.setMessage( L.t( "cmm.SEL.Loading_MEL" ) + " ..." , "", "" );

        Object[][] entries = null;
        ArrayList<Object[]> entryArrayList = null;

        try {
            // The list size encodes the range mode for loadMELEntry: empty for All, two indexes
            // for From, one count for Last. The text fields are parsed again here after
            // checkGetParameter has already validated them.
            ArrayList<Integer> args = new ArrayList<>();
            if( jFromRadioButton.isSelected() ) {
                args.add( Integer.parseInt( jEventRangeBeginTextField.getText() ) );
                args.add( Integer.parseInt( jEventRangeEndTextField.getText() ) );
            } else if ( jLastRadioButton.isSelected() ) {
                args.add( Integer.parseInt( jEventRangeLastTextField.getText() ) );
            }

            // Returns null when no session could be opened, and may return null when the read
            // fails. Both cases lead to the empty-MEL message below.
            entryArrayList = loadMELEntry( args );

            if ( ( entryArrayList != null ) && ( entryArrayList.size() > 0 ) ) {
                // Each Object[] becomes one table row; the array of rows is the form setDataVector
                // takes.
                entries = entryArrayList.toArray( new Object[0][] );
            } else {
                JOptionPane.showMessageDialog(EvriVex_2.getInstance(), L.t( "cmm.SEL.MEL_is_empty" ) );
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(EvriVex_2.getInstance(), L.t( "cmm.SEL.Get_MEL_failed" ) );
            e.printStackTrace();
        }
        // Rows replace the MEL sorter's model data only when some were read. Otherwise the table
        // stays empty from the clear at the start of the Get.
        if( entries != null ) {
            ((DefaultTableModel) melTableSorter.getTableModel()).setDataVector( entries, getMELHeader().toArray() );
            jEventTableTable.setModel( melTableSorter );
            setTableHeaderWidth( eventType );
            jEventTableTable.invalidate();

            sWindow.setMessage(
            		L.t( "cmm.SEL.Finished" ), "", "");
        }
        try {
            // A half-second pause keeps the finished message readable before the window text is
            // cleared.
            Thread.sleep(500);
        } catch (InterruptedException e3) {
            // Do nothing here.
        }
        // Clears the progress window text and the status label. The window itself is hidden by
        // getEventButtonClicked.
        sWindow.setMessage("", "", "");
        bottomToolbarMessage.setText(" ");
        setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
        
    }
//--------------------------------------------------------------------------------
// loadHEL
//--------------------------------------------------------------------------------
    private void loadHEL(){
        // Row number shown in the Event column. It starts at 1 for All and is moved to the first
        // requested index for From and Last, so numbers match the device's entry positions.
        int             count = 1;
        // A two-byte fallback is kept in case getProductID returns null, so a non-null array is
        // always passed to getEventType.
        byte[]          productID = new byte[2];
        Object[][]      entries = null;
        
        ISessionController sessionController = null;
        setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

        try{
            sWindow.setVisible( true );
            sWindow.setMessage( L.t( "cmm.SEL.Loading_HEL" ) + " ..." , "", "" );

            IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
            IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);
            IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);

            //
            // create a new session controller and establish our session
            //
            sessionController = SessionControllerFactory.createSessionControllerWithRetry(
                            ipmiInterfaceConfig, ipmiSELCommand );
            if( sessionController != null )
            {
                // The SDR command reuses the SEL command's interface, so it sends its requests
                // through the session just opened instead of needing another.
                ipmiSDRCommand.setIPMIInterface( ipmiSELCommand.getIPMIInterface() );
                SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
                // All SDR records are read before the SEL entries. Each row's Sensor column is
                // then looked up by sensor number in SDRRecord.sensorNumberToSensorName.
                ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());
                // The SEL information is read again here instead of using the cached healthInfo,
                // so the All count and the Last range use the device's current entry count.
                SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
                if( selInfo == null ){
                    JOptionPane.showMessageDialog(EvriVex_2.getInstance(), L.t( "cmm.SEL.Get_SEL_failed" ) );
                }
                else if( selInfo.getLogEntries() == 0 ) {
                    JOptionPane.showMessageDialog(EvriVex_2.getInstance(), L.t( "cmm.SEL.SEL_is_empty" ) );
                }
                else {
                    ipmiOEMCommand.setIPMIInterface( ipmiSELCommand.getIPMIInterface() );
                    // The product ID is read once per load and passed into every row's event-type
                    // description.
                    productID = ipmiOEMCommand.getProductID();
                    if( productID == null )
                        productID = new byte[2];

                    ArrayList<String> list = null;
                    ArrayList<Object[]> entryArrayList = new ArrayList<>();

                    if( jAllRadioButton.isSelected() ) {
                        // All requests exactly as many entries as the log currently reports.
                        list = ipmiSELCommand.getSELEntries( selInfo.getLogEntries() );
                    }
                    else
                    if( jFromRadioButton.isSelected() ) {
                        // Bounds were already checked against the entry count in
                        // checkGetParameter.
                        int from = Integer.parseInt( jEventRangeBeginTextField.getText() );
                        int to = Integer.parseInt( jEventRangeEndTextField.getText() );
                        list = ipmiSELCommand.getSELEntriesByRange( from, to );
                        count =  from;
                    }
                    else
                    if( jLastRadioButton.isSelected() ) {
                        int last = Integer.parseInt( jEventRangeLastTextField.getText() );
                        // Last N maps to the final N positions. With 50 entries and Last 5 the
                        // range is 46 to 50.
                        list = ipmiSELCommand.getSELEntriesByRange(
                                selInfo.getLogEntries() - last + 1,
                                selInfo.getLogEntries() );
                        // Numbering starts at the first fetched position; for the example above
                        // the rows are numbered 46 to 50.
                        count = selInfo.getLogEntries() - last + 1;
                    }

                    // An empty result for a non-empty log is reported as a failed read, not as an
                    // empty log.
                    if ( list.size() != 0 ){
                        Iterator iter = list.iterator();
                        while (iter.hasNext()) {
                            SELRecord item = (SELRecord) iter.next();
                            // add entry
                            ArrayList row = new ArrayList();
                            // The count is turned into text because export casts every cell to
                            // String.
                            row.add(count + "");
                            // Uses the same full pattern as the device-time field, so time stamps
                            // in the table and in the field look alike.
                            row.add( ByteUtility.fourByteToDateFormatSpecific( item.getTimeStamp(), EVENT_TIMESTAMP_FORMAT_FULL ) );
                            row.add(GlobalDefine.getSensorType(item.getSensorType() & 0xff));
                            // Sensor types 0xC1 to 0xC5 get their type name followed by the sensor
                            // number as a signed byte, so a sensor number of 0x85 shows as -123.
                            // Other types take their name from the SDR lookup.
                            if ( ( item.getSensorType() & 0xff ) >= 0xC1 &&
                                 ( item.getSensorType() & 0xff ) <= 0xC5 )
                            {
                                row.add(GlobalDefine.getSensorType( item.getSensorType() & 0xff ) +
                                        " " + (byte)(item.getSensorNumber() &0xff));
                            }
                            else{
                                // The key is the unsigned sensor number as decimal text, for
                                // example "133" for 0x85.
                                row.add(SDRRecord.sensorNumberToSensorName.get("" + (item.getSensorNumber() & 0xff)));
                            }
                            // Event direction and event type are ORed into one byte for the first
                            // argument; the sensor type, the three event-data bytes, the product
                            // ID and the sensor number refine the description.
                            row.add(GlobalDefine.getEventType((byte) (item.getEventDir() | item.getEventType() ),
                                    item.getSensorType(),
                                    item.getEventData1(),
                                    item.getEventData2(),
                                    item.getEventData3(),
                                    productID,
                                    item.getSensorNumber() ) );
                            // Each row has five values in the order of getHELHeader.
                            entryArrayList.add(row.toArray());
                            count++;
                        }

                        if ( ( entryArrayList != null ) && ( entryArrayList.size() > 0 ) ) {
                            entries = entryArrayList.toArray( new Object[0][] );
                        }

                        sWindow.setMessage(
                            L.t( "cmm.SEL.Finished" ),"", "");
                        try {
                            // A half-second pause keeps the finished message readable before the
                            // table is filled.
                            Thread.sleep(500);
                        } catch ( InterruptedException e2 ) {
                            // Do nothing here.
                        }
                        ((DefaultTableModel) helTableSorter.getTableModel()).setDataVector( entries, getHELHeader().toArray());
                        // Widths are applied again after the data vector is replaced, as
                        // setTableHeader does after each model change.
                        setTableHeaderWidth( eventType );
                        jEventTableTable.invalidate();
                    }
                    else
                    {
                        JOptionPane.showMessageDialog( EvriVex_2.getInstance(), L.t( "cmm.SEL.SEL_is_Failed" ) );
                        
                    }
                }
            }
            // Clears the progress window and the status label after any outcome that did not
            // throw, including the no-session case.
            sWindow.setMessage("", "", "");
            bottomToolbarMessage.setText(" ");
        }
        catch(Exception e){
            e.printStackTrace();
            JOptionPane.showMessageDialog(EvriVex_2.getInstance(), e.getMessage());
        }
        finally{
            // The session is closed in finally, so a failure while reading SDRs or entries still
            // ends it.
            if( sessionController != null )
            {
                sessionController.closeSession();
            }
        }
       setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );

    }


    //--------------------------------------------------------------------------------
    //
    // loadMELEntryCount( )
    //
    //--------------------------------------------------------------------------------
    /*! \brief load Mel Entry Count
    */
    private int loadMELEntryCount( ) throws Exception
    {
        // Stays 0 when no session can be opened or the MEL update reports false, which
        // checkGetParameter then treats as an empty log.
        int entryCount = 0;

        sWindow.setVisible( true );
        sWindow.setMessage( L.t( "cmm.SEL.Loading_MEL" ) + " ..." , "", "" );

        ISessionController sessionController =
                SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, melCommand);
        if (sessionController != null) {
            // update must succeed before getEntrySize is read, because the count comes from the
            // MEL state that update fetches.
            if ( melCommand.update() ) {
                entryCount = melCommand.getEntrySize();
            }
            sessionController.closeSession();
        }

        // Only an empty result hides the progress window here. With entries it stays visible for
        // loadMEL, which reuses it.
        if( entryCount == 0 ) {
            sWindow.setMessage("", "", "");
            sWindow.setVisible( false );
        }
        return entryCount;
    }

//--------------------------------------------------------------------------------
// loadMELEntry
//--------------------------------------------------------------------------------
    private ArrayList<Object[]> loadMELEntry( ArrayList<Integer> args) {

        // Opens a session with the shared melCommand, refreshes the MEL, then picks the entries by
        // the size of args: all entries, the last N, or an index range.
        ISessionController sessionController =
                SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, melCommand);
        ArrayList<Object[]> entries = null;
        if (sessionController != null) {
            try {
                if ( melCommand.update() ) {
                    // The size-to-mode mapping must match how loadMEL fills args: 0 for All, 1 for
                    // Last, 2 for From and To.
                    switch ( args.size() ) {
                        case 0:
                            entries = melCommand.getEntryArrayList();
                            break;
                        case 1:
                            entries = melCommand.getEntryArrayList( args.get(0) );
                            break;
                        case 2:
                            entries = melCommand.getEntryArrayList( args.get(0), args.get(1) );
                            break;
                        // Sizes other than 0, 1 and 2 are not expected and leave entries null.
                        default:
                            assert false;
                    }
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            } finally {
                sessionController.closeSession();
            }
        } else {
            // No session means no read; null tells loadMEL to report an empty MEL.
            return null;
        }

        return entries;
    }

//--------------------------------------------------------------------------------
// class EventMessageCenterObserver
//--------------------------------------------------------------------------------
    private class EventMessageCenterObserver implements Observer{
        /**
         * The panel that registered this observer. Updates are forwarded to its private handler.
         */
        private AbstractEventPanel adaptee;
        public EventMessageCenterObserver( AbstractEventPanel adaptee ) {
            this.adaptee = adaptee;
        }

        @Override
        public void update(Observable o, Object arg ) {
            // Called by MessageCenter for every message while the observer is registered.
            // Filtering by sender happens in handleMessageCenterObserver.
            adaptee.handleMessageCenterObserver( o, arg );
        }
    }
}
