/*
 * Builds an action only for the phone book invitation command and returns null for every other
 * command.
 */
package unnamed;

import util.SettingsMap;

/*
 * Route controller that creates the action for the phone book invitation.
 */
public class RouteBackHandler extends BaseRouteController {
  @Override
  public RouteDelegate createAction( ActionKey command,
                                       SettingsMap settings ) {
    RouteDelegate action = null;

    if ( command == ActionKeys.INVITE_PHONEBOOK ) {
      // The exit route comes from the "routeBack" setting and defaults to the roster's index route
      // when it is absent.
      ChatItem2 exitRoute = (ChatItem2)
        settings.getValueOr( "routeBack", new ChatItem2( Routes.ROSTER,
                                                        ActionKeys.INDEX,
                                                        new SettingsMap() ) );
      // Presents the address book's send invitation route, returning to the exit route.
      action = new ListPresenter( new ChatItem2( Routes.ADDRESS_BOOK,
                                                ActionKeys.SEND_INVITATION,
                                                new SettingsMap() ),
                                 exitRoute );
    }

    return action;
  }
}
