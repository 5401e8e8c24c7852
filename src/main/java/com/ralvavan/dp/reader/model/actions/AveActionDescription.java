/*
 * An immutable name and target pair, from which AveGenAction builds an action's XML.
 */
package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

/**
 * One action of a layout element's action list, as the document description gives it: the
 * action's name and the id of the element it targets.
 */
public class AveActionDescription implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String _name;
    private final String _targetId;

    /**
     * Both strings are stored as given; a null one is kept and appears as "null" once concatenated
     * into that XML.
     */
    public AveActionDescription(String name, String targetId)
    {
        _name = name;
        _targetId = targetId;
    }

    public String getName()
    {
        return _name;
    }

    public String getTargetId()
    {
        return _targetId;
    }
}
