/*
 * Binds the remote calls to a SelphyService: cancel only raises the service's canceled flag, which
 * the worker thread polls, and submit starts a new SelphyWorkerThread when the service accepts the
 * job. Status returns the service's live status object.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import java.util.List;

class SelphyServiceBinder extends SelphyRemoteStub {

    final SelphyService service;

    SelphyServiceBinder(SelphyService service) {
        this.service = service;
    }

    @Override
    public boolean cancelJob() {
        service.canceled = true;
        return true;
    }

    @Override
    public boolean submitJob(byte[] macAddress, List paths, List options) {
        boolean result = false;
        if (!service.startJob(macAddress, paths, options)){
            result = false;
        } else {
            Thread thread = new SelphyWorkerThread(service);
            thread.start();
            result = true;
        }
        return result;
    }

    @Override
    public SelphyStatus getStatus() {
        return service.status;
    }
}
