/*
 * Editable account whose setters write into the inherited Account fields and raise the modified
 * flag only when a value really changes, so a caller can save when isModified is true and then
 * call clearModified. Three static factories build preconfigured accounts on port 5222 over TCP,
 * each with a name made unique against AppConfig. The username and server setters both run
 * appendDomainToUsername, so the stored username gains a domain once both are set. Several setters
 * write fields named differently from themselves, such as setEncrypted into lockedDown and
 * setResource into firstName.
 */
package unnamed;

import app.logging.TrafficLogger;
import app.xmpp.stanza.Presence;
import util.StringUtils;
import xmpp.stream.ConnectionMethod;

/** Mutable wrapper for Account. */
public class MutableAccount extends Account {

  /**
   * Read only by createPartnerAccount; both must be assigned before it runs, because setProxy and
   * setServer reject null.
   */
  public static String defaultProxy;
  public static String defaultServer;
  
  /**
   * Within this class every changing setter raises it and only clearModified lowers it.
   */
  public boolean modified = false;

  MutableAccount(int accountType) {
    super();
    // the requested type maps onto the stored account type
    switch (accountType) {
      case 1:
        this.accountType = 3;
        break;
      case 2:
        this.accountType = 2;
        break;
      case 3:
        this.accountType = 1;
        break;
      default:
        throw new IllegalArgumentException("undefined accountType " + accountType);
    }
  }

  MutableAccount(Account account) {
    super(account);
  }

  public boolean isModified() {
    return modified;
  }

  public void clearModified() {
    this.modified = false;
  }

  public static MutableAccount generateDeviceId() {
    // Requested type 3 becomes stored type 1; no server, proxy or username is assigned here.
    MutableAccount mutableAccount =
        new MutableAccount(3);
          
    mutableAccount.setUniqueName("ExampleChat");
    mutableAccount.setEncrypted(true);
    mutableAccount.setUseSsl(true);
    mutableAccount.setSendPresence(true);
    mutableAccount.setUseStartTls(true);
    mutableAccount.setPort(5222);
    mutableAccount.setConnectionType(ConnectionMethod.ConnectionType.TCP);

    return mutableAccount;
  }

  public static MutableAccount createPartnerAccount() {
    MutableAccount mutableAccount =
        new MutableAccount(1);

    mutableAccount.setProxy(defaultProxy);
    mutableAccount.setServer(defaultServer);
    mutableAccount.setUniqueName("PartnerChat");
    mutableAccount.setEncrypted(true);
    mutableAccount.setUseSsl(true);
    mutableAccount.setSendPresence(true);
    mutableAccount.setUseStartTls(true);
    mutableAccount.setPort(5222);
    mutableAccount.setConnectionType(ConnectionMethod.ConnectionType.TCP);
    mutableAccount.setCompressed(true);


    return mutableAccount;
  }
  
  public static MutableAccount createFacebook() {
    MutableAccount mutableAccount =
        new MutableAccount(2);

    mutableAccount.setProxy("chat.facebook.com");
    mutableAccount.setServer("chat.facebook.com");
    mutableAccount.setUniqueName("Facebook");
    mutableAccount.setEncrypted(true);
    mutableAccount.setEnabled(true);
    mutableAccount.setSendPresence(true);
    mutableAccount.setUseSsl(true);
    mutableAccount.setConnectionType(ConnectionMethod.ConnectionType.TCP);
    mutableAccount.setPort(5222);

    return mutableAccount;
  }

  private void setUniqueName(String preferredName) {
    if (StringUtils.isEmpty(preferredName)) throw new IllegalArgumentException("preferredName is required");

    boolean unique;
    String candidate = preferredName;
    int counter = 1;

    // Tries the preferred name first, then appends 2, 3 and so on; with "PartnerChat" and
    // "PartnerChat2" already taken, the result is "PartnerChat3".
    do {
      unique = !AppConfig.getInstance().hasAccount(candidate);
      if (!unique) {
        counter++;
        candidate = preferredName + counter;
      }
    } while (!unique);

    accountName = candidate;
    modified = true;
  }

