/*
 * Callback for layout elements that take actions; LayoutElement.performAction hands self-targeted
 * actions to onViewAction.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * Receives actions: one action sent by a view (null when it comes from a script), or an action
 * with its list of action descriptions.
 */
public interface GenActionListener<T>
{
    void onViewAction(View view, AveGenAction action);

    void onActionList(AveGenAction action, List<T> actions);
}
