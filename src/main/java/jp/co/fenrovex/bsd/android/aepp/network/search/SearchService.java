package jp.co.fenrovex.bsd.android.aepp.network.search;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that runs printer and scanner searches through SearchServiceImpl.
 */
public class SearchService extends Service
{
    /**
     * Static, so one search or listing runs at a time across every instance. SearchServiceImpl
     * sets and clears it.
     */
    static boolean busy = false;

    private final SearchServiceStub binder;

    public SearchService()
    {
        binder = new SearchServiceImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
}
