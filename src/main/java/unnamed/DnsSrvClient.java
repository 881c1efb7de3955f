package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DnsSrvClient {
    /*
    * The async task used to query the DNS servers for SRV records.
    */
    private XmppClient.AsyncOperation task;

    /**
     * This methods start a new task which tries to get the DNS SRV records for the specified domain name.
     * @param domainName
     * the domain used as part of the SRV processing
     * @param serviceProtocol
     *        The service and protocol pair to query and that the SRV records
     *        are being sought for, such as "_xmpp-client._tcp".
     * @param timeout
     * the time stipulation for the operation.
     * @param listener
     * progress listener object.
     * @return
     * the started task.
     */
    public XmppClient.AsyncOperation startLookup(String domainName, String serviceProtocol, long timeout, XmppClient.ProgressListener listener) {
        // Each call replaces task, so fetchRecords always reads the most recently started lookup.
        this.task = new DnsSrvLookupTask(domainName, serviceProtocol);
        task.addListener(listener);
        task.start(timeout);
        return task;
    }

    /**
     * Attempts to fetch DNS SRV of the specified domain name. Call this function after {@link #startLookup(String, String, long, XmppClient.ProgressListener)}
     * to get the DNS resource records found.
     * @return
     * A list of SRV records found on success
     * @throws {@link XmppClient.ExecutionFailure}
     *          DNS operation error
     * @throws {@link XmppClient.OperationCancelledException}
     *          Thrown if the operation has been cancelled.
     * @throws {@link XmppClient.InterruptedFailure}
     *          This exception is thrown if the current thread is interrupted while waiting for the task to complete.
     */
    public List fetchRecords() throws XmppClient.ExecutionFailure, XmppClient.OperationCancelledException, XmppClient.InterruptedFailure {
        // startLookup must be called first, since task is null until then. The result is null when
        // no DNS server produced a usable response.
        return (List)this.task.getResult();
    }

    /**
     * Gets an SRV record of the highest priority, chosen by weight, from a given list of SRV records.
     * @param xmppServers
     *            A possibly null list of SRV records.
     * @return The chosen SRV record of the highest priority, null if none available.
     */
    public static DnsSrvLookupTask.SrvRecord selectByPriority(List xmppServers) {
        DnsSrvLookupTask.SrvRecord record = null;
        if (null != xmppServers && xmppServers.size() != 0) {
            /*
             * NB: the following code does not assume all the records have different values.
             */
            Integer priority = Integer.MAX_VALUE;
            List highestPriority = new ArrayList();
            for (Object obj: xmppServers) {
                DnsSrvLookupTask.SrvRecord rec = (DnsSrvLookupTask.SrvRecord)obj;
                if (rec.priority < priority) {
                    /* If we find a record with a priority higher than the last
                     *  one then we eliminate all of the records found so far.
                     */
                    priority = rec.priority;
                    highestPriority.clear();
                    highestPriority.add(rec);
                } else if (rec.priority == priority) {
                    highestPriority.add(rec);
                }
            }
            // highestPriority is a fresh list, so pickWeighted's reordering leaves xmppServers
            // untouched. The records' cumulativeWeight fields are still overwritten.
            record = pickWeighted(highestPriority);
        }
        return record;
    }

    /**
     * Picks an RR by weighted random selection from a list of SrvRecords that are known to have
     * the same priority.
     * @param rrSet
     *      A non-null list of SrvRecords with the same priority.
     * @return
     *      The selected SRV record.
     */
    private static DnsSrvLookupTask.SrvRecord pickWeighted(List rrSet) {
        DnsSrvLookupTask.SrvRecord selectedRR = null;
        // Precondition: rrSet is non-empty. A single record is returned without a draw.
        if (rrSet.size() != 1) {
            /*
             * Records with weight 0 stay at the front of the list; all the other records are
             * moved to the end of the list in shuffled order.
             */
            List postponed = new ArrayList();
            int zeroWeightCount = 0;
            // i advances only on zero weights, because remove(i) shifts the next record into slot
            // i.
            for (int i = 0; i < rrSet.size();) {
                DnsSrvLookupTask.SrvRecord rr = (DnsSrvLookupTask.SrvRecord)rrSet.get(i);
                if (rr.weight == 0) {
                    i++;
                    zeroWeightCount++;
                } else {
                    rrSet.remove(i);
                    postponed.add(rr);
                }
            }
            List shuffled = shuffle(postponed);
            rrSet.addAll(shuffled);
            // These are running totals, e.g. weights 0, 10 and 20 give cumulative values 0, 10 and
            // 30.
            int cumulativeWeight = 0;
            for (Object obj: rrSet) {
                DnsSrvLookupTask.SrvRecord r = (DnsSrvLookupTask.SrvRecord)obj;
                cumulativeWeight += r.weight;
                r.cumulativeWeight = cumulativeWeight;
            }
            Random random = new Random();
            // dice runs from 0 to the total inclusive. In the example, 0 picks the zero-weight
            // record, 1..10 the second and 11..30 the third. Only the first zero-weight record can
            // be reached, and only through 0.
            int dice = random.nextInt(cumulativeWeight + 1);
            for (int i = 0; i < rrSet.size(); i++) {
                DnsSrvLookupTask.SrvRecord r = (DnsSrvLookupTask.SrvRecord)rrSet.get(i);
                if (r.cumulativeWeight >= dice) {
                    selectedRR = r;
                    break;
                }
            }
            // The last running total equals the dice bound, so a non-empty list always yields a
            // match before this fallback.
            if (null == selectedRR) {
                selectedRR = (DnsSrvLookupTask.SrvRecord)rrSet.get(0);
            }
        } else {
            selectedRR = (DnsSrvLookupTask.SrvRecord)rrSet.get(0);
        }
        return selectedRR;
    }

    /**
     * Shuffles the given list in place.
     * @param data
     *            a non-null list to shuffle.
     * @return the shuffled list.
     */
    public static List shuffle(List data) {
        int n = data.size();
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            // j ranges over i..n-1, which gives every ordering an equal chance (Fisher–Yates).
            int j = i + random.nextInt(n - i);
            Object swap = data.get(i);
            data.set(i, data.get(j));
            data.set(j, swap);
        }
        return data;
    }
}
