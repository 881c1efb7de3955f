package unnamed;

/**
 * The numbers a lookup found registered with the service.
 */
public interface SubscriptionList {

    String[] getSubscriptions() throws Throwable;
}
