package com.tellevel.mangga;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.tellevel.astrachat.views.ViewHost;

import java.util.HashMap;
import java.util.Map;

import app.presenter.AndroidPresenter;
import unnamed.ChatItem2;
import unnamed.ModelEvent;
import unnamed.ServiceLocator;
import unnamed.ViewPresenter;

/**
 * The launcher: it hands the start, and a route another component asked for, to the
 * application, which shows the first screen over it.
 */
public class MainActivity extends Activity implements ViewHost {
    private static final Map routes = new HashMap();
    private static int lastRouteId;

    private boolean stopped = true;

    /**
     * Keeps a route for a later start of this activity and gives the address that names it. A
     * kept route can be opened again, as from a notification; any other is taken once.
     */
    public static Uri registerRoute(ChatItem2 route, boolean keep) {
        synchronized (routes) {
            int id = ++lastRouteId;
            routes.put(Integer.valueOf(id), new Object[] {route, Boolean.valueOf(keep)});
            return Uri.parse("route://" + id);
        }
    }

    private static ChatItem2 takeRoute(Uri data) {
        if (data == null || !"route".equals(data.getScheme())) {
            return null;
        }
        synchronized (routes) {
            Integer id = Integer.valueOf(data.getHost());
            Object[] entry = (Object[]) routes.get(id);
            if (entry == null) {
                return null;
            }
            if (!((Boolean) entry[1]).booleanValue()) {
                routes.remove(id);
            }
            return (ChatItem2) entry[0];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((AndroidPresenter) ServiceLocator.create(ViewPresenter.class)).addActivity(this);
        } catch (IllegalAccessException e) {
            throw new Error("IPresenter not registered");
        } catch (InstantiationException e) {
            throw new Error("IPresenter not registered");
        }
        ((AndroidApplication) getApplication()).startUserInterface(this, takeRoute(getIntent().getData()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    public void update() {
    }

    public boolean isStopped() {
        return stopped;
    }

    public Object saveState() {
        return null;
    }

    public void resumeState(Object state) {
    }

    public void onModelChanged(ModelEvent event) {
    }
}
