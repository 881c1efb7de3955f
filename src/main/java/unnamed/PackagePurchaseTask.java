/*
 * Carries out a package purchase as a service request by sending an SMS built from the chosen
 * package's code through the InvitationService obtained from the ServiceLocator. getResult only
 * reports failure; a successful run yields null.
 */
package unnamed;

import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import net.jalvovia.InvitationException;
import net.jalvovia.InvitationService;
import util.StringUtils;

class PackagePurchaseTask extends ServiceRequest {

	private static final String listenerUrl = "https://" + AccountRegistry.host
	+ "/tks-test/listener.ashx";
	
	private String msisdn;
	private Result purchasedPackage;

	/**
	 * Rejects an empty MSISDN or a null package at construction.
	 */
	public PackagePurchaseTask(String msisdn, Result purchasedPackage) {
		if (StringUtils.isEmpty(msisdn)) {
			throw new IllegalArgumentException("msisdn must be specified");
		}

		if (purchasedPackage == null) {
			throw new IllegalArgumentException(
					"manggaPackage must be specified");
		}

		this.msisdn = msisdn;
		this.purchasedPackage = purchasedPackage;
	}

	@Override
	protected void run() throws Throwable {
        // Posts a progress message before the SMS goes out.
        notifyUpdate(Messages.getString("message.packagePurchaseSendingSms"));
        final InvitationService sender;
        try {
            sender = (InvitationService) ServiceLocator.create(InvitationService.class);

            // The text is "REG ", then the code, then "AR", with no separator: code 30 gives "REG
            // 30AR".
            sender.sendSms("5555", "REG " + purchasedPackage.getCode() + "AR");
        } catch (IllegalAccessException x) {
            x.printStackTrace();
            throw new Error("SMSSender not registerd in container.");
        } catch (InstantiationException x) {
            x.printStackTrace();
            throw new Error("SMSSender not registerd in container.");
        } catch (InvitationException e) {
            e.printStackTrace();
        }
	}

	@Override
	public Object getResult() throws ExecutionFailure,
			OperationCancelledException, InterruptedFailure {
		throwIfFailed();
		return null;
	}

}
