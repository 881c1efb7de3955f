/*
 * Connects a SubscriptionWizard to the PackageSubscriptionViewActivity screen. It takes the model
 * and commands first and registers itself with the model, and once attached it pushes all three
 * into the activity.
 */
package com.tellevel.astrachat.views.subscription;

import app.wizard.SubscriptionWizard;
import com.tellevel.astrachat.views.ViewBase;
import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ControllerModel;

public class SubscriptionPresenter extends ViewBase implements SubscriptionView {
    private SubscriptionWizard model;
    private Command backCommand;
    private ArgumentCommand subscribeCommand;


    @Override
    public Class getViewClass() {
        return PackageSubscriptionViewActivity.class;
    }

    @Override
    public void onDataChanged(ControllerModel model) {
        // Any other ControllerModel is rejected before it is stored or attached.
        if (!(model instanceof SubscriptionWizard)) {
            throw new IllegalArgumentException("model was of wrong type");
        }
        this.model = (SubscriptionWizard) model;
        this.model.attach(this);
    }

    @Override
    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }

    @Override
    public void setSubscribeCommand(ArgumentCommand subscribeCommand) {
        this.subscribeCommand = subscribeCommand;
    }


    @Override
    protected void onAttached() {
        // Casts the inherited presenter to the activity; the model and commands must have been set
        // beforehand, or the activity receives null.
        PackageSubscriptionViewActivity target = (PackageSubscriptionViewActivity) presenter;
        target.setModel(model);
        target.setBackCommand(backCommand);
        target.setSubscribeCommand(subscribeCommand);
    }
}
