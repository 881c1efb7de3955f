/*
 * Observable front end for one call: its call actions forward to the CallManager given by
 * setCallEngine, which must be called before any of them, and status codes from that manager are
 * stored as the position and pushed to observers. It also holds the contact, session, item list
 * and navigation node for the call screen.
 */
package unnamed;

import java.util.List;
import xmpp.stream.Jid;

public class CallController extends WeakObservable implements StatusListener3 {

  private CallManager callEngine;

  private Account contact;
  private Contact session;
  private ChatItem2 node;

  private int position = 0;

  private List items;

  private boolean enabled;

  public boolean getHomeRoute2() {
    return this.enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setPosition(int newPosition) {
    this.position = newPosition;
  }

  public int getPosition() {
    return this.position;
  }

  public Contact getSession() {
    return this.session;
  }

  public Account getContact() {
    return this.contact;
  }

  public void connect() {
    this.callEngine.startCall(items, session);
  }

  public void setSession(Contact session) {
    this.session = session;
  }

  public void setContact(Account contact) {
    this.contact = contact;
  }

  public void setCallEngine(CallManager engine) {
    this.callEngine = engine;
    // The controller registers itself, so later onStatus calls from the engine reach observers.
    this.callEngine.addListener(this);
  }

  public void setNode(ChatItem2 node) {
    this.node = node;
  }

  public ChatItem2 resolveNode() {
    if (node.getAction().equals(ActionKeys.OPEN_PASSPHRASE_LOCK) ||
    		node.getAction().equals(ActionKeys.OPEN_SCREEN_LOCK) ||
    		node.getAction().equals(ActionKeys.CALL)) {
      // For the passphrase lock, screen lock and call actions, the node is replaced by its
      // "routeBack" parameter, which may be null, so hasNode can turn false afterwards.
      node = (ChatItem2) node.getParams().getValueOr("routeBack", null);
    }
    return node;
  }

  public boolean hasNode() {
    return node != null;
  }

  public void hangUp() {
    callEngine.hangUp();
  }

  public void setItems(List items) {
    this.items = items;
  }

  public void answer() {
    this.callEngine.sendConnect();
  }

  @Override
  public void onStatus(int status) {
    // The numeric status code becomes the position that observers read.
    setPosition(status);
    notifyObservers();
  }

  /**
   * Errors, warnings and info messages are ignored here.
   */
  @Override
  public void onError(Jid from, String msg) {}

  @Override
  public void onWarning(Jid from, String msg) {}

  @Override
  public void onInfo(Jid from, String msg) {}

  public void enableSpeaker() {
    // Calls the engine's decline.
    callEngine.decline();
  }

  public void startRingtone() {
    callEngine.closeAttributes();
  }

  public void stopRingtone() {
    callEngine.resetAttributes();
  }

  public void stopRingback() {
    callEngine.markAttributesReady();
  }

  public void startRingback() {
    callEngine.clearAttributes();
  }

  public long getElapsedTime() {
    return callEngine.getStartTime();
  }

  public void setMuted(boolean b) {
    callEngine.setEnabled(b);
  }

  public boolean isRunning() {
    return callEngine.isEnabled();
  }

  public String getStatusText() {
    return callEngine.getDisplayInfo();
  }

}
