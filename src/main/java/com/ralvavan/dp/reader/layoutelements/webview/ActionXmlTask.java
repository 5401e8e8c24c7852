/*
 * Built with the XML and then given a listener; once executed, the parse runs in doInBackground on
 * a worker thread and onPostExecute calls the listener on the main thread. The listener must be
 * set before a parsed action is delivered. Only the first element is read, and the whole XML
 * string goes into the action as well.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an action's XML, such as &lt;action targetId='self' name='didSaveScore' /&gt;, into an
 * AveGenAction off the main thread and hands it to its listener as a view action. The first
 * element's attributes give the action: name, key (the ref of a "webAction"'s action list) and
 * contentId (the content of a "saveScore"). XML that does not parse is logged and dropped.
 */
class ActionXmlTask extends AsyncTask<Void, Void, AveGenAction>
{
    private final String _actionXml;
    private GenActionListener<?> _listener;

    ActionXmlTask(String actionXml)
    {
        _actionXml = actionXml;
    }

    void setListener(GenActionListener<?> listener)
    {
        _listener = listener;
    }

    @Override
    protected AveGenAction doInBackground(Void... none)
    {
        // A one-element array, because the anonymous handler cannot assign a local variable.
        final AveGenAction[] action = new AveGenAction[1];
        try
        {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(_actionXml)), new DefaultHandler()
            {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts)
                {
                    // Later elements, nested or not, are ignored once an action exists.
                    if (action[0] == null)
                    {
                        action[0] = new AveGenAction(_actionXml, atts.getValue("name"), atts.getValue("key"), atts.getValue("contentId"));
                    }
                }
            });
        }
        catch (Exception e)
        {
            // An error raised after the first element has been read still returns the action made
            // from it.
            Log.e("ActionXmlTask", "Cannot read the action " + _actionXml, e);
        }
        return action[0];
    }

    @Override
    protected void onPostExecute(AveGenAction action)
    {
        // Null, from a failed parse or XML with no element, means the listener is not called.
        if (action != null)
        {
            _listener.onViewAction(null, action);
        }
    }
}
