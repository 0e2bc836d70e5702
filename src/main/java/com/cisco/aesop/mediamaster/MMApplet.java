/*
 * Runs a browser media applet that plays and records audio through cooperating managers. init()
 * reads the applet parameters, locale, preferences and guiType, asks UIFactory for a UI manager,
 * mounts its panel and registers key handlers on the global focus manager. On its first run,
 * start() creates the MP manager, links the UI and MP controllers to each other, and initializes
 * the UMS controller with the applet parameters. Page scripts then call the public entry points.
 * quickplay fetches a message id from a server URL and plays it, reporting through a shared
 * ProgressMonitor and a bracket-prefixed status string. saveData, hasNewData and hasAudioData
 * first halt work through stop() and then query the UMS controller.
 */
package com.cisco.aesop.mediamaster;

import com.cisco.aesop.mediamaster.applet.MMAppletInfo;
import com.cisco.aesop.mediamaster.event.AppletLifeCycleEvent;
import com.cisco.aesop.mediamaster.event.AppletLifeCycleListener;
import com.cisco.aesop.mediamaster.event.AppletLifeCycleProducer;
import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.jsound.utility.DeviceListHelper;
import com.cisco.aesop.mediamaster.jsound.utility.SampleConversion;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPFactory;
import com.cisco.aesop.mediamaster.mp.MPManager;
import com.cisco.aesop.mediamaster.parameters.MediaParameters;
import com.cisco.aesop.mediamaster.preferences.PreferencesManager;
import com.cisco.aesop.mediamaster.qplay.utils.QuickplayUtils;
import com.cisco.aesop.mediamaster.ui.UIFactory;
import com.cisco.aesop.mediamaster.ui.UIManager;
import com.cisco.aesop.mediamaster.ui.UIPanel;
import com.cisco.aesop.mediamaster.ui.focus.PageFocusKeyEventDispatcher;
import com.cisco.aesop.mediamaster.ui.focus.StuckFocusKeyEventPostProcessor;
import com.cisco.aesop.mediamaster.ums.UMSController;
import com.cisco.aesop.mediamaster.utils.JavascriptUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.util.EventListener;
import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.event.EventListenerList;

/**
 * Acts as the applet and as an AppletLifeCycleProducer, keeping its lifecycle listeners in an
 * EventListenerList.
 */
public class MMApplet extends JApplet implements AppletLifeCycleProducer {
    private static final String CLASS_NAME = MMApplet.class.getName();

    private static final boolean DEBUG = true;

    /**
     * Class names shared by every UI type. initClassLoadList copies them first and then appends
     * HIDDEN_LOAD_LIST or VISIBLE_LOAD_LIST, depending on isHidden.
     */
    private static final String COMMON_LOAD_LIST[] = {
            "com.cisco.aesop.mediamaster.MMLog",
            "com.cisco.aesop.mediamaster.applet.MMAppletInfo",
            "com.cisco.aesop.mediamaster.AppletParameters",
            "com.cisco.aesop.mediamaster.preferences.PreferencesManager",
            "com.cisco.aesop.mediamaster.mp.MPManager",
            "com.cisco.aesop.mediamaster.mp.MPController",
            "com.cisco.aesop.mediamaster.ui.MediaUI",
            "com.cisco.aesop.mediamaster.ui.UIManager",
            "com.cisco.aesop.mediamaster.ui.UIController",
    };

    private static final String HIDDEN_LOAD_LIST[] = {
            "com.cisco.aesop.mediamaster.ui.controller.HiddenUIManager",
    };

    private static final String VISIBLE_LOAD_LIST[] = {
            "com.cisco.aesop.mediamaster.jsound.RecorderMPController",
            "com.cisco.aesop.mediamaster.jsound.RecorderUIController",
    };

    /**
     *  Counter used to hand out applet ids
     */
    protected static long appletCountId = 0;

    /**
     * Obtained in the constructor, so getParameter and getLocale can log even when the container
     * calls them before init().
     */
    MMLog _log;

    /**
     * Built by initParameters during init. The UMS controller receives it in start(), and the
     * preferences manager receives it in initPreferences.
     */
    AppletParameters parameters = null;

    /**
     * Saved by stop() whenever it reports itself dirty. init also reads its trace level to adjust
     * the logger.
     */
    PreferencesManager preferencesManager = null;

    Locale appletLocale = null;
    /**
     * Assigned once in the constructor from the shared counter. Values run from 1 to
     * Long.MAX_VALUE.
     */
    long appletId = -1;
    /**
     * Filled by initClassLoadList with COMMON_LOAD_LIST followed by either the hidden list or the
     * visible list.
     */
    String classLoadList[] = null;

    /**
     * isHidden is true only for guiType "hidden" and isPlayIt only for "playItem". Both stay false
     * for any other or unknown value.
     */
    boolean isInApplet = false;
    boolean isHidden = false;
    boolean isPlayIt = false;

    /**
     * Name handed to UIFactory and MPFactory. It stays null when guiType is not recognized, and
     * quickplay(url, ...) accepts only "hidden".
     */
    String uiType = null;
    UIManager uiManager = null;

    MPManager mpManager = null;
    /**
     * Taken from the MP manager in start(). quickplay, saveData, hasNewData and hasAudioData all
     * go through this cached reference.
     */
    UMSController umsController = null;

    /**
     * Sent with the server request that quickplay makes for a message id.
     */
    String cookiesString = null;

    String qplayMessageId = null;   //  For playback
    /**
     * Holds the last non-null OID passed to quickplay. A later call with an equal OID reuses
     * qplayMessageId instead of asking the server again.
     */
    String qplayMessageOID = null;  //  OID of Upload request
    /**
     * Read by page scripts through getQuickplayStatus. It starts with "[play]", "[stop]" or
     * "[error]", and stop() and isPlaying() test these prefixes.
     */
    String qplayStatus = null;

    /**
     * The dialog of the current quickplay. It is closed and nulled on errors, on a "[stop" event,
     * in stop(), and when isPlaying() sees active playback.
     */
    ProgressMonitor qplayProgMon = null;

    /**
     * Set only when start() runs to its end. Every fatal early return leaves it false.
     */
    boolean started = false;

    /**
     * Created in the constructor, so adding, removing and firing listeners never meet a null list.
     */
    EventListenerList eventListenerList;


    /**
     * Singleton bundle built for the resolved locale. Every quickplay status message and progress
     * note is looked up here.
     */
    MediaMasterResourceBundle resources;

    boolean focusReleasedOnce;

    /**
     * Kept in fields so that destroy() can unregister exactly the instances that init registered
     * on the global KeyboardFocusManager.
     */
    private PageFocusKeyEventDispatcher pageFocusDispatcher;
    private StuckFocusKeyEventPostProcessor stuckFocusPostProcessor;


    /**
     *  Constructor
     */
    public MMApplet() {
        // The no-argument form, used by the applet container, marks the instance as running inside
        // an applet.
        this( true );
    }


    public MMApplet( boolean isInApplet ) {
        System.out.println( CLASS_NAME + "<Constructor> - in - new Instance" );

        this.isInApplet = isInApplet;

        this.eventListenerList = new EventListenerList();

        this._log = MMLog.Factory.getInstance();
        this._log.log( CLASS_NAME + "<Constructor> - out - new Instance" );

        // The lock is the CLASS_NAME string constant, which every instance shares, so two applets
        // constructed at the same time get distinct ids. At Long.MAX_VALUE the counter resets to 0
        // before the increment, so the next id is 1 and ids stay positive.
        synchronized( CLASS_NAME ) {
            if( MMApplet.appletCountId == Long.MAX_VALUE )
                MMApplet.appletCountId = 0L;
            ++ MMApplet.appletCountId;
            this.appletId = MMApplet.appletCountId;
        }
    }


