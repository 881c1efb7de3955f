/*
 * Loads contacts for an invitation screen and tracks when they are ready. The constructor passes
 * the first account's country code to a ContactSource and starts a low-priority thread. That
 * thread turns each contact's numbers into normalised one-number entries in a display-ordered set,
 * moving state from uninitialised through initialising to initialised and notifying observers at
 * each change. Once initialised, isReadyToSend gates sendInvitation, which stores the chosen
 * numbers and the back route in the invitation route's parameters.
 */
package app.contacts;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import unnamed.Account;
import unnamed.AppConfig;
import unnamed.WeakObservable;
import unnamed.ChatItem2;
import unnamed.ServiceLocator;

public class InviteContactsModel extends WeakObservable {

  final static int UNINITIALISED_STATE = 0;
  final static int INITIALISING_STATE = 1;
  final static int INITIALISED_STATE = 2;
  final static int LAST_STATE = 3;

  private ChatItem2 backRoute;
  private ChatItem2 sendInvitationRoute;
  /**
   * Filled by the loader thread and handed out live by getContacts, so it is complete only once
   * state reaches INITIALISED_STATE.
   */
  private SortedSet contacts = new TreeSet(new ContactDisplayComparator());
  private volatile int state = UNINITIALISED_STATE;
  private int progress;
  private ContactSource contactSource;

  public InviteContactsModel(ChatItem2 backRoute, ChatItem2 sendInvitationRoute) {
    if (backRoute == null) {
      throw new NullPointerException(getClass().getName() + ".<init> - backRoute");
    }

    if (sendInvitationRoute == null) {
      throw new IllegalArgumentException(getClass().getName() + ".<init> - sendInvitationRoute");
    }
    this.backRoute = backRoute;
    this.sendInvitationRoute = sendInvitationRoute;

    // get local country code
    int countryCode =
        ((Account) AppConfig.getInstance().getRoster().getAccountsByType(1).get(0)).getCountryCode();
    try {
      contactSource = (ContactSource) ServiceLocator.create(ContactSource.class);
      contactSource.setState(countryCode);

      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {

          Contact contact;
          String mobile;
          String formatted;

          Iterator i = contactSource.getContacts().iterator();
          setState(INITIALISING_STATE);
          while (i.hasNext()) {
            contact = (Contact) i.next();
            // Each usable number becomes its own entry, so a person with two numbers appears
            // twice; the comparator keeps both because it breaks name ties on the number, while an
            // identical name and number pair collapses into one.
            for (int ii = 0; ii < contact.mobileNumbers.length; ii++) {
              mobile = contact.mobileNumbers[ii];
              formatted = normalizePhoneNumber(mobile);
              if (!StringUtils.isEmpty(formatted)) {
                contacts.add(new Contact(contact.uid, contact.firstName, contact.lastName,
                    new String[] {formatted}));
              }
            }
          }
          setState(INITIALISED_STATE);
        }
      });
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  /**
   * Keeps a leading plus, skips separators, copies digits and stops at the first other character,
   * so "+1 (555) 123-4567 ext" becomes "+15551234567"; results under nine characters, plus
   * included, return null like empty input.
   */
  protected String normalizePhoneNumber(String phone) {
    if (phone == null || phone.length() == 0) {
      return null;
    }
    StringBuilder out = new StringBuilder();
    char c;
    int l = phone.length();
    int i = 0;
    if (phone.charAt(0) == '+') {
      out.append('+');
      i++;
    }
    for (; i < l; i++) {
      c = phone.charAt(i);
      if (isPhoneSeparator(c)) {
        continue;
      }
      if (Character.isDigit(c)) {
        out.append(c);
      } else {
        break;
      }
    }
    if (out.length() < 9) {
      return null;
    }
    return out.toString();
  }

  private boolean isPhoneSeparator(char c) {
    return c == '(' || c == ')' || c == '-' || c == ' ' || c == ',' || c == '.';
  }

  /**
   * Values outside 0 to LAST_STATE throw, and repeating the current state returns quietly, so
   * observers hear only real transitions, here on the loader thread.
   */
  private void setState(int stateId) {
    if (stateId < 0 || stateId > LAST_STATE) {
      throw new IllegalArgumentException(getClass().getName() + ".setState - invalid state "
          + stateId);
    }
    if (stateId == state) {
      return;
    }
    state = stateId;
    notifyObservers();
  }

  public SortedSet getContacts() {
    return contacts;
  }

  public ChatItem2 getBackRoute() {
    return backRoute;
  }

  public boolean hasBackRoute() {
    return backRoute != null;
  }

  /**
   * Writes into the one route object this model holds and returns it, so each call overwrites the
   * numbers and return route set by the last.
   */
  public ChatItem2 sendInvitation(ArrayList contactNumbers) {
    sendInvitationRoute.getParams().setValue("phone number", contactNumbers);
    sendInvitationRoute.getParams().setValue("routeSave", backRoute);
    return sendInvitationRoute;
  }

  public boolean isReadyToSend(ArrayList contactNumbers) {
    return state == INITIALISED_STATE && contactNumbers != null && (contactNumbers.size() > 0)
        && sendInvitationRoute != null ? true : false;
  }

  public int getState() {
    return state;
  }

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    if (progress == this.progress) {
      return;
    }
    this.progress = progress;
  }

  public String getUserName() {
    return AppConfig.getInstance().getFirstAccount().getResource();
  }
}
