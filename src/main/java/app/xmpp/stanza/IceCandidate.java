/*
 * Models one ICE transport candidate for a Jingle session and pairs candidates for connectivity
 * checks. The two factories fill in fixed defaults (component 1, generation 0, udp) and derive
 * priority from the candidate type and a local preference. The long constructor instead stores
 * every value as given. CandidatePair ranks a local and a remote candidate by a pair priority
 * built from both priorities and the controlling role, and tracks a check state that starts
 * FROZEN.
 */
package app.xmpp.stanza;

public class IceCandidate {

    private int componentId;
    private int networkId;
    private int generation;
    private CandidateType candidateType;
    private int preference;
    private int basePriority;
    private String ip;
    private int port;
    private String relatedAddress;
    private int relatedPort;
    private long priority;
    private String protocol;

    /**
     * Builds a host candidate on network 1 with basePriority equal to preference. priority is
     * computed last because computePriority reads candidateType and preference, which are set
     * above.
     */
    public static IceCandidate createHost(String ip, int port, int preference) {
        IceCandidate c = new IceCandidate();
        c.ip = ip;
        c.port = port;
        c.preference = preference;
        c.componentId = 1;
        c.networkId = 1;
        c.generation = 0;
        c.candidateType = CandidateType.hostType;
        c.basePriority = preference;
        c.protocol = "udp";
        c.priority = c.computePriority();
        return c;
    }

    /**
     * Builds a server-reflexive candidate on network 2 that records the address it maps from. Its
     * priority is derived as in createHost but with the lower type value.
     */
    public static IceCandidate createRelated(String ip, int port, String relatedIp, int relatedPort, int preference) {
        IceCandidate c = new IceCandidate();
        c.ip = ip;
        c.port = port;
        c.preference = preference;
        c.componentId = 1;
        c.networkId = 2;
        c.generation = 0;
        c.candidateType = CandidateType.serverReflexive;
        c.basePriority = preference;
        c.relatedAddress = relatedIp;
        c.relatedPort = relatedPort;
        c.protocol = "udp";
        c.priority = c.computePriority();
        return c;
    }

    public IceCandidate() {

    }

    /**
     * Derives nothing: the priority argument becomes basePriority, computedPriority becomes
     * priority, and protocol stays null.
     */
    public IceCandidate(int componentId, int networkId, int generation, CandidateType candidateType, int preference,
                        int priority, String ip, int port, String relatedAddress, int relatedPort, long computedPriority) {
        this.componentId = componentId;
        this.networkId = networkId;
        this.generation = generation;
        this.candidateType = candidateType;
        this.preference = preference;
        this.basePriority = priority;
        this.ip = ip;
        this.port = port;
        this.relatedAddress = relatedAddress;
        this.relatedPort = relatedPort;
        this.priority = computedPriority;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public long getPriority() {
        return priority;
    }

    public int getBasePriority() {
        return basePriority;
    }

    public String getProtocol() {
        return protocol;
    }

    public CandidateType getType() {
        return candidateType;
    }

    public int getPreference() {
        return preference;
    }

    public String getRelatedAddress() {
        return relatedAddress;
    }

    public int getRelatedPort() {
        return relatedPort;
    }

    public int getComponentId() {
        return componentId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getGeneration() {
        return generation;
    }

    /**
     * Combines a type value (126 for host, 100 for every other type), a fixed 65535 and 256 minus
     * preference. For a host with preference 0: 126*2^24 + 256*65535 + 256 = 2130706432. A
     * server-reflexive candidate with preference 0 gives 1694498816. A higher preference lowers
     * the result.
     */
    private long computePriority() {
        long x = candidateType == CandidateType.hostType ? 126 : 100;
        long y = 65535;
        long z = 256 - preference;
        long priority = (long) (x * Math.pow(2, 24) + Math.pow(2, 8) * y + Math.pow(2, 0) * z);
        return priority;
    }

    /**
     * Holds one local/remote candidate combination, with a state and counter that callers update
     * as checks run.
     */
    public static final class CandidatePair {
        private long pairPriority;
        private IceCandidate local;
        private IceCandidate remote;
        private CandidateState state;
        private int componentSum;
        private int counter;

        public CandidatePair(IceCandidate local, IceCandidate remote, boolean local_controlling) {
            this.local = local;
            this.remote = remote;
            // The controlling side's candidate is passed first, so the final +1 term in
            // computePairPriority depends on which role this end holds.
            this.pairPriority = local_controlling ? computePairPriority(local, remote) : computePairPriority(remote, local);
            this.state = CandidateState.FROZEN;
            // Adds the two network ids, so a host (1) paired with a server-reflexive candidate (2)
            // gives 3.
            this.componentSum = local.networkId + remote.networkId;
        }

        public long computePairPriority(IceCandidate local, IceCandidate remote) {
            long min = Math.min(local.priority, remote.priority);
            long max = Math.max(local.priority, remote.priority);
            // 2^32 times the smaller priority, plus twice the larger, plus 1 when the first
            // argument outranks the second. For 2130706432 against 1694498816 the result is
            // 1694498816*2^32 + 4261412864 + 1. The long product stays in range while the smaller
            // priority is below 2^31.
            long priority = ((long) Math.pow(2, 32)) * min + 2 * max + (local.priority > remote.priority ? 1 : 0);
            return priority;
        }

        public void setState(CandidateState state) {
            this.state = state;
        }

        public void setLocal(IceCandidate local) {
            this.local = local;
        }

        public void setCounter(int counter) {
            this.counter = counter;
        }

        public long getPairPriority() {
            return pairPriority;
        }

        public IceCandidate getLocal() {
            return local;
        }

        public IceCandidate getRemote() {
            return remote;
        }

        public int getComponentSum() {
            return componentSum;
        }

        public CandidateState getState() {
            return state;
        }

        public int getCounter() {
            return counter;
        }

        public enum CandidateState {
            WAITING, IN_PROGRESS, SUCCEEDED, FAILED, FROZEN;
        }
    }

    /**
     * Fixed candidate type tokens. computePriority compares with ==, so a new
     * CandidateType("host") is not treated as hostType; only the shared constant is.
     */
    public static final class CandidateType {

        public static final CandidateType hostType = new CandidateType("host");
        public static final CandidateType serverReflexive = new CandidateType("srflx");
        public static final CandidateType peerReflexive = new CandidateType("prflx");
        public static final CandidateType relay = new CandidateType("relay");

        public String value;

        public CandidateType(String value) {
            this.value = value;
        }

        /**
         * Returns the shared constant for an exact, case-sensitive token, or null for any other
         * string.
         */
        public static CandidateType fromValue(String value) {
            return value.equals(hostType.value)
                    ? hostType
                    : value.equals(serverReflexive.value)
                    ? serverReflexive
                    : value.equals(peerReflexive.value)
                    ? peerReflexive
                    : value.equals(relay.value)
                    ? relay
                    : null;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
