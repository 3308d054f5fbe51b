package jp.co.fenrovex.bsd.android.aepp.network.search;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bound service that runs printer and scanner searches through SearchServiceImpl.
 */
public class SearchService extends Service
{
    /**
     * Static, so one search or listing runs at a time across every instance. SearchServiceImpl
     * sets it in one step with its check, and clears it.
     */
    static final AtomicBoolean busy = new AtomicBoolean(false);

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
