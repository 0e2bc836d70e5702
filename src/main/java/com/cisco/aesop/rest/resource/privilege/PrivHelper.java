/*
 * Translates between the REST privilege and operation models and the user-management server
 * objects, and runs privilege create, read, update and delete plus operation reads against two
 * shared static managers. The resource classes call the public methods. Create and update first
 * resolve each referenced operation through verifyOperationsList, so a bad reference fails before
 * anything is created or changed. Reads turn server objects into REST models via transformPriv and
 * transformOp, which honour an optional fields filter. Most server exceptions are logged through
 * the tracer and rethrown as RestException with a numeric code and a message.
 */
package com.cisco.aesop.rest.resource.privilege;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.RestTracerCommon;
import com.cisco.aesop.usermanagement2.exception.TruncateException;
import com.cisco.aesop.usermanagement2.exception.UMBaseException;
import com.cisco.aesop.usermanagement2.factory.FndnOperationFactory;
import com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory;
import com.cisco.aesop.usermanagement2.operation.InvalidOperationIDException;
import com.cisco.aesop.usermanagement2.operation.Operation;
import com.cisco.aesop.usermanagement2.operation.OperationList;
import com.cisco.aesop.usermanagement2.operation.OperationManager;
import com.cisco.aesop.usermanagement2.operation.UnknownOperationException;
import com.cisco.aesop.usermanagement2.privileges.InvalidPrivilegeIDException;
import com.cisco.aesop.usermanagement2.privileges.Privilege;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeManager;
import com.cisco.aesop.usermanagement2.privileges.UnknownPrivilegeException;
import com.cisco.aesop.usermanagement2.ucid.UCID;
import com.cisco.aesop.usermanagement2.ucid.UCIDList;

import java.util.ArrayList;
import java.util.Iterator;

public class PrivHelper {

   static RestTracerCommon tracer = RestTracerCommon.tracer;
   static String trace_prefix = "rest.resource.privilege."
         + PrivHelper.class.getSimpleName();

   /**
    * Both managers are obtained once, when the class is initialised, and are shared by every
    * method and every request.
    */
   public static OperationManager om = FndnOperationFactory.getInstance()
         .getOperationManager();
   public static PrivilegeManager pm = FndnPrivilegeFactory.getInstance()
         .getPrivilegeManager();

   /**
    * Creates a privilege from a REST payload. The name must be non-null and must not equal
    * "superuser" in any letter case. Listed operations are resolved before the privilege exists,
    * and then the operations and a non-null description are applied to it.
    */
   public static void createPrivilege(
         com.cisco.aesop.rest.model.privilege.Privilege privilege)
         throws RestException {

      String privilegeName = privilege.getName();

      // a name is required
      if (privilegeName == null) {
         String message = "Name for the privilege to be created must be specified";
         tracer.error(trace_prefix + ".createPrivilege() : " + message);
         throw new RestException(945, message);
      }

      // can't create privilege "superuser"
      if ("superuser"
            .equalsIgnoreCase(privilegeName)) {
         String message = "Can not create privilege. \"Superuser\" "
               + "is a predefined system privilege name";
         tracer.error(trace_prefix + ".createPrivilege() : " + message);
         throw new RestException(997, message);
      }
      try {
         // Resolving operations before createPrivilege means an unknown or invalid operation
         // reference throws 997 while no privilege exists yet. A null operations list yields null,
         // and the privilege is then created with no operations added.
         ArrayList<Operation> operations_orig = verifyOperationsList(privilege.getOperations());
         Privilege privilegeCreated = pm.createPrivilege(privilegeName);
         tracer.info(trace_prefix
               + ".createPrivilege() : created privilege - " + privilegeName);
         
         // add operations to new privilege
         if (operations_orig != null) {
            for (Operation op : operations_orig) {
               privilegeCreated.addOperation(op);
            }
         }
         // set privilege description
         if (privilege.getDescription() != null) {
            privilegeCreated.setDescription(privilege.getDescription());
         }
         
         
      } catch (TruncateException e) {
         // A TruncateException is only logged as a warning and not rethrown, so the method returns
         // normally and the resource reports the create as successful.
         tracer.warn(trace_prefix
               + ".createPrivilege(): TruncateException for privilege " + privilegeName + "\n" + e);
      } catch (UMBaseException umbe) {
         tracer.exception(trace_prefix
               + ".createPrivilege(): Privilege create failed " + privilegeName, umbe);
         // Any other user-management failure becomes code 1190 and carries the server message as
         // detail.
         throw new RestException(1190, "Privilege create failed for "
               + privilegeName, umbe.getMessage());
      }

   }

