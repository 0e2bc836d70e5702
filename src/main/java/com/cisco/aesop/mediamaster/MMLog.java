package com.cisco.aesop.mediamaster;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple logger facility writing its messages to System.out.
 */
public class MMLog
{
    /*
     * Message Level constants
     */

    // Logger level Name
    public  static final String SYSTEM_KEY     = "mediamaster-log-level";

    // System Level Names
    public  static final String SYSTEM_LEVEL_ALL      = "ALL";
    /**
     * Level indexes come from the position in systemLevelOrder, not from the order declared here:
     * OFF 0, FATAL 1, ERROR 2, WARN 3, INFO 4, DEBUG 5, LOOP 6, BLOOP 7, ALL 8. Every name starts
     * with a different letter, and setLevel(String) depends on that.
     */
    public  static final String SYSTEM_LEVEL_BLOOP    = "BLOOP";
    public  static final String SYSTEM_LEVEL_LOOP     = "LOOP";
    public  static final String SYSTEM_LEVEL_DEBUG    = "DEBUG";
    public  static final String SYSTEM_LEVEL_INFO     = "INFO";
    public  static final String SYSTEM_LEVEL_WARN     = "WARN";
    public  static final String SYSTEM_LEVEL_ERROR    = "ERROR";
    public  static final String SYSTEM_LEVEL_FATAL    = "FATAL";
    public  static final String SYSTEM_LEVEL_OFF      = "OFF";

    // System Internal Undefined Level Name
    private static final String    SYSTEM_LEVEL_NOLEV   =           "NOLEV";

    // Default Log Level
    public  static final String SYSTEM_LEVEL_DEFAULT  = SYSTEM_LEVEL_INFO;

    // System Level Ordered Array
    public static final String[]   systemLevelOrder    = new String[]
                                                                   { SYSTEM_LEVEL_OFF,
                                                                     SYSTEM_LEVEL_FATAL,
                                                                     SYSTEM_LEVEL_ERROR,
                                                                     SYSTEM_LEVEL_WARN,
                                                                     SYSTEM_LEVEL_INFO,
                                                                     SYSTEM_LEVEL_DEBUG,
                                                                     SYSTEM_LEVEL_LOOP,
                                                                     SYSTEM_LEVEL_BLOOP,
                                                                     SYSTEM_LEVEL_ALL,
                                                                    };

    // Display Strings const Array
    protected static final String[] displayStrings   = new String[]
                                                                   {
                                                                    new String(SYSTEM_LEVEL_NOLEV +  " "),
                                                                    new String(SYSTEM_LEVEL_FATAL +  " "),
                                                                    new String(SYSTEM_LEVEL_ERROR +  " "),
                                                                    new String(SYSTEM_LEVEL_WARN +   "  "),
                                                                    new String(SYSTEM_LEVEL_INFO +   "  "),
                                                                    new String(SYSTEM_LEVEL_DEBUG +  " "),
                                                                    new String(SYSTEM_LEVEL_LOOP +   "  "),
                                                                    new String(SYSTEM_LEVEL_BLOOP +  " "),
                                                                    new String(SYSTEM_LEVEL_ALL +    "   "),
                                                                   };

    // Message Prefixing Constants

    /**
     * Log message prefix string.
     */
    public  static final String    LOG_PREFIX        = "MMLog: ";

    //
    // PRIVATE HELPER INSTANCE MEMBERS FOR THE LOGGER OPERATIONS
    //

    private Date date;
    /**
     * One Date and one SimpleDateFormat are reused for every message. SimpleDateFormat is not
     * thread-safe, so only the synchronized log method uses them.
     */
    private DateFormat dateFormat;

    /**
     * Logging Level for the current instance
     */
    private int curLevelIndex;

    /*
     * Constructors
     * ------------
     */

    /**
     * Default Constructor; sets the default logging level.
     */
    public MMLog()
    {
        super();

        // Initialize the internal members
        date       = new Date();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

        // Setting a default Level
        curLevelIndex = 0;
        // After this call the index is 4 (INFO). If the default name ever failed to match, the 0
        // assigned just above would remain, which means OFF.
        setLevel(SYSTEM_LEVEL_DEFAULT);
    }

