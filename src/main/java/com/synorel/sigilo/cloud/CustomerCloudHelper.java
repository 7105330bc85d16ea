/*
 * Maps Customer records to and from items in the SimpleDB "Customer" domain. Each item is named by
 * the customer's sync UUID and tagged with the account ID given at construction. Reads use select
 * expressions filtered on that account ID: getCustomerList follows next tokens page by page, and
 * both readers turn items into Customer objects through convertItemToCustomer. pushCustomerList
 * builds one replaceable item per customer and writes the items in batches of 25. The constructor
 * fixes the client, account ID and database helper, and every call shares them.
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
import com.synorel.sigilo.dbo.Customer;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for reading & converting customers to/from the cloud
 */

public class CustomerCloudHelper extends AmazonCloudSyncer {
    protected AmazonSimpleDBClient sdbClient;
    /**
     * Account that every select filters on and that every pushed item carries in
     * ACCOUNT_ID_ATTRIBUTE.
     */
    String accountID;
    /**
     * Attribute names shared by pushCustomerList, which writes them, and convertItemToCustomer,
     * which reads them back, so changing one changes both sides.
     */
    public static final String CUSTOMER_NAME = "NAME";
    public static final String CUSTOMER_CONTACT_NAME = "CONTACT_NAME";
    public static final String PRIMARY_PHONE = "PRIMARY_PHONE";
    public static final String SECONDARY_PHONE = "SECONDARY_PHONE";

    DatabaseHelper myDb;

    public CustomerCloudHelper(AmazonSimpleDBClient sdbClient, String accountID, DatabaseHelper db) {
        this.sdbClient = sdbClient;
        this.accountID = accountID;
        myDb = db;
    }

