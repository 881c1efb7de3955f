package app.contacts3;

/**
 * A prompt shown on the roster: its texts and icon, and what each answer does. An empty "no" or
 * "don't show again" text leaves that choice out.
 */
public interface Notification2 {
    void onYes();

    void onYesDontShow();

    void onNo();

    void onNoDontShow();

    String getYesText();

    String getNoText();

    String getDontShowText();

    String getTitle();

    String getContent();

    int getIconRes();
}
