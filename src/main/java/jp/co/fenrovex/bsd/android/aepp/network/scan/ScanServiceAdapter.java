package jp.co.fenrovex.bsd.android.aepp.network.scan;

/**
 * Binder-side bridge. cancelScan only sets a flag, which the worker thread checks every 100 ms.
 */
class ScanServiceAdapter extends ScanServiceStub {
    final ScanService service;

    ScanServiceAdapter(ScanService scanService) {
        super();
        service = scanService;
    }

    @Override
    public void cancelScan() {
        service.stopRequested = true;
    }

    @Override
    public boolean startScan(ScanParams scanParams) {
        return service.startScanThread(scanParams);
    }

    @Override
    public ScanStatus getStatus() {
        return service.status;
    }
}
