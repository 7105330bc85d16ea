/*
 * Maps Employee records to and from items in the SimpleDB "Employee" domain, each named by the
 * employee's sync UUID and scoped by the account ID given to the constructor. Lookups build
 * account-filtered select expressions. getEmployeeList walks next tokens to collect every page,
 * and convertItemToEmployee turns each item into an Employee. pushEmployeeList builds one
 * replaceable item per employee and sends them to the domain in slices of at most 25.
 */
package com.synorel.sigilo.cloud;

import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.BatchPutAttributesRequest;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.ReplaceableItem;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.dbo.Employee;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for reading & converting employees to/from the cloud
 */

public class EmployeeCloudHelper extends AmazonCloudSyncer {
    protected AmazonSimpleDBClient sdbClient;
    /**
     * Account ID that scopes every select and is written into each pushed item.
     */
    String accountID;
    /**
     * NAME is also the customer name attribute; the values live in separate domains, "Employee"
     * and "Customer".
     */
    public static final String EMPLOYEE_NAME = "NAME";
    public static final String EMPLOYEE_PIN = "PIN";
    public static final String EMPLOYEE_ID = "COMPANY_ID";

    DatabaseHelper myDb;

    public EmployeeCloudHelper(AmazonSimpleDBClient sdbClient, String accountID, DatabaseHelper db) {
        this.sdbClient = sdbClient;
        this.accountID = accountID;
        myDb = db;
    }

