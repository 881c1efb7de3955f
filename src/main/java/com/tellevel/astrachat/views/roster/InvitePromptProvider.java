/*
 * Chooses at most one roster prompt per getPrompt call and builds it as a Notification2. The
 * checks run in priority order: phonebook invite, then Facebook invite, then subscription expiry.
 * Each prompt is due when its stored "next show" time in preferences is before the current time.
 * Answers push that time one day ahead, or to Long.MAX_VALUE for "don't show again", then save the
 * preferences; Yes also runs the configured command or dispatcher. The setters must supply
 * preferences, resources and the actions a prompt uses before getPrompt or its callbacks run.
 */
package com.tellevel.astrachat.views.roster;

import android.content.res.Resources;

import app.contacts3.Notification2;
import app.wizard.AccountCache;
import com.melreno.mangga.R;

import java.text.DateFormat;
import java.util.Date;

import unnamed.Account;
import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ContactTimestamps;
import unnamed.ValueProvider;

public class InvitePromptProvider extends PromptProvider {
    
    private Command phonebookAction;
    private Command facebookAction;
    private ArgumentCommand dispatcher;
    private Resources resources;
    
    boolean enabled;
    AccountCache subscriptionInfo;
    Account subscription;
    ContactTimestamps preferences;

    public void setPhonebookAction(Command phonebookAction) {
        this.phonebookAction = phonebookAction;
    }

    public void setFacebookAction(Command facebookAction) {
        this.facebookAction = facebookAction;    
    }
    
    public void setDispatcher(ArgumentCommand dispatcher) {
        this.dispatcher = dispatcher;
    }
    