    public boolean isInApplet() {
        return( this.isInApplet );
    }


    public long getAppletId() {
        return( this.appletId );
    }


    /**
     * Resolves the locale once and then returns the cached value. When the hint does not yield a
     * locale, it falls back to the container's locale.
     */
    public Locale getLocale() {
        if( this.appletLocale != null ) {
            System.out.println( CLASS_NAME + ".getLocale - out - cached - AppletLocale: " + this.appletLocale.toString() );
            return( this.appletLocale );
        }

        this.appletLocale = null;

        String hint = getParameter( "localeHint", "" );
        System.out.println( CLASS_NAME + ".getLocale - - "+ "Locale Hint: " + hint );

        {
            // "localeHint" is a semicolon-separated list, and the first trimmed entry longer than
            // one character is chosen. Example: "x; fr_CA ;de" skips "x" and picks "fr_CA", which
            // becomes Locale("fr","CA").
            String hints[], curHint = hint.trim();
            if( curHint.length() > 0 ) {
                hints = curHint.split( ";" );

                // The loop breaks at the first qualifying entry. If none qualifies, curHint ends
                // up holding the last trimmed entry, which then fails the length test below.
                for( int j = 0, len = hints.length; j < len; ++ j ) {
                    curHint = hints[j].trim();
                    if( curHint.length() > 1 )
                        break;
                }
            }

            hint = curHint;
        }

        if( hint.length() > 1 ) {
            // The limit of 3 keeps further underscores inside the variant. Example: "en_US_A_B"
            // gives language "en", country "US" and variant "A_B".
            String[] locFields = hint.split( "_", 3 );

            try {

                switch( locFields.length ) {
                    case 1:
                        this.appletLocale = new Locale( locFields[0] );
                        break;
                    case 2:
                        this.appletLocale = new Locale( locFields[0], locFields[1] );
                        break;
                    case 3:
                        this.appletLocale = new Locale( locFields[0], locFields[1], locFields[2] );
                        break;
                    default:
                        break;
                }

            } catch( Exception ex ) {
                System.out.println( CLASS_NAME + ".getLocale - - "+ "Create Locale failed for: " + hint + ", with: " + ex.getMessage() );

                ex.printStackTrace();

                this.appletLocale = null;
            }
        }

        // A locale stays null when the hint is short or Locale creation throws; in that case the
        // container's locale is used and the JVM default is left unchanged.
        if( this.appletLocale == null ) {
            System.out.println( CLASS_NAME + ".getLocale - - "+ "using system default" );

            this.appletLocale = super.getLocale();
        } else {
            // Only a locale built from the hint becomes the JVM default, so later
            // Locale.getDefault() callers see the page's choice. If setDefault is refused, the
            // failure is logged and the cached locale is still returned.
            try {
                // Set the JVM as the default locale
                Locale.setDefault( this.appletLocale );
            } catch( Exception ex ) {
                System.out.println( CLASS_NAME + ".getLocale - - "+ "Set default Locale failed with: " + ex.getMessage() );

                ex.printStackTrace();
            }
        }

        System.out.println( CLASS_NAME + ".getLocale - out - "+ "resolved - AppletLocale: " + this.appletLocale.toString() );

        return( this.appletLocale );
    }


    public String[][] getParameterInfo() {
        return( MMAppletInfo.getParameterInfo() );
    }


    public String getAppletInfo() {
        return( MMAppletInfo.getAppletInfo() );
    }


    /**
     * The order of the setup steps matters. Logging comes first because every later step logs. The
     * resource bundle needs getLocale(). initIsHidden must set isHidden before initClassLoadList
     * reads it, and initPreferences needs the parameters that initParameters builds.
     */
    public void init() {
        super.init();

        initLoggingSystem();

        this._log.log( CLASS_NAME + ".init() - lIn" );

        if( this._log.isInfoEnabled() )
            this._log.info( CLASS_NAME + ".init() - Inited logging system" );

        initResourcesBundle();

        initIsHidden();
        initClassLoadList();
        initParameters();
        initPreferences();

        // A trace level stored in preferences can override the logLevel parameter. It is applied
        // only when checkLevel reports false for the level number that MMLog.getLevel gives for
        // that name.
        String logLevel = this.preferencesManager.getLogSystemGlobalTraceLevel();

        this._log.log("Logging level preference: " + logLevel);
        if (logLevel != null && logLevel.trim().length() > 0) {
            int level = MMLog.getLevel(logLevel);
            if (!this._log.checkLevel(level))
                this._log.setLevel(logLevel);
        }

        // Any Throwable while setting up the content pane or creating the UI manager, including
        // the explicit null check, halts through stop() and returns early. uiManager may then be
        // null, and start() checks for that.
        try {
            if( this.isHidden )
                initHiddenApplet();
            else
                initVisibleApplet();

            /**
             *  Initialize the UI manager
             */
            this.uiManager = UIFactory.createUIManager( this.uiType, this );

            if( this.uiManager == null ) {
                this._log.error( "Missing uiManager instance - uiManager is null" );
                throw new IllegalStateException( "Missing uiManager instance - uiManager is null" );
            }

        } catch( Throwable th ) {
            this._log.fatal( CLASS_NAME + ".init() - out - Abort - abort and stop", th );

            stop();

            this._log.log( CLASS_NAME + ".init() - out - Fatal" );

            return;
        }

        /**
         *  Push main UI panel to content
         */
        initUIPanel( this.uiManager.getUIPanel() );
        // For visible applets the BorderLayout set in initAppletContentPane places this
        // unconstrained add in the center region.
        getContentPane().add( this.uiManager.getUIPanel() );

        if( this._log.isInfoEnabled() )
            this._log.info( CLASS_NAME + ".init() - Added UI panel" );

        // The mixer and conversion-table listings are built only when debug logging is enabled.
        if( this._log.isDebugEnabled() ) {
            this._log.debug( DeviceListHelper.printMixerFromSystem( null ).toString() );
            this._log.debug( DeviceListHelper.printConversionTable( null ).toString() );
        }

        // Climbs getParent() until it reaches the outermost container, so that a hidden applet can
        // also hide the top-level container that holds it.
        Component parentWC = getParent();
        for( ; parentWC.getParent() != null; parentWC = parentWC.getParent() ) {
        }

        // Hidden applets are made non-focusable and invisible at three levels: the applet, its
        // content pane and the outermost container.
        if( this.isHidden ) {
            setFocusable(false);
            setVisible(false);

            Container contentPane = getContentPane();
            contentPane.setFocusable(false);
            contentPane.setVisible(false);

            parentWC.setFocusable(false);
            parentWC.setVisible(false);
        }

        // [ JavaScript Key Dispatcher = BEGIN ]

        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Registered on the current KeyboardFocusManager, so it sees key events before they are
        // dispatched to components, until destroy() removes it.
        this.pageFocusDispatcher = new PageFocusKeyEventDispatcher( this );
        kfm.addKeyEventDispatcher( this.pageFocusDispatcher );

        // [ JavaScript Key Dispatcher = END ]

        // [ StuckFocus Key Processor = BEGIN ]

        this.stuckFocusPostProcessor = new StuckFocusKeyEventPostProcessor();
        // A post-processor runs after the focused component has handled a key event.
        kfm.addKeyEventPostProcessor( this.stuckFocusPostProcessor );

        // [ StuckFocus Key Processor = END ]

        testConversion();

        this._log.log( CLASS_NAME + ".init() - out" );
    }


