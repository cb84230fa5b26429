/*
 * Tracks connector runs in memory. connectorQueued must come first: it creates a WAITING_TO_START
 * record in currentMap, and every later state call looks that record up and throws NOT_CRAWLING
 * when none exists. The record then moves through RUNNING, PAUSED and COMPLETING.
 * connectorCompleted or connectorReset appends a record to the per-name list in historyMap, and
 * completion also takes it out of currentMap. Status writes lock on the record and history appends
 * lock on the list. A name and clientId pair already seen in history cannot be queued again.
 */
package com.bradato.platform.store;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.ConnectorHistoryApi;
import com.bradato.sdk.client.SharedClient;
import com.bradato.sdk.client.audit.AuditWriterApi;
import com.bradato.sdk.error.ConnectorError;
import com.bradato.sdk.error.StoreError;
import com.bradato.sdk.esb.ConnectorExecutionRecord;
import com.bradato.sdk.esb.ConnectorExecutionStatus;
import com.bradato.sdk.service.ServiceFactoryFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@SharedClient()
public class MockConnectorHistory implements ConnectorHistoryApi {

    /**
     * Holds at most one live record per connector name. The putIfAbsent in connectorQueued is what
     * rejects a second queue under the same name.
     */
    private ConcurrentHashMap<String, DefaultConnectorExecutionRecord> currentMap = new ConcurrentHashMap<>();
    /**
     * The synchronized wrapper makes each single map call atomic. The ArrayLists it holds are
     * guarded separately, by locking on the list itself in addToHistory and getLatestHistory.
     */
    private Map<String, ArrayList<ConnectorExecutionRecord>> historyMap = Collections.synchronizedMap(new HashMap<String, ArrayList<ConnectorExecutionRecord>>());

    @Override
    public void connectorQueued(String connectorName, UUID clientId, String workflow, List<String> extraRunInfo,
            boolean external) throws BradatoException {
        // Checked before any lookup, so a null name fails with this message rather than with a
        // NullPointerException from the ConcurrentHashMap further down.
        if (connectorName == null) {
            throw new IllegalArgumentException("connector name cannot be null");
        }

        //If the connectorName exists in the history this requires some additional checks.
        ArrayList<ConnectorExecutionRecord> past = this.historyMap.get(connectorName);
        if (past != null) {

            // Scans every past run of this name. For example, if the history of "web" holds a run
            // with clientId X, queueing "web" with X again throws INVALID_ID. Stored runs with a
            // null clientId are skipped, and a new null clientId never matches a stored non-null
            // one.
            for (ConnectorExecutionRecord cer : past) {
                //UUID can be null, in which case this check is skipped.
                if (cer.getClientId() != null) {
                    if (cer.getClientId().equals(clientId)) {
                        //Existing ClientId and new ClientId are the same, fail the connectorQueued call. 
                        throw new BradatoException(StoreError.INVALID_ID,
                                "Reuse of connector name (%s) and clientId (%s) combination is not allowed",
                                connectorName, clientId);
                    }
                }
            }
        }

        // The audit writer is told about the pairing before the record is inserted, so this call
        // is still made when putIfAbsent below fails.
        ServiceFactoryFactory.get().getService(AuditWriterApi.class).clientName(clientId, connectorName);

        DefaultConnectorExecutionRecord current = new DefaultConnectorExecutionRecord();
        current.name = connectorName;
        current.clientId = clientId;
        current.workflow = workflow;
        current.extraRunInfo = extraRunInfo;
        current.external = external;
        current.status = ConnectorExecutionStatus.WAITING_TO_START;
        // putIfAbsent makes the check and the insert one atomic step: of two concurrent queue
        // calls for the same name, one wins and the other gets ALREADY_CRAWLING.
        DefaultConnectorExecutionRecord previous = currentMap.putIfAbsent(connectorName, current);
        if (previous != null) {
            throw new BradatoException(ConnectorError.ALREADY_CRAWLING, "%s is already queued or running", connectorName);
        }
    }

    /**
     * startTime is wall-clock time, while timestamp is whatever the caller supplies.
     * connectorReset later carries timestamp forward from the latest history entry.
     */
    public void connectorStarted(String connectorName, long timestamp) throws BradatoException {
        DefaultConnectorExecutionRecord rec = currentMap.get(connectorName);
        if (rec == null) {
            throw new BradatoException(ConnectorError.NOT_CRAWLING, "%s was not queued", connectorName);
        }
        synchronized (rec) {
            rec.status = ConnectorExecutionStatus.RUNNING;
            rec.startTime = System.currentTimeMillis();
            rec.timestamp = timestamp;
        }
    }

    @Override
    public void connectorPaused(String connectorName) throws BradatoException {
        DefaultConnectorExecutionRecord rec = currentMap.get(connectorName);
        if (rec == null) {
            throw new BradatoException(ConnectorError.NOT_CRAWLING, "%s is not running", connectorName);
        }
        synchronized (rec) {
            rec.status = ConnectorExecutionStatus.PAUSED;
        }
    }

    @Override
    public void connectorResumed(String connectorName) throws BradatoException {
        DefaultConnectorExecutionRecord rec = currentMap.get(connectorName);
        if (rec == null) {
            throw new BradatoException(ConnectorError.NOT_CRAWLING, "%s is not running", connectorName);
        }
        synchronized (rec) {
            rec.status = ConnectorExecutionStatus.RUNNING;
        }
    }