    public void setResources(Resources resources) {
        this.resources = resources;    
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSubscriptionInfo(AccountCache subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }
    
    public void setSubscription(Account subscription) {
        this.subscription = subscription;
    }
    
    public void setPreferences(ContactTimestamps preferences) {
        this.preferences = preferences;
    }

    /**
     * Single clock source for all scheduling here; a subclass can override it to fix the time.
     */
    protected long currentTime() {
        return System.currentTimeMillis();
    }
    
    @Override
    public Notification2 getPrompt() {
        Notification2 result = null;
        
        // Each preference holds the earliest time to show again; Long.MAX_VALUE is never below the
        // current time, so "don't show" suppresses the prompt permanently.
        if (enabled && preferences.getLastRead() < currentTime()) {
            result = createPhonebookPrompt();
        } else if (subscription != null && preferences.getLastSent() < currentTime()) {
            result = createFacebookPrompt();
        } else if (subscriptionInfo != null && preferences.getLastSync() < currentTime()) {
            result = createSubscriptionPrompt(subscriptionInfo);
        }
        
        return result;
    }
    
    Notification2 createPhonebookPrompt() {
        
        final Notification2 result = new Notification2() {
            @Override
            public void onYes() {
                // 86400000 ms is 24 hours, so answering Yes re-offers the prompt a day later.
                preferences.setLastRead(currentTime() + 86400000L);
                preferences.save();
                phonebookAction.execute();
            }
            
            @Override
            public void onYesDontShow() {
                preferences.setLastRead(Long.MAX_VALUE);
                preferences.save();
                phonebookAction.execute();            
            }
            
            @Override
            public void onNo() {
                preferences.setLastRead(currentTime() + 86400000L);
                preferences.save();
            }
            
            @Override
            public void onNoDontShow() {
                preferences.setLastRead(Long.MAX_VALUE);
                preferences.save();
            }
            
            @Override
            public String getYesText() {
                return resources.getString(R.string.button_yes);
            }
            
            @Override
            public int getIconRes() {
                return R.drawable.invite_phonebook_big;
            }
            
            @Override
            public String getTitle() {
                return resources.getString(R.string.invite_phonebook);
            }
            
            @Override
            public String getNoText() {
                return resources.getString(R.string.button_no);
            }
            
            @Override
            public String getDontShowText() {
                return resources.getString(R.string.dont_show_again);
            }
            
            @Override
            public String getContent() {
                return resources.getString(R.string.message_invite_phonebook);
            }
        };
        
        return result;
    }

    Notification2 createSubscriptionPrompt(AccountCache subscriptionInfo) {
        Notification2 result = null;
        
        final Account account = subscriptionInfo.getAccount();
        long expiryTime = subscriptionInfo.getExpiry();
        
        // An expiry of Long.MAX_VALUE yields no prompt at all.
        if (expiryTime != Long.MAX_VALUE) {
            long minutes;
            // Long.MIN_VALUE takes the minutes <= 0 path, so it is shown as already expired.
            if (expiryTime == Long.MIN_VALUE) {
                minutes = Long.MIN_VALUE;
            } else {
                // Remaining time is rounded up to whole minutes; for example 90.2 minutes left
                // gives 91.
                minutes = (int) Math.ceil((expiryTime - currentTime()) / 60000d);
            }
            
            // Prompts appear only with at most 240 minutes left (including expired) or with 721 to
            // 1440 left; for example 300 or 2000 minutes return null, while 1000 prompts.
            if ((minutes > 240 && minutes <= 720) || minutes > 1440) {
                return result;
            }
                
            final long expiry = computeExpiry(minutes);
            final String expiryLabel = formatExpiry(minutes);
            // Before expiry the prompt is informational: an OK button only, because DialogFactory
            // hides an empty No text and an empty checkbox text.
            final String yesText = minutes > 0 ? resources.getString(R.string.button_ok) : 
                resources.getString(R.string.button_yes);                
            final String noText = minutes > 0 ? "" : resources.getString(R.string.button_no);
            final String dontShowText = minutes > 0 ? "" : resources.getString(R.string.dont_show_again);
            
            result = new Notification2() {
                @Override
                public void onYes() {
                    preferences.setLastSync(expiry);
                    preferences.save();
                    // The dispatcher receives the account wrapped in a ValueProvider.
                    ValueProvider p = new ValueProvider() {
                                @Override
                                public Object getValue() {
                                    return account;
                                }
                            };
                    dispatcher.execute(p);
                }
                
                @Override
                public void onYesDontShow() {
                    preferences.setLastSync(Long.MAX_VALUE);
                    preferences.save();
                    ValueProvider p = new ValueProvider() {
                                @Override
                                public Object getValue() {
                                    return account;
                                }
                            };
                    dispatcher.execute(p);
                }
                
                @Override
                public void onNo() {
                    preferences.setLastSync(expiry);
                    preferences.save();
                }
                
                @Override
                public void onNoDontShow() {
                    preferences.setLastSync(Long.MAX_VALUE);
                    preferences.save();
                }
                
                @Override
                public String getYesText() {
                    return yesText;
                }
                
                @Override
                public int getIconRes() {
                    return R.drawable.purchase_subscription;
                }
                
                @Override
                public String getTitle() {
                    return resources.getString(R.string.label_subscription);
                }
                
                @Override
                public String getNoText() {
                    return noText;
                }
                
                @Override
                public String getDontShowText() {
                    return dontShowText;
                }
                
                @Override
                public String getContent() {
                    return expiryLabel;
                }
            };
        }
        
        return result;
    }
    
    /**
     * Chooses the next lastSync time, so the prompt returns at set points before expiry. At or
     * past expiry it waits a day, and with up to 60 minutes left it waits an hour. With 61 to 240
     * minutes left it waits until expiry itself. Above that it waits until 240 minutes remain; for
     * example 1000 minutes gives now plus 760 minutes.
     */
    private long computeExpiry(long minutes) {
        if (minutes <= 0) {
            return currentTime() + 86400000L;
        } else if (minutes <= 60) {
            return currentTime() + 3600000L;
        } else if (minutes <= 240) {
            return currentTime() + minutes * 60000L; 
        } else {
            return currentTime() + (minutes - 240) * 60000L;
        }
    }
    
    /**
     * Expired subscriptions get a fixed label; otherwise the expiry, now plus minutes, is
     * formatted as a short date and time in the default locale.
     */
    private String formatExpiry(long minutes) {
        String result;
        
        if (minutes <= 0) {
            result = resources.getString(R.string.label_subscription_expired);
        } else {
            Date expiry = new Date(currentTime() + minutes * 60000L);
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            result = resources.getString(R.string.label_subscription_expires_at, df.format(expiry));
        }
        
        return result;
    }
    
    /**
     * Same scheduling as the phonebook prompt, but uses lastSent and facebookAction.
     */
    Notification2 createFacebookPrompt() {
        Notification2 result = new Notification2() {
            @Override
            public void onYes() {
                preferences.setLastSent(currentTime() + 86400000L);
                preferences.save();
                facebookAction.execute();
            }
            
            @Override
            public void onYesDontShow() {
                preferences.setLastSent(Long.MAX_VALUE);
                preferences.save();
                facebookAction.execute();
            }
            
            @Override
            public void onNo() {
                preferences.setLastSent(currentTime() + 86400000L);
                preferences.save();
            }
            
            @Override
            public void onNoDontShow() {
                preferences.setLastSent(Long.MAX_VALUE);
                preferences.save();
            }
            
            @Override
            public String getYesText() {
                return resources.getString(R.string.button_yes);
            }
            
            @Override
            public int getIconRes() {
                return R.drawable.invite_fb;
            }
            
            @Override
            public String getTitle() {
                return resources.getString(R.string.invite_facebook);
            }
            
            @Override
            public String getNoText() {
                return resources.getString(R.string.button_no);
            }
            
            @Override
            public String getDontShowText() {
                return resources.getString(R.string.dont_show_again);
            }
            
            @Override
            public String getContent() {
                return resources.getString(R.string.message_invite_facebook);
            }
        };
        return result;
    }
}
