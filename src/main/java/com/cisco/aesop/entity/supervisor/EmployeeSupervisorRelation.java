/*
 * Value object for one employee-to-supervisor link and its priority, with fields set only in the
 * constructor.
 */
package com.cisco.aesop.entity.supervisor;

public class EmployeeSupervisorRelation {

    private String employeeId = null;
    private String supervisorId = null;
    private int priority;


    protected EmployeeSupervisorRelation(String employeeId, String supervisorId, int priority) {
	this.employeeId = employeeId;
	this.supervisorId = supervisorId;
	this.priority = priority;
    }

    public String getEmployeeId() {
	return employeeId;
    }

    public String getSupervisorId() {
	return supervisorId;
    }

    public int getPriority() {
	return priority;
    }

    public String getPriorityString() {
	// Only priority 1 reads "primary"; any other value, even one outside the helper's priorities,
	// reads "alternate".
	return priority == 1 ? "primary" : "alternate";
    }

    public String toString() {
	return "Employee: " + employeeId + ", Supervisor: " + supervisorId + ", Priority: " + priority;
    }


}