   /**
    * Returns every privilege as a REST list in sortedIterator order, each one converted by
    * transformPriv with the same fields filter.
    */
   public static BaseElementList getAllPrivileges(FieldsSet queryfields) throws RestException {

      Iterator<Privilege> it = pm.getAllPrivileges().sortedIterator();
      // The capacity comes from a second getAllPrivileges call. It is only an initial size and
      // does not limit how many elements are added.
      ArrayList<com.cisco.aesop.rest.model.privilege.Privilege> privilegesDB = new ArrayList<com.cisco.aesop.rest.model.privilege.Privilege>(
            pm.getAllPrivileges().size());
      while(it.hasNext()) {
      		Privilege privilege = it.next();
      		com.cisco.aesop.rest.model.privilege.Privilege privilegeRest = transformPriv(privilege, queryfields);
            privilegesDB.add(privilegeRest);
      }
      return new BaseElementList(privilegesDB);
   }

   public static com.cisco.aesop.rest.model.privilege.Privilege getPrivilege(
         String name, FieldsSet queryfields) throws RestException {
      Privilege privilege = null;
      try {
         // Lookup and conversion share one try. A RestException from transformPriv passes through
         // unchanged, an unknown name maps to 999 and an invalid identifier maps to 1191.
         privilege = pm.lookupPrivilege(name);
         return transformPriv(privilege, queryfields);
      } catch (UnknownPrivilegeException upex) {
         String msg = "Read failed for privilege " + name;
         tracer.exception(trace_prefix + ".getPrivilege(): " + msg, upex);
         throw new RestException(999, msg, upex.getMessage());
      } catch (InvalidPrivilegeIDException ipiex) {
         String msg = "Read failed for privilege " + name;
         tracer.exception(trace_prefix + ".getPrivilege(): " + msg, ipiex);
         throw new RestException(1191, msg, ipiex.getMessage());
      }
   }
   
   /**
    * Changes an existing privilege named in the payload. Null operations leave the current ones
    * untouched, while a non-null list, even an empty one, replaces them all. A null description is
    * likewise left as is.
    */
   public static void updatePrivilege(
		   	com.cisco.aesop.rest.model.privilege.Privilege privilege
         ) throws RestException {

	  String privilegeName = privilege.getName();
	   
      // a name is required
      if (privilegeName == null) {
         String message = "Name for the privilege to be updated must be specified";
         tracer.error(trace_prefix + ".updatePrivilege() : " + message);
         throw new RestException(945, message);
      }
      // can't update privilege "superuser"
      if ("superuser"
            .equalsIgnoreCase(privilegeName)) {
         String message = "Privilege update failed. \"Superuser\" "
               + "is a predefined system privilege name";
         tracer.error(trace_prefix + ".updatePrivilege() : " + message);
         throw new RestException(997, message);
      }
      try {
    	 // look up privilege from database
    	 Privilege privilegeDB = pm.lookupPrivilege(privilegeName);
         // The lookup comes first, so a missing privilege fails with 999 before operations are
         // checked. Verification precedes removeAllOperations, so a bad operation reference aborts
         // with 997 before the existing operations are cleared.
         ArrayList<Operation> operations_orig = verifyOperationsList(privilege.getOperations());
                   
         // set new set of operations
         if (operations_orig != null) {
        	// Example: a privilege holding A and B, updated with a list naming only C, ends with
        	// just C; an empty list leaves it with none.
        	privilegeDB.removeAllOperations();
            for (Operation op : operations_orig) {
            	privilegeDB.addOperation(op);
            }
         }
         
         // set privilege description
         String description = privilege.getDescription();
         if (description != null) {
        	 privilegeDB.setDescription(description);
         }
         
      } catch (UnknownPrivilegeException upex) {
         String msg = "Update failed for privilege " + privilegeName;
         tracer.exception(trace_prefix + ".updatePrivilege(): " + msg, upex);
         throw new RestException(999, msg, upex.getMessage());
      } catch (TruncateException e) {
          // As in createPrivilege, truncation is only warned about, and the update is reported as
          // successful.
          tracer.warn(trace_prefix
                + ".updatePrivilege(): TruncateException for privilege " + privilegeName + "\n" + e);
      }  
      catch (UMBaseException umbe) {
         // UnknownPrivilegeException is caught first, so a missing privilege keeps code 999, and
         // other user-management failures map to 1192.
         String msg = "Update failed for privilege " + privilegeName;
         tracer.exception(trace_prefix + ".updatePrivilege(): " + msg, umbe);
         throw new RestException(1192, msg, umbe.getMessage());
      }
   }	
	