    /**
     * Returns early, without setting started, when init left uiManager null.
     */
    public void start() {
        this._log.log( CLASS_NAME + ".start() - in" );

        super.start();

        if( this.uiManager == null ) {
            this._log.fatal( CLASS_NAME + ".start() - out - Missing uiManager instance - uiManager is null" );

            stop();

            this._log.log( CLASS_NAME + ".start() - out - Fatal" );

            return;
        }

        // This branch runs only while mpManager is still null. Once the manager has been assigned,
        // later start() calls skip creation and only log a runtime start.
        if( this.mpManager == null ) {
            try {
                /**
                 *  Initialize the MP manager
                 */
                this.mpManager = MPFactory.createMPManager( this.uiType, this );

                if( this.mpManager == null )
                    this._log.error(CLASS_NAME + ".start() - Create - Missing mpManager instance - mpManager is null");

                // The managers and controllers are linked in both directions so each side can
                // reach the other. Each controller link is skipped with a warning when the needed
                // controller is absent.
                this.mpManager.setUIManager( this.uiManager );
                this.uiManager.setMPManager( this.mpManager );

                if ( this.mpManager.getMPController() != null )
                    this.mpManager.getMPController().setUIController( this.uiManager.getUIController() );
                else
                    this._log.warn(CLASS_NAME + ".start() - Create - MP Controller does not exist");

                if ( this.uiManager.getUIController() != null )
                    this.uiManager.getUIController().setMPController( this.mpManager.getMPController() );
                else
                    this._log.warn(CLASS_NAME + ".start() - Create - UI Controller does not exist");


                // A missing UMS controller is only logged at this point; the second phase below
                // calls init on it.
                this.umsController = this.mpManager.getUMSController();

                if ( this.umsController == null )
                    this._log.warn(CLASS_NAME + ".start() - Create - UMS Controller does not exist");
                else if ( this._log.isDebugEnabled() )
                    this._log.debug( CLASS_NAME + ".start() - PreInit: " + this.umsController.toString() );
            } catch( Throwable th ) {
                this._log.fatal( CLASS_NAME + ".start() - out - Abort - abort and stop", th );

                stop();

                this._log.log( CLASS_NAME + ".start() - out - Fatal" );

                return;
            }

            // The second phase has its own try, so a failure while initializing the UMS controller
            // or the MP controller also halts through stop(). The UMS controller is initialized
            // before the MP controller, and the MP controller receives the manager that owns it.
            try {
                this.umsController.init( getAppletParameters() );

                if ( this._log.isDebugEnabled() )
                    this._log.debug( CLASS_NAME + ".start() - Inited: " + this.umsController.toString() );


                if ( this.mpManager.getMPController() != null )
                    this.mpManager.getMPController().init( mpManager );
                else
                    this._log.warn(CLASS_NAME + ".start() - Init - MP Controller does not exist");


                // Links the UI controller to the MP controller again after the MP controller's
                // init has run.
                if ( this.uiManager.getUIController() != null && this.mpManager.getMPController() != null )
                    this.uiManager.getUIController().setMPController( this.mpManager.getMPController() );
                else
                    this._log.warn(CLASS_NAME + ".start() - Create - UI Controller does not exist");
            } catch( Throwable th ) {
                this._log.fatal( CLASS_NAME + ".start() - out - Abort - abort and stop", th );

                stop();

                this._log.log( CLASS_NAME + ".start() - out - Fatal" );

                return;
            }
        } else {
            this._log.info( CLASS_NAME+".start() - Runtime Start event" );
        }

        int inChange = 0;

        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        this._log.log( CLASS_NAME + ".start() - Focus Owner: " + ( focusOwner == null ? "none" : focusOwner.getClass().getName() ) );

        // Switches the logger to DEBUG. The finally block then runs initLoggingSystem, which
        // reapplies the logLevel parameter when that parameter is present and valid; otherwise
        // DEBUG remains.
        try {
            this._log.log(CLASS_NAME + ".start() - Focus Release - Focus on first form field.");

            this._log.setLevel("DEBUG");
        } catch( Exception ex ) {
            this._log.error( CLASS_NAME + ".start() - Focus release via JavascriptUtils failed: " + ex, ex );
        } finally {

            this.initLoggingSystem();
        }

        focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        this._log.log( CLASS_NAME + ".start() - Focus Owner: " + ( focusOwner == null ? "none" : focusOwner.getClass().getName() ) );

        // Reached only when every step above has completed without an early return.
        this.started = true;

        this._log.log(CLASS_NAME + ".start() - out");
    }


    /**
     * Serves both as the applet lifecycle hook and as an internal halt, called from failures in
     * init and start and from quickplay, saveData, hasNewData and hasAudioData. The preferences
     * manager, UI manager, quickplay id and monitor are each checked for null before use.
     */
    public void stop() {
        this._log.log( CLASS_NAME + ".stop() - in" );

        /**
         *  Make sure we save preferences
         */
        if( this.preferencesManager != null && this.preferencesManager.isDirty() ) {
            try {
                this.preferencesManager.savePreferences();
                this._log.info( CLASS_NAME + ".stop() - Preferences saved" );
            } catch( Exception ex ) {
                if( this._log.isInfoEnabled() )
                    this._log.error(CLASS_NAME + ".stop() - Exception while saving preferences: " + ex.getMessage(), ex);
                else
                    this._log.error(CLASS_NAME + ".stop() - Exception while saving preferences: " + ex.getMessage() );
            }
        } else {
            this._log.info( CLASS_NAME + ".stop() - No change in preferences" );
        }

        // Halts any active play or record request through the UI controller.
        if( this.uiManager != null ) {
            /**
             *  Stop playback as well!
             */
            this.uiManager.getUIController().stopUIRequest( null, null );
        }

        // Applies only after a quickplay has set a message id. A status that is absent or starts
        // with "[err" is kept so the page can still read the error; any other status becomes
        // "[stop]".
        if( this.qplayMessageId != null ) {
            String qplayStatus = getQuickplayStatus();

            if( qplayStatus == null || qplayStatus.startsWith( "[err" ) )
                ;
            else
                setQuickplayStatus("[stop]");
        }

        // Nulling the monitor after closing it lets the private quickplay step park the monitor
        // before calling stop() and restore it afterwards.
        if( this.qplayProgMon != null ) {

            this.qplayProgMon.close();
            this.qplayProgMon = null;
        }

        if( this._log.isDebugEnabled() )
            this._log.debug(CLASS_NAME + ".stop() - Calling parent stop()");

        super.stop();

        if( this._log.isDebugEnabled() )
            this._log.debug(CLASS_NAME+".stop() - Called parent stop()");

        this._log.log( CLASS_NAME + ".stop() - out" );
    }


    /**
     * Removes the same dispatcher and post-processor that init registered. Otherwise they would
     * stay on the global focus manager after the applet is gone.
     */
    public void destroy() {
        this._log.log( CLASS_NAME + ".destroy() - in" );

        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.removeKeyEventDispatcher( this.pageFocusDispatcher );
        kfm.removeKeyEventPostProcessor( this.stuckFocusPostProcessor );
        this.pageFocusDispatcher = null;
        this.stuckFocusPostProcessor = null;

        super.destroy();

        this._log.log( CLASS_NAME + ".destroy() - out" );
    }


