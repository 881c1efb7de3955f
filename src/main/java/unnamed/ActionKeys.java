/*
 * Declares the shared ActionKey constants that name user actions and screens; each is created
 * once, when the class is initialised, from the label string passed to its constructor. Labels
 * come in two styles. Fields through SET_NICKNAME_SETUP use the field name in lower case. Later
 * fields use free-form phrases whose case, spacing, punctuation and wording need not follow the
 * field name, so a key's label cannot be rebuilt from its name. No two labels here are equal as
 * written.
 */
package unnamed;

/**
 * No constructor is declared, so the default public one exists, but every member is static and the
 * class holds no instance state.
 */
public final class ActionKeys {
    /**
     * Each label in this block is the field name in lower case with its underscores kept, for
     * example INDEX gives "index" and SET_STATUS_SAVE gives "set_status_save".
     */
    public static final ActionKey INDEX = new ActionKey("index");
    public static final ActionKey LOGS = new ActionKey("logs");
    public static final ActionKey SAVE = new ActionKey("save");
    /**
     * Contact list actions for adding, removing and blocking. Other contact keys such as
     * CONTACT_SELECTED, UPDATE_CONTACT and SAVE_CONTACT appear further down with phrase labels.
     */
    public static final ActionKey ADD_CONTACT = new ActionKey("add_contact");
    public static final ActionKey REMOVE_CONTACT = new ActionKey("remove_contact");
    public static final ActionKey BLOCK_CONTACT = new ActionKey("block_contact");
    public static final ActionKey CHAT = new ActionKey("chat");
    public static final ActionKey END_CHAT = new ActionKey("end_chat");
    public static final ActionKey ABOUT = new ActionKey("about");
    public static final ActionKey EMAIL_READER = new ActionKey("email_reader");
    public static final ActionKey EMAIL_COMPOSER = new ActionKey("email_composer");
    public static final ActionKey DISPLAY_HELP = new ActionKey("display_help");
    public static final ActionKey WELCOME = new ActionKey("welcome");
    /**
     * Subscription keys use both styles: these three and SUBSCRIPTION_VIEW use underscores, while
     * RENEW_SUBSCRIPTION, CHANGE_SUBSCRIPTION and PURCHASE_SUBSCRIPTION use phrases.
     */
    public static final ActionKey SUBSCRIPTION_CHOICE = new ActionKey("subscription_choice");
    public static final ActionKey SUBSCRIPTION_CONFIRMATION = new ActionKey("subscription_confirmation");
    public static final ActionKey SUBSCRIBE_MANUALLY = new ActionKey("subscribe_manually");
    public static final ActionKey ALERTS = new ActionKey("alerts");
    public static final ActionKey SET_STATUS_SAVE = new ActionKey("set_status_save");
    public static final ActionKey SUBSCRIPTION_VIEW = new ActionKey("subscription_view");
    public static final ActionKey REFRESH_PHONEBOOK = new ActionKey("refresh_phonebook");
    public static final ActionKey MANAGE_ACCOUNTS = new ActionKey("manage_accounts");
    public static final ActionKey ADD_NEW_ACCOUNT = new ActionKey("add_new_account");
    public static final ActionKey SET_NICKNAME_SETUP = new ActionKey("set_nickname_setup");
    /**
     * This is the first free-form label. "set status" has a space where SET_STATUS_SAVE has an
     * underscore, so the two keys have unrelated labels even though their names share a prefix.
     */
    public static final ActionKey SET_STATUS = new ActionKey("set status");
    /**
     * These two labels are whole sentences rather than the field name, so look them up by field,
     * not by a string formed from the name.
     */
    public static final ActionKey RENEW_SUBSCRIPTION = new ActionKey("user wants to renew subscription");
    public static final ActionKey CHANGE_SUBSCRIPTION = new ActionKey("user wants to change subscription");
    public static final ActionKey RETRY_LOGIN = new ActionKey("retry login");
    public static final ActionKey WIPE = new ActionKey("wipe");
    public static final ActionKey TRAFFIC_MONITOR = new ActionKey("traffic monitor");
    /**
     * Account setup keys come in setup and save pairs for each account kind; both labels of the
     * XMPP pair keep "XMPP" in capitals.
     */
    public static final ActionKey SETUP_XMPP_ACCOUNT = new ActionKey("setup XMPP account");
    public static final ActionKey SAVE_XMPP_ACCOUNT = new ActionKey("save XMPP account");
    /**
     * This key and SAVE_SERVICE_ACCOUNT, SERVICE_SETUP, EDIT_SERVICE_PROFILE, SAVE_SERVICE_PROFILE
     * and SAVE_SERVICE_SETTINGS use another word in place of SERVICE in their labels, capitalised
     * in some and not in others.
     */
    public static final ActionKey SETUP_SERVICE_ACCOUNT = new ActionKey("setup Mangga account");
    public static final ActionKey SAVE_SERVICE_ACCOUNT = new ActionKey("save mangga account");
    public static final ActionKey SAVE_FACEBOOK_ACCOUNT = new ActionKey("save Facebook account");
    public static final ActionKey FACEBOOK_SETUP = new ActionKey("facebook setup");
    public static final ActionKey PURCHASE_SUBSCRIPTION = new ActionKey("purchase subscription");
    public static final ActionKey SELECT_ACCOUNT_NAME = new ActionKey("select account name");
    public static final ActionKey CHOOSE_ROOT_DIRECTORY = new ActionKey("choose root directory");
    public static final ActionKey DIAGNOSTIC_SETUP = new ActionKey("diagnostic setup");
    public static final ActionKey FILE_SELECTED = new ActionKey("file selected");
    public static final ActionKey BROWSE_FILES = new ActionKey("browse files");
    public static final ActionKey SEND_FILE = new ActionKey("send file");
    public static final ActionKey CONTACT_SELECTED = new ActionKey("contact selected");
    /**
     * Label case counts as written: "Close" starts with a capital, while "about" and "reset" do
     * not.
     */
    public static final ActionKey CLOSE = new ActionKey("Close");
    public static final ActionKey ADD_TO_ROSTER = new ActionKey("add to roster");
    public static final ActionKey ANDROID_BUG_TEST = new ActionKey("andoird bug test");
    public static final ActionKey IMEI = new ActionKey("IMEI");
    public static final ActionKey EDIT_CHAT = new ActionKey("Edit Chat");
    public static final ActionKey ERROR = new ActionKey("Error");
    public static final ActionKey SAVE_EDIT_CHAT = new ActionKey("Save Edit Chat");
    public static final ActionKey SEND_FROM_EDIT_CHAT = new ActionKey("Send from Edit Chat");
    public static final ActionKey INIT_CHAT = new ActionKey("Init Chat");
    public static final ActionKey SMS_TEST = new ActionKey("SMS Test");
    public static final ActionKey CROP_TEST = new ActionKey("Crop Test");
    public static final ActionKey SERVICE_SETUP = new ActionKey("Mangga Setup");
    public static final ActionKey SELECT_COUNTRY_CODE = new ActionKey("Select Country Code");
    public static final ActionKey COUNTRY_CODE_SELECTED = new ActionKey("Country Code Selected");
    public static final ActionKey VIEW_PRIVACY_POLICY = new ActionKey("View Privacy Policy");
    public static final ActionKey VIEW_TOS = new ActionKey("View tos");
    public static final ActionKey EDIT_SERVICE_PROFILE = new ActionKey("edit mangga profile");
    public static final ActionKey EDIT_XMPP_PROFILE = new ActionKey("edit xmpp profile");
    public static final ActionKey SAVE_SERVICE_PROFILE = new ActionKey("save mangga profile");
    public static final ActionKey EDIT_AVATAR = new ActionKey("Edit Avatar");
    public static final ActionKey UPDATE_CONTACT = new ActionKey("Update Contact");
    public static final ActionKey SAVE_CONTACT = new ActionKey("Save Contact");
    public static final ActionKey RESET = new ActionKey("reset");
    public static final ActionKey SAVE_SERVICE_SETTINGS = new ActionKey("save mangga settings");
    public static final ActionKey SEND_LOGS = new ActionKey("Send Logs");
    /**
     * The trailing full stop is part of this label.
     */
    public static final ActionKey ADD_CONTACT_DONE = new ActionKey("Add Contact Done.");
    public static final ActionKey INVITE_PHONEBOOK = new ActionKey("Invite Phonebook");
    public static final ActionKey INVITE_FACEBOOK = new ActionKey("Invite Facebook");
    public static final ActionKey SEND_INVITATION = new ActionKey("Send Invitation");
    public static final ActionKey SEND_MESSAGE = new ActionKey("Send Message");
    /**
     * Lock keys follow a select, save, open and reset pattern for picture and passphrase locks.
     * Separate open, disable and choose keys serve the screen lock itself, and they sit between
     * SELECT_PASSPHRASE_LOCK and the other passphrase keys.
     */
    public static final ActionKey SELECT_PICTURE_LOCK = new ActionKey("Select Picture Lock");
    public static final ActionKey SAVE_PICTURE_LOCK = new ActionKey("Save Picture Lock");
    public static final ActionKey OPEN_PICTURE_LOCK = new ActionKey("Open Picture Lock");
    public static final ActionKey RESET_PICTURE_LOCK = new ActionKey("Reset Picture Lock");
    public static final ActionKey SELECT_PASSPHRASE_LOCK = new ActionKey("Select Passphrase Lock");
    public static final ActionKey OPEN_SCREEN_LOCK = new ActionKey("Open Screen Lock");
    public static final ActionKey DISABLE_SCREEN_LOCK = new ActionKey("Disable Screen Lock");
    public static final ActionKey CHOOSE_SCREEN_LOCK = new ActionKey("Choose Screen Lock");
    public static final ActionKey OPEN_PASSPHRASE_LOCK = new ActionKey("Open Passphrase Lock");
    public static final ActionKey SAVE_PASSPHRASE_LOCK = new ActionKey("Save Passphrase Lock");
    public static final ActionKey RESET_PASSPHRASE_LOCK = new ActionKey("Reset Passphrase Lock");
    public static final ActionKey CONTACT_PICKER = new ActionKey("Contact Picker");
    /**
     * A contact subscription request can be cancelled, accepted or rejected, each with its own
     * key.
     */
    public static final ActionKey CANCEL_CONTACT_SUBSCRIPTION = new ActionKey("Cancel Contact Subscription");
    public static final ActionKey ACCEPT_CONTACT_SUBSCRIPTION = new ActionKey("Accept Contact Subscription");
    public static final ActionKey REJECT_CONTACT_SUBSCRIPTION = new ActionKey("Reject Contact Subscription");
    public static final ActionKey ACCEPT_CERTIFICATE = new ActionKey("Accept Certificate");
    public static final ActionKey SECURITY_OPTION = new ActionKey("Security Option");
    public static final ActionKey ACCOUNT_TYPE = new ActionKey("Account Type");
    public static final ActionKey NOTIFICATION_SETTING = new ActionKey("Notificatiom Setting");
    /**
     * "Mark Read" is a prefix of "Mark Read All", as "Edit Chat" is of "Save Edit Chat", so only a
     * whole-label comparison tells them apart.
     */
    public static final ActionKey MARK_READ = new ActionKey("Mark Read");
    public static final ActionKey MARK_READ_ALL = new ActionKey("Mark Read All");
    public static final ActionKey CALL = new ActionKey("Call");
}