   /**
    * Deletes a privilege by name after refusing "superuser" in any letter case. There is no
    * separate null-name check here, and "superuser".equalsIgnoreCase(null) is false, so a null
    * name goes on to lookupPrivilege.
    */
   public static void deletePrivilege(String privilegeName) throws RestException {
	   
	   // can't delete privilege "superuser"
	   if ("superuser"
		            .equalsIgnoreCase(privilegeName)) {
		   String message = "Privilege delete failed. \"Superuser\" "
		               + "is a predefined system privilege name";
		   tracer.error(trace_prefix + ".deletePrivilege() : " + message);
		   throw new RestException(997, message);
	   }
	   try {
	         // The name is resolved first because deletePrivilege takes the Privilege object. A
	         // missing name ends in 999 and any other failure ends in 1193.
	         Privilege privilegeDB = pm.lookupPrivilege(privilegeName);
	         pm.deletePrivilege(privilegeDB);
	      } catch (UnknownPrivilegeException upex) {
	         String msg = "Delete failed for privilege " + privilegeName;
	         tracer.exception(trace_prefix
	               + ".deletePrivilege(): " + msg, upex);
	         throw new RestException(999, msg, upex.getMessage());   
	      } catch (UMBaseException umbe) {
		         tracer.exception(trace_prefix
		               + ".deletePrivilege(): Privilege delete failed" + privilegeName, umbe);
		         throw new RestException(1193, "Privilege delete failed for "
		               + privilegeName, umbe.getMessage());
		   }
   }

   /**
    * Returns every operation as a REST list in sortedIterator order, converted by transformOp with
    * the caller's filter. A null list from the manager yields an empty response.
    */
   public static BaseElementList getAllOperations(FieldsSet queryfields)
         throws RestException {
      // start with empty BaseElementList
      ArrayList<com.cisco.aesop.rest.model.privilege.Operation> resources = new ArrayList<com.cisco.aesop.rest.model.privilege.Operation>();
      BaseElementList response = new BaseElementList(resources);

      OperationList operations = om.getAllOperations();
      // no operations in DB
      if (operations == null) {
         return response;
      }
      Iterator<Operation> it = operations.sortedIterator();
      while (it.hasNext()) {
         Operation operation = it.next();
         com.cisco.aesop.rest.model.privilege.Operation operationRest = transformOp(
               operation, queryfields);
         resources.add(operationRest);
      }
      return response;
   }

   public static com.cisco.aesop.rest.model.privilege.Operation getOperation(
         String name, FieldsSet queryfields) throws RestException {
      Operation operation = null;
      try {
         // Uses the same error mapping as getPrivilege, except that an invalid operation
         // identifier maps to 1194.
         operation = om.lookupOperation(name);
         return transformOp(operation, queryfields);
      } catch (UnknownOperationException uoex) {
         String msg = "Read failed for operation " + name;
         tracer.exception(trace_prefix + ".getOperation(): " + msg, uoex);
         throw new RestException(999, msg, uoex.getMessage());
      } catch (InvalidOperationIDException iiex) {
         String msg = "Read failed for operation " + name;
         tracer.exception(trace_prefix + ".getOperation(): " + msg, iiex);
         throw new RestException(1194, msg, iiex.getMessage());
      }
   }
   
   //
   // Server-side to REST-side-model transform
   //
   public static com.cisco.aesop.rest.model.privilege.Privilege transformPriv(
         Privilege privilege,
         FieldsSet queryfields) throws RestException {

      // The URI is set before any filtering, so every result carries it. A null filter means all
      // fields and a non-null empty set means only the URI. Otherwise name, description and
      // operations are each included when the set contains that key. Example: {name, operations}
      // gives the URI, the name and the full operation list, but no description.
      com.cisco.aesop.rest.model.privilege.Privilege privilege_resource = new com.cisco.aesop.rest.model.privilege.Privilege();
      privilege_resource.setResourceURI(PrivilegeResource
            .getPrivilegeURI(privilege.name()));

      if (queryfields != null && queryfields.isEmpty()) {
         return privilege_resource;
      }

      if (queryfields == null || queryfields.contains("name")) {
         privilege_resource.setName(privilege.name());
      }
      if (queryfields == null || queryfields.contains("description")) {
         privilege_resource.setDescription(privilege.getDescription());
      }

      if (queryfields == null || queryfields.contains("operations")) {
         privilege_resource
               .setOperations(getPrivOperations(privilege));
      }

      return privilege_resource;
   }
   