    /**
     * Creates the logger when it is missing. The "logLevel" parameter is applied only when
     * MMLog.getLevel maps it to a non-negative level, so an unknown name leaves the current level
     * unchanged.
     */
    private void initLoggingSystem() {
        if( this._log == null )
            this._log = MMLog.Factory.getInstance();

        String logLevel = getParameter( "logLevel", null );

        this._log.log( "Logging level parameter: " + logLevel );
        if( logLevel != null && MMLog.getLevel( logLevel ) >= 0 )
            this._log.setLevel( logLevel );
    }


    /**
     * Creates the shared bundle with the resolved locale and then keeps the instance that
     * getInstance returns.
     */
    private void initResourcesBundle() {
        MediaMasterResourceBundle.createInstance( getLocale() );
        this.resources = MediaMasterResourceBundle.getInstance();
    }


    /**
     * Defaults to "player" when guiType is absent, empty or the text "null". Matching ignores
     * case, so "HIDDEN" also selects the hidden UI.
     */
    private void initIsHidden() {
        String type = getParameter( "guiType", "player" );

        if( type.equalsIgnoreCase( "hidden" ) ) {
            this.isHidden = true;

            this.uiType = "hidden";
        } else if( type.equalsIgnoreCase( "playItem" ) ) {
            this.isPlayIt = true;

            this.uiType = "playItem";
        } else if( type.equalsIgnoreCase( "player" ) ) {
            this.uiType = "player";
        } else if( type.equalsIgnoreCase( "recorder" ) ) {
            this.uiType = "recorder";
        } else if( type.equalsIgnoreCase( "recordItem" ) ) {
            this.uiType = "recordItem";
        } else {
            this._log.warn( CLASS_NAME + ".initIsHidden() - Unknown UI Type value: " + type );
        }
    }


    /**
     * Example: the 9 common names plus the 1 hidden name give 10 entries; plus the 2 visible names
     * they give 11.
     */
    private void initClassLoadList() {
        int totCnt = COMMON_LOAD_LIST.length;

        if( this.isHidden )
            totCnt += HIDDEN_LOAD_LIST.length;
        else
            totCnt += VISIBLE_LOAD_LIST.length;

        int cmnCnt = COMMON_LOAD_LIST.length;

        this.classLoadList = new String[totCnt];

        for( int i = 0; i < cmnCnt; ++ i )
            this.classLoadList[i] = COMMON_LOAD_LIST[i];

        String extList[] = VISIBLE_LOAD_LIST;

        if( this.isHidden )
            extList = HIDDEN_LOAD_LIST;

        // totCnt is reused here as the length of the appended list.
        totCnt = extList.length;

        if( totCnt > 0 )
            System.arraycopy( extList, 0, this.classLoadList, cmnCnt, totCnt );
    }


    /**
     * Every source and target field defaults to "" except the two message ids, which default to
     * null so their absence can be tested.
     */
    private void initParameters() {
        this.parameters = new AppletParameters();

        this.parameters.setProfileId( getParameter( "profileId", "" ) );
            this.parameters.setUIType( getParameter( "guiType", "player" ) );

        this.parameters.setPrimaryExtension( getParameter( "primaryExt", "" ) );
        this.parameters.setAllowSaving( getParameter( "allowSaving", Boolean.TRUE.toString() ) );
        this.parameters.setAllowLoading( getParameter( "allowLoading", Boolean.TRUE.toString() ) );

        this.parameters.setSourceURL( getParameter( "srcUrl", "" ) );
        this.parameters.setSourceMIME( getParameter( "srcMime", "" ) );

        this.parameters.setSourceTIME( getParameter( "srcTime", "" ) );

        this.parameters.setSourceBYTE( getParameter( "srcLen", "" ) );
        this.parameters.setSourceSLEV( getParameter( "srcSecLev", "" ) );
        this.parameters.setSourceDEVICE( getParameter( "srcDevice", "" ) );

        this.parameters.setTargetURL( getParameter( "tgtUrl", "" ) );
        this.parameters.setTargetMIME( getParameter( "tgtMime", "" ) );

        this.parameters.setTargetTIME( getParameter( "tgtTime", "" ) );
        this.parameters.setTargetMINTIME( getParameter( "tgtVTime", "" ) );

        this.parameters.setTargetBYTE( getParameter( "tgtLen", "" ) );
        this.parameters.setTargetSLEV( getParameter( "tgtSecLev", "" ) );
        this.parameters.setTargetDEVICE( getParameter( "tgtDevice", "" ) );

                    //  Extract some source parameters
        MediaParameters srcParms = this.parameters.getSourceParameters();

        srcParms.setParamMSId( getParameter( "srcMSID", "" ) );
        srcParms.setParamId( getParameter( "srcMID", null ) );

                    //  Extract some Target parameters
        MediaParameters tgtParms = this.parameters.getTargetParameters();

        tgtParms.setParamId( getParameter( "tgtMID", null ) );

        // The target MS id is forced to "1" only when a target message id was given.
        if( tgtParms.getParamId() != null )
            tgtParms.setParamMSId( "1" );

        // When the page supplies no cookies, the marker "-NO-COOKIE-PARAM-" is stored instead of
        // null.
        setCookiesString( getParameter( "cookiesString", "-NO-COOKIE-PARAM-" ) );

        this._log.log( CLASS_NAME + ".initParameters() - SourceUrl: " + this.parameters.getSourceURL() );
        this._log.log( CLASS_NAME + ".initParameters() - TargetUrl: " + this.parameters.getTargetURL() );
    }


    /**
     * init calls this after initParameters, so parameters is set. The else branch would pass an
     * empty profile id.
     */
    private void initPreferences() {
        if( this.parameters != null )
            this.preferencesManager = new PreferencesManager( this.parameters.getProfileId(), this.parameters );
        else
            this.preferencesManager = new PreferencesManager( "", this.parameters );
    }


    /**
     * Hidden applets need no content-pane setup here. init hides them after the UI panel is added.
     */
    private void initHiddenApplet() {
    }


    /**
     * Decides only whether the existing content pane gets a layout or is hidden.
     */
    private void initVisibleApplet() {
        boolean allocate = false;
        boolean layout = false;

        if (! this.isHidden && ! this.isPlayIt )
            layout = true;
        initAppletContentPane( allocate, layout );
    }


    /**
     * A JPanel is created only when getContentPane returns null. The visible path sets a
     * BorderLayout with 2-pixel gaps, and the hidden path makes the pane invisible.
     */
    private void initAppletContentPane( boolean clear, boolean layout ) {
            //  Make sure we have a content pane
        if( null == getContentPane() )
            setContentPane( makeContentPane() );
        else
            this._log.log( CLASS_NAME + ".initAppletContentPane() - Already has a ContentPane: " + getContentPane().getClass().getName() );

        Container content = getContentPane();

        if ( this.isHidden ) {
            this._log.info("Hidding Applet\n");
            content.setVisible( false );
        }
        else {
            this._log.info("Set Layout");
            content.setLayout( new BorderLayout( 2, 2 ) );
        }
    }


    /**
     * Returns at once for a null panel and otherwise leaves the panel unchanged.
     */
    private void initUIPanel( UIPanel panel ) {
        if( panel == null )
            return;
    }


    private Container makeContentPane() {
        this._log.log( CLASS_NAME + ".makeContentPane() - Allocating ContentPane" );

        return new JPanel();
    }


