/*
 * Connects the country-code picker's activity to an AutoCompleteCache model and to a select
 * command and a cancel command. The setters and onDataChanged store the values, and onAttached
 * passes them to the activity. Unlike the model, saved state belongs to the presenter, which
 * writes it and reads it back.
 */
package com.tellevel.astrachat.views.setup.mangga;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.ArgumentCommand;
import unnamed.AutoCompleteCache;
import unnamed.Command;
import unnamed.ControllerModel;
import unnamed.SelectCountryCodeView;

public class AndroidSelectCountryCodeView extends ViewBase implements SelectCountryCodeView {
    private ArgumentCommand selectCountryCodeCommand;
    private Command cancelCommand;
    private AutoCompleteCache model;

    @Override
    public Object getState() {
        // The state comes from the presenter's own saveState, not from the model field, and
        // setState gives it back to resumeState.
        return this.presenter.saveState();
    }

    @Override
    public void setState(Object state) {
        this.presenter.resumeState(state);
    }

    @Override
    public void onDataChanged(ControllerModel model) {
        // A null model also fails instanceof, so it raises this IllegalArgumentException rather
        // than a NullPointerException.
        if (!(model instanceof AutoCompleteCache)) {
            throw new IllegalArgumentException("model is of wrong type");
        }
        this.model = (AutoCompleteCache) model;
        model.attach(this);
    }

    @Override
    public void setSelectCountryCodeCommand(ArgumentCommand selectCountryCodeCommand) {
        this.selectCountryCodeCommand = selectCountryCodeCommand;
    }

    @Override
    public void setCancelCommand(Command cancelCommand) {
        this.cancelCommand = cancelCommand;
    }

    @Override
    protected void onAttached() {
        // Values are copied once at attach time; setters called after this point only change this
        // view's fields.
        SelectCountryCodeViewActivity activity = (SelectCountryCodeViewActivity) this.presenter;
        activity.setModel(this.model);
        activity.setCancelCommand(this.cancelCommand);
        activity.setSelectCountryCodeCommand(this.selectCountryCodeCommand);
    }

    @Override
    public Class getViewClass() {
        return SelectCountryCodeViewActivity.class;
    }
}