    // Escapes single quotes for use inside a quoted select expression value
    private static String quoteValue(String value) {
        // Doubling each quote keeps the value inside its quoted literal: O'Brien becomes O''Brien.
        // A null value passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Finds one customer by item name within this account. The consistent read makes an item
     * written just before visible. Returns null when nothing matches; otherwise it converts the
     * first returned item.
     */
    public Customer getCustomerByUUID(String uuid) {
        String selectExpression = "select * from Customer where itemName() = '" + quoteValue(uuid) +
                "' and " + ACCOUNT_ID_ATTRIBUTE + " = '" + quoteValue(accountID) + "'";
        SelectRequest selectRequest = new SelectRequest(selectExpression).withConsistentRead(true);
        selectRequest.setNextToken(null);
        SelectResult result = sdbClient.select(selectRequest);
        result.getNextToken();
        if (result.getItems().size() == 0) {
            return null;
        } else {
            return this.convertItemToCustomer(result.getItems().get(0));
        }
    }

    /**
     * Removes the item named uuid from the Customer domain; because no attribute names are given,
     * SimpleDB deletes all of the item's attributes.
     */
    public void deleteCustomer(String uuid) {
        DeleteAttributesRequest delAtt=new DeleteAttributesRequest("Customer", uuid);
        sdbClient.deleteAttributes(delAtt);
    }

    /**
     * Gathers every customer of this account. Each select returns one page and possibly a next
     * token; the token is fed back into the same request until it comes back null.
     */
    public ArrayList<Customer> getCustomerList() {
        String selectExpression = "select * from Customer where " + ACCOUNT_ID_ATTRIBUTE + " = '" + quoteValue(accountID) + "'";
        ArrayList<Customer> customerList = new ArrayList<>();
        SelectRequest selectRequest = new SelectRequest(selectExpression).withConsistentRead(true);
        String next_token = null;
        // A do-while, so the first request goes out with a null token and starts at the first
        // page.
        do
        {
            selectRequest.setNextToken(next_token);
            SelectResult result = sdbClient.select(selectRequest);
            next_token = result.getNextToken();
            customerList.addAll(convertItemListToCustomerList(result.getItems()));

        }while (next_token != null);
        return customerList;
    }


    /**
     * Writes each customer as an item named by its syncUUID. Returns true once all batches are
     * sent, or false if any step throws; batches sent before the failure stay written.
     */
    public boolean pushCustomerList(ArrayList<Customer> customerList) {
        // Create a new ReplaceableItem list which will be used to populate
        // the attributes of the item to be replaced
        ArrayList<ReplaceableItem> itemList = new ArrayList<ReplaceableItem>();
        ReplaceableItem tempItem;
        int i;
        for (i = 0; i < customerList.size(); i++) {
            Customer customer = customerList.get(i);
            List<ReplaceableAttribute> tempItemAttributes = new ArrayList<ReplaceableAttribute>(10);
            // The TRUE flag makes each value replace what the attribute held, instead of being
            // added as one more value of a multi-valued attribute.
            tempItemAttributes.add(new ReplaceableAttribute(CUSTOMER_NAME, customer.name, Boolean.TRUE));
            tempItemAttributes.add(new ReplaceableAttribute(CUSTOMER_CONTACT_NAME, "" + customer.contactName, Boolean.TRUE));
            tempItemAttributes.add(new ReplaceableAttribute(PRIMARY_PHONE, customer.primaryPhoneNumber, Boolean.TRUE));
            tempItemAttributes.add(new ReplaceableAttribute(SECONDARY_PHONE, customer.secondaryPhoneNumber, Boolean.TRUE));
            // SimpleDB stores text only, so the timestamp and account ID are turned into strings
            // by concatenation.
            tempItemAttributes.add(new ReplaceableAttribute("SYNC_TIMESTAMP", "" + customer.syncTimestamp, Boolean.TRUE));
            tempItemAttributes.add(new ReplaceableAttribute(ACCOUNT_ID_ATTRIBUTE, "" + accountID, Boolean.TRUE));
            // The deleted flag is stored as '0' or '1'
            String isDeleted = customer.isDeleted ? "1" : "0";
            tempItemAttributes.add(new ReplaceableAttribute("IS_DELETED", isDeleted, Boolean.TRUE));
            tempItem = new ReplaceableItem(customer.syncUUID, tempItemAttributes);
            itemList.add(tempItem);

        }
        try {
            i = 0;

            //Can perform up to 25 replaceItem operations in one call
            while (i < Math.ceil((double) itemList.size() / 25.0)) {
                BatchPutAttributesRequest batchPutAttributesRequest;
                // The last slice takes only the remainder. For 30 items the loop runs
                // ceil(30/25)=2 times, sending items 0 to 24 and then 25 up to 25+30%25=30. For
                // exactly 50 items this branch is never taken because 50 > 50 is false. For an
                // empty list the loop does not run and true is returned.
                if ((i + 1) * 25 > itemList.size()) {
                    batchPutAttributesRequest =
                            new BatchPutAttributesRequest("Customer", itemList.subList(i * 25, i * 25 + itemList.size() % 25));

                } else {
                    batchPutAttributesRequest =
                            new BatchPutAttributesRequest("Customer", itemList.subList(i * 25, (i + 1) * 25));
                }

                sdbClient.batchPutAttributes(batchPutAttributesRequest);
                i++;
            }

            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    protected List<Customer> convertItemListToCustomerList(List<Item> itemList){
        List<Customer> customerList= new ArrayList<>(itemList.size());
        for (Item currentItem : itemList){
            customerList.add(convertItemToCustomer(currentItem));
        }
        return customerList;
    }

    /**
     * Builds a Customer from one item. The item name becomes syncUUID, the local id is passed as
     * -1, and the AmazonCloudSyncer helpers pick each named value out of the attribute list.
     */
    protected Customer convertItemToCustomer(Item currentItem){
        String customerName = this.getStringValueForAttributeFromList(CUSTOMER_NAME,
                currentItem.getAttributes());
        String customerContactName = this.getStringValueForAttributeFromList(CUSTOMER_CONTACT_NAME,
                currentItem.getAttributes());
        String primaryNumber= this.getStringValueForAttributeFromList(
                PRIMARY_PHONE, currentItem.getAttributes());
        String secondaryNumber= this.getStringValueForAttributeFromList(
                SECONDARY_PHONE, currentItem.getAttributes());
        String syncUUID = currentItem.getName();
        long syncTimestamp= getLongValueForAttributeFromList(
                "SYNC_TIMESTAMP", currentItem.getAttributes());

        Customer thisCustomer = new Customer(-1, customerName, customerContactName, primaryNumber,
                secondaryNumber, syncUUID, syncTimestamp);
        // Only the stored text "1" marks the customer deleted, matching the 0/1 encoding written
        // by pushCustomerList.
        thisCustomer.isDeleted =  this.getStringValueForAttributeFromList(
                "IS_DELETED", currentItem.getAttributes()).equals("1");
        thisCustomer.deleteTime= this.getLongValueForAttributeFromList(
                "DELETED_TIMESTAMP", currentItem.getAttributes());
        return thisCustomer;
    }
}
