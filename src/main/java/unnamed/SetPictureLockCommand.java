/*
 * Route step that saves a picture-lock choice and moves on. start records the image as the
 * screen-lock handler's guid with offset and type set to 0, stores the coordinate list in
 * AppConfig and saves it, then attaches the next route. The constructor rejects an empty image and
 * null arguments, so start always has all three values.
 */
package unnamed;

import util.StringUtils;

public class SetPictureLockCommand implements RouteDelegate {

    private String image;
    private ContactList pictureLockCoordinate;
    private ChatItem2 nextRoute;

    public SetPictureLockCommand(String image, ContactList pictureLockCoordinate, ChatItem2 nextRoute) {
        if (StringUtils.isEmpty(image)) {
            throw new IllegalArgumentException("image must not be null");
        }

        if (pictureLockCoordinate == null) {
            throw new IllegalArgumentException("pictureLockCoordinate must not be null");
        }

        if (nextRoute == null) {
            throw new IllegalArgumentException("nextRoute must not be null");
        }

    	this.image = image;
        this.pictureLockCoordinate = pictureLockCoordinate;
        this.nextRoute = nextRoute;
    }



    @Override
    public void start(ApplicationControl applicationControl) throws ApplicationException {

        TransferState transferState = app.services.ScreenLockLocator.getScreenLockHandler();

        transferState.setGuid(image);
        transferState.setOffset(0L);
        transferState.setType(0);

        // The configuration is saved before navigation, so the next screen sees the stored
        // coordinates.
        AppConfig.getInstance().setExtraContacts(pictureLockCoordinate);
        AppConfig.getInstance().save();

        applicationControl.attachView(nextRoute);
    }

}
