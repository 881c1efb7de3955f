package unnamed;

import java.util.Date;

public class Account2 {

    /**
     * Built once when the class loads, so a later change to MutableAccount.defaultServer does not
     * change the suffix.
     */
    private static final String domainSuffix = "@" + MutableAccount.defaultServer;

    private String msisdn;
    private String password;
    private String token;
    private int status;
    private Date expiry;
    private Date cacheUntil;

    public Account2(final String msisdn) {
        this.msisdn = msisdn;
        // The cache entry lives one hour from construction: 3600000 ms = 60 min.
        this.cacheUntil = new Date(System.currentTimeMillis() + 3600000L);
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getUserName() {
        return msisdn + domainSuffix;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public Date getExpiry() {
        return expiry;
    }

    public void setExpiry(final Date expiry) {
        this.expiry = expiry;
    }

    // 0: no expiry set, 1: expired, 2: still valid
    public int getExpiryState() {
        // expiry must be set before this is called, or this throws NullPointerException. Epoch 0
        // is the "no expiry" marker written by SubscriptionTask when status <= 0.
        if (expiry.getTime() == 0) return 0;
        if (expiry.before(new Date(System.currentTimeMillis()))) return 1;
        return 2;
    }

    /** Whole days left until the expiry, a started day counting as one. */
    public int getRemainingDays() {
        long day = 24L * 60L * 60L * 1000L;
        return (int) ((expiry.getTime() - System.currentTimeMillis() + day - 1) / day);
    }

}
