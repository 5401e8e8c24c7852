package com.ralvavan.utils.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of conditions. SQL repositories read it as a selection with its parameters; subclasses
 * may write the selection themselves by overriding getStringConditions and getParams.
 */
public class ObjectCriteria
{
    private final List<IQueryCondition> conditions = new ArrayList<>();

    public void add(IQueryCondition condition)
    {
        conditions.add(condition);
    }

    public List<IQueryCondition> getConditions()
    {
        return conditions;
    }

    /**
     * "name op ?" for each condition, joined with AND; null when there is none (every row).
     */
    public String getStringConditions()
    {
        if (conditions.isEmpty())
        {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (IQueryCondition condition : conditions)
        {
            if (builder.length() > 0)
            {
                builder.append(" AND ");
            }
            builder.append(condition.getAttributeName()).append(toSqlOperator(condition.getComparator())).append("?");
        }
        return builder.toString();
    }

    public String[] getParams()
    {
        if (conditions.isEmpty())
        {
            return null;
        }
        String[] params = new String[conditions.size()];
        for (int i = 0; i < params.length; i++)
        {
            params[i] = String.valueOf(conditions.get(i).getValue());
        }
        return params;
    }

    private static String toSqlOperator(String comparator)
    {
        switch (comparator)
        {
            case "EQ": return "=";
            case "NE": return "<>";
            case "LT": return "<";
            case "LE": return "<=";
            case "GT": return ">";
            case "GE": return ">=";
            default: throw new IllegalArgumentException("Unknown comparator " + comparator);
        }
    }
}
