/*
 * Holds an action's XML and the values read from it, all immutable. An action-list entry becomes
 * one by building the XML from its target and name.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * An action as a web page or an action list sends it: its XML, such as
 * &lt;action targetId='self' name='didSaveScore' /&gt;, and the values read from it: the action's
 * name, its key (the ref of the element's action list that a "webAction" runs) and the id of the
 * content it concerns (a score's content).
 */
public class AveGenAction
{
    private final String _actionXml;
    private final String _actionName;
    private final String _actionKey;
    private final String _contentID;

    /**
     * Takes the values as already read. The XML is not parsed here, so the other values are not
     * checked against it.
     */
    public AveGenAction(String actionXml, String actionName, String actionKey, String contentID)
    {
        _actionXml = actionXml;
        _actionName = actionName;
        _actionKey = actionKey;
        _contentID = contentID;
    }

    /**
     * The action of an action list.
     */
    public AveGenAction(AveActionDescription description)
    {
        // With name "play" and target "video1" this builds <action targetId='video1' name='play'
        // />. Key and content id stay null because a list action carries neither.
        this("<action targetId='" + description.getTargetId() + "' name='" + description.getName() + "' />", description.getName(), null, null);
    }

    public String getActionXml()
    {
        return _actionXml;
    }

    public String getActionName()
    {
        return _actionName;
    }

    public String getActionKey()
    {
        return _actionKey;
    }

    public String getContentID()
    {
        return _contentID;
    }
}