    @Override
    public void connectorCompleting(String connectorName) throws BradatoException {
        DefaultConnectorExecutionRecord rec = currentMap.get(connectorName);
        if (rec == null) {
            throw new BradatoException(ConnectorError.NOT_CRAWLING, "%s is not running", connectorName);
        }
        synchronized (rec) {
            rec.status = ConnectorExecutionStatus.COMPLETING;
        }
    }

    @Override
    public void connectorCompleted(String connectorName, long finalDocCount) throws BradatoException {
        DefaultConnectorExecutionRecord rec = currentMap.get(connectorName);
        if (rec == null) {
            throw new BradatoException(ConnectorError.NOT_CRAWLING, "%s is not running", connectorName);
        }
        // These two writes are made without the record lock; addToHistory then sets the document
        // count and moves the record into history.
        rec.status = ConnectorExecutionStatus.NOT_RUNNING;
        rec.finishTime = System.currentTimeMillis();
        addToHistory(connectorName, finalDocCount, rec);
    }

    /**
     * Gets or creates the list for the name. If two threads create it at once, putIfAbsent keeps
     * one and the loser adopts the winner's list. Under the list lock, the count is set, the
     * record is appended and the current entry is removed, so a record reaches history before it
     * leaves currentMap.
     */
    private void addToHistory(String connectorName, long finalDocCount, DefaultConnectorExecutionRecord rec) {
        ArrayList<ConnectorExecutionRecord> history = historyMap.get(connectorName);
        if (history == null) {
            history = new ArrayList<>();
            ArrayList<ConnectorExecutionRecord> tmp = historyMap.putIfAbsent(connectorName, history);
            if (tmp != null) {
                history = tmp;
            }
        }

        synchronized (history) {
            rec.documentsSent = finalDocCount;
            history.add(rec);
            // Removes whatever is current under this name. When connectorReset calls this method,
            // nothing is current, so the call removes nothing.
            currentMap.remove(connectorName);
        }
    }

    @Override
    public void updateSentCount(String connectorName, long docCount) throws BradatoException {
        DefaultConnectorExecutionRecord rec = currentMap.get(connectorName);
        if (rec == null) {
            throw new BradatoException(ConnectorError.NOT_CRAWLING, "%s is not running", connectorName);
        }
        synchronized (rec) {
            rec.documentsSent = docCount;
        }
    }

    @Override
    public void clearHistory(String connectorName) throws BradatoException {
        // Drops every past run for the name, so the clientId reuse check in connectorQueued no
        // longer sees them. A current run is not affected.
        this.historyMap.remove(connectorName);
    }

    @Override
    public ConnectorExecutionRecord getLatestHistory(String connectorName) {
        ArrayList<ConnectorExecutionRecord> list = this.historyMap.get(connectorName);
        if (list != null) {
            synchronized (list) {
                // The last element is the newest entry, because addToHistory only appends.
                return list.get(list.size() - 1);
            }
        }
        return null;
    }

    @Override
    public Iterable<ConnectorExecutionRecord> getHistory(String connectorName) {
        // Returns the stored list itself, or an empty list when the name has no history.
        List<ConnectorExecutionRecord> history = this.historyMap.get(connectorName);
        if (history == null) {
            history = Collections.emptyList();
        }
        return history;
    }

    @Override
    public ConnectorExecutionRecord getCurrentExecutionRecord(String connectorName) {
        return currentMap.get(connectorName);
    }

    @Override
    public void reset() {
        this.historyMap.clear();
        this.currentMap.clear();
    }

    @Override
    public void connectorReset(String connectorName) throws BradatoException {
        // A reset is refused while any record is current, whether it is queued, running, paused or
        // completing.
        ConnectorExecutionRecord rec = getCurrentExecutionRecord(connectorName);
        if (rec != null) {
            throw new BradatoException(ConnectorError.ALREADY_CRAWLING, "Connector state cannot be reset while it is running");
        }
        rec = getLatestHistory(connectorName);
        // Without history the reset record gets -1. Otherwise it keeps the previous timestamp: for
        // example, a last run with timestamp 500 yields a RESET entry with timestamp 500.
        long timestamp = rec == null ? -1 : rec.getTimestamp();
        long start = System.currentTimeMillis();

        DefaultConnectorExecutionRecord current = new DefaultConnectorExecutionRecord();
        current.name = connectorName;
        current.status = ConnectorExecutionStatus.RESET;
        current.timestamp = timestamp;
        current.startTime = start;
        current.finishTime = start;
        // The reset is stored as a history entry with documentsSent 1 and equal start and finish
        // times, so getLatestHistory then returns this RESET record.
        addToHistory(connectorName, 1, current);
    }

    @Override
    public void updateExtraRunInfo(String connectorName, List<String> extraRunInfo) throws BradatoException {
        DefaultConnectorExecutionRecord rec = this.currentMap.get(connectorName);
        if (rec == null) {
            throw new BradatoException(ConnectorError.NOT_CRAWLING, "%s is not running", connectorName);
        }
        synchronized (rec) {
            // A copy of the list is stored and null stays null; connectorQueued, by contrast,
            // stores the caller's list as given.
            rec.extraRunInfo = extraRunInfo == null ? null : new ArrayList<>(extraRunInfo);
        }
    }
}
