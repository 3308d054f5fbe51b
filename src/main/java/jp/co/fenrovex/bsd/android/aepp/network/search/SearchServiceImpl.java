/*
 * Serves the two search calls in the service process and lets only one search run at a time,
 * across every caller, through the shared SearchService.busy flag. A call that finds the flag
 * already set does not wait; it returns null at once. Otherwise it registers a SEARCH job through
 * a JobTracker on the owning service, runs PrinterSearcher, PrinterDiscovery or both, then
 * releases the tracker and clears the flag, in that order.
 */
package jp.co.fenrovex.bsd.android.aepp.network.search;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.android.aepp.common.JobTracker;
import jp.co.fenrovex.bsd.android.aepp.network.OperationType;
import jp.co.fenrovex.bsd.android.aepp.network.PrinterSearcher;
import jp.co.fenrovex.bsd.android.aepp.selphy.PrinterDiscovery;

class SearchServiceImpl extends SearchServiceStub
{

    SearchServiceImpl(SearchService searchservice){		
        service = searchservice;
    }

    /**
     * selphyType selects the lookup: 1 uses PrinterDiscovery, any other value uses PrinterSearcher by MAC.
     */
    public String findIpByMac(byte mac[], int selphyType){        
        String s;
        // compareAndSet tests and claims the flag in one atomic step, so two concurrent binder
        // calls cannot both start a search; the one that loses gets null.
        if(!SearchService.busy.compareAndSet(false, true))
            s = null;
        else{
            JobTracker jobtracker = new JobTracker();
            jobtracker.acquire(service, OperationType.SEARCH);
            if (selphyType == 1){
                PrinterDiscovery printerdiscovery = new PrinterDiscovery();
                s = printerdiscovery.findPrinterIp(mac);
            }
            else{
                PrinterSearcher printersearcher = new PrinterSearcher();
                s = printersearcher.findIpByMac(mac);
            }
            jobtracker.release();           
            SearchService.busy.set(false);
        }      
        return s;
    }

    /**
     * The same busy rule applies here, so a null list can mean that another search was running.
     */
    public List searchPrinters(int searchType){    
        ArrayList list;
        if(!SearchService.busy.compareAndSet(false, true))
            list = null;
        else{
            JobTracker jobtracker = new JobTracker();
            jobtracker.acquire(service, OperationType.SEARCH);
            PrinterSearcher printersearcher = new PrinterSearcher();
             // Every call includes PrinterSearcher results; PrinterDiscovery results are appended
             // only when searchType is not 1.
             list = printersearcher.searchPrinters(searchType);
            if (searchType != 1){
                PrinterDiscovery printerdiscovery = new PrinterDiscovery();
                ArrayList selphyList = printerdiscovery.discoverPrinters();
                if(selphyList.size() > 0)
                  list.addAll(selphyList);
            }
            jobtracker.release();           
            SearchService.busy.set(false);
        }
        return list;
    }

    /**
     * Passed to JobTracker.acquire on every call.
     */
    final SearchService service;
}
