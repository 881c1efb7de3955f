/*
 * Base provider that never offers a prompt; subclasses override getPrompt.
 */
package com.tellevel.astrachat.views.roster;

import app.contacts3.Notification2;

public class PromptProvider {
    public Notification2 getPrompt() {
        return null;
    }
}