    /**
     * A missing value, an empty string or the text "null" in any letter case all count as absent
     * and yield defaultValue. Example: srcUrl="NULL" yields "". With a null default the result can
     * be null.
     */
    public String getParameter( String name, String defaultValue ) {
        String value = getParameter( name );

        if( value == null ) {
            this._log.info( CLASS_NAME + ".getParameter() - Parameter not found: " + name + ", using default: " + defaultValue );

            value = defaultValue;
        } else if( value.length() < 1 || value.equalsIgnoreCase( "null" ) ) {
            this._log.info( CLASS_NAME + ".getParameter() - Parameter Does Not Exist: " + name + ", using default: " + defaultValue );

            value = defaultValue;
        }

        return value;
    }


    public AppletParameters getAppletParameters() {
        return this.parameters;
    }


    public PreferencesManager getPreferencesManager() {
        return this.preferencesManager;
    }


    public String getCookiesString() {
        return this.cookiesString;
    }


    public UIManager getUIManager() {
        return this.uiManager;
    }


    public MPManager getMPManager() {
        return this.mpManager;
    }


    /**
     * Rejects null by returning false. EventListenerList keeps duplicates, so a listener added
     * twice is called twice.
     */
    public boolean addAppletLifeCycleListener( AppletLifeCycleListener listener ) {
        if( listener == null )
            return( false );

        this.eventListenerList.add( AppletLifeCycleListener.class, listener );

        return( true );
    }


    /**
     * A null listener counts as success. Removing a listener that was never added changes nothing.
     */
    public boolean removeAppletLifeCycleListener( AppletLifeCycleListener listener ) {
        if( listener == null )
            return( true );

        this.eventListenerList.remove( AppletLifeCycleListener.class, listener );

        return( true );
    }


    /**
     * Returns the shared empty array when no listener is registered. Otherwise it returns one
     * result per listener, and -1 stands for a null entry.
     */
    public int[] fireAppletLifeCycleEvent( AppletLifeCycleEvent event ) {
        if( this.eventListenerList.getListenerCount( AppletLifeCycleListener.class ) <= 0 )
            return( AppletLifeCycleProducer.ZERO_LENGTH_ARRAY );

        AppletLifeCycleListener listeners[] = this.eventListenerList.getListeners( AppletLifeCycleListener.class );

        if( listeners.length <= 0 )
            return( AppletLifeCycleProducer.ZERO_LENGTH_ARRAY );

        int results[] = new int[ listeners.length ];

        for( int i = 0, len = results.length; i < len; ++ i ) {
            AppletLifeCycleListener listener = listeners[i];

            if( listener != null )
                results[i] = listener.appletLifeCycleEvent( event );
            else
                results[i] = -1;
        }

        return( results );
    }


    /**
     * Every status write goes through this synchronized setter.
     */
    private synchronized void setQuickplayStatus( String status ) {
        this.qplayStatus = status;
    }


    /**
     * A null event is ignored, and a missing type is treated as ERROR_MSG. INFOR_MSG events leave
     * the status unchanged. Any type other than a "[stop" CUSTOM event or INFOR_MSG stores
     * "[error]message=" plus the localized text for the key and parameters, then closes the
     * monitor.
     */
    public void updateQuickplayStatus( MediaMasterEvent event ) {
        if( event == null )
            return;

        MediaMasterEvent.Type type = event.getEventType();

        this._log.log( CLASS_NAME + "updateQuickplayStatus() - Event Type: " + ( type == null ? "null" : type.toString() ) );

        if( type == null ) {
            this._log.error( CLASS_NAME + "updateQuickplayStatus() - Missing Event Type" );
            type = MediaMasterEvent.Type.ERROR_MSG;
        }

        String status = event.getEventReportKey();

        this._log.log( "updateQuickplayStatus() - Event Report Key/Message " + status );

        // A CUSTOM event whose key starts with "[stop" becomes the status as it stands. Example:
        // key "[stop]" is stored as "[stop]".
        if( type.equals( MediaMasterEvent.Type.CUSTOM ) && status != null && status.startsWith( "[stop" ) ) {
            setQuickplayStatus( status );

            if( this.qplayProgMon != null ) {
                this.qplayProgMon.close();
                this.qplayProgMon = null;
            }

            return;
        }

        if( this._log.isInfoEnabled() )
            this._log.log(CLASS_NAME + "updateQuickplayStatus() - Writing out error: " + type + ", Key: " + event.getEventReportKey() );


        if( type.equals(MediaMasterEvent.Type.INFOR_MSG )) {

            return;
        }

        setQuickplayStatus( "[error]message=" + this.resources.getString( event.getEventReportKey(), event.getEventReportParameters() ));

        if( this.qplayProgMon != null ) {
            this.qplayProgMon.close();
            this.qplayProgMon = null;
        }
    }


    public String getQuickplayStatus() {
        return this.qplayStatus;
    }