    /**
     * Private log method that formats the log message for output.
     * If the {@link Throwable} reference is not <code>null</code>,
     * this method is responsible to output the stack trace through
     * {@link Throwable#printStackTrace()}.
     *
     * @param level the integer log level to log at
     * @param message the message to log
     * @param throwable the {@link Throwable} to log with
     */
    private synchronized void log(int level, String message, Throwable throwable)
    {
        // if message level is higher than the Max Level set and there's not throwable, do nothing!
        if (level > curLevelIndex && throwable == null)
            return;

        // check the log level for sanity
        if (level > displayStrings.length || level < 0)
        {
            // A negative level is printed with the NOLEV tag in slot 0.
            level = 0;
        }

        // Execution gets here for any level up to curLevelIndex, and for every non-null throwable
        // whatever its level. Exceptions therefore print even when the level is OFF.
        date.setTime(System.currentTimeMillis());

        // displayStrings is indexed like systemLevelOrder, except that slot 0 prints NOLEV. Each
        // tag is padded to six characters, such as "WARN  " and "DEBUG ", so the message text
        // lines up after "timestamp [thread-name] ".
        String logMsg = new String(
                                   (dateFormat.format(date)) +
                                   " [" + Thread.currentThread().getName() + "] " +
                                   displayStrings[level]
                                  );

        //
        // LOG to System.out
        //

        System.out.println(logMsg + message);

        // printStackTrace() writes to System.err, not System.out, so the trace can interleave
        // differently from the message line above it.
        if (throwable != null)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Logs the supplied message at default level and the corresponding {@link Throwable} stack trace
     * if the {@link Throwable} is not null.
     *
     * @param message The String logged.
     * @param throwable exception to be logged
     */
    public void log(String message, Throwable throwable)
    {
        // Level 0 is never above curLevelIndex, so these messages print at every setting,
        // including OFF, and carry the NOLEV tag.
        log(0, message, throwable);
    }

    /**
     * Logs the supplied message at bloop level and the corresponding {@link Throwable} stack trace
     * if the {@link Throwable} is not null.
     *
     * @param message The String logged.
     * @param throwable exception to be logged
     */
    public void bloop(String message, Throwable throwable)
    {
        // The literal levels 7 through 1 passed by these methods must match the positions in
        // systemLevelOrder.
        log(7, message, throwable);
    }

    /**
     * Logs the supplied message at loop level and the corresponding {@link Throwable} stack trace
     * if the {@link Throwable} is not null.
     *
     * @param message The String logged.
     * @param throwable exception to be logged
     */
    public void loop(String message, Throwable throwable)
    {
        log(6, message, throwable);
    }

    /**
     * Logs the supplied message at debug level and the corresponding {@link Throwable} stack trace
     * if the {@link Throwable} is not null.
     *
     * @param message The String logged.
     * @param throwable exception to be logged
     */
    public void debug(String message, Throwable throwable)
    {
        log(5, message, throwable);
    }

    /**
     * Logs the supplied message at info level and the corresponding {@link Throwable} stack trace
     * if the {@link Throwable} is not null.
     *
     * @param message The String logged.
     * @param throwable exception to be logged
     */
    public void info(String message, Throwable throwable)
    {
        log(4, message, throwable);
    }

    /**
     * Logs the supplied message at warn level and the corresponding {@link Throwable} stack trace
     * if the {@link Throwable} is not null.
     *
     * @param message The String logged.
     * @param throwable exception to be logged
     */
    public void warn(String message, Throwable throwable)
    {
        log(3, message, throwable);
    }

    /**
     * Logs the supplied message at error level and the corresponding {@link Throwable} stack trace
     * if the {@link Throwable} is not null.
     *
     * @param message The String logged.
     * @param throwable exception to be logged
     */
    public void error(String message, Throwable throwable)
    {
        log(2, message, throwable);
    }

    /**
     * Logs the supplied message at fatal level and the corresponding {@link Throwable} stack trace
     * if the {@link Throwable} is not null.
     *
     * @param message The String logged.
     * @param throwable exception to be logged
     */
    public void fatal(String message, Throwable throwable)
    {
        log(1, message, throwable);
    }

    /**
     * Logs the supplied {@link String} at default level.
     *
     * @param message the string to log.
     */
    public void log(String message)
    {
        log(message, null);
    }

    /**
     * Logs the supplied {@link String} at bloop level.
     *
     * @param message the string to log.
     */
    public void bloop(String message)
    {
        bloop(message, null);
    }

    /**
     * Logs the supplied {@link String} at loop level.
     *
     * @param message the string to log.
     */
    public void loop(String message)
    {
        loop(message, null);
    }

    /**
     * Logs the supplied {@link String} at debug level.
     *
     * @param message the string to log.
     */
    public void debug(String message)
    {
        debug(message, null);
    }

    /**
     * Logs the supplied {@link String} at info level.
     *
     * @param message the string to log.
     */
    public void info(String message)
    {
        info(message, null);
    }

    /**
     * Logs the supplied {@link String} at warn level.
     *
     * @param message the string to log.
     */
    public void warn(String message)
    {
        warn(message, null);
    }

    /**
     * Logs the supplied {@link String} at error level.
     *
     * @param message the string to log.
     */
    public void error(String message)
    {
        error(message, null);
    }

    /**
     * Logs the supplied {@link String} at fatal level.
     *
     * @param message the string to log.
     */
    public void fatal(String message)
    {
        fatal(message, null);
    }

    /**
     * Tells if the bloop level is enabled or not
     *
     * @returns true it this level is enable, false otherwise.
     */
    public boolean isBLoopEnabled()
    {
        // A level is enabled when its index is at most the current one. For example, with INFO (4)
        // set, debug (5) is disabled and warn (3) is enabled.
        return checkLevel(7);
    }

    /**
     * Tells if the loop level is enabled or not
     *
     * @returns true it this level is enable, false otherwise.
     */
    public boolean isLoopEnabled()
    {
        return checkLevel(6);
    }

    /**
     * Tells if the debug level is enabled or not
     *
     * @returns true it this level is enable, false otherwise.
     */
    public boolean isDebugEnabled()
    {
        return checkLevel(5);
    }

    /**
     * Tells if the info level is enabled or not
     *
     * @returns true it this level is enable, false otherwise.
     */
    public boolean isInfoEnabled()
    {
        return checkLevel(4);
    }

    /**
     * Tells if the warn level is enabled or not
     *
     * @returns true it this level is enable, false otherwise.
     */
    public boolean isWarnEnabled()
    {
        return checkLevel(3);
    }

    /**
     * Sets the current logging level for logging
     *
     * @returns an <code>boolean</code> the successful mode (true) or not (false)
     * @param levelName -
     *                The level name to set,
     */
    public boolean setLevel(String levelName)
    {
        // STEP 0: Check for non-null argument
        if (levelName == null || levelName.length() <= 0)
        {
            // A null or empty name selects INFO.
            levelName = SYSTEM_LEVEL_DEFAULT;
        }

        boolean successCheck = false;

        // Only the first character is compared, so "d", "Debug" and "dx" all select DEBUG (5).
        char upChar = Character.toUpperCase(levelName.charAt(0));

        // STEP 1: Perform caseless compare on the first character
        for (int i = 0; i < systemLevelOrder.length && !successCheck; i++)
        {
            if (upChar == systemLevelOrder[i].charAt(0))
            {
                // The loop stops at the first match. A letter that matches no level returns false
                // and leaves the current level unchanged.
                successCheck = setLevel(i);
            }
        }
        return successCheck;
    }

    /**
     * Sets the current logging level for logging
     *
     * @returns a <code>boolean</code> specifying it the level was properly set
     * @param levelValue -
     *                The level index value to set,
     */
    protected boolean setLevel(int levelValue)
    {
        // STEP 0: Basic Range check
        if (levelValue >= 0 && levelValue < systemLevelOrder.length)
        {
            // The valid range is 0 (OFF) through 8 (ALL).
            curLevelIndex = levelValue;
            return true;
        }
        return false;
    }

    /**
     * Gets the current logging level for logging
     *
     * @returns the current level value of this instance.
     */
    public int getLevel()
    {
        return curLevelIndex;
    }

    /**
     * Tells if the supplied level is enabled for the current logging level.
     *
     * @param levelValue the level value to check.
     * @return Returns true if the level is allowabled,
     *         false otherwise.
     */
    public boolean checkLevel(int levelValue)
    {
        // Index 0 is always enabled, because curLevelIndex is never negative.
        if (levelValue > curLevelIndex)
        {
            return false;
        }
        return true;
    }

    /**
     * Gets the level index of the supplied level name.
     *
     * @returns the level index, or -1 if the name is unknown.
     */
    public static int getLevel(String levelValue)
    {
        // STEP 0: Check for non-null argument
        if (levelValue == null || levelValue.length() <= 0)
        {
            return -1;
        }

        // STEP 1: Perform caseless compare
        levelValue = levelValue.toUpperCase();
        // Unlike setLevel(String), this method needs the whole name. "debug" gives 5, but "D"
        // gives -1.
        for (int i = 0, count = systemLevelOrder.length; i < count; i++)
        {
            if (systemLevelOrder[i].equals(levelValue))
            {
                return i;
            }
        }
        return -1;
    }


    /**
     * Factory used to get the shared logger instance.
     */
    public static final class Factory
    {
        /**
         * The logger is created on the first call. Later calls return it without reading the
         * system property again.
         */
        private static MMLog mmLogger = null;

        /**
         * This method "makes" and returns the
         * {@link MMLog} system logger to the caller.
         *
         * @return a non-null reference on log implementation.
         */
        public synchronized static MMLog getInstance()
        {
            if (mmLogger != null)
            {
                return mmLogger;
            }
            mmLogger = new MMLog();
            String levelValue = null;

            try
            {
                // Reading a system property can throw a security exception under a restrictive
                // security manager, as in an applet sandbox. In that case the level stays at INFO.
                levelValue = System.getProperty(MMLog.SYSTEM_KEY);
            }
            catch (Exception e)
            {
                // Not an Error condition.
                // Allow verbosity to remain @ default level
            }

            // This message is logged at level 0 before the level is applied, so it always prints
            // and shows the raw property value, which may be null.
            mmLogger.log(Factory.class.getName() + ".getInstance() - Logging System Level: " + levelValue);
            // A null or empty value gives INFO. A value whose first letter matches no level leaves
            // the INFO set by the constructor.
            mmLogger.setLevel(levelValue); // Perform literal level value change

            return mmLogger;
        }
    }
}
