package com.cisco.aesop.entity.supervisor;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.DBRegister;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The helper class that contains functions used by
 * AesopSupervisor, AesopEmployee etc. to access the database for supervisor
 * related tasks. <br><p>
 * We maintain the relationship between the employees and supervisors in 
 * a separate database table (called the 'supervisor_table'). Each row 
 * of this table (an EmployeeSupervisorRelation) captures the following
 * information: id of the employee, id of the supervisor, and the priority
 * of the relationship. The priority is a bit value:<br><p>
 * <list>
 * <li>1=primary supervisor</li>
 * <li>2=alternate supervisor</li>
 * <li>4=alternate supervisor 2</li>
 * <li>8=alternate supervisor 3</li>
 * <li>16=alternate supervisor 4</li>
 * <li>...</li>
 * </list><br> 
 * Note that we support a sparse matrix relationship, i.e., an employee
 * need not have a priority-1 supervisor. In this case, the employee just
 * does not show up in the list of reports, if any, of the said supervisor.
 * <br><p>
 * An employee cannot be his own supervisor. We also check for
 * circular relationship: no employee can be his own supervisor, indirectly
 * through other supervisors.
 * <br><p>
 * Both the employee and the supervisor of an entry in the supervisor table
 * must exist in Aesop's local users table.
 *
 */