    // Escapes single quotes for use inside a quoted select expression value
    private static String quoteValue(String value) {
        // Doubles single quotes so the value stays inside its quoted literal, e.g. it's becomes
        // it''s; null is returned as is.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Consistent-read lookup of one employee by item name within this account. Returns null on no
     * match, else the first item converted.
     */
    public Employee getEmployeeByUUID(String uuid) {
        String selectExpression = "select * from Employee where itemName() = '" + quoteValue(uuid) +
                "' and " + ACCOUNT_ID_ATTRIBUTE + " = '" + quoteValue(accountID) + "'";
        SelectRequest selectRequest = new SelectRequest(selectExpression).withConsistentRead(true);
        selectRequest.setNextToken(null);
        SelectResult result = sdbClient.select(selectRequest);
        result.getNextToken();
        if (result.getItems().size() == 0) {
            return null;
        } else {
            return this.convertItemToEmployee(result.getItems().get(0));
        }
    }

    /**
     * Deletes the whole Employee item named uuid; with no attribute list, SimpleDB removes every
     * attribute.
     */
    public void deleteEmployee(String uuid) {
        DeleteAttributesRequest delAtt=new DeleteAttributesRequest("Employee", uuid);
        sdbClient.deleteAttributes(delAtt);
    }

    /**
     * Pages through all employees of this account: each result's next token is set on the request
     * for the following select, stopping when the token is null.
     */
    public ArrayList<Employee> getEmployeeList() {
        String selectExpression = "select * from Employee where " + ACCOUNT_ID_ATTRIBUTE + " = '" + quoteValue(accountID) + "'";
        ArrayList<Employee> employeeList = new ArrayList<>();
        SelectRequest selectRequest = new SelectRequest(selectExpression).withConsistentRead(true);
        String next_token = null;
        do
        {
            selectRequest.setNextToken(next_token);
            SelectResult result = sdbClient.select(selectRequest);
            next_token = result.getNextToken();
            employeeList.addAll(convertItemListToEmployeeList(result.getItems()));

        }while (next_token != null);
        return employeeList;
    }


    /**
     * Turns each employee into an item named by its syncUUID and writes them in batches. Returns
     * false if any call throws; batches already sent stay in the domain.
     */
    public boolean pushEmployeeList(ArrayList<Employee> employeeList) {
        // Create a new ReplaceableItem list which will be used to populate
        // the attributes of the item to be replaced
        ArrayList<ReplaceableItem> itemList = new ArrayList<ReplaceableItem>();
        ReplaceableItem tempItem;
        int i;
        for (i = 0; i < employeeList.size(); i++) {
            Employee employee = employeeList.get(i);
            List<ReplaceableAttribute> tempItemAttributes = new ArrayList<ReplaceableAttribute>(10);
            tempItemAttributes.add(new ReplaceableAttribute(EMPLOYEE_NAME, employee.employeeName, Boolean.TRUE));
            // employeeId is stored as text under COMPANY_ID, and the password field goes into the
            // PIN attribute.
            tempItemAttributes.add(new ReplaceableAttribute(EMPLOYEE_ID, "" + employee.employeeId, Boolean.TRUE));
            tempItemAttributes.add(new ReplaceableAttribute(EMPLOYEE_PIN, employee.password, Boolean.TRUE));
            // TRUE replaces any existing value of the attribute rather than adding another.
            tempItemAttributes.add(new ReplaceableAttribute("SYNC_TIMESTAMP", "" + employee.syncTimestamp, Boolean.TRUE));
            tempItemAttributes.add(new ReplaceableAttribute(ACCOUNT_ID_ATTRIBUTE, "" + accountID, Boolean.TRUE));
            // The deleted flag is stored as '0' or '1'
            String isDeleted = employee.isDeleted ? "1" : "0";
            tempItemAttributes.add(new ReplaceableAttribute("IS_DELETED", isDeleted, Boolean.TRUE));
            tempItem = new ReplaceableItem(employee.syncUUID, tempItemAttributes);
            itemList.add(tempItem);

        }
        try {
            i = 0;

            //Can perform up to 25 replaceItem operations in one call
            while (i < Math.ceil((double) itemList.size() / 25.0)) {
                BatchPutAttributesRequest batchPutAttributesRequest;
                // The final slice runs from i*25 to i*25 plus the remainder. With 40 items,
                // ceil(40/25)=2 passes send items 0 to 24, then 25 up to 25+40%25=40. A count that
                // is a multiple of 25 always takes the other branch.
                if ((i + 1) * 25 > itemList.size()) {
                    batchPutAttributesRequest =
                            new BatchPutAttributesRequest("Employee", itemList.subList(i * 25, i * 25 + itemList.size() % 25));

                } else {
                    batchPutAttributesRequest =
                            new BatchPutAttributesRequest("Employee", itemList.subList(i * 25, (i + 1) * 25));
                }

                sdbClient.batchPutAttributes(batchPutAttributesRequest);
                i++;
            }

            return true;
        }catch (Exception e) {
            // A failure in any batch ends the push with false; earlier batches are not undone.
            e.printStackTrace();
            return false;
        }
    }


    protected List<Employee> convertItemListToEmployeeList(List<Item> itemList){
        List<Employee> employeeList= new ArrayList<>(itemList.size());
        for (Item currentItem : itemList){
            employeeList.add(convertItemToEmployee(currentItem));
        }
        return employeeList;
    }

    /**
     * Rebuilds an Employee from an item, with the item name as syncUUID and -1 as local id. Other
     * values are read by attribute name through the AmazonCloudSyncer helpers.
     */
    protected Employee convertItemToEmployee(Item currentItem){
        String employeeName = this.getStringValueForAttributeFromList(EMPLOYEE_NAME,
                currentItem.getAttributes());
        String employeeid = this.getStringValueForAttributeFromList(EMPLOYEE_ID,
                currentItem.getAttributes());
        String pin= this.getStringValueForAttributeFromList(
                EMPLOYEE_PIN, currentItem.getAttributes());
        String syncUUID = currentItem.getName();
        long syncTimestamp= getLongValueForAttributeFromList(
                "SYNC_TIMESTAMP", currentItem.getAttributes());

        Employee thisEmployee = new Employee(-1, employeeName, employeeid, pin, syncUUID, syncTimestamp);
        // The employee counts as deleted only when IS_DELETED holds "1", the encoding
        // pushEmployeeList writes.
        thisEmployee.isDeleted =  this.getStringValueForAttributeFromList(
                "IS_DELETED", currentItem.getAttributes()).equals("1");
        thisEmployee.deleteTime= this.getLongValueForAttributeFromList(
                "DELETED_TIMESTAMP", currentItem.getAttributes());
        return thisEmployee;
    }
}