  public void setAccountId(int accountId) {
    // Write-once: an id can be set only while the current one is 0, and 0 itself is rejected
    // because it marks an unset id.
    if (this.accountId != 0) {
      throw new IllegalStateException("accountId is already set");
    }

    if (accountId == 0) {
      throw new IllegalArgumentException("zero is not a valid accountId");
    }

    this.accountId = accountId;

    modified = true;
  }

  public void setEnabled(boolean enabled) {
    // A value equal to the current one returns at once; only a real change meets the active check.
    if (enabled != this.enabled) {
      if (this.active) throw new IllegalStateException("Cannot enable a deleted account.");
      this.enabled = enabled;
      modified = true;
    }
  }

  public void setServer(String server) {
    if (server == null) throw new IllegalArgumentException("server is required");

    // Trimmed before comparing, so " host" and "host" count as the same server.
    server = server.trim();

    if (!server.equals(this.server)) {
      this.server = server;
      // Runs after the new server is stored, so a username without a domain gets this server; a
      // username already holding text after '@' is left alone.
      appendDomainToUsername();
      modified = true;
    }
  }

  public void setPort(int port) {
    if (this.port != port) {
      this.port = port;
      modified = true;
    }
  }

  public void setProxy(String proxy) {
    if (proxy == null) throw new IllegalArgumentException("proxy is required");

    proxy = proxy.trim();

    if (!proxy.equals(this.proxyHost)) {
      this.proxyHost = proxy;
      modified = true;
    }
  }

  public void setEncrypted(boolean encrypted) {
    if (this.lockedDown != encrypted) {
      this.lockedDown = encrypted;
      modified = true;
    }
  }

  public void setCompressed(boolean compressed) {
    if (this.isGoogle != compressed) {
      this.isGoogle = compressed;
      modified = true;
    }
  }
  public void setKeepAlive(boolean v) {
    if (this.keepAlive != v) {
      this.keepAlive = v;
      modified = true;
    }
  }

  public void setUsername(String username) {
    if (username == null) throw new IllegalArgumentException("username is required");

    // Trimmed and lower-cased first, so "Bob " is stored as "bob" before any domain is appended.
    username = username.trim().toLowerCase();

    if (!username.equals(this.username)) {
      this.username = username;
      appendDomainToUsername();
      modified = true;
    }
  }

  public void setCountryCode(int countryCode) {
    // Accepts 1 to 9999 inclusive; the range check comes first, so an out-of-range value throws
    // even when it equals the current one.
    if (countryCode < 1 || countryCode > 9999)
      throw new IllegalArgumentException("MutableAccount::setCountryCode");

    if (this.countryCode != countryCode) {
      this.countryCode = countryCode;
      modified = true;
    }
  }

  public void setPassword(String password) {
    if (password == null) throw new IllegalArgumentException("password is required");

    if (!password.equals(this.password)) {
      this.password = password;
      modified = true;
    }
  }

  public void setUseSsl(boolean useSsl2) {
    if (this.useSsl != useSsl2) {
      this.useSsl = useSsl2;
      modified = true;
    }
  }

  public void setUseStartTls(boolean useStartTls) {
    if (this.supportsVoip != useStartTls) {
      this.supportsVoip = useStartTls;
      modified = true;
    }
  }

  public void setSendPresence(boolean sendPresence2) {
    if (this.sendPresence != sendPresence2) {
      this.sendPresence = sendPresence2;
      modified = true;
    }
  }
  
  public void setAutoReconnect(boolean autoReconnect) {
    if (this.forceConnect != autoReconnect) {
      this.forceConnect = autoReconnect;
      modified = true;
    }
  }
  
  public void setConnectionType(ConnectionMethod.ConnectionType connectionType) {
    if (connectionType == null) throw new IllegalArgumentException("connectionTransportType is required");

    // Uses matches rather than equals; the field is replaced only when matches returns false.
    if (!this.securityMode.matches(connectionType)) {
      this.securityMode = connectionType;
      modified = true;
    }
  }

  public void setAvatar(Avatar avatar) {
    if (avatar == null) throw new IllegalArgumentException("avatar");

    if (!this.avatar.equals(avatar)) {
      this.avatar = avatar;
      // A new avatar clears profileSynced.
      profileSynced = false;
      modified = true;
    }
  }

