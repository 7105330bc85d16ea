/*
 * Stand-in for AWS SimpleDB's query API (the form-encoded requests the AWS SDK sends, XML answers
 * in the 2009-04-15 namespace): ListDomains, CreateDomain, Select (select * from D [where a = 'v'
 * and itemName() = 'v' ...] [limit n], paged with NextToken), BatchPutAttributes, PutAttributes and
 * DeleteAttributes. Items are kept per domain in memory. Signatures are not checked.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleDbStandIn {
    private static final String NS = "http://sdb.amazonaws.com/doc/2009-04-15/";
    /**
     * Select pages hold at most 100 items here even when the query asks for a larger limit,
     * whereas SimpleDB accepts a limit of up to 2500.
     */
    private static final int PAGE = 100;
    private static final Pattern SELECT = Pattern.compile(
            "select\\s+\\*\\s+from\\s+`?(\\w+)`?(?:\\s+where\\s+(.+?))?(?:\\s+limit\\s+(\\d+))?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Only equality tests joined by "and" are understood. Any other operator or function gives
     * InvalidQueryExpression here, unlike SimpleDB, which accepts them.
     */
    private static final Pattern CONDITION = Pattern.compile(
            "\\s*(itemName\\(\\)|`[^`]+`|\\w+)\\s*=\\s*'((?:[^']|'')*)'\\s*", Pattern.CASE_INSENSITIVE);

    /** domain -> item name -> attribute name -> values */
    private final Map<String, Map<String, Map<String, List<String>>>> domains = new LinkedHashMap<>();

    public static class Answer {
        public final int status;
        public final String xml;

        Answer(int status, String xml) {
            this.status = status;
            this.xml = xml;
        }
    }

    /** The items of a domain, for a test to read or fill: item name -> attribute name -> values. */
    public synchronized Map<String, Map<String, List<String>>> domain(String name) {
        Map<String, Map<String, List<String>>> items = domains.get(name);
        if (items == null) {
            items = new LinkedHashMap<>();
            domains.put(name, items);
        }
        return items;
    }

    /** Puts one attribute value on an item, replacing its values: what another tablet's sync does. */
    public synchronized void put(String domain, String item, String attribute, String value) {
        Map<String, List<String>> attributes = domain(domain).get(item);
        if (attributes == null) {
            attributes = new LinkedHashMap<>();
            domain(domain).put(item, attributes);
        }
        List<String> values = new ArrayList<>();
        values.add(value);
        attributes.put(attribute, values);
    }

    public synchronized Answer handle(Map<String, String> params) {
        String action = params.get("Action");
        try {
            if ("ListDomains".equals(action)) {
                StringBuilder result = new StringBuilder();
                for (String name : domains.keySet()) {
                    result.append("<DomainName>").append(escape(name)).append("</DomainName>");
                }
                return ok(action, result.toString());
            } else if ("CreateDomain".equals(action)) {
                domain(required(params, "DomainName"));
                return ok(action, null);
            } else if ("Select".equals(action)) {
                return select(params);
            } else if ("BatchPutAttributes".equals(action)) {
                Map<String, Map<String, List<String>>> items = domain(required(params, "DomainName"));
                // There is no cap on the number of items in one batch here, whereas SimpleDB
                // rejects a BatchPutAttributes call with more than 25 items.
                for (int i = 1; params.containsKey("Item." + i + ".ItemName"); i++) {
                    putAttributes(items, params, "Item." + i + ".", params.get("Item." + i + ".ItemName"));
                }
                return ok(action, null);
            } else if ("PutAttributes".equals(action)) {
                // Expected conditions of a conditional put or delete are ignored here. SimpleDB
                // checks them and fails the call when they do not hold.
                putAttributes(domain(required(params, "DomainName")), params, "", required(params, "ItemName"));
                return ok(action, null);
            } else if ("DeleteAttributes".equals(action)) {
                Map<String, Map<String, List<String>>> items = domain(required(params, "DomainName"));
                String itemName = required(params, "ItemName");
                Map<String, List<String>> attributes = items.get(itemName);
                if (attributes != null) {
                    if (!params.containsKey("Attribute.1.Name")) {
                        items.remove(itemName);
                    }
                    for (int a = 1; params.containsKey("Attribute." + a + ".Name"); a++) {
                        String name = params.get("Attribute." + a + ".Name");
                        String value = params.get("Attribute." + a + ".Value");
                        // An attribute or item left without values stays here as an empty entry,
                        // so a Select without conditions still returns that item. SimpleDB keeps
                        // no attribute without values and no item without attributes.
                        if (value == null || !attributes.containsKey(name)) attributes.remove(name);
                        else attributes.get(name).remove(value);
                    }
                }
                return ok(action, null);
            }
            return error(400, "InvalidAction", "The action " + action + " is not valid for this web service.");
        } catch (IllegalArgumentException e) {
            return error(400, "InvalidParameterValue", e.getMessage());
        }
    }

    private void putAttributes(Map<String, Map<String, List<String>>> items, Map<String, String> params, String prefix, String itemName) {
        Map<String, List<String>> attributes = items.get(itemName);
        if (attributes == null) {
            attributes = new LinkedHashMap<>();
            items.put(itemName, attributes);
        }
        for (int a = 1; params.containsKey(prefix + "Attribute." + a + ".Name"); a++) {
            String name = params.get(prefix + "Attribute." + a + ".Name");
            String value = params.get(prefix + "Attribute." + a + ".Value");
            List<String> values = attributes.get(name);
            if (values == null || "true".equals(params.get(prefix + "Attribute." + a + ".Replace"))) {
                values = new ArrayList<>();
                attributes.put(name, values);
            }
            if (value != null && !values.contains(value)) values.add(value);
        }
    }

    private Answer select(Map<String, String> params) {
        Matcher query = SELECT.matcher(required(params, "SelectExpression"));
        if (!query.matches()) {
            return error(400, "InvalidQueryExpression", "The specified query expression syntax is not valid.");
        }
        Map<String, String> conditions = new LinkedHashMap<>();
        if (query.group(2) != null) {
            for (String part : splitAnd(query.group(2))) {
                Matcher condition = CONDITION.matcher(part);
                if (!condition.matches()) {
                    return error(400, "InvalidQueryExpression", "The specified query expression syntax is not valid.");
                }
                conditions.put(condition.group(1).replace("`", ""), condition.group(2).replace("''", "'"));
            }
        }
        if (!domains.containsKey(query.group(1))) {
            return error(400, "NoSuchDomain", "The specified domain does not exist.");
        }
        List<String> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<String>>> item : domain(query.group(1)).entrySet()) {
            boolean all = true;
            for (Map.Entry<String, String> condition : conditions.entrySet()) {
                boolean one = condition.getKey().equalsIgnoreCase("itemName()")
                        ? item.getKey().equals(condition.getValue())
                        : item.getValue().containsKey(condition.getKey())
                        && item.getValue().get(condition.getKey()).contains(condition.getValue());
                all &= one;
            }
            if (all) matches.add(item.getKey());
        }
        int limit = query.group(3) == null ? PAGE : Math.min(PAGE, Integer.parseInt(query.group(3)));
        // NextToken is the plain index of the next match here, where SimpleDB hands out an opaque
        // token.
        int from = params.containsKey("NextToken") ? Integer.parseInt(params.get("NextToken")) : 0;
        int to = Math.min(matches.size(), from + limit);
        StringBuilder result = new StringBuilder();
        for (String itemName : matches.subList(Math.min(from, to), to)) {
            result.append("<Item><Name>").append(escape(itemName)).append("</Name>");
            for (Map.Entry<String, List<String>> attribute : domain(query.group(1)).get(itemName).entrySet()) {
                for (String value : attribute.getValue()) {
                    result.append("<Attribute><Name>").append(escape(attribute.getKey())).append("</Name><Value>")
                            .append(escape(value)).append("</Value></Attribute>");
                }
            }
            result.append("</Item>");
        }
        if (to < matches.size()) result.append("<NextToken>").append(to).append("</NextToken>");
        return ok("Select", result.toString());
    }

    /** Splits a where clause on "and" outside quoted values. */
    private static List<String> splitAnd(String where) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < where.length(); i++) {
            char c = where.charAt(i);
            if (c == '\'') quoted = !quoted;
            if (!quoted && where.regionMatches(true, i, " and ", 0, 5)) {
                parts.add(where.substring(start, i));
                start = i + 5;
                i += 4;
            }
        }
        parts.add(where.substring(start));
        return parts;
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) throw new IllegalArgumentException("The request must contain the parameter " + name);
        return value;
    }

    private static Answer ok(String action, String result) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<").append(action).append("Response xmlns=\"").append(NS).append("\">");
        if (result != null) xml.append('<').append(action).append("Result>").append(result).append("</").append(action).append("Result>");
        // BoxUsage is a fixed figure here, while SimpleDB reports the machine time each request
        // used.
        xml.append("<ResponseMetadata><RequestId>").append(UUID.randomUUID()).append("</RequestId><BoxUsage>0.0000219907</BoxUsage></ResponseMetadata></")
                .append(action).append("Response>");
        return new Answer(200, xml.toString());
    }

    private static Answer error(int status, String code, String message) {
        return new Answer(status, "<?xml version=\"1.0\"?>\n<Response><Errors><Error><Code>" + code + "</Code><Message>" + escape(message)
                + "</Message><BoxUsage>0.0000137200</BoxUsage></Error></Errors><RequestID>" + UUID.randomUUID() + "</RequestID></Response>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
