/*
 * Hands the widget host a new GoalRemoteViewFactory bound to the application context on each
 * factory request.
 */
package com.h2m.goal.view.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class GoalRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new GoalRemoteViewFactory(this.getApplicationContext()));
    }
}
