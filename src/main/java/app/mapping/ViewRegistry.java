/*
 * Fills a registry by calling the inherited registerView once for each pair of a type and a class
 * when initialise runs. Every call passes an interface or contract type first and a concrete class
 * second, and the pairs are fixed here in code, so adding or changing a mapping means editing this
 * method. How the pairs are stored or looked up is left to AndroidPresenter.
 */
package app.mapping;

import com.tellevel.astrachat.views.contact.AndroidSendMessageView;
import com.tellevel.astrachat.views.contact.AndroidUpdateContactView;
import com.tellevel.astrachat.views.contact.SendMessageViewPort;
import com.tellevel.astrachat.views.options.ChooseScreenLockBinder;
import com.tellevel.astrachat.views.options.NotificationPresenter;
import com.tellevel.astrachat.views.options.NotificationPresenterContract;
import com.tellevel.astrachat.views.options.OptionsView;
import com.tellevel.astrachat.views.options.SecurityOptionsBinder;
import com.tellevel.astrachat.views.options.SettingsCommandSink;
import com.tellevel.astrachat.views.options.SettingsPresenter;
import com.tellevel.astrachat.views.options.SettingsPresenterContract;
import com.tellevel.astrachat.views.phonebook.InvitePhonebookBinder;
import com.tellevel.astrachat.views.reset.ResetPresenter;
import com.tellevel.astrachat.views.reset.ResetPresenterContract;
import com.tellevel.astrachat.views.roster.RosterListener;
import com.tellevel.astrachat.views.setup.EditProfileViewBinder;
import com.tellevel.astrachat.views.setup.WelcomeViewBinder;
import com.tellevel.astrachat.views.setup.facebook.FacebookCommandTarget;
import com.tellevel.astrachat.views.setup.facebook.FacebookSetupBinder;
import com.tellevel.astrachat.views.setup.mangga.AndroidManggaSetupView;
import com.tellevel.astrachat.views.setup.mangga.AndroidSelectCountryCodeView;
import com.tellevel.astrachat.views.subscription.SubscriptionPresenter;
import com.tellevel.astrachat.views.subscription.SubscriptionView;
import com.tellevel.mangga.views.roster.ManggaRosterActivityProvider;
import app.presenter.AndroidPresenter;

import app.phonebook.PhonebookSource;

import unnamed.AddContactView;
import unnamed.CallActivityBinder;
import unnamed.CallView;
import unnamed.ChatListView;
import unnamed.ChatView;
import unnamed.ChatViewPresenter;
import unnamed.EditProfileView;
import unnamed.EventListenerRegistry;
import unnamed.SelectCountryCodeView;
import unnamed.StickerEventListener;
import unnamed.WelcomeView;

/**
 * Registry for binding views to presenters
 *
 */
public class ViewRegistry extends AndroidPresenter {



	/**
	 * Makes eighteen registerView calls in a fixed order, each with a type first and a class
	 * second; swapping the two arguments would change which class is tied to which type.
	 */
	@Override
	public void initialise() {
		this.registerView(WelcomeView.class, WelcomeViewBinder.class);
		// StickerEventListener is paired with AndroidManggaSetupView exactly as written; the
		// pairing follows these arguments, not how the names read.
		this.registerView(StickerEventListener.class, AndroidManggaSetupView.class);
		this.registerView(SelectCountryCodeView.class, AndroidSelectCountryCodeView.class);
		this.registerView(EditProfileView.class, EditProfileViewBinder.class);
		this.registerView(FacebookCommandTarget.class, FacebookSetupBinder.class);
		// Both presenter contracts on this line and the next are bound to their matching presenter
		// classes.
		this.registerView(SettingsPresenterContract.class, SettingsPresenter.class);
		this.registerView(ResetPresenterContract.class, ResetPresenter.class);
		// EventListenerRegistry is tied to AddContactView here; changing either side changes what
		// registerView receives for that type.
		this.registerView(EventListenerRegistry.class, AddContactView.class);
		this.registerView(ChatView.class, ChatViewPresenter.class);
		this.registerView(RosterListener.class, ManggaRosterActivityProvider.class);
		this.registerView(SubscriptionView.class, SubscriptionPresenter.class);
		// ChatListView is registered with AndroidUpdateContactView; the missing space after the
		// comma has no effect.
		this.registerView(ChatListView.class,AndroidUpdateContactView.class);
		this.registerView(PhonebookSource.class, InvitePhonebookBinder.class);
		this.registerView(SendMessageViewPort.class, AndroidSendMessageView.class);
		this.registerView(NotificationPresenterContract.class, NotificationPresenter.class);
		this.registerView(CallView.class,CallActivityBinder.class);
		this.registerView(OptionsView.class, SecurityOptionsBinder.class);
		// Last pairing; a new mapping is added with another registerView call in this method.
		this.registerView(SettingsCommandSink.class, ChooseScreenLockBinder.class);
	}

}
