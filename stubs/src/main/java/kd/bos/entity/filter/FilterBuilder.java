// Stand-in of the host platform: turns a filter condition on an entity into a QFilter or a formula script.
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.orm.query.QFilter;

/**
 * Each row: leftBracket ("(", "(("...), fieldName (a field key as RowDataModel reads it, e.g. "billno",
 * "billentry.qty", "material.number"; a basedata field compares by id), compareType (=, <>, >, >=, <, <=, in,
 * not in, like, not like, is null, is not null), value (the operands; "in" uses all), rightBracket, and logic
 * ("and" or "or", joining the row to the next; "and" when blank). AND binds before OR, brackets first.
 * The script says the same in FormulaEngine's syntax, e.g. "(billno == 'PO-1' or qty > 5) and material == 12".
 */
public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition filterCondition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    public void buildFilter() {
        qFilter = (QFilter) parse(false);
    }

    /** As buildFilter; the flag asks the host to leave out what it cannot turn into SQL, which here is nothing. */
    public void buildFilter(boolean flag) {
        buildFilter();
    }

    /** The filter made by buildFilter; null before it ran or when the condition is empty. */
    public QFilter getQFilter() {
        return qFilter;
    }

    /** [0]: the script of the whole condition ("" when empty). */
    public String[] buildFilterScript() {
        Object script = parse(true);
        return new String[] {script == null ? "" : (String) script};
    }

    /** The rows as tokens: "(", the row, ")", then "and"/"or" before the next row; parsed as or := and {or and}. */
    private Object parse(boolean script) {
        tokens = new ArrayList<>();
        if (filterCondition != null && filterCondition.getFilterRow() != null) {
            for (SimpleFilterRow row : filterCondition.getFilterRow()) {
                if (row.getFieldName() == null || row.getFieldName().trim().isEmpty()) {
                    continue;
                }
                if (!tokens.isEmpty()) {
                    tokens.add(logic);
                }
                addBrackets(row.getLeftBracket(), '(');
                tokens.add(row);
                addBrackets(row.getRightBracket(), ')');
                logic = row.getLogic() == null || row.getLogic().trim().isEmpty() ? "and" : row.getLogic().trim().toLowerCase();
            }
        }
        pos = 0;
        return tokens.isEmpty() ? null : or(script);
    }

    private List<Object> tokens;
    private String logic;
    private int pos;

    private void addBrackets(String brackets, char c) {
        for (int i = 0; brackets != null && i < brackets.length(); i++) {
            if (brackets.charAt(i) == c) {
                tokens.add(String.valueOf(c));
            }
        }
    }

    private Object or(boolean script) {
        Object acc = and(script);
        while (pos < tokens.size() && "or".equals(tokens.get(pos))) {
            pos++;
            Object next = and(script);
            acc = script ? acc + " or " + next : ((QFilter) acc).or((QFilter) next);
        }
        return acc;
    }

    private Object and(boolean script) {
        Object acc = factor(script);
        while (pos < tokens.size() && "and".equals(tokens.get(pos))) {
            pos++;
            Object next = factor(script);
            acc = script ? acc + " and " + next : ((QFilter) acc).and((QFilter) next);
        }
        return acc;
    }

    private Object factor(boolean script) {
        Object token = tokens.get(pos++);
        if ("(".equals(token)) {
            Object inner = or(script);
            if (pos < tokens.size() && ")".equals(tokens.get(pos))) {
                pos++;
            }
            return script ? "(" + inner + ")" : inner;
        }
        SimpleFilterRow row = (SimpleFilterRow) token;
        return script ? script(row) : filter(row);
    }

    private String cp(SimpleFilterRow row) {
        return row.getCompareType() == null ? "=" : row.getCompareType().trim().toLowerCase();
    }

    private QFilter filter(SimpleFilterRow row) {
        String cp = cp(row);
        List<Object> values = row.getValue();
        Object value = cp.endsWith("in") ? values : values == null || values.isEmpty() ? null : values.get(0);
        return cp.startsWith("is ") ? new QFilter(row.getFieldName(), cp) : new QFilter(row.getFieldName(), cp, value);
    }

    private String script(SimpleFilterRow row) {
        String field = row.getFieldName();
        String cp = cp(row);
        List<Object> values = row.getValue() == null ? new ArrayList<>() : row.getValue();
        Object first = values.isEmpty() ? null : values.get(0);
        switch (cp) {
            case "is null":
                return "(" + field + " == null or " + field + " == '')";
            case "is not null":
                return "(" + field + " != null and " + field + " != '')";
            case "in":
            case "not in":
                List<String> parts = new ArrayList<>();
                for (Object v : values) {
                    parts.add(field + (cp.equals("in") ? " == " : " != ") + literal(field, v));
                }
                return parts.isEmpty() ? (cp.equals("in") ? "false" : "true")
                        : "(" + String.join(cp.equals("in") ? " or " : " and ", parts) + ")";
            case "like":
            case "not like":
                StringBuilder re = new StringBuilder("^");
                for (char c : String.valueOf(first).toCharArray()) {
                    re.append(c == '%' ? ".*" : c == '_' ? "." : Character.isLetterOrDigit(c) ? String.valueOf(c)
                            : c == '\'' ? "\\'" : "[" + c + "]");
                }
                re.append('$');
                return (cp.equals("like") ? "" : "!") + "(" + field + " =~ '" + re + "')";
            case "=":
                return field + " == " + literal(field, first);
            case "<>":
                return field + " != " + literal(field, first);
            default:
                return field + " " + cp + " " + literal(field, first);
        }
    }

    /** The operand as the field's type reads it: numbers and ids bare, booleans as true/false, else quoted text. */
    private String literal(String field, Object v) {
        if (v == null) {
            return "null";
        }
        IDataEntityProperty p = RowDataModel.findProperty(entityType, field);
        String text = v instanceof kd.bos.dataentity.entity.DynamicObject
                ? String.valueOf(((kd.bos.dataentity.entity.DynamicObject) v).getPkValue()) : String.valueOf(v);
        if (p instanceof BooleanProp) {
            return String.valueOf("1".equals(text) || "true".equalsIgnoreCase(text));
        }
        boolean numeric = p != null && (p instanceof BasedataProp || Number.class.isAssignableFrom(p.getPropertyType()));
        if (numeric && text.trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(text.trim()).toPlainString();
        }
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
