/*
 * Route controller for the profile screens. createAction maps each action key to a route delegate
 * and returns null for keys it does not handle. The file-selected path turns a chosen image into
 * the account's avatar, then falls back to showProfile with the same arguments, passing a memory
 * failure along as the errorMessage flag. profileRoute keeps the back route of the last profile
 * shown.
 */
package unnamed;

import app.services.FileServiceLocator;
import app.services.ImageUtilLocator;
import codec.barcode.Picture;
import io.ArchiveStore;
import java.io.IOException;
import util.SettingsMap;
import util.StringUtils;
import xmpp.stream.MediaType;

public class ProfileRouteHandler extends BaseRouteController {

    ChatItem2 profileRoute;

    @Override
    public RouteDelegate createAction(ActionKey action, SettingsMap args) {
        RouteDelegate result = null;

        // Keys are compared by identity, so they must be the shared ActionKeys constants.
        if (action == ActionKeys.INDEX) {
            result = showProfile(args);
        } else if (action == ActionKeys.SAVE) {

            result = createChatRoute(args);
        } else if (action == ActionKeys.EDIT_AVATAR) {
            result = createConversationRoute(args);
        } else if (action == ActionKeys.BROWSE_FILES) {
            result = createContactsRoute(args);
        } else if (action == ActionKeys.FILE_SELECTED) {
            result = handleFileSelected(args);
        }

        return result;
    }

    


    private RouteDelegate handleFileSelected(SettingsMap args) {

        FileAttachment attachment = (FileAttachment) args.getValueOr("file", null);
        MutableAccount account = (MutableAccount) args.getValueOr("account", null);

        // The account is mandatory here and again in showProfile, which receives these same
        // arguments.
        if (account == null) {
            throw new NullPointerException("Account null in fileSelected.");
        }

        // A missing file is only logged; the method still shows the profile unchanged.
        if (attachment == null) {
            Log2.warn("fileSelected called with null file.");
        }

        if (attachment != null && !StringUtils.isEmpty(attachment.fileName)) {
            ArchiveStore file = null;
            try {

                file = (ArchiveStore) FileServiceLocator.getFileService().open(attachment.fileUri.toString());

                // path without its seven-character prefix
                String filename = file.getPath().substring(7);
                int defaultSize = AvatarImageResizer.getDefaultSize();
                // The image is decoded against AvatarImageResizer's default size, then cropped to
                // a square of that size before encoding.
                Picture imageArray = ImageUtilLocator.getImageUtil().decodeFile(filename, defaultSize);

                // crop / resize the image to fit within avatar size
                imageArray = new AvatarImageResizer().resize(ImageUtilLocator.getImageUtil(), imageArray);

                byte[] imageData = ImageUtilLocator.getImageUtil().toByteArray(imageArray);
                account.setAvatar(new Avatar(imageData, MediaType.JPEG));
                // Clearing this flag marks the new avatar as not yet synchronized.
                account.setProfileSynced(false);
            } catch (IOException loadEx) {
                Log2.error("Failed to load custom avatar.", loadEx);
            } catch (OutOfMemoryError memoryError) {
                Log2.error("Selected image too large for device memory", memoryError);
                // This sets the flag that showProfile turns into setAvatarTooBig; an IOException
                // only logs and sets nothing.
                args.setBoolean("errorMessage", true);


            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ex) {
                        // Ignore exception.
                    }
                }

            }

        }


        return showProfile(args);
    }
    private RouteDelegate showProfile(SettingsMap args) {
        if (args == null) {
            // Replacing null arguments still ends in the exception below, because the new map
            // carries no account.
            args = new SettingsMap();
        }
        ProfileLayout layout = new ProfileLayout();
        layout.setColumns(2);
        layout.setRows(2);
        layout.setSpacing(2);
        layout.setPadding(1);
        layout.setGravity(2);

        Account account = (Account) args.getValueOr("account", null);

        if (account == null) {
            throw new IllegalArgumentException("no account provided for showProfile");
        }

        // The editor works on the MutableAccount the roster derives from this account, not on the
        // object passed in.
        MutableAccount editable = AppConfig.getInstance().getRoster().toMutableAccount(account);
        // The back route defaults to the roster index when the caller supplied none.
        profileRoute = (ChatItem2) args.getValueOr("routeBack", new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, null));

        EditProfileController result =
                new EditProfileController(layout,
                editable,
                new ChatItem2(Routes.PROFILE, ActionKeys.SAVE, new SettingsMap()),
                new ChatItem2(Routes.PROFILE, ActionKeys.EDIT_AVATAR, new SettingsMap()),
                profileRoute,
                false);

        // If there was an error loading the image, set this in the controller so that it can update the view.
        if (args.getBooleanOr("errorMessage", false)) {
            result.setAvatarTooBig(true);
        }

        return result;
    }

    private RouteDelegate createChatRoute(SettingsMap args) {


        MutableAccount account = (MutableAccount) args.getValueOr("account", null);

        return new ChatRoute(this, account);
    }

    private RouteDelegate createContactsRoute(SettingsMap args) {

        return new ContactsRoute(this);
    }

    private RouteDelegate createConversationRoute(SettingsMap args) {
        MutableAccount account = (MutableAccount) args.getValueOr("account", null);

        // The back route carries the original arguments, so the account travels back with it. The
        // next route starts with empty arguments, and the third route opens file browsing.
        return new ConversationRoute(account, new ChatItem2(Routes.PROFILE, ActionKeys.INDEX, args), new ChatItem2(Routes.PROFILE, ActionKeys.INDEX, new SettingsMap()), new ChatItem2(Routes.PROFILE, ActionKeys.BROWSE_FILES, new SettingsMap()));
    }
}