    /**
     * Works only for a hidden UI. It checks the URL and readiness, opens a progress monitor,
     * obtains a message id (cached on replay, otherwise from QuickplayUtils) and plays it through
     * the private quickplay(id). The resulting duration is turned into a status string, which is
     * stored and also returned.
     */
    public String quickplay( String qplayUrl, String qplayMessageOID, String parmKey, String idKey ) {
        long millis0 = System.currentTimeMillis();
        long millis1 = millis0;
        long millis2 = millis0;

        if( this._log.isInfoEnabled() )
            this._log.info(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - in - QPUrl: " + qplayUrl + ", Message OID: " + qplayMessageOID + ", Message Key: " + parmKey + ", FreeMsg Key: " + idKey );

        if( !"hidden".equalsIgnoreCase( this.uiType ) ) {
            this._log.warn(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - UI Type is not Hidden - Can't play - Type: " + this.uiType + ", Wanted: " + "hidden" );

            Object args[] = { this.uiType };

            setQuickplayStatus( new String( "[error]message=" + this.resources.getString( "qplay.error.invalid.ui.type", args ) ) );

            return( getQuickplayStatus() );
        }

        if( qplayUrl == null || qplayUrl.length() <= 0 ) {
            this._log.warn(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - Invalid QuickPlay Url - Can't play" );

            setQuickplayStatus( new String( "[error]message=" + this.resources.getString( "qplay.error.missing.request.url" ) ) );

            return( getQuickplayStatus() );

        } else if( qplayUrl.startsWith( "." ) || qplayUrl.startsWith( ".." ) ) {
            this._log.warn(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - Invalid QuickPlay Url - Relative Url - Can't play - Url: " + qplayUrl );

            setQuickplayStatus( new String( "[error]message=" + this.resources.getString( "qplay.error.invalid.request.url" ) ) );

            return( getQuickplayStatus() );

        } else if( qplayUrl.startsWith( "/" ) || qplayUrl.startsWith( "\\" ) ) {
            this._log.warn(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - Invalid QuickPlay Url - Absolute Url - Can't play - Url: " + qplayUrl );

            setQuickplayStatus( new String( "[error]message=" + this.resources.getString( "qplay.error.invalid.request.url" ) ) );

            return( getQuickplayStatus() );
        }

        // A missing OID only disables replay detection; playback still proceeds.
        if( qplayMessageOID == null || qplayMessageOID.length() <= 0 )
            this._log.warn(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - Invalid QuickPlay OID - Can't detect replay: " + qplayMessageOID );


        /**
         *  Lets make sure all systems are ready
         */
        if( this.uiManager == null ) {
            this._log.warn(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - Missing UI Manager - Can't play" );

            setQuickplayStatus( new String( "[error]message=" + this.resources.getString( "qplay.error.missing.ui.manager" ) ) );

            return( getQuickplayStatus() );

        } else if( this.mpManager == null ) {
            this._log.warn(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - Missing MP Manager - Can't play" );

            setQuickplayStatus( new String( "[error]message=" + this.resources.getString( "qplay.error.missing.mp.manager" ) ) );

            return( getQuickplayStatus() );

        } else if( this.umsController == null ) {
            this._log.warn(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - Missing UMS Controller - Can't play" );

            setQuickplayStatus( new String( "[error]message=" + this.resources.getString( "qplay.error.missing.ums.controller" ) ) );

            return( getQuickplayStatus() );
        } else if( this.umsController.getSourceURLService() == null ) {
            this._log.warn(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - Missing UMS Source URL Service - Can't play" );

            setQuickplayStatus( new String( "[error]message=" + this.resources.getString( "qplay.error.missing.ums.source" ) ) );

            return( getQuickplayStatus() );
        }


        long millis3 = System.currentTimeMillis();

        // millis0 marks the start of the call and millis1 the previous checkpoint, so each log
        // line shows the time of this step followed by the running total.
        printTimeElapsed( millis0, millis1, millis3, CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - Time Elapsed - Parameters Check Time: " );

        millis1 = millis3;
        millis2 = millis3;


        ProgressMonitor progMon = null;

        // The range is 0 to 100. Progress is set to 10 once the id is known, rises from 20 to 65
        // inside the private step, and reaches 75 after playback is requested.
        progMon = new ProgressMonitor(
                    this.uiManager.getUIController().getUIPanel(),
                    new JLabel( this.resources.getString( "qplay.infor.progmon.monitor.operation.main.text" ) ),
                    this.resources.getString( "qplay.infor.progmon.monitor.step.message.id.text" ),
                    0,
                    100
                    );

        // After 225 ms the monitor estimates the total time and shows the dialog if the work is
        // predicted to take longer than 385 ms.
        progMon.setMillisToDecideToPopup( 225 );
        progMon.setMillisToPopup( 385 );

        // Closes any earlier dialog so that only one stays open.
        if( this.qplayProgMon != null )
            this.qplayProgMon.close();
        this.qplayProgMon = progMon;

        String pid = null;

        // Replay detection: an OID equal to the last one reuses the cached message id. A different
        // or first OID is recorded and a new id is fetched. Example: two calls with OID "A"
        // contact the server once.
        if(
                qplayMessageOID != null
                && this.qplayMessageOID != null
        ) {
            if( qplayMessageOID.equals( this.qplayMessageOID ) ) {
                //  Replay condition!
                pid = this.qplayMessageId;
            } else {
                this.qplayMessageOID = qplayMessageOID;
            }
        } else if( qplayMessageOID != null ) {
            this.qplayMessageOID = qplayMessageOID;
        }

        if( pid == null ) {
            try {
                // The previous message id is passed along with the cookies and the two key names
                // in the server request.
                pid = QuickplayUtils.getMessageId( qplayUrl, getCookiesString(), parmKey, idKey, this.qplayMessageId );

            } catch( Exception ex ) {
                this._log.error( CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - QPlay Server Error: " + ex.getMessage(), ex );

                setQuickplayStatus( new String( "[error]message=" + this.resources.getString( "qplay.error.message.id.request.failed" ) ) );

                this.qplayProgMon.close();
                this.qplayProgMon = null;

                return( getQuickplayStatus() );
            }
        } else {
            this._log.log(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - QPlay detected replay condition");
        }

        millis3 = System.currentTimeMillis();

        printTimeElapsed( millis0, millis1, millis3, CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - Time Elapsed - Fetch and Setup MessageId for playback: " );

        millis1 = millis3;
        millis2 = millis3;

        this.qplayProgMon.setProgress( 10 );

        // A null or empty id from the server ends with the same message as a failed request.
        if( pid == null || pid.length() <= 0 ) {
            this._log.error(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - QPlay Error - could not get messageId");

            setQuickplayStatus( new String( "[error]message=" + this.resources.getString( "qplay.error.message.id.request.failed" ) ) );

            this.qplayProgMon.close();
            this.qplayProgMon = null;

            return( getQuickplayStatus() );
        }

        // Cached before playback, so a later replay reuses it and stop() knows a quickplay is
        // active.
        this.qplayMessageId = pid;

        long duration = quickplay( pid );

        millis3 = System.currentTimeMillis();

        printTimeElapsed( millis0, millis1, millis3, CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - Time Elapsed - Quickplay Message playback start: " );

        millis1 = millis3;
        millis2 = millis3;

        this.qplayProgMon.setProgress( 75 );

        // A positive duration in ms gives "[play]", 0 gives "[stop]" plus an info report, and a
        // negative value gives "[error]" with the code. Example: parmKey "msgId", pid "77" and
        // 4200 give "[play]msgId=77&duration=4200". On play, the monitor stays open until
        // isPlaying() sees active playback.
        if( duration > 0 )
            setQuickplayStatus( new String( "[play]" + parmKey + "=" + pid + "&duration=" + Long.toString( duration ) ) );
        else if( duration == 0 ) {
            MediaMasterEvent event = new MediaMasterEvent( this, "qplay.infor.stream.duration.nothing.to.play", ( Object[] )null, MediaMasterEvent.Type.INFOR_MSG );

            this.qplayProgMon.close();
            this.uiManager.getUIController().mediaMasterReport( event );

            setQuickplayStatus( new String( "[stop]" + parmKey + "=" + pid + "&duration=" + Long.toString( duration ) ) );
        } else {
            Object args[] = {Long.toString( duration )};

            setQuickplayStatus(new String("[error]" + parmKey + "=" + pid + "&message=" + this.resources.getString("qplay.error.failed.with.code", args)));

            this.qplayProgMon.close();
        }

        millis3 = System.currentTimeMillis();

        printTimeElapsed( millis0, millis0, millis3, CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - Time Elapsed - Total: " );

        if(this._log.isInfoEnabled())
            this._log.info(CLASS_NAME + ".play(url,msgOId,OIdParm,IdParm) - out - QPUrl: " + qplayUrl + ", Message OID: " + qplayMessageOID + ", Message Key: " + parmKey + ", FreeMsg Key: " + idKey + ", return value: " + qplayStatus );

        return( getQuickplayStatus() );
    }


    /**
     * Needs qplayProgMon to be set by the caller. Returns -1 when the id or a manager is missing,
     * the source update fails or the play request throws. Returns 0 when no statistics exist or
     * the duration is not positive, and otherwise the estimated duration in ms after requesting
     * playback.
     */
    private long quickplay( String qplayMsgId ) {
        long millis0 = System.currentTimeMillis();
        long millis1 = millis0;
        long millis2 = millis0;

        if( this._log.isInfoEnabled() )
            this._log.info( CLASS_NAME + ".play( id ) - in - MessageId: " + qplayMsgId );

        if( qplayMsgId == null || qplayMsgId.length() <= 0 ) {
            if( this._log.isInfoEnabled() )
                this._log.info( CLASS_NAME + ".play( id ) - out - Invalid message Id - Can't play" );

            return( -1 );
        }

        /**
         *  Lets make sure all systems are ready
         */
        if( this.uiManager == null ) {
            if( this._log.isInfoEnabled() )
                this._log.info( CLASS_NAME + ".play( id ) - out - Missing UI Manager - Can't play" );

            return( -1 );
        } else if( this.umsController == null ) {
            if( this._log.isInfoEnabled() )
                this._log.info( CLASS_NAME + ".play( id ) - out - Missing UMS Controller - Can't play" );

            return( -1 );
        } else if( this.umsController.getSourceURLService() == null ) {
            if( this._log.isInfoEnabled() )
                this._log.info( CLASS_NAME + ".play( id ) - out - Missing UMS Source URL Service - Can't play" );

            return( -1 );
        }

        long millis3 = System.currentTimeMillis();

        printTimeElapsed( millis0, millis1, millis3, CLASS_NAME + ".play( id ) - Time Elapsed - Parameters Check: " );

        millis1 = millis3;
        millis2 = millis3;

        // The monitor's note switches to the statistics step while the UMS controller loads the
        // source for this id.
        this.qplayProgMon.setProgress( 20 );
        this.qplayProgMon.setNote( this.resources.getString( "qplay.infor.progmon.monitor.step.message.stats.text" ) );

        // A negative result aborts. A positive result first halts any current playback, and zero
        // continues straight to the statistics.
        int result = this.umsController.updateSourceFromId( qplayMsgId );

        this.qplayProgMon.setProgress( 40 );

        if( result < 0 ) {
            this._log.warn( CLASS_NAME + ".play( id ) - out - Could not update id - Can't play" );

            return( -1 );
        } else if( result != 0 ) {
            // isPlaying() and stop() both close and clear qplayProgMon. Parking the monitor here
            // and restoring it afterwards keeps the quickplay progress dialog open while the
            // previous playback is halted. stop() also saves dirty preferences and rewrites a
            // non-error quickplay status to "[stop]"; the caller overwrites that later.
            ProgressMonitor savePM = this.qplayProgMon;
            this.qplayProgMon = null;
            if( isPlaying() ) {
                stop();
            }
            this.qplayProgMon = savePM;
        }

        millis3 = System.currentTimeMillis();

        printTimeElapsed( millis0, millis1, millis3, CLASS_NAME + ".play( id ) - Time Elapsed - Source Update: " );

        millis1 = millis3;
        millis2 = millis3;

        this.qplayProgMon.setProgress( 45 );

        int cnt = 0;
        long duration = -1;

        // The boolean form of getSourcesTotalStats is called first, and its non-null result allows
        // the duration to be read from the no-argument form.
        if(
                this.umsController.getSourcesTotalStats( true ) != null
        ) {
            duration = this.umsController.getSourcesTotalStats().getDurationMillis();

            cnt = 1;
        }

        millis3 = System.currentTimeMillis();

        printTimeElapsed( millis0, millis1, millis3, CLASS_NAME + ".play( id ) - Time Elapsed - Source stats Update: " );

        millis1 = millis3;
        millis2 = millis3;

        this.qplayProgMon.setProgress( 50 );

        // Returning 0 here leads to the same "[stop]" status in the caller as a non-positive
        // duration.
        if( cnt == 0 ) {
            printTimeElapsed( millis0, millis0, System.currentTimeMillis(), CLASS_NAME + ".play( id ) - out - Time Elapsed - Total: " );

            if( this._log.isInfoEnabled() )
                this._log.info( CLASS_NAME + ".play( id ) - out - missing statistics - Not playing: " + cnt );

            return( 0 );
        }

        try {
            // A non-positive duration is returned as 0 without a play request, and the caller
            // reports it as nothing to play.
            if( duration <= 0 ) {
                this._log.info( CLASS_NAME + ".play( id ) - out - Playing Duration Estimate(Corrected): " + duration + "(" + 0L + ")" );

                duration = 0;
            } else {
                this.qplayProgMon.setNote( this.resources.getString( "qplay.infor.progmon.monitor.step.message.download.text" ) );
                this.qplayProgMon.setProgress( 65 );

                // Playback is handed to the UI controller with null arguments, and the method
                // returns without waiting for it.
                this.uiManager.getUIController().delegatePlayUIRequest( null, null );

                millis3 = System.currentTimeMillis();

                printTimeElapsed( millis0, millis1, millis3, CLASS_NAME + ".play( id ) - Time Elapsed - Play Requested: " );

                millis1 = millis3;
                millis2 = millis3;

                printTimeElapsed( millis0, millis0, millis3, CLASS_NAME + ".play( id ) - out - Time Elapsed - Total: " );

                if( this._log.isInfoEnabled() )
                    this._log.info(CLASS_NAME + ".play( id ) - out - Playing Duration Estimate: " + duration );
            }

            return( duration );
        } catch( Exception ex ) {
            this._log.error( CLASS_NAME + ".play( id ) - out - Exception while attempting to play: " + ex.getMessage(), ex );
        }

        return( -1 );
    }

    /**
     * Plays the source already loaded in the UMS controller without fetching a new id. Returns -1
     * when a manager is missing, otherwise 0, even when the play request throws, because that
     * exception is only printed.
     */
    public long quickplay() {
        long millis0 = System.currentTimeMillis();
        long millis1 = millis0;
        long millis2 = millis0;

        if (this._log.isInfoEnabled() )
            this._log.info( CLASS_NAME + ".play() - in ");

        /**
         *  Lets make sure all systems are ready
         */
        if( this.uiManager == null ) {
            if( this._log.isInfoEnabled() )
                this._log.info( CLASS_NAME + ".play( id ) - out - Missing UI Manager - Can't play" );

            return( -1 );
        }

        if( this.umsController == null ) {
            if( this._log.isInfoEnabled() )
                this._log.info( CLASS_NAME + ".play( id ) - out - Missing UMS Controller - Can't play" );

            return( -1 );
        }

        if( this.umsController.getSourceURLService() == null ) {
            if( this._log.isInfoEnabled() )
                this._log.info( CLASS_NAME + ".play( id ) - out - Missing UMS Source URL Service - Can't play" );

            return( -1 );
        }

        // Halting current playback first also saves dirty preferences and may rewrite the
        // quickplay status to "[stop]".
        if ( this.isPlaying() ) {
            this.stop();
        }

        try {
            this._log.info( CLASS_NAME + ".play() . calling DelegatePlayUIRequest" );
            this.uiManager.getUIController().delegatePlayUIRequest( null, null );
        } catch ( Exception ex ){
            this._log.info( CLASS_NAME + ".play(): Caught exception while calling play request" );
            ex.printStackTrace();
        }

        return( 0 );
    }


    /**
     * Playback counts as active when the MP controller is in renderer mode with status ACTIVE or
     * PAUSED. If that test fails and a quickplay id exists, a status starting with "[play" also
     * counts as playing. Without an MP manager or controller the answer is false.
     */
    public boolean isPlaying() {
        if( this._log.isInfoEnabled() )
            this._log.info( CLASS_NAME + ".isPlaying() - in" );

        boolean isPlaying = false;

        if( this.mpManager != null && this.mpManager.getMPController() != null ) {
            isPlaying = this.mpManager.getMPController().isMediaModeRenderer();

            if( isPlaying ) {
                int status = this.mpManager.getMPController().getStatus();

                // Only statuses 1 and 2 count as playing
                if( status != MPController.MEDIA_OP_STATUS_ACTIVE && status != MPController.MEDIA_OP_STATUS_PAUSED )
                    isPlaying = false;

                if( this._log.isInfoEnabled() )
                    this._log.info( CLASS_NAME + ".isPlaying() - Checking mediaopstatus of MP Controller: Status: " + status + ", Playing: " + isPlaying );

                // Seeing real playback closes the quickplay progress dialog. This is where the
                // monitor of a successful "[play]" quickplay is dismissed.
                if( isPlaying && this.qplayProgMon != null ) {
                    this.qplayProgMon.close();
                    this.qplayProgMon = null;
                }

                if(
                        this.qplayMessageId != null
                        && ! isPlaying
                ) {
                    String message = getQuickplayStatus();

                    if( message != null && message.startsWith( "[play" ) )
                        isPlaying = true;

                    if( this._log.isInfoEnabled() )
                        this._log.log( CLASS_NAME + ".isPlaying() - Checking qplayStatus on non-playopstatus: Status: " + getQuickplayStatus() + ", Playing: " + isPlaying );
                }
            } else if( this.qplayMessageId != null ) {
                String message = getQuickplayStatus();

                if( message != null && message.startsWith( "[play" ) )
                    isPlaying = true;

                this._log.log( CLASS_NAME + ".isPlaying() - Checking qplayStatus: Status: " + getQuickplayStatus() + ", Playing: " + isPlaying );
            }

            if( this._log.isInfoEnabled() )
                this._log.info( CLASS_NAME + ".isPlaying() - out - Checking mediamode of MP Controller: " + isPlaying );

            return( isPlaying );
        }

        if( this._log.isInfoEnabled() )
            this._log.info( CLASS_NAME + ".isPlaying() - out - not playing" );

        return( false );
    }


    public boolean isStarted() {
        return( this.started );
    }


    public void setSecurityLevel( int level ) {
    }


    public void setAllowFileOpen( boolean open ) {
    }


    public void setAllowFileSaveAs( boolean saveas ) {
    }


    /**
     * Halts playback and recording through stop() first. Returns true when there is no UMS
     * controller or no targets, and otherwise the result of uploading the targets.
     */
    public boolean saveData() {
        this._log.info( CLASS_NAME + ".saveData() - in" );

        stop();

        if( this.umsController == null ) {
            this._log.info( CLASS_NAME + ".saveData() - out - No UMS Controller - true" );

            return( true );
        }

        if( this.umsController.getTargets() != null ) {
            boolean saved = this.umsController.uploadTargets();

            this._log.warn( CLASS_NAME + ".saveData() - out - Upload Performed: " + saved );

            return( saved );
        } else {
            this._log.info( CLASS_NAME + ".saveData() - out true" );

            return( true );
        }
    }


    /**
     * Follows the same steps as saveData() but passes altURL to the upload.
     */
    public boolean saveData( String altURL ) {
        this._log.info( CLASS_NAME + ".saveData(" + altURL + ") - in" );

        stop();

        if ( this.umsController == null ) {
            this._log.info( CLASS_NAME + ".saveData(altUrl) - out - No UMS Controller - true" );
            return true;
        }
        if (this.umsController.getTargets() != null ) {
            boolean saved = this.umsController.uploadTargets( altURL );

            this._log.warn( CLASS_NAME + ".saveData(altUrl) - out - Upload Performed: " + saved );

            return( saved );
        } else {
            this._log.info( CLASS_NAME + ".saveData(altUrl) - out true" );
            return true;
        }
    }


    /**
     * Calls stop() before asking the UMS controller, and answers false when no controller exists.
     */
    public boolean hasNewData() {
        stop();

        if( this.umsController == null ) {
            this._log.warn( CLASS_NAME + ".hasNewData() - out - No UMS Controller - New Data: false" );

            return( false );
        }

        boolean hasNew = this.umsController.hasNewData();

        this._log.log( CLASS_NAME + ".hasNewData() - out - New Data: " + hasNew );

        return( hasNew );
    }


    /**
     * True when the UMS controller returns a non-null result from getSources, after stop() has
     * run.
     */
    public boolean hasAudioData() {
        stop();

        if( this.umsController == null ) {
            this._log.warn( CLASS_NAME + ".hasAudioData() - out - No UMS Controller - Audio Data: false" );

            return (false );
        }

        boolean hasNew = ( this.umsController.getSources() != null );

        this._log.log( CLASS_NAME + ".hasAudioData() - out - Audio Data: " + hasNew );

        return( hasNew );
    }


    /**
     * Calls the page's JavaScript function setAppletRecordingInProgress with no arguments.
     * Failures are printed and swallowed, so the caller continues.
     */
    public void setRecordingInProgress () {
        Object[] args = null;
        try {
            JavascriptUtils.call( this, "setAppletRecordingInProgress", args, false );
        } catch ( Exception ex ){
            this._log.log( CLASS_NAME + ".setRecordingInProgress() : Caught exception while trying to set Recording in progress");
            ex.printStackTrace();
        }
    }

    /**
     * Calls the page function setAppletRecordingStopped in the same way, also swallowing failures.
     */
    public void setRecordingStopped () {
        Object[] args = null;
        try {
            JavascriptUtils.call( this, "setAppletRecordingStopped", args, false );
        } catch ( Exception ex ){
            this._log.log( CLASS_NAME + ".setRecordingStopped() : Caught exception while trying to set Recording Stopped");
            ex.printStackTrace();
        }
    }

    public void setPageDirty() {
    }

    /**
     * Logs the value on entry and again after storing it.
     */
    public void setCookiesString( String cookiesString ) {
        if( this._log.isInfoEnabled() )
            this._log.info( CLASS_NAME + ".setCookiesString() - in - Cookies: " + cookiesString );

        this.cookiesString = cookiesString;

        this._log.log( CLASS_NAME + ".setCookiesString() - out - Cookies: " + this.cookiesString );
    }


    /**
     * Logs the label, then the time since millis1, then the total in brackets. Example:
     * millis0=1000, millis1=1200 and millis2=1500 produce "label300 [500]".
     */
    private void printTimeElapsed( long millis0, long millis1, long millis2, String label ) {
        this._log.log( ( label ) + ( millis2 - millis1 ) + " [" + ( millis2 - millis0 ) + "]" );
    }


    /**
     * Runs once at the end of init. It round-trips a two-byte sample through SampleConversion's
     * big-endian pair and then its little-endian pair, logging the bytes before and after each, so
     * a mismatch between read and write shows in the log.
     */
    private void testConversion() {

        byte[] arr1 = { (byte)0x85, 0x17 };
        byte[] arr2 = { 0x17, (byte)0x85 };

        byte[] arr3 = new byte[ arr1.length ];
        byte[] arr4 = new byte[ arr2.length ];

        this._log.log( CLASS_NAME + ".testConversion() - Read BIG 1 Init: " + Integer.toHexString( (int)arr1[0] ) + ", " + Integer.toHexString( (int)arr1[1] ) );

        int i = SampleConversion.byteToIntBE( arr1, 0, 2, true );
        this._log.log( CLASS_NAME + ".testConversion() - Read BIG 1: " + i );

        SampleConversion.intToByteBE( arr3, 0, 2, true, i );

        this._log.log( CLASS_NAME + ".testConversion() - Read BIG 1 Rest: " + Integer.toHexString( (int)arr3[0] ) + ", " + Integer.toHexString( (int)arr3[1] ) );

        this._log.log( CLASS_NAME + ".testConversion() - Read LIT 1 Init: " + Integer.toHexString( (int)arr2[0] ) + ", " + Integer.toHexString( (int)arr2[1] ) );

        int j = 0;
        i = SampleConversion.byteToIntLE( arr2, 0, 2, true );
        this._log.log( CLASS_NAME + ".testConversion() - Read LIT 1: " + i );

        SampleConversion.intToByteLE( arr4, 0, 2, true, i );

        this._log.log( CLASS_NAME + ".testConversion() - Read LIT 1 Rest: " + Integer.toHexString( (int)arr4[0] ) + ", " + Integer.toHexString( (int)arr4[1] ) );

        return;
    }
}