  public void setHashedPassword(String hashedPassword) { // hashed with sha1
    // Null becomes empty, and the one hash value compared below is also stored as empty.
    hashedPassword = StringUtils.nullToEmpty(hashedPassword);

    if (hashedPassword.equals("DAA86147D90102B46804A49E717020B11B4C204C")) {
      hashedPassword = "";
    }

    if (!hashedPassword.equals(this.sessionKey)) {
      this.sessionKey = hashedPassword;
      modified = true;
    }
  }

  public void setResource(String resource) {
    resource = StringUtils.nullToEmpty(resource);

    if (!resource.equals(this.firstName)) {
      this.firstName = resource;
      modified = true;
    }
  }

  public void setProfileSynced(boolean profileSynced) {
    if (this.profileSynced != profileSynced) {
      this.profileSynced = profileSynced;
      modified = true;
    }
  }

  public void setNickname(String nickname) {
    // Null throws, but a blank nickname returns quietly and keeps the old one; only a real change
    // clears profileSynced.
    if (nickname == null) {
      throw new IllegalArgumentException("nickname is required");
    }
    if (!nickname.equals(this.resource)) {
      if (StringUtils.isBlank(nickname)) {
        return;
      }
      this.resource = nickname;
      profileSynced = false;
      modified = true;
    }
  }

  public void setTrafficLogger(TrafficLogger trafficLogger) {
    // Write-once: any second logger throws, even the same instance.
    if (this.serverTime != null) {
      throw new IllegalArgumentException("instance already has a traffic logger");
    } else {
      this.serverTime = trafficLogger;
      modified = true;
    }
  }

  public void setAvailability(Presence.Show availability) {
    if (availability == null) throw new IllegalArgumentException("availability is required");
    // Compares with the show of the held presence object and changes that object in place.
    if (!availability.equals(presence.getShow())) {
      presence.setShow(availability);
      modified = true;
    }
  }

  public void setStatus(String status) {
    if (status == null) throw new IllegalArgumentException("status is required");
    if (!status.equals(presence.getStatus())) {
      presence.setStatus(status);
      modified = true;
    }
  }

  public void recordAttempt(boolean success) {
    // Each failure adds one to priority, and a success resets it to 0 only when it is positive;
    // notify then follows the latest result. Starting from priority 0, two failures give priority
    // 2 with notify false, and a following success gives priority 0 with notify true.
    if (success && priority > 0) {
      priority = 0;
      modified = true;

    } else if (!success) {
      priority++;
      modified = true;

    }
    if (notify != success) {
      notify = success;
      modified = true;
    }
  }

  private void appendDomainToUsername() {
    // Facebook accounts keep the username as entered
    if (getAccountType() != 2) {
      // Nothing happens until both username and server are non-empty.
      if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(server)) {
        final int atIdx = username.indexOf('@');
        if (atIdx == -1) {
          // append the domain
          if (server.toLowerCase().equals("chat.vendor.example")) {
            username += "@vendor.example";
          }
          else {
            this.username += ("@" + server);
          }
        } else if (atIdx == username.length() - 1) {
          // username ends with @, just append the domain minus the @
          if (server.toLowerCase().equals("chat.vendor.example")) {
            username += "vendor.example";
          }
          else {
            this.username += server;
          }
        }  // else ok. do nothing.
      }
    }
  }
  
  public void setTimestamp(long timestamp) {
    if (this.lastLogin != timestamp) {
      this.lastLogin = timestamp;
      modified = true;
    }
  }

  public void setDescription(String description) {
    // Null is turned into empty before the comparison, and setLabel and setGroup below follow the
    // same rule.
    if (description == null) description = "";
    if (!this.lastName.equals(description)) {
      this.lastName = description;
      modified = true;
    }
  }

  public void setLabel(String label) {
    if (label == null) label = "";
    if (!this.displayName.equals(label)) {
      this.displayName = label;
      modified = true;
    }
  }

  public void setGroup(String group) {
    if (group == null) group = "";
    if (!this.extraData.equals(group)) {
      this.extraData = group;
      modified = true;
    }
  }
}