public final class AesopSupervisorHelper
    implements AesopSupervisorError
{
    public static int T_SUPERVISOR = atraceLog.id( "supe" );
    /**
     * trace levels and the static trace handle of this class
     */
    private static int T_DBG = 1;
    private static int T_XDBG = 2;
    /**
     * The trace handle is looked up once, when the class loads. Every trace call in this class
     * uses it.
     */
    private static int traceHandle = atraceLog.sysdb_lkup(AesopConstants.T_ENTITYMANAGER, T_SUPERVISOR);
    protected static int getTraceHandle() { return(traceHandle); }

    /**
     * priority of the primary supervisor of an employee
     */
    public static final int PRIORITY_PRIMARY_SUP = 1;
    /**
     * priority of the first alternate supervisor of an employee
     */
    public static final int PRIORITY_FIRST_ALTERNATE_SUP = 2;
    /**
     * 0x3 (primary and first alternate bits) for PRIORITY_ALL_SUP; this is
     * not really a priority, but we allow it as in interface; queries with
     * it are not restricted by priority
     */
    public static final int PRIORITY_ALL_SUP = 0x3;

    /**
     * gets the direct reports of a supervisor. for a given supervisor,
     * this method returns the user ids of only his direct reports;
     * it does not include the indirect reports, e.g., reports of the
     * direct reports. The returned list is sorted by the priority,
     * and within a priority by the user id.
     *
     *
     * @param userId id of the supervisor.
     * @param priority priority of the supervisor relationship. one of these:
     * <ul>
     * <li><code>PRIORITY_PRIMARY_SUP (=0x1)</code></li>
     * <li><code>PRIORITY_FIRST_ALTERNATE_SUP (=0x2)</code></li>
     * <li><code>PRIORITY_ALL_SUP (=0x3)</code></li>
     * </ul>  
     * @return list of user ids (strings) of the direct reports. if there
     * are no direct reports an empty list is returned.
     * @exception AesopSupervisorException exception.
     *
     */
    public static ArrayList getDirectReports(final String userId,
                                             int priority)
        throws AesopSupervisorException
    {
        // Entry traces are logged only at the detailed level 2. Query text and counts are logged
        // at level 1.
        if (atraceLog.if_trace (traceHandle, T_XDBG)) {
            atraceLog.log_str (traceHandle,
                               "Entering " + getString() +
                               "getDirectReports(): supervisor=" + userId +
                               ", priority=" + priority,
                               0);
        }

        // priority cannot be 0
        String statement = "";
        // A zero priority is rejected before any SQL is built. No bit would match, and the
        // statement would end in "AND () ", which cannot be parsed. Negative values pass this
        // check and are handled bit by bit.
        if (priority == 0) {
            // tracing
            if (atraceLog.if_trace (traceHandle, T_DBG)) {
                atraceLog.log_str (traceHandle,
                                   getString() +
                                   "getDirectReports(): Invalid " +
                                   "priority = " + priority,
                                   0);
            }
            // done tracing
            throw( new AesopSupervisorException(INVALID_PRIORITY,
                                                "Invalid priority = " +
                                                priority) );
        }
                
        // 0x3 takes this branch and applies no priority filter at all. Rows with priority 4, 8 and
        // higher are returned too, not only the primary and first alternate rows.
        if (priority == PRIORITY_ALL_SUP) {
            statement = "SELECT uid FROM supervisor_table WHERE sup_id = '" +
                        escapeSql(userId) +
                        "' ORDER BY priority, uid ASC;";
        }
        else {
            // setup the query by walking over all bits in priority
            boolean first = true;
            statement =
                "SELECT uid FROM supervisor_table WHERE sup_id = '" + escapeSql(userId) +
                "' AND (";
            boolean cont = true;
            int priorityIndex = 1;
            int bitIndex = 1;
            // The loop walks all 32 bits of priority. priorityIndex goes 1, 2, 4, ... 2^30, then
            // Integer.MIN_VALUE, and the next shift gives 0, which ends the loop. bitIndex runs
            // from 1 to 32 alongside it.
            while (cont) {
                if ((priority & priorityIndex) != 0) {
                    // this priority is in "priority", add to the statement
                    if (first) {
                        // For bits 1 to 31, (int)Math.pow(2.0, bitIndex - 1) equals priorityIndex,
                        // so the clause names the set bit itself. With priority 5 the finished
                        // statement reads "... WHERE sup_id = 'x' AND (priority = 1 OR priority =
                        // 4) ORDER BY priority, uid ASC;".
                        statement += "priority = " +
                                     (int)Math.pow(2.0, bitIndex - 1);
                        first = false;
                    }
                    else {
                        statement += " OR priority = " +
                                     (int)Math.pow(2.0, bitIndex - 1);
                    }
                    // end if
                }
                // end if: bit in priority
                if ((priorityIndex = priorityIndex<<1) == 0) cont = false;
                ++bitIndex;
            }
            // Closes the OR group opened above. The ORDER BY gives the documented order: by
            // priority, then by uid.
            statement += ") " + "ORDER BY priority, uid ASC;";
        }
        // end if: get results for all supervisors or just a subset

        // populate the reports list
        if (atraceLog.if_trace (traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                              getString() + "getDirectReports(): " +
                              "query = " + statement,
                              0);
        }


        ResultSet results = null;
        DBHandle dbh = DBRegister.getDBHandle();
        Database db = null;
        ArrayList reports = new ArrayList();
        try {
            db = Database.getObject(dbh);
            results = db.query(statement);
            // first() moves to the first row and returns false on an empty result, which leaves
            // the list empty. Without it, the do/while would read a row that does not exist.
            if (results.first()) {
                do {
                    reports.add(results.getString("uid"));
                } while (results.next());
            }
            // The result is closed only on the normal path. The db object is released in the
            // finally block on every path.
            results.close();  // free the result
        }
        catch (DBException dbe) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getDirectReports():" +
                                  "DBException:" + dbe.getMessage(),
                                  0);
            }
            // Database and JDBC errors are both reported as code 3, with the original exception
            // kept as the cause.
            throw(new AesopSupervisorException(DB_ERROR,
                                               "DB Exception", dbe));
        }
        catch (SQLException sqle) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getDirectReports():" +
                                  "SQLException:" + sqle.getMessage(),
                                  0);
            }
            throw(new AesopSupervisorException(DB_ERROR,
                                               "SQL Exception", sqle));
        }
        finally {
            // db is still null when getObject threw. In that case the exception is reported and no
            // object is freed.
            if (db != null) {
                db.freeObject(db);
            }  // end if: free db handle
        }
        // done populating reports list
        
        // for tracing
        int count = reports.size();
        // tracing
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                              getString() + "getDirectReports():" +
                              "Number of reports for " + userId + "=" + count,
                              0);
        }

        // in detail trace mode, print all employee ids retrurned
        if (atraceLog.if_trace(traceHandle, T_XDBG)) {
            for (int i = 0; i < count; ++i) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getDirectReports(): " +
                                  "Direct Report " + i + ": " +
                                  (String)reports.get(i),
                                  0);
            }
        }
        // done tracing
                                  
        // done with getting the employees for the supervisor
        return(reports);
    }
    
    /**
     * gets the direct and indirect reports of a supervisor. for a given
     * supervisor, this method returns the user ids of all reports, both
     * direct and indirect. The order of the returned list is not defined.
     *
     *
     * @param userId id of the supervisor.
     * @param priority priority of the supervisor relationship. one of these:
     * <ul>
     * <li><code>PRIORITY_PRIMARY_SUP (=0x1)</code></li>
     * <li><code>PRIORITY_FIRST_ALTERNATE_SUP (=0x2)</code></li>
     * <li><code>PRIORITY_ALL_SUP (=0x3)</code></li>
     * </ul>  
     * @return list of user ids (strings) of the direct and indirect reports.
     * if there are no direct reports an empty list is returned.
     * @exception AesopSupervisorException exception.
     *
     */
    public static ArrayList getAllLevelReports(final String userId,
                                               int priority)
        throws AesopSupervisorException
    {
        if (atraceLog.if_trace (traceHandle, T_XDBG)) {
            atraceLog.log_str (traceHandle,
                               "Entering " + getString() +
                               "getAllLevelReports(): supervisor=" + userId +
                               ", priority=" + priority,
                               0);
        }

        // use the above get direct reports method to get the direct reports
        ArrayList directReports = getDirectReports(userId, priority);

        // use the private methods to (recursively) get the indirect reports
        // of the supervisor; "allReports" is the final set of all reports
        ArrayList allReports = getLeafReports(directReports, priority);

        // tracing
        int count = allReports.size();
        // tracing
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                              getString() +
                              "getAllLevelReports(): Total reports for " +
                              userId + "=" + count,
                              0);
        }

        // in detail trace mode, print all employee ids retrurned
        if (atraceLog.if_trace(traceHandle, T_XDBG)) {
            for (int i = 0; i < count; ++i) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getAllLevelReports(): " +
                                  "Reporting Employee " + i + ": " +
                                  (String)allReports.get(i),
                                  0);
            }
        }
        // done tracing
        return(allReports);
    }

    /**
     * Helper function for get all level reports; recursively gets the
     * reports (i.e., leaf nodes) (using getDirectReports()) of the input
     * nodes. The leaf nodes are set to be union of all reports of the input
     * nodes.
     *
     * @param inputNodes list of user ids (strings) of tree nodes.
     * @param priority priority of the supervisor relationship. one of these:
     * <ul>
     * <li><code>PRIORITY_PRIMARY_SUP (=0x1)</code></li>
     * <li><code>PRIORITY_FIRST_ALTERNATE_SUP (=0x2)</code></li>
     * <li><code>PRIORITY_ALL_SUP (=0x3)</code></li>
     * </ul>
     * @return list of user ids (strings) of all reports (all level) of the
     * supervisors specified by the user ids in the input; if there are no
     * direct/indirect reports an empty list is returned. this list is a
     * union of reports of all of the supervisors in the input list from
     * the first call in the recursion to the last one. it is exactly what
     * will be returned by getAllLevelReports().
     * @exception AesopSupervisorException exception.
     *
     */
    private static ArrayList getLeafReports(ArrayList inputNodes, int priority)
        throws AesopSupervisorException
    {
        // list with all of the reports
        ArrayList allReports = new ArrayList();
        // The set merges people reached by more than one path. For example, an employee whose
        // primary and alternate supervisors both sit in the tree is listed once. Because the list
        // is copied out of the set, its order is undefined.
        HashSet allReportsSet = new HashSet();
        
        // iterate over all nodes in the input
        for (int i = 0; i < inputNodes.size(); ++i) {
            // get direct reports for this node (supervisor)
            final String userId = (String)inputNodes.get(i);
            ArrayList directReports = getDirectReports(userId, priority);
            // add this node itself
            allReportsSet.add(userId);

            // recursively add the reports of all direct reports
            if (directReports.size() > 0) {
                // Recursion stops only at nodes with no direct reports. It ends only because the
                // table holds no cycles, which setSupervisor enforces on insert. Each node costs
                // one query, so a tree of n people runs about n queries.
                allReportsSet.addAll(getLeafReports(directReports, priority));
            }
            // end if: recursively get reports
            
            // done for this node
        }
        // end for: all nodes (supervisors) in the input

        allReports.addAll(allReportsSet);
        // done with getting all the employees for all supervisors in input
        return(allReports);
    }

    /**
     * checks if a given user is the L1 supervisor of another user.
     * transitive relationship is true; thus, if user A is a L1 supervisor
     * of user B, and user B is a L1 supervisor of user C, then this
     * method returns true for both B and C.
     *
     * @param levelOneUserId Id of the L1 supervisor.
     * @param userId Id of the reporting user.
     *
     * @return true if yes, false if no.
     *
     */
    public static boolean isSupervisorOf(final String levelOneUserId,
                                         final String userId)
        throws AesopSupervisorException
    {
        if (atraceLog.if_trace (traceHandle, T_XDBG)) {
            atraceLog.log_str (traceHandle,
                               "Entering " + getString() +
                               "isSupervisorOf(): supervisor=" + levelOneUserId +
                               ", employee=" + userId,
                               0);
        }
        boolean returnValue = false;

        // a transitive relationship is true;
        // thus, if x is a supervisor of y, and y is a supvisor of z, then
        // we want this to return true for both; however, if you want
        // no indirect reports, you can use the getDirectReports() method

        // get all reports of the level one user specified in the first argument
        ArrayList allReports = getAllLevelReports(levelOneUserId,
                                                  PRIORITY_ALL_SUP);
        // check if the second user id is in this list of reports
        if (allReports.contains(userId)) {
            // Alternate relations count as well, because the reports were fetched with
            // PRIORITY_ALL_SUP. Passing the same id twice gives false, since a user is never in
            // their own report list.
            returnValue = true;
        }

        if (atraceLog.if_trace (traceHandle, T_XDBG)) {
            atraceLog.log_str (traceHandle,
                               "Exiting " + getString() +
                               "isSupervisorOf(): value=" + returnValue,
                               0);
        }
        
        return(returnValue);
    }

    /**
     * gets the primary supervisor for the given employee.
     *
     * @param userId the id of the employee.
     * @return an Aesop user id of the primary supervisor of an employee,
     * or null if the employee has no primary supervisor.
     * @exception AesopSupervisorException exception.
     *
     */
    public static String getPrimarySupervisor(final String userId)
        throws AesopSupervisorException
    {
        // null means no priority-1 row exists for this employee. That is a valid state, not an
        // error.
        String supervisor = null;

        // we allow a sparse matrix relationship between employees and their
        // supervisors; this means that an employee may not have a supervisor,
        // similar to an employee not having any reports. thus we just dont
        // return anything if the employee does not have a primary supervisor

        // checking input is taken care of by getSupervisor()

        // get the primary supervisor
        ArrayList supervisorList = getSupervisor(userId,
                                                 PRIORITY_PRIMARY_SUP);
        // if list is empty, dont try to read the first element!
        if (supervisorList.size() > 0) {
            // The list is ordered by sup_id within priority 1, so if several priority-1 rows
            // exist, the lowest sup_id is taken.
            supervisor = (String)supervisorList.get(0);
        }
        else {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  "Entering " + getString() +
                                  "getPrimarySupervisor(): " +
                                  "No primary supervisor for " + userId,
                                  0);
            }
        }
        // end if: get first element of the list
        
        return(supervisor);
    }

    /**
     * gets the alternate supervisor(s) for the given employee.
     *
     * @param userId the id of the employee.
     * @return a list of Aesop user ids of the alternate supervisors.
     * @exception AesopSupervisorException exception.
     *
     */
    public static ArrayList getAlternateSupervisors(final String userId)
        throws AesopSupervisorException
    {
        // checking input is taken care of by getSupervisor()

        // get the alternate supervisors (if any)
        ArrayList supervisors = getSupervisor(userId, PRIORITY_FIRST_ALTERNATE_SUP);
        // Only priority-2 rows are returned here. Alternates stored with 4, 8 or higher appear
        // only through getAllSupervisors.
        if (supervisors.size() == 0) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  "Entering " + getString() +
                                  "getAlternateSupervisors(): " +
                                  "No alternate supervisors for " + userId,
                                  0);
            }
        }
        // end if: nothing returned; for tracing only
        
        return(supervisors);
    }

    /**
     * gets the list of all supervisors for an employee.
     * this includes the primary supervisor and all alternate supervisors 
     * (priority 2, 4, 8, ...). the list returned by this
     * method is sorted by priority, i.e., with the primary supervisor first
     * (if any), then alternates, and so on.
     *
     * @param userId the id of the employee.
     * @return a list of Aesop user ids of all supervisors.
     * @exception AesopSupervisorException exception.
     *
     */
    public static ArrayList getAllSupervisors(final String userId)
        throws AesopSupervisorException
    {
        // checking input is taken care of by getSupervisor()

        // get all supervisors (if any)
        ArrayList supervisors = getSupervisor(userId, PRIORITY_ALL_SUP);
        // An empty list is a valid answer, because employees need not have any supervisor.
        if (supervisors.size() == 0) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  "Entering " + getString() +
                                  "getAllSupervisors(): " +
                                  "No supervisors for " + userId,
                                  0);
            }
        }
        // end if: nothing returned; for tracing only
        
        return(supervisors);
    }
    
    /**
     * gets the supervisor(s) for a given employee and specified
     * priority(ies). in most cases users will call one of getPrimary,
     * getAlternate, or getAll method.
     *
     * @param userId the id of the employee.
     * @param priority integer indicating the priority. valid values for this
     * parameter are:
     * <ul>
     * <li><code>PRIORITY_PRIMARY_SUP (=0x1)</code></li>
     * <li><code>PRIORITY_FIRST_ALTERNATE_SUP (=0x2)</code></li>
     * <li><code>PRIORITY_ALL_SUP (=0x3)</code></li>
     * </ul>
     * @return a list of Aesop user ids of the supervisor.
     * @exception AesopSupervisorException exception.
     * @see atraceLog
     *
     */
    private static ArrayList getSupervisor(final String userId, int priority)
        throws AesopSupervisorException
    {
        if (atraceLog.if_trace (traceHandle, T_XDBG)) {
            atraceLog.log_str (traceHandle,
                               "Entering " + getString() +
                               "getSupervisor(): employee=" + userId +
                               ", priority=" + priority,
                               0);
        }

        // priority cannot be 0
        String statement = "";
        // Zero would leave an empty "AND ()" group. It is rejected with code 4, the same as in
        // getDirectReports.
        if (priority == 0) {
            // tracing
            if (atraceLog.if_trace (traceHandle, T_DBG)) {
                atraceLog.log_str (traceHandle,
                                   getString() +
                                   "getSupervisor(): Invalid " +
                                   "priority = " + priority,
                                   0);
            }
            // done tracing
            throw( new AesopSupervisorException(INVALID_PRIORITY,
                                                "Invalid priority = " +
                                                priority) );
        }
        
        // With 0x3 every row of the employee comes back, whatever its priority. getAllSupervisors
        // depends on this to include alternates 4, 8 and so on.
        if (priority == PRIORITY_ALL_SUP) {
            statement = "SELECT sup_id FROM supervisor_table WHERE uid = '" +
                        escapeSql(userId) +
                        "' ORDER BY priority, sup_id ASC;";
        }
        else {
            // setup the query by walking over all bits in priority
            boolean first = true;
            statement = "SELECT sup_id FROM supervisor_table WHERE uid = '" +
                        escapeSql(userId) +
                        "' AND (";
            boolean cont = true;
            int priorityIndex = 1;
            int bitIndex = 1;
            while (cont) {
                // Same bit walk as in getDirectReports, here against the employee's own rows.
                // Priority 2 becomes "... WHERE uid = 'x' AND (priority = 2) ORDER BY priority,
                // sup_id ASC;".
                if ((priority & priorityIndex) != 0) {
                    // this priority is in "priority", add to the statement
                    if (first) {
                        statement += "priority = " +
                                     (int)Math.pow(2.0, bitIndex - 1);
                        first = false;
                    }
                    else {
                        statement += " OR priority = " +
                                     (int)Math.pow(2.0, bitIndex - 1);
                    }
                    // end if
                }
                // end if: bit in priority
                if ((priorityIndex = priorityIndex<<1) == 0) cont = false;
                ++bitIndex;
            }
            statement += ") " + "ORDER BY priority, sup_id ASC;";
        }
        // end if: get results for all supervisors or just a subset

        // populate the supervisors list
        if (atraceLog.if_trace (traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                              getString() + "getSupervisor(): " +
                              "query = " + statement,
                              0);
        }


        ResultSet results = null;
        DBHandle dbh = DBRegister.getDBHandle();
        Database db = null;
        ArrayList supervisors = new ArrayList();
        try {
            db = Database.getObject(dbh);
            results = db.query(statement);
            // Same read pattern as getDirectReports. An empty result leaves the list empty, and
            // callers read that as no supervisor.
            if (results.first()) {
                do {
                    supervisors.add(results.getString("sup_id"));
                } while (results.next());
            }
            results.close();  // free the result
        }
        catch (DBException dbe) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getSupervisor():" +
                                  "DBException:" + dbe.getMessage(),
                                  0);
            }
            throw(new AesopSupervisorException(DB_ERROR,
                                               "DB Exception", dbe));
        }
        catch (SQLException sqle) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getSupervisor():" +
                                  "SQLException:" + sqle.getMessage(),
                                  0);
            }
            throw(new AesopSupervisorException(DB_ERROR,
                                               "SQL Exception", sqle));
        }
        finally {
            if (db != null) {
                db.freeObject(db);
            }  // end if: free db handle
        }
        // done populating supervisor list

        // for tracing
        int count = supervisors.size();
        // tracing
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                              getString() + "getSupervisor():" +
                              "Number of supervisors for " + userId + "=" +
                              count,
                              0);
        }

        // in detail trace mode, print all supervisor ids retrurned
        if (atraceLog.if_trace(traceHandle, T_XDBG)) {
            for (int i = 0; i < count; ++i) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getSupervisor(): " +
                                  "Supervisor " + i + ": " +
                                  (String)supervisors.get(i),
                                  0);
            }
        }
        // done tracing
                                  
        // done with getting the supervisor for the given employee
        return(supervisors);
    }

    /**
     * sets the primary supervisor for a user. if the supervisor is not
     * defined as a "supervisor" in the DB, an exception is thrown.
     *
     * @param primarySupervisorId the id of the primary supervisor.
     * @param userId the id of the employee.
     * @exception AesopSupervisorException exception.
     *
     */
    public static void setPrimarySupervisor(final String primarySupervisorId,
                                            final String userId)
        throws AesopSupervisorException
    {
        // simply makes a call to the internal function:
        setSupervisor(primarySupervisorId, userId, PRIORITY_PRIMARY_SUP);
    }

    /**
     * adds (notice that this method 'adds', it does not 'set') the alternate
     * supervisor for a user. if the supervisor is not defined as a
     * "supervisor" in the DB, an exception is thrown.
     *
     * @param alternateSupervisorId the id of the alternate supervisor.
     * @param userId the id of the employee.
     * @exception AesopSupervisorException exception.
     *
     */
    public static void addAlternateSupervisor(final String alternateSupervisorId,
                                              final String userId)
        throws AesopSupervisorException
    {
        // simply makes a call to the internal function:
        // use PRIORITY_FIRST_ALTERNATE_SUP for priority
        setSupervisor(alternateSupervisorId, userId,
                      PRIORITY_FIRST_ALTERNATE_SUP);
    }

    /**
     * internal function to actually add a supervisor to the db.
     * we check a few things before going ahead: there should be sanity
     * in the entries in this table, and the priority should only be
     * for the primary or first alternate non primary (priority=1,2).
     * also the supervisor should be designated as a supervisor in the
     * DB
     *
     * @param supervisorId the id of the supervisor to add.
     * @param userId the id of the employee to add.
     * @param priority priority of the relationship; only one of the following
     * values is allowed:
     * <ul>
     * <li><code>PRIORITY_PRIMARY_SUP (=0x1)</code></li>
     * <li><code>PRIORITY_FIRST_ALTERNATE_SUP (=0x2)</code></li>
     * </ul>
     * @exception AesopSupervisorException exception.
     * @see atraceLog
     *
     */
    private static void setSupervisor(final String supervisorId,
                                      final String userId,
                                      int priority)
        throws AesopSupervisorException
    {
        // first check is to make sure that the priority is valid
        if (priority != PRIORITY_PRIMARY_SUP &&
            priority != PRIORITY_FIRST_ALTERNATE_SUP) {
            // tracing
            if (atraceLog.if_trace (traceHandle, T_DBG)) {
                // Only 1 or 2 can be written, because a row holds a single priority. 0x3 and the
                // higher alternates 4, 8 and so on are all refused here with code 4.
                atraceLog.log_str (traceHandle,
                                   getString() +
                                   "setSupervisor():" + 
                                   "Invalid priority = " + priority,
                                   0);
            }
            // done tracing
            throw( new AesopSupervisorException(INVALID_PRIORITY,
                                                "Invalid priority = " + priority) );
        }
        
        // check quickly: if the supervisor is already a direct or
        // indirect report (at any level) of this employee, dont go
        // ahead, we don't want "cycles" in the tree used to describe the
        // hierarchy: this will cause problems for getAllLevelReports.
        ArrayList allReports = getAllLevelReports(userId,
                                                  PRIORITY_ALL_SUP);
        // Refuse the insert if the supervisor is already a report, at any level, of this employee.
        // Adding the row would close a cycle, and getLeafReports and getLeafEmployees have no
        // visited set, so a cycle would make them recurse until the stack runs out. The check does
        // not catch supervisorId equal to userId, because the report list never holds its own
        // root; that case is left to the database, which is mapped below to code 7.
        if (allReports.contains(supervisorId)) {
            // tracing
            if (atraceLog.if_trace (traceHandle, T_DBG)) {
                atraceLog.log_str (traceHandle,
                                   getString() +
                                   "setSupervisor():" + 
                                   "Cannot add supervisor; Circular relationship check failed: " +
                                   userId + " is already supervisor of " +
                                   supervisorId,
                                   0);
            }
            // done tracing
            throw( new AesopSupervisorException(CIRCULAR_SUPERVISOR_LOOP,
                                                userId + " is already supervisor of " +
                                                supervisorId) );
        }
        // end if: circular dependency; negative

        DBHandle dbh = DBRegister.getDBHandle();
        Database db = null;
        // The VALUES list depends on the table's column order being uid, sup_id, priority.
        String statement = "INSERT INTO supervisor_table VALUES ('" +
            escapeSql(userId) + "', '" +
            escapeSql(supervisorId) + "', " +
            priority + ");";
        try {
            db = Database.getObject(dbh);
            db.execute(statement);
            // The insert is committed at once, so the new relation is visible to the next query.
            // The cycle check above ran in a separate database object.
            db.commit();
        }
        // map the DB error messages to the supervisor errors
        catch (DBException dbe) {
            if (db != null) {
                // The failed insert is rolled back before the message is examined. db is null only
                // when getObject itself threw, and then there is nothing to roll back.
                db.rollback();
            }
            // The database error is classified by searching its message text. If these substrings
            // or the constraint names not_your_own_supervisor and not_a_supervisor change in the
            // schema, the error falls through to the generic code 3.
            if (dbe.getMessage().indexOf("duplicate key value violates unique constraint") != -1) {
                // tracing
                if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    atraceLog.log_str(traceHandle,
                                      getString() + "setSupervisor():" +
                                      supervisorId + " is already a primary or alternate supervisor of " +
                                      userId,
                                      0);
                }
                // done tracing
                throw(new AesopSupervisorException(ALREADY_A_SUPERVISOR,
                                                   supervisorId + " is already a primary or alternate supervisor of " +
                                                   userId, dbe));
            }
            else if (dbe.getMessage().indexOf("not_your_own_supervisor") != -1) {
                // you cannot set someone to be their own supervisor
                if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    atraceLog.log_str(traceHandle,
                                      getString() + "setSupervisor():" +
                                      "Cannot set employee (" + userId +
                                      ") as their own supervisor (" + supervisorId +
                                      ")",
                                      0);
                }
                // done tracing
                throw(new AesopSupervisorException(NOT_YOUR_OWN_SUPERVISOR,
                                                   "Cannot set employee (" + userId +
                                                   ") as their own supervisor (" + supervisorId +
                                                   ")", dbe));
            }
            else if (dbe.getMessage().indexOf("not_a_supervisor") != -1) {
                // if this is just a normal employee and not a supervisor
                // tracing
                if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    atraceLog.log_str(traceHandle,
                                      getString() + "setSupervisor():" +
                                      supervisorId + " is not a designated supervisor",
                                      0);
                }
                // done tracing
                throw(new AesopSupervisorException(NOT_A_SUPERVISOR,
                                                   supervisorId + " is not a designated supervisor", dbe));
            }
            else if (dbe.getMessage().indexOf("violates foreign key constraint") != -1) {
                // the users (employee and/or supervisor) don't exist
                if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    atraceLog.log_str(traceHandle,
                                      getString() + "setSupervisor():" +
                                      "Either employee (" + userId +
                                      ") or supervisor (" + supervisorId +
                                      ") is not a local user on this system",
                                      0);
                }
                // done tracing
                throw(new AesopSupervisorException(NO_SUCH_USER,
                                                   "Either employee (" + userId +
                                                   ") or supervisor (" + supervisorId +
                                                   ") is not a local user on this system", dbe));
            }
            else {
                if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    atraceLog.log_str(traceHandle,
                                      getString() + "setSupervisor():" +
                                      "Employee:" + userId + "," +
                                      "Supervisor:" + supervisorId + ":" +
                                      "Exception:" + dbe ,
                                      0);
                }
                // done tracing
                throw(new AesopSupervisorException(DB_ERROR,
                                                   "DB Exception", dbe));
            }
        }
        finally {
            if (db != null) {
                db.freeObject(db);
            }  // end if: free db handle
        }
    }

    // also note that we will not do a circular contains check during delete

    /**
     * removes a supervisor relationship between an employee and their
     * supervisor. note that this does not revoke the 'designated supervisor'
     * status of a user.
     *
     * @param supervisorId the id of the supervisor to remove.
     * @param userId the id of the employee to remove.
     * @exception AesopSupervisorException exception.
     *
     */
    public static void removeSupervisor(final String supervisorId,
                                        final String userId)
        throws AesopSupervisorException
    {
        if (atraceLog.if_trace (traceHandle, T_XDBG)) {
            atraceLog.log_str (traceHandle,
                               "Entering " + getString() +
                               "removeSupervisor():" + "Employee:" + userId + "," +
                               "Supervisor:" + supervisorId,
                               0);
        }

        // just do it...
        DBHandle dbh = DBRegister.getDBHandle();
        Database db = null;
        // Only the row for this exact pair is deleted, whatever its priority. No cycle check is
        // needed, since removing an edge cannot create a cycle.
        String statement = "DELETE FROM supervisor_table WHERE sup_id = '" +
            escapeSql(supervisorId) + "' AND uid = '" +
            escapeSql(userId) + "';";
        int rowsAffected = 0;
        try {
            db = Database.getObject(dbh);
            rowsAffected = db.execute(statement);
            db.commit();
        }
        catch (DBException dbe) {
            if (db != null) {
                db.rollback();
            }
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "removeSupervisor():" +
                                  "Employee:" + userId + "," +
                                  "Supervisor:" + supervisorId + ":" +
                                  "Exception:" + dbe ,
                                  0);
            }
            // done tracing
            throw(new AesopSupervisorException(DB_ERROR,
                                               "DB Exception", dbe));
        }
        finally {
            if (db != null) {
                db.freeObject(db);
            }  // end if: free db handle
        }

        // No matching row is reported as code 8 after the handle has already been freed. The
        // zero-row delete was committed, which changes nothing.
        if (rowsAffected == 0) {
            // no such supervisor exists in the DB
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "removeSupervisor():" +
                                  "No db relation found: " +
                                  "Employee:" + userId + "," +
                                  "Supervisor:" + supervisorId,
                                  0);
            }
            // done tracing
            throw(new AesopSupervisorException(NO_SUCH_USER,
                                               "Invalid supervisor or employee id"));
        }
    }

    /**
     * sets a user as a "supervisor". note there are users and there are
     * designated supervisors; the one of the second kind have an Aesop
     * DB field set that lists them as such. this method just sets the
     * field appropriately in the DB to grant/take away the supervisor
     * status.
     *
     * @param userId the id of the user to add/remove from supervisors.
     * @param isSupervisor boolean: is the user a supervisor in the DB.
     * @exception AesopSupervisorException exception.
     *
     */
    public static void setSupervisorDesignation(final String userId,
                                                boolean isSupervisor)
        throws AesopSupervisorException
    {
        if (atraceLog.if_trace (traceHandle, T_XDBG)) {
            atraceLog.log_str (traceHandle,
                               "Entering " + getString() +
                               "setSupervisorDesignation():" + "Supervisor=" + userId +
                               ", isSupervisor=" + isSupervisor,
                               0);
        }

        // just do it...
        DBHandle dbh = DBRegister.getDBHandle();
        Database db = null;
        // The flag is written as the literal 't' or 'f'. getAllDesignatedSupervisors reads it back
        // by comparing with 't'.
        String supervisorFlag = "f";
        if (isSupervisor) supervisorFlag = "t";
        // Only the flag changes. Existing rows in supervisor_table that name this user as a
        // supervisor are left in place.
        String statement = "UPDATE aesop_local_users SET isSupervisor = '" +
            supervisorFlag + "' WHERE uid = '" + escapeSql(userId) + "';";
        int rowsAffected = 0;
        try {
            db = Database.getObject(dbh);
            rowsAffected = db.execute(statement);
            db.commit();
        }
        catch (DBException dbe) {
            if (db != null) {
                db.rollback();
            }
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "setSupervisorDesignation():" +
                                  "Supervisor:" + userId + ", " +
                                  "isSupervisor=" + isSupervisor + ":" +
                                  "Exception:" + dbe ,
                                  0);
            }
            // done tracing
            throw(new AesopSupervisorException(DB_ERROR,
                                               "DB Exception", dbe));
        }
        finally {
            if (db != null) {
                db.freeObject(db);
            }  // end if: free db handle
        }

        // Zero rows updated means the uid is not in aesop_local_users. This is reported with code
        // 8, as in removeSupervisor.
        if (rowsAffected == 0) {
            // no such user exists in the DB
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "setSupervisorDesignation():" +
                                  "Invalid supervisor id:" + userId,
                                  0);
            }
            // done tracing
            throw(new AesopSupervisorException(NO_SUCH_USER,
                                               "Invalid supervisor id"));
        }
    }

    /**
     * checks if a user is a "designated supervisor". if the user is not
     * found, we throw the Invalid supervisor id error.
     *
     * @param userId the id of the user to check.
     * @return true if the user is a designated supervisor.
     * @exception AesopSupervisorException exception.
     *
     */
    public static boolean isDesignatedSupervisor(final String userId)
        throws AesopSupervisorException
    {

        // On success this value always comes from the row. A missing row throws instead of
        // returning the default.
        boolean isSupervisor = false;

        DBHandle dbh = DBRegister.getDBHandle();
        Database db = null;
        String statement = "SELECT isSupervisor FROM aesop_local_users WHERE uid = '" +
            escapeSql(userId) + "';";
        ResultSet results = null;
        try {
            db = Database.getObject(dbh);
            results = db.query(statement);
            // An unknown uid throws code 8 from inside the try. It is not an SQLException or
            // DBException, so it passes the catch clauses unchanged, and the finally block still
            // frees db.
            if (results.first()) {
                // By the JDBC contract, getBoolean returns false for SQL NULL, so a user whose
                // flag is NULL counts as not designated.
                isSupervisor = results.getBoolean("isSupervisor");
            }
            else {
                // tracing
                if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    atraceLog.log_str(traceHandle,
                                      getString() + "isDesignatedSupervisor():" +
                                      "Invalid supervisor id:" + userId,
                                      0);
                }
                // done tracing             
                throw(new AesopSupervisorException(NO_SUCH_USER,
                                                   "Invalid supervisor id"));
            }
            results.close();
        }
        catch (DBException dbe) {
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "isDesignatedSupervisor():" +
                                  "Supervisor:" + userId + ":" +
                                  "DBException:" + dbe.getMessage(),
                                  0);
            }
            // done tracing             
            throw(new AesopSupervisorException(DB_ERROR,
                                               "DB Exception", dbe));
        }
        catch (SQLException sqle) {
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "isDesignatedSupervisor():" +
                                  "Supervisor:" + userId + ":" +
                                  "SQLException:" + sqle.getMessage(),
                                  0);
            }
            // done tracing             
            throw(new AesopSupervisorException(DB_ERROR,
                                               "SQL Exception", sqle));
        }
        finally {
            if (db != null) {
                db.freeObject(db);
            }  // end if: free db handle
        }

        return isSupervisor;
    }

    /**
     * this method returns an AesopSupervisor object instance for a user
     * id.
     *
     * @param userId the id of the user for which to get supervisor instance.
     * @return AesopSupervisor.
     *
     */
    public static AesopSupervisor getSupervisorById(final String userId)
        throws AesopEntityException, AesopSupervisorException
    {
        // Built with false, whereas getAllDesignatedSupervisors passes true for ids it has just
        // read from the table.
        return(new AesopSupervisor(userId, false));
    }

    /**
     * this method returns a set of all designated supervisors in the db.
     * note that there are users and there are designated supervisors;
     * the one of the second kind have an Aesop DB field set that lists
     * them as such.
     *
     * @return list of AesopSupervisor objects initialized with the ids.
     * @exception AesopSupervisorException exception.
     *
     */
    public static ArrayList getAllDesignatedSupervisors()
        throws AesopSupervisorException
    {

        // access the DB and query
        DBHandle dbh = DBRegister.getDBHandle();
        Database db = null;
        // The comparison with 't' matches the literal that setSupervisorDesignation writes.
        String statement = "SELECT uid FROM aesop_local_users WHERE isSupervisor = 't' " +
            "ORDER BY uid ASC";
        ResultSet results = null;
        ArrayList supervisors = new ArrayList();
        try {
            db = Database.getObject(dbh);
            results = db.query(statement);
            if (results.first()) {
                // One AesopSupervisor is built per row, in uid order. A failure on any row
                // discards the whole list.
                do {
                    // get the supervisor id
                    String userId = results.getString("uid");
                    // init the supervisor instance
                    AesopSupervisor supervisor = new AesopSupervisor(userId, true);
                    // store it in the output list
                    supervisors.add(supervisor);
                } while (results.next());
            }
            results.close();
        }
        catch (DBException dbe) {
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getAllDesignatedSupervisors():" +
                                  "DBException:" + dbe.getMessage(),
                                  0);
            }
            // done tracing             
            throw(new AesopSupervisorException(DB_ERROR,
                                               "DB Exception", dbe));
        }
        catch (SQLException sqle) {
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getAllDesignatedSupervisors():" +
                                  "SQLException:" + sqle.getMessage(),
                                  0);
            }
            // done tracing             
            throw(new AesopSupervisorException(DB_ERROR,
                                               "SQL Exception", sqle));
        }
        catch (AesopSupervisorException ase) {
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                // An AesopSupervisorException from inside the try is rethrown with its own code.
                // This clause has to stay ahead of the catch for Exception, or the general clause
                // would rewrap the exception as code 1.
                atraceLog.log_str(traceHandle,
                                  getString() + "getAllDesignatedSupervisors():" +
                                  "AesopSupervisorException:" + ase.getMessage(),
                                  0);
            }
            // done tracing             
            throw(ase);
        }
        catch (Exception ex) {
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                // Anything else raised while building the supervisor objects, such as an
                // AesopEntityException, is wrapped as code 1 with the cause kept.
                atraceLog.log_str(traceHandle,
                                  getString() + "getAllDesignatedSupervisors():" +
                                  "Exception:" + ex.getMessage(),
                                  0);
            }
            // done tracing             
            throw(new AesopSupervisorException(UNKNOWN_ERROR,
                                               "Exception", ex));
        }
        finally {
            if (db != null) {
                db.freeObject(db);
            }  // end if: free db handle
        }
        // done returning supervisors in the db
        return(supervisors);
    }

    /**
     * gets the direct employees of a supervisor. for a given supervisor,
     * this method returns the employee objects of only his direct reports;
     * does not include the indirect reports, e.g., reports of the
     * direct reports. The returned list is sorted by the priority,
     * and within a priority by the user id.
     *
     *
     * @param userId id of the supervisor.
     * @param priority priority of the supervisor relationship; see above.
     * @return list of AesopEmployee objects of the direct reports.
     * if there are no direct reports an empty list is returned.
     * @exception AesopSupervisorException exception.
     * @exception AesopEntityException exception.
     * @see AesopEmployee
     *
     */
    public static ArrayList getDirectEmployees(String userId,
                                               int priority)
        throws AesopEntityException, AesopSupervisorException
    {
        if (atraceLog.if_trace (traceHandle, T_XDBG)) {
            atraceLog.log_str (traceHandle,
                               "Entering " + getString() +
                               "getDirectEmployees(): supervisor=" + userId +
                               ", priority=" + priority,
                               0);
        }

        // priority cannot be 0
        String statement = "";
        // Zero is rejected for the same reason as in getDirectReports, because an empty OR group
        // is not valid SQL.
        if (priority == 0) {
            // tracing
            if (atraceLog.if_trace (traceHandle, T_DBG)) {
                atraceLog.log_str (traceHandle,
                                   getString() +
                                   "getDirectEmployees(): Invalid " +
                                   "priority = " + priority,
                                   0);
            }
            // done tracing
            throw( new AesopSupervisorException(INVALID_PRIORITY,
                                                "Invalid priority = " +
                                                priority) );
        }
                
        if (priority == PRIORITY_ALL_SUP) {
            // getPrimarySupervisor(uid) here is a database function, not this class's method. The
            // sup_id in the result is therefore the employee's primary supervisor, which can
            // differ from userId when the matched row is an alternate relation. The WHERE clause
            // still filters on the table's sup_id column, not on this alias.
            statement = "SELECT uid, getPrimarySupervisor(uid) AS sup_id FROM supervisor_table WHERE sup_id = '" +
                escapeSql(userId) +
                "' ORDER BY priority, uid ASC;";
        }
        else {
            // setup the query by walking over all bits in priority
            boolean first = true;
            statement =
                "SELECT uid, getPrimarySupervisor(uid) AS sup_id FROM supervisor_table WHERE sup_id = '" + escapeSql(userId) +
                "' AND (";
            boolean cont = true;
            int priorityIndex = 1;
            int bitIndex = 1;
            while (cont) {
                // Same bit walk as in getDirectReports. Only the selected columns differ.
                if ((priority & priorityIndex) != 0) {
                    // this priority is in "priority", add to the statement
                    if (first) {
                        statement += "priority = " +
                                     (int)Math.pow(2.0, bitIndex - 1);
                        first = false;
                    }
                    else {
                        statement += " OR priority = " +
                                     (int)Math.pow(2.0, bitIndex - 1);
                    }
                    // end if
                }
                // end if: bit in priority
                if ((priorityIndex = priorityIndex<<1) == 0) cont = false;
                ++bitIndex;
            }
            statement += ") " + "ORDER BY priority, uid ASC;";
        }
        // end if: get results for all supervisors or just a subset

        // populate the reports list
        if (atraceLog.if_trace (traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                              getString() + "getDirectEmployees(): " +
                              "query = " + statement,
                              0);
        }


        ResultSet results = null;
        DBHandle dbh = DBRegister.getDBHandle();
        Database db = null;
        ArrayList employees = new ArrayList();
        try {
            db = Database.getObject(dbh);
            results = db.query(statement);
            // The row loop runs only when there is a first row, so a supervisor with no reports
            // gets an empty list.
            if (results.first()) {
                do {
                    // get the user and supervisor ids first
                    String userIdFromDB = results.getString("uid"),
                        supIdFromDB = results.getString("sup_id");
                    // Each employee carries the primary supervisor from the query, which may be
                    // null. If the constructor throws AesopEntityException, that is not caught
                    // here and propagates, but the finally block still frees the db object.
                    employees.add(new AesopEmployee(userIdFromDB, supIdFromDB));
                } while (results.next());
            }
            results.close();
        }
        catch (DBException dbe) {
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getDirectEmployees():" +
                                  "DBException:" + dbe.getMessage(),
                                  0);
            }
            // done tracing
            throw(new AesopSupervisorException(DB_ERROR,
                                               "DB Exception", dbe));
        }
        catch (SQLException sqle) {
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getDirectEmployees():" +
                                  "SQLException:" + sqle.getMessage(),
                                  0);
            }
            // done tracing
            throw(new AesopSupervisorException(DB_ERROR,
                                               "SQL Exception", sqle));
        }
        finally {
            if (db != null) {
                db.freeObject(db);
            }  // end if: free db handle
        }
        // done populating employees list
        
        // for tracing
        int count = employees.size();
        // tracing
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                              getString() + "getDirectEmployees():" +
                              "Number of reports for " + userId + "=" + count,
                              0);
        }

        // in detail trace mode, print all employee ids retrurned
        if (atraceLog.if_trace(traceHandle, T_XDBG)) {
            for (int i = 0; i < count; ++i) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getDirectEmployees(): " +
                                  "Direct Report " + i + ": " +
                                  ((AesopEmployee)employees.get(i)).getId(),
                                  0);
            }
        }
        // done tracing
                                  
        // done with getting the employees for the supervisor
        return(employees);
    }
    
    /**
     * gets the direct and indirect employees of a supervisor. for a given
     * supervisor, this method returns the employee objects of all reports,
     * both direct and indirect. The order of the returned list is not
     * defined.
     *
     *
     * @param userId id of the supervisor.
     * @param priority priority of the reports; see above for description.
     * @return list of AesopEmployee objects of the direct and indirect reports.
     * if there are no direct reports an empty list is returned.
     * @exception AesopSupervisorException exception.
     * @exception AesopEntityException exception.
     * @see AesopEmployee
     *
     */
    public static ArrayList getAllLevelEmployees(final String userId,
                                                 int priority)
        throws AesopEntityException, AesopSupervisorException
    {
        if (atraceLog.if_trace (traceHandle, T_XDBG)) {
            atraceLog.log_str (traceHandle,
                               "Entering " + getString() +
                               "getAllLevelEmployees(): supervisor=" + userId +
                               ", priority=" + priority,
                               0);
        }

        // use the above get direct reports method to get the direct reports
        ArrayList directEmployees = getDirectEmployees(userId, priority);

        // use the private methods to (recursively) get the indirect reports
        // of the supervisor; "allEmployees" is the final set of all reports
        ArrayList allEmployees = getLeafEmployees(directEmployees, priority);

        // tracing
        int count = allEmployees.size();
        // tracing
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                              getString() +
                              "getAllLevelEmployees(): Total reports for " +
                              userId + "=" + count,
                              0);
        }

        // in detail trace mode, print all employee ids retrurned
        if (atraceLog.if_trace(traceHandle, T_XDBG)) {
            for (int i = 0; i < count; ++i) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getAllLevelEmployees(): " +
                                  "Reporting Employee " + i + ": " +
                                  ((AesopEmployee)allEmployees.get(i)).getId(),
                                  0);
            }
        }
        // done tracing
        return(allEmployees);
    }

    /**
     * Helper function for get all level employees; applies recursion to
     * aggregate all leaf employees of the given nodes. The leaf nodes 
     * are union of all employees' reports.
     *
     * @param inputNodes list of AesopEmployee objects of tree nodes.
     * @param priority priority of the supervisor relationship. one of these:
     * <ul>
     * <li><code>PRIORITY_PRIMARY_SUP (=0x1)</code></li>
     * <li><code>PRIORITY_FIRST_ALTERNATE_SUP (=0x2)</code></li>
     * <li><code>PRIORITY_ALL_SUP (=0x3)</code></li>
     * </ul>
     * @return list of AesopEmployee objects of all reports (all level) of the
     * input nodes and the input nodes themselves; if there are no
     * direct/indirect reports an empty list is returned. it is exactly what
     * will be returned by getAllLevelEmployees().
     * @exception AesopSupervisorException exception.
     * @exception AesopEntityException Aesop entity exception.
     *
     */
    private static ArrayList getLeafEmployees(ArrayList inputNodes, int priority)
        throws AesopEntityException, AesopSupervisorException
    {
        // list with all of the reports
        ArrayList allEmployees = new ArrayList();
        // Duplicates are removed only to the extent that AesopEmployee's equals and hashCode treat
        // two instances for the same id as equal. The same person reached along two paths arrives
        // as two separate objects.
        HashSet allEmployeesSet = new HashSet();
        
        // iterate over all nodes in the input
        for (int i = 0; i < inputNodes.size(); ++i) {
            // get direct reports for this node (supervisor)
            final AesopEmployee directEmployee = (AesopEmployee)inputNodes.get(i);
            // get its direct reports
            ArrayList directReports = getDirectEmployees(directEmployee.getId(), priority);
            // add this node itself
            allEmployeesSet.add(directEmployee);

            // recursively add the reports of all direct reports
            if (directReports.size() > 0) {
                // Same recursion as getLeafReports, and it has the same dependence on the table
                // holding no cycles.
                allEmployeesSet.addAll(getLeafEmployees(directReports, priority));
            }
            // end if: recursively get reports
            
            // done for this node
        }
        // end for: all nodes (supervisors) in the input

        allEmployees.addAll(allEmployeesSet);
        // done with getting all the employees for all supervisors in input
        return(allEmployees);
    }

    /**
     * this method returns the set of all employees (w/ their supervisors).
     * 
     * @return list of all employees w/ their supervisor in the db.
     * @exception AesopSupervisorException exception.
     *
     */
    public static ArrayList getAllEmployeeSupervisorRelations()
        throws AesopSupervisorException
    {

        // access the DB and query
        DBHandle dbh = DBRegister.getDBHandle();
        Database db = null;
        // Columns are read by name, so a change to the column order of supervisor_table does not
        // matter here. It does matter to the INSERT in setSupervisor.
        String statement = "SELECT * FROM supervisor_table ORDER BY uid ASC;";
        ResultSet results = null;
        // holds all relations
        ArrayList employees = new ArrayList();
        try {
            db = Database.getObject(dbh);
            results = db.query(statement);
            if (results.first()) {
                do {
                    // get the employee's and supervisor's ids
                    String userId = results.getString("uid"),
                            supId = results.getString("sup_id");
                    // Priority is read back as stored, so bits 4, 8 and higher show up here even
                    // though this class only ever writes 1 and 2.
                    int priority = results.getInt("priority");
                    // init the employee supervisor relationship instance
                    EmployeeSupervisorRelation employeeSupervisor =
                        new EmployeeSupervisorRelation(userId, supId, priority);
                    // store it in the output list
                    employees.add(employeeSupervisor);
                } while (results.next());
            }
            results.close();
        }
        catch (DBException dbe) {
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getAllEmployeeSupervisorRelations():" +
                                  "DBException:" + dbe.getMessage(),
                                  0);
            }
            // done tracing             
            throw(new AesopSupervisorException(DB_ERROR,
                                               "DB Exception", dbe));
        }
        catch (SQLException sqle) {
            // tracing
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getAllEmployeeSupervisorRelations():" +
                                  "SQLException:" + sqle.getMessage(),
                                  0);
            }
            // done tracing             
            throw(new AesopSupervisorException(DB_ERROR,
                                               "SQL Exception", sqle));
        }
        finally {
            if (db != null) {
                db.freeObject(db);
            }  // end if: free db handle
        }
        // done returning employees + supervisors in the db
        
        // for tracing
        int count = employees.size();
        // tracing
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                              getString() + "getAllEmployeeSupervisorRelations(): " +
                              "Total relationships in the system=" + count,
                              0);
        }

        // in detail trace mode, print all employee ids retrurned
        if (atraceLog.if_trace(traceHandle, T_XDBG)) {
            for (int i = 0; i < count; ++i) {
                atraceLog.log_str(traceHandle,
                                  getString() + "getAllEmployeeSupervisorRelations(): " +
                                  ((EmployeeSupervisorRelation)employees.get(i)),
                                  0);
            }
        }
        // done tracing
                                  
        // done with getting the reports for all supervisors
        return(employees);
    }
    
    // escapes a value for use inside a quoted SQL string literal;
    // null stays null so that it is written as before
    private static String escapeSql(final String value) {
        // A null id is passed through, and string concatenation then writes it as the text null
        // inside the quotes. The query compares against that four-letter string.
        if (value == null) {
            return null;
        }
        // Doubling backslashes and single quotes keeps the value inside its quoted literal.
        // "O'Brien" becomes "O''Brien", and "a\b" becomes "a\\b".
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * This prefix starts every trace message from this class.
     */
    private static String getString() {
        return("AesopSupervisorHelper::");
    }
}