   /**
    * Converts the privilege's operations in sortedIterator order, passing a null filter to
    * transformOp. Each nested operation therefore carries its URI, name, description and commands,
    * whatever filter was applied to the privilege. A null list gives an empty result.
    */
   public static ArrayList<com.cisco.aesop.rest.model.privilege.Operation> getPrivOperations(
           Privilege privilege) throws RestException {
         ArrayList<com.cisco.aesop.rest.model.privilege.Operation> operations_rest = new ArrayList<com.cisco.aesop.rest.model.privilege.Operation>();
         OperationList operations = privilege.getOperations();
         // no operations
         if (operations == null) {
            return operations_rest;
         }
         Iterator<Operation> it = operations.sortedIterator();
         while (it.hasNext()) {
            Operation operation = it.next();
            com.cisco.aesop.rest.model.privilege.Operation operation_rest = transformOp(
                  operation, null);
            operations_rest.add(operation_rest);
         }
         return operations_rest;
   }   
   
   /**
    * Mirrors transformPriv for operations, with commands as the third filterable field; an
    * operation named x gets the URI /operations/x.
    */
   public static com.cisco.aesop.rest.model.privilege.Operation transformOp(Operation operation,
         FieldsSet queryfields) throws RestException {

      com.cisco.aesop.rest.model.privilege.Operation operation_resource = new com.cisco.aesop.rest.model.privilege.Operation();
      operation_resource.setResourceURI(OperationResource.getOperationURI(operation
            .name()));

      if (queryfields != null && queryfields.isEmpty()) {
         return operation_resource;
      }

      if (queryfields == null || queryfields.contains("name")) {
          operation_resource.setName(operation.name());
       }
      if (queryfields == null || queryfields.contains("description")) {
          operation_resource.setDescription(operation.getDescription());
       }
      if (queryfields == null || queryfields.contains("commands")) {
         operation_resource.setCommands(getUCIDs(operation));
      }

      return operation_resource;
   }	
   
   /**
    * Collects, in sortedIterator order, the names of the operation's UCIDs whose UI type is 1. The
    * outer loop runs exactly once, for uiType 1, so UCIDs of any other type are left out. Any
    * exception while reading, including one from a null list, is logged and rethrown as 1194.
    */
   private static ArrayList<String> getUCIDs(Operation operation)
               throws RestException {
	      UCIDList uciList;
	      ArrayList<String> resource = new ArrayList<String>();
	      try {
	    	  uciList = operation.getUCIDs();
	          // collect commands of UI type 1 only
	          for (int uiType = 1; uiType < 2; uiType++) {
	             Iterator<UCID> it = uciList.sortedIterator();
	             while(it.hasNext()) {
	                 UCID ucid = it.next();
	                 if (ucid.getUIType() == uiType) {
	                    resource.add(ucid.name());
	                 }
	            }
	          }
	      } catch (Exception e) {
	         String msg = "Failed to  get list of commands for operation " + operation.name();
	         tracer.exception(trace_prefix + ".getUCIDs(): " + msg, e);
	         throw new RestException(1194, msg, e.getMessage());
	      }
	      return resource;
	 }
   
   
   /**
    * Resolves each REST operation reference to a server Operation and keeps the input order. A
    * null input returns null, which both callers take to mean that no operations were supplied.
    */
   private static ArrayList<Operation> verifyOperationsList(
         ArrayList<com.cisco.aesop.rest.model.privilege.Operation> rest_list)
         throws RestException {
      if (rest_list == null) {
         return null;
      }
      ArrayList<Operation> server_list = new ArrayList<Operation>(
            rest_list.size());
      for (com.cisco.aesop.rest.model.privilege.Operation operation_rest : rest_list) {
         String operation_name = null;
         // A resource URI takes precedence: when both are set, the name is ignored and the
         // operation name is parsed from the URI. An entry with neither is refused with 945.
         if (operation_rest.getResourceURI() != null) {
            operation_name = OperationResource.getOperationName(operation_rest
                  .getResourceURI());
         } else {
            if (operation_rest.getName() != null) {
               operation_name = operation_rest.getName();
            } else {
               throw new RestException(945,
                     "Resource URI or name of the Operation must be specified");
            }
         }
         Operation operation;
         try {
            // The first unknown or invalid name stops processing with 997, so the caller applies
            // either every reference or none.
            operation = om.lookupOperation(operation_name);
            server_list.add(operation);
         } catch (UnknownOperationException e) {
            String msg = "Unknown operation name specified - " + operation_name;
            tracer.error(trace_prefix + ".verifyOperationsList(): " + msg);
            throw new RestException(997, msg, e.getMessage());            
         } catch (InvalidOperationIDException e) {
            String msg = "Invalid operation name specified - " + operation_name;
            tracer.error(trace_prefix + ".verifyOperationsList(): " + msg);
            throw new RestException(997, msg, e.getMessage());            
         }
      }
      return server_list;
   }   


}
