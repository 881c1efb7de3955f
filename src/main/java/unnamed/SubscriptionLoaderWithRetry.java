package unnamed;

/**
 * Finishes a registration made with a verified activation code: the code is saved for the number,
 * so that the phone can register again without an SMS, and a failed request is sent again up to
 * the model's maxRetries times.
 */
class SubscriptionLoaderWithRetry extends SubscriptionLoader {
    private int attempts = 1;

    SubscriptionLoaderWithRetry(RegistrationModel model, RequestFactory factory, String phoneNumber) {
        super(model, factory, phoneNumber);
    }

    @Override
    void registered() {
        model.saveActivationCode(phoneNumber, model.imei, model.activationCode.toLowerCase().trim());
    }

    @Override
    void failed() {
        if (attempts <= model.maxRetries) {
            attempts++;
            model.pendingTask = factory.createRequest(phoneNumber, model.imei, model.serverActivationCode,
                    model.activationCode.toLowerCase().trim(), 120000L, this, model.mobileCountryCode, model.mobileNetworkCode);
        } else {
            super.failed();
        }
    }
}
