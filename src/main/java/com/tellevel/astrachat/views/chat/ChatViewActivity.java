/*
 * Runs the chat screen for one contact, driven by a ChatViewModel and Command objects that are
 * injected through the setters before the lifecycle methods use them. updateViewFromModel shows a
 * recipient picker while the model has no contact. Once a contact is known, it builds the controls
 * once and then refreshes the title, subtitle, offline warning, avatar and burn timer icon on each
 * call. User actions are passed to the commands or to the model: sending text or stickers, setting
 * burn time, block, delete and call, and choosing camera, gallery, audio, video or file
 * attachments. While AndroidApplication.isEncrypted() holds, most of these go to
 * routeToOpenScreenLock instead. A layout listener measures the soft keyboard to size the emoticon
 * popup, and a handler loop reports the typing state about every three seconds.
 */
package com.tellevel.astrachat.views.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.services.FileCacheLocator;
import app.services.StorageLocator;
import app.contacts3.AccountContact;
import app.emoticon.Emoticon;
import app.emoticon.EmoticonManager;
import app.xmpp.PresenceUtils;
import app.resources.AppResources.ArrayIds;
import app.resources.AppResources.DimenIds;
import app.resources.AppResources.DrawableIds;
import app.resources.AppResources.LayoutIds;
import app.resources.AppResources.MenuIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.ViewIds;
import util.StringUtils;
import app.share.ShareIntents;
import app.xmpp.stanza.TimedIq;

import com.actionbarsherlock.view.MenuItem;
import com.tellevel.astrachat.views.CustomEditText;
import com.tellevel.astrachat.views.HashUtils;
import com.tellevel.astrachat.views.ListViewWithScrollDetection;
import com.tellevel.astrachat.views.RoundedImageView;
import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.mangga.AndroidApplication;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.AppConfig;
import unnamed.ArgumentCommand;
import unnamed.BitmapImage;
import unnamed.ChatAdapter;
import unnamed.ChatItem;
import unnamed.ChatItemRenderer;
import unnamed.ChatViewModel;
import unnamed.Command;
import unnamed.Contact;
import unnamed.ContactSearchAdapter;
import unnamed.ContentHandlerService;
import unnamed.FileAttachment;
import unnamed.FileTransferModel;
import unnamed.Log2;
import unnamed.ServiceLocator;
import unnamed.StickerPagerAdapter;
import unnamed.TextHolder;
import unnamed.ValueProvider;

/**
 * The main chat screen.
 */

@SuppressWarnings("deprecation")
public class ChatViewActivity extends ViewActivityBase implements View.OnClickListener, TextView.OnEditorActionListener, CustomEditText.OnEditTextBackPressedListener
{
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; the key named
     * FILE_TRANSFER_DIALOG_THUMBNAIL holds the int fileType, not a thumbnail.
     */
    private static final String FILE_TRANSFER_DIALOG_THUMBNAIL = "Transfer Thumbnail";
    private static final String FILE_TRANSFER_DIALOG_FILE = "Transfer File";
    private static final String CAMERA_OUTPUT_FILE = "CAMERA_OUTPUT_FILE";

    protected ListViewWithScrollDetection history;
    protected CustomEditText messageComposeField;
    protected TextView sendButton;
    protected AutoCompleteTextView selectContactField;
    protected ChatViewModel model;
    protected ChatAdapter adapter;

    /**
     * True from showFileTransferConfirmation until its send or cancel button runs; while it is
     * true, onSaveInstanceState stores filePath and fileType so that onCreate can reopen the
     * dialog.
     */
    protected boolean isFileConfirmationShow;
    /**
     * Path and type of the attachment awaiting confirmation; onActivityResult assigns type 0 for
     * camera and gallery, 1 audio, 2 video and 3 file, and a send or thumbnail tap resets it to
     * -1.
     */
    protected String filePath;
    protected int fileType;

    private Command endChatCommand;

    private Command updateContactCommand;
    private LinearLayout popUpCover;
    private View emoticonPopup;
    private View optionsPopup;
    /**
     * Height in pixels given to the emoticon popup and the popUpCover spacer; only
     * changeKeyboardHeight writes it, and only with values above 100.
     */
    private int keyboardHeight;
    /**
     * Set by the layout listener in checkKeyboardHeight when the gap below the visible frame
     * exceeds 100 px, and cleared when it falls back.
     */
    private boolean isKeyboardVisible;
    private PopupWindow popupWindowEmoticon;
    private PopupWindow popupWindowOption;
    private LinearLayout parentLayout;
    protected ImageView btnEmoticon;
    private TextView notification;
    /**
     * Last measured gap below the visible frame; a drop of more than 50 px from it is read as the
     * keyboard closing.
     */
    private int previousHeightDifference = 0;
    protected TextView offlineWarning;
    private TextWatcher messageComposeWatcher;

    private ArgumentCommand sendCommand;
    private ArgumentCommand setContactAndAccountCommand;
    protected Command backCommand;
    private Command deleteContactCommand;
    private Command blockContactCommand;
    private Command callCommand;
    protected ImageView btnMoreOption;
    protected ImageView btnBurnTimer;
    private StickerPagerAdapter expressionAdapter;
    private File cameraOutputFile;
    /**
     * Request codes for startActivityForResult; onActivityResult maps them to fileType, and any
     * other code goes to the base class.
     */
    private int GALLERY_INTENT = 1;
    private int AUDIO_INTENT = 2;
    private int VIDEO_INTENT = 3;
    private int CAMERA_INTENT = 4;
    private int FILE_INTENT = 5;
    /**
     * Starts true so the first updateViewFromModel with a contact redraws the avatar; update()
     * sets it again when the model reports a contact change.
     */
    private boolean modelContactAvatarChanged = true;
    private Handler isTypingHandler;
    /**
     * Time of the last inserting edit in the compose field; 0 means none yet, which makes the
     * first typing check see a gap far above 3000 ms.
     */
    private long lastTextChange = 0L;
    /**
     * Whether setAvailableMode(true) was the last state sent, so each transition is sent once
     * rather than on every check.
     */
    private boolean isTypingSent = false;
    /**
     * True while the user is in a camera or gallery picker started from here;
     * canUnlockFromThisActivity returns its negation.
     */
    protected boolean isUserChoosingPicture = false;

    private AnalyticsTracker anaylyticTracker;
    protected ArgumentCommand setBurnTimeCommand;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Emoticon data is loaded once per process; the sticker pager and applyEmoticons calls
        // below depend on it.
        if(!EmoticonManager.isLoaded()) {
            EmoticonManager.init(this);
        }

        // Restores the pending camera file and reopens a confirmation dialog that was open when
        // state was saved; the dialog is rebuilt from the saved path as a file Uri, not from the
        // Uri that was originally picked.
        if (savedInstanceState != null) {
            String filePath = savedInstanceState.getString(CAMERA_OUTPUT_FILE);
            if (!StringUtils.isEmpty(filePath))
                cameraOutputFile = new File(filePath);

            filePath = savedInstanceState.getString(FILE_TRANSFER_DIALOG_FILE);
            if (!StringUtils.isEmpty(filePath)) {
                this.filePath = filePath;
                fileType = savedInstanceState.getInt(FILE_TRANSFER_DIALOG_THUMBNAIL);
                showFileTransferConfirmation(Uri.fromFile(new File(filePath)), filePath, fileType);
            }
        }

        this.history = (ListViewWithScrollDetection) findViewById(ViewIds.lvChatView);
        this.parentLayout = (LinearLayout) findViewById(ViewIds.layout_parent_chat_view);
        this.popUpCover = (LinearLayout) findViewById(ViewIds.footer_for_emoticons);
        this.notification = (TextView) findViewById(ViewIds.notification);
        this.notification.setOnClickListener(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        emoticonPopup = layoutInflater.inflate(LayoutIds.expression_popup, null);
        optionsPopup = layoutInflater.inflate(LayoutIds.more_options_popup, null);
        this.sendButton = (TextView) findViewById(ViewIds.btnSend);
        this.btnBurnTimer = (ImageView) findViewById(ViewIds.btnBurnTimer);
        this.btnEmoticon = (ImageView) findViewById(ViewIds.btnSmiley);
        this.btnMoreOption = (ImageView) findViewById(ViewIds.btnMoreOption);
        this.btnEmoticon = (ImageView) findViewById(ViewIds.btnSmiley);
        this.offlineWarning = (TextView) findViewById(ViewIds.offline_warning);
        this.messageComposeField = (CustomEditText) findViewById(ViewIds.chat_message_compose_field);
        // Multi-line input with sentence capitals and autocorrect; setMaxLines(4) limits how tall
        // the field grows.
        this.messageComposeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        this.messageComposeField.setMaxLines(4);

        // Both reflection exceptions are swallowed, so anaylyticTracker stays null when creation
        // fails.
        try {
            anaylyticTracker = (AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class);
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }

        // Set the subtitle on the action bar to scroll as it's really long
        // otherwise
        TextView textView;
        // From API 14 the action bar subtitle is the platform view, found by its system id; older
        // versions use the ActionBarSherlock subtitle id.
        if (Build.VERSION.SDK_INT >= 14) {
            textView = (TextView) this.findViewById(Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android"));
        }
        else {
            textView = (TextView) this.findViewById(ViewIds.abs__action_bar_subtitle);
        }
        // Marquee scrolling needs single-line text and a selected view; a repeat limit of -1 keeps
        // it scrolling indefinitely.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSingleLine();
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The model is told whether the chat window has focus; on regaining focus invalidateViews
        // forces every visible history row to be rebuilt.
        if (this.model != null) {
            this.model.setVisible(hasFocus);
            if (!isFinishing()) {
                if (hasFocus) {
                    history.invalidateViews();
                }
            }
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // model must already be set through setModel, since it is read here without a null check.
        if (model.getContact() == null) {
            // Set text for auto complete after resume
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) findViewById(ViewIds.recipient_field);
            autoCompleteTextView.setText(autoCompleteTextView.getText().toString());
        }

        // Each resume creates a new main-looper handler and restarts the typing check loop, which
        // stops rescheduling once isPaused() is true.
        isTypingHandler = new Handler(Looper.getMainLooper());
        checkIfIsTypingShouldBeSent();
    }

    /**
     * Reports typing state through model.setAvailableMode and reschedules itself on
     * isTypingHandler until the activity is paused. Within 3000 ms of the last insertion it sends
     * true once; after that it sends false once. When the model is unavailable it retries in 3000
     * ms, and without a conversation it only reschedules, every 3001 ms.
     */
    private void checkIfIsTypingShouldBeSent()
    {
        if (!isPaused()) {
            long timeToNextCall = 0L;

            if (model.hasConversation()) {
                // Returning here skips the typing state, but another check is still scheduled so
                // polling goes on.
                if (!model.isAvailable()) {
                    // not ready; check again later.
                    isTypingHandler.postDelayed(new Runnable() {

                        @Override
                        public void run()
                        {
                            checkIfIsTypingShouldBeSent();
                        }
                    }, 3000L);
                    return;
                }

                // Worked example: an edit 1200 ms ago gives timeDiff 1200, so true is sent and the
                // next check comes in 3001 - 1200 = 1801 ms, at 3001 ms after the edit, when false
                // is sent.
                long currentTime = System.currentTimeMillis();
                long timeDiff = currentTime - lastTextChange;

                if (timeDiff > 3000) {
                    // more than 3 seconds without a change.
                    if (isTypingSent) {
                        model.setAvailableMode(false);
                        isTypingSent = false;
                    }
                }
                else {
                    // less than 3 seconds without a change.
                    if (!isTypingSent) {
                        model.setAvailableMode(true);
                        isTypingSent = true;
                    }
                }

                timeToNextCall = timeDiff;
            }

            // Once idle for more than 3000 ms the loop checks every 3000 ms; otherwise the delay
            // lands just past the moment the idle threshold is crossed.
            isTypingHandler.postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    checkIfIsTypingShouldBeSent();
                }
            }, timeToNextCall > 3000L ? 3000L : 3001L - timeToNextCall);
        }
    }

    @Override
    public void onPause()
    {
        // A typing state that was sent is cleared before pausing, since the polling loop does not
        // run again while paused.
        if (this.isTypingSent) {
            model.setAvailableMode(false);
            this.isTypingSent = false;
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The camera file is saved because onActivityResult reads cameraOutputFile, which must
        // survive a recreation of the activity before the result arrives.
        if (cameraOutputFile != null) {
            outState.putString(CAMERA_OUTPUT_FILE, cameraOutputFile.getAbsolutePath());
        }

        if (isFileConfirmationShow) {
            outState.putString(FILE_TRANSFER_DIALOG_FILE, filePath);
            outState.putInt(FILE_TRANSFER_DIALOG_THUMBNAIL, fileType);
        }
    }

    /**
     * Installs a long-press handler on the history list that copies message text into TextHolder;
     * returning true consumes the press, and returning false leaves it to the list's other
     * handling.
     */
    private void enableCopyText()
    {
        this.history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView parent, final View view, int position, long id)
            {
            	anaylyticTracker.trackEvent("ChatViewActivity", "Long press to copy text", null, null);

                if (AndroidApplication.isEncrypted()) {
                    // Disabled text copy while encrypted.
                    return true;
                }

                final Object listViewItem = history.getItemAtPosition(position);

                if (listViewItem instanceof ChatItemRenderer) {
                    ChatItem chatItem = ((ChatItemRenderer) listViewItem).getMessage();

                    // Expired entries, and entries whose start time is anything but -1, are
                    // refused with a toast before any copying is considered.
                    if (chatItem.getEntry().isExpired()) {
                        Toast.makeText(ChatViewActivity.this, getString(StringIds.message_copy_burnt_message), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    else if (chatItem.getEntry().getStartTime() != -1){
                    	Toast.makeText(ChatViewActivity.this, getString(StringIds.message_copy_burning_message), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || chatItem instanceof FileTransferModel) {
                        String copiedContent = chatItem.getText();

                        // Empty text is not copied, and the press falls through to return false.
                        if (!StringUtils.isEmpty(copiedContent)) {
                            try {
                                ((TextHolder) ServiceLocator.create(TextHolder.class)).setText2(copiedContent);
                            }
                            catch (IllegalAccessException ex) {
                            }
                            catch (InstantiationException ex) {
                            }

                            Toast.makeText(ChatViewActivity.this, getText(StringIds.label_link_copied), Toast.LENGTH_SHORT).show();

                            return true;
                        }
                    }
                }

                return false;
            }
        });
    }

    private void assignSendButtonOnClick()
    {
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                sendMessage();
            }
        });
    }

    /**
     * Sends the compose text through sendCommand; the ValueProvider reads the field only when the
     * command asks, and the field is emptied only when tryExecute reports success, so a refused
     * send keeps the text.
     */
    private void sendMessage()
    {
        if (AndroidApplication.isEncrypted()) {
            // Disabled message sending while encrypted.
        	routeToOpenScreenLock();
        }
        else {
            ValueProvider pro = new ValueProvider() {

                @Override
                public Object getValue()
                {
                    return messageComposeField.getText().toString();
                }
            };

            if (this.sendCommand.tryExecute(pro)) {
                // The sent item reaches the list through the history.
                this.messageComposeField.setText("");
            }
        }
    }

    protected void enableFooter()
    {
        this.sendButton.setEnabled(true);
        this.btnEmoticon.setEnabled(true);
        this.btnMoreOption.setEnabled(true);
    }

    /**
     * Only dismisses whichever popup is showing; the buttons that enableFooter enables are left as
     * they are.
     */
    protected void disableFooter()
    {
        if (popupWindowOption != null && popupWindowOption.isShowing())
            popupWindowOption.dismiss();
        if (popupWindowEmoticon != null && popupWindowEmoticon.isShowing())
            popupWindowEmoticon.dismiss();
    }

    /**
     * Wires the emoticon, more-options and burn-timer buttons, each redirecting to
     * routeToOpenScreenLock while encrypted; updateViewFromModel calls this only when the model
     * has no call state.
     */
    protected void enableOptionView()
    {
        btnEmoticon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (AndroidApplication.isEncrypted()) {
                	routeToOpenScreenLock();
                }
                else {
                    anaylyticTracker.trackEvent("ChatViewActivity", "Emoticons popup button", null, null);

                    if (popupWindowOption != null && popupWindowOption.isShowing())
                        popupWindowOption.dismiss();
                    // A second tap while the emoticon popup shows closes it; otherwise the popup
                    // is resized to the current keyboardHeight and shown at the bottom of
                    // parentLayout.
                    if (popupWindowEmoticon != null && popupWindowEmoticon.isShowing() && popupWindowEmoticon.getContentView() == emoticonPopup) {
                        popupWindowEmoticon.dismiss();
                    }
                    else {
                        popupWindowEmoticon.dismiss();
                        popupWindowEmoticon.setHeight(keyboardHeight);
                        // popUpCover, sized to keyboardHeight by changeKeyboardHeight, is shown
                        // only when no keyboard is up; the popup's dismiss listener hides it
                        // again.
                        if (isKeyboardVisible)
                            popUpCover.setVisibility(View.GONE);
                        else
                            popUpCover.setVisibility(View.VISIBLE);

                        if (!popupWindowEmoticon.isShowing()) {
                            popupWindowEmoticon.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                        }
                    }
                }
            }
        });

        btnMoreOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (AndroidApplication.isEncrypted()) {
                	routeToOpenScreenLock();
                }
                else {
                    anaylyticTracker.trackEvent("ChatViewActivity", "More options button", null, null);

                    if (popupWindowEmoticon != null && popupWindowEmoticon.isShowing())
                        popupWindowEmoticon.dismiss();
                    if (popupWindowOption != null && popupWindowOption.isShowing()) {
                        popupWindowOption.dismiss();
                    }
                    else {
                        popupWindowOption.dismiss();
                        if (!popupWindowOption.isShowing()) {

                            // The popup's y offset from the bottom is the button height, plus
                            // keyboardHeight when the keyboard is up, plus the subclass hook; for
                            // example, a 96 px button with an 820 px keyboard gives 916.
                            int height = btnMoreOption.getHeight();
                            if(isKeyboardVisible)
                                height += keyboardHeight;
                            popupWindowOption.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.LEFT,10, height + getAdditionalYLocationOfOptionButton());
                        }
                    }
                }
            }
        });

        btnBurnTimer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (AndroidApplication.isEncrypted()) {
                	routeToOpenScreenLock();
                }
                else {
                	anaylyticTracker.trackEvent("ChatViewActivity", "set burn time", null, null);

                    // burnValues runs parallel to array_burnMessagesEntries, so the tapped index
                    // which selects the matching value; that value is parsed as a long only when
                    // the command reads it.
                    final String[] burnValues = getResources().getStringArray(ArrayIds.array_burnMessagesValues);
                    AlertDialog builder = new AlertDialog.Builder(ChatViewActivity.this).setTitle(StringIds.label_burnMessages)
                            .setItems(ArrayIds.array_burnMessagesEntries, new AlertDialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, final int which)
                                {
                                    setBurnTimeCommand.execute(new ValueProvider() {
                                        
                                        @Override
                                        public Object getValue()
                                        {
                                            return Long.parseLong(burnValues[which]);
                                        }
                                    });
                                }
                            }).create();

                    setDialog(builder);
                }
            }
        });
    }

    /**
     * Extra vertical offset for the options popup, 0 here; subclasses can override it.
     */
    protected int getAdditionalYLocationOfOptionButton(){
        return 0;
    }

    /**
     * Builds both popups: the emoticon popup holds a pager of emoticon groups and stickers with a
     * tab indicator, and the options popup wraps its content. It must run after keyboardHeight is
     * set, since the emoticon popup takes that value as its initial height.
     */
    private void enablePopUpMenu()
    {
        ViewPager pager = (ViewPager) emoticonPopup.findViewById(ViewIds.emoticons_pager);
        expressionAdapter = new StickerPagerAdapter(this,
                EmoticonManager.getGroups(),
                // onclick listener for text smileys
                new StickerPagerAdapter.EmoticonListener() {
                    public void onEmoticonPicked(Emoticon emoticon)
                    {
                        if (messageComposeField != null) {
                            // Selection offsets are clamped to 0 because they are -1 when the
                            // field has no selection. The selected range, in either direction, is
                            // replaced with the emoticon's first pattern. With the cursor at 5 and
                            // a pattern of length 3, the text at 5 to 8 is then turned into its
                            // image.
                            int start = Math.max(messageComposeField.getSelectionStart(), 0);
                            int end = Math.max(messageComposeField.getSelectionEnd(), 0);
                            int offset = emoticon.patterns[0].length();

                            messageComposeField.getText().replace(Math.min(start, end), Math.max(start, end), emoticon.patterns[0], 0, emoticon.patterns[0].length());

                            EmoticonManager.applyEmoticons(ChatViewActivity.this, messageComposeField.getText(), start, (start + offset), false);
                        }
                    }
                },
                // onclick listener for image smileys
                new StickerPagerAdapter.StickerListener() {
                    public void onStickerPicked(String filename)
                    {
                        // A sticker is sent straight away as a reply made of the stickers body
                        // text and its filename; nothing is put into the compose field.
                        model.sendTextReply(getString(StringIds.message_stickers_bodyText), filename);
                    }
                });

        // Keeping every page alive offscreen means each group page is built once and not recreated
        // while swiping.
        pager.setOffscreenPageLimit(expressionAdapter.getCount());
        pager.setAdapter(expressionAdapter);

        TabPageIndicator indicator = (TabPageIndicator) emoticonPopup.findViewById(ViewIds.titles);
        indicator.setViewPager(pager);
        // The popup is not focusable, so the window underneath keeps input focus and the compose
        // field keeps the keyboard.
        popupWindowEmoticon = new PopupWindow(emoticonPopup, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);

        popupWindowEmoticon.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss()
            {
                // popUpCover is needed only while the emoticon popup shows, so every dismissal
                // hides it.
                popUpCover.setVisibility(View.GONE);

            }
        });

        popupWindowOption = new PopupWindow(optionsPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    /**
     * Back closes an open popup first, the emoticon popup before the options popup, and runs
     * backCommand only when neither is showing; nothing happens while finishing.
     */
    @Override
    public void onBackPressed()
    {
        if (!isFinishing()) {
            if (popupWindowEmoticon != null && popupWindowEmoticon.isShowing()) {
                popupWindowEmoticon.dismiss();
            }
            else if (popupWindowOption != null && popupWindowOption.isShowing()) {
                popupWindowOption.dismiss();
            }
            else {
                backCommand.execute();
            }
        }
    }

    /**
     * Infers the soft keyboard from the gap between the root view height and the bottom of the
     * visible frame on each layout pass. popupWindowEmoticon must already exist when this runs,
     * which initializeControls ensures by calling enablePopUpMenu first.
     */
    @SuppressWarnings("deprecation")
    private void checkKeyboardHeight(final View parentLayout)
    {

        ViewTreeObserver viewTreeObserver = parentLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);

                int screenHeight = parentLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than before.
                int heightDifference = screenHeight - r.bottom;

                // A shrink of the gap by more than 50 px, for example from 820 to 0 when the
                // keyboard closes, dismisses the emoticon popup.
                if (previousHeightDifference - heightDifference > 50) {
                    popupWindowEmoticon.dismiss();
                }

                previousHeightDifference = heightDifference;

                // Example: a root height of 1920 and r.bottom of 1100 give 820, so the keyboard is
                // marked visible and changeKeyboardHeight(820) runs once; later passes keep that
                // value until the gap falls to 100 or less.
                if (heightDifference > 100) {
                    if (!isKeyboardVisible) {
                        // In landscape the measured gap is replaced by half the display height, so
                        // heightPixels of 1080 gives a popup height of 540.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            int height = dm.heightPixels;
                            heightDifference = (int) (height * 0.5);

                        }
                        isKeyboardVisible = true;
                        changeKeyboardHeight(heightDifference);
                    }
                }
                else {
                    // The options popup is placed relative to the keyboard height, so it is closed
                    // when the keyboard goes from visible to hidden.
                    boolean visible = isKeyboardVisible;
                    isKeyboardVisible = false;

                    if (popupWindowOption != null && popupWindowOption.isShowing() && visible != isKeyboardVisible)
                        popupWindowOption.dismiss();
                }

            }
        });
    }

    /**
     * Values of 100 px or less are ignored, which leaves keyboardHeight and the size of popUpCover
     * unchanged.
     */
    private void changeKeyboardHeight(int height)
    {
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            popUpCover.setLayoutParams(params);
        }
    }

    /**
     * Returns 0 rather than a menu resource until a conversation exists; updateViewFromModel calls
     * supportInvalidateOptionsMenu on every update with a contact, so the menu appears once there
     * is one.
     */
    @Override
    protected int getMenuRes()
    {
        if (model == null || !model.hasConversation()) {
            return 0;
        }
        return MenuIds.chat_view_menu;
    }

    @Override
    public void MenuItemSelectedEvent(MenuItem selectedItem)
    {
        onMenuSelected(selectedItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem arg0)
    {
        return this.onMenuSelected(arg0) ? true : super.onOptionsItemSelected(arg0);
    }

    /**
     * Returns true for end chat and home, which are handled here. The call item runs callCommand
     * but still returns false, so onOptionsItemSelected passes it on to the base class too.
     */
    private boolean onMenuSelected(MenuItem arg0)
    {
        boolean result = true;
        int id = arg0.getItemId();

        if (id == StringIds.end_chat) {
            if (AndroidApplication.isEncrypted()) {
                // Disabled end chat while encrypted.
            	routeToOpenScreenLock();
            }
            else {
                this.showWarnEndChatDialog();
            }
        }
        else if (id == android.R.id.home) {
            if (AndroidApplication.isEncrypted()) {
                // Disabled go to contact info while encrypted.
            	routeToOpenScreenLock();
            }
            else {
                showOptionDialog(null);
            }
        }
        else {
            if (id == StringIds.label_call) {
                if (AndroidApplication.isEncrypted()) {
                    // Disabled call function while encrypted.
                	routeToOpenScreenLock();
                }
                else {
                    this.callCommand.execute();
                }
            }
            result = false;
        }

        return result;
    }

    /**
     * Asks for confirmation. Yes runs endChatCommand only if canExecute holds, after passing null
     * to setDialog; No just dismisses the dialog.
     */
    private void showWarnEndChatDialog()
    {
        AlertDialog builder = new AlertDialog.Builder(this).setTitle(StringIds.message_warning).setMessage(StringIds.message_endChatWarn).setPositiveButton(StringIds.button_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                if(endChatCommand.canExecute()) {
                        anaylyticTracker.trackEvent("ChatViewActivity", "End chat completed", null, null);
                        setDialog(null);
                    endChatCommand.execute();
                }
            }
        }).setNegativeButton(StringIds.button_no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).show();

        setDialog(builder);
    }

    /**
     * Runs the base update, then flags the avatar for a redraw when the model reports an updated
     * contact; updateViewFromModel consumes the flag.
     */
    @Override
    @SuppressLint("NewApi")
    public void update()
    {
        super.update();

        if (model.isContactUpdated()) {
            modelContactAvatarChanged = true;
        }
    }
    
    /**
     * Syncs the screen with the model. Without a contact it shows the recipient picker. With one,
     * it builds the controls once and attaches the history adapter once a conversation exists. On
     * every call it then refreshes the offline warning, action bar, avatar, burn timer icon and
     * menu.
     */
    @Override
    @SuppressLint("InlinedApi")
    protected void updateViewFromModel()
    {
        // Queued model tasks are drained before any model state is read.
        model.drainPendingTasks();

        if (model.getContact() == null) {
            getSupportActionBar().setTitle(StringIds.new_chat);
            displayContactSelection();
        }
        else {
            // adapter is created by updateContactAvatar inside initializeControls, so a non-null
            // adapter marks setup as done and this block runs only once.
            if (adapter == null) {

                hideContactSelection();
                initializeControls();
            }

            // The adapter is attached only once; a stored draft is restored with its emoticons
            // rendered only when there is no call state.
            if (history.getAdapter() == null && model.hasConversation()) {
                adapter.setDataSource(model);
                history.setAdapter(adapter);
                String draftText = model.getCurrentText();

                if (!StringUtils.isEmpty(draftText) && model.getCallState() == null) {
                    messageComposeField.setText(draftText);
                    messageComposeField.setSelection(draftText.length());
                    messageComposeField.requestFocus();

                    EmoticonManager.applyEmoticons(this, messageComposeField.getText(), 0, draftText.length(), false);
                }
                assignSendButtonOnClick();

                if (model.getCallState() == null)
                    enableOptionView();

            }
            // When the model is unavailable the warning shows the no-connection text; otherwise it
            // follows the contact's presence.
            if (!model.isAvailable()) {
                changeOfflineWarning(false, true);
            }
            else {
                changeOfflineWarning(model.getPresence().isAvailable(), false);  
            }

            changeActionBarSubtitle(model.isMuted());

            changeActionBarTitle();

            if (modelContactAvatarChanged) {
                updateContactAvatar();
                modelContactAvatarChanged = false;
            }
            
            // Account type 2, bot contacts or AppConfig.autoConnect being false hide the burn
            // timer button, and this code never makes it visible again.
            if( model.getAccount().getAccountType() == 2 ||  model.getContact().isBot() || !AppConfig.autoConnect){
                btnBurnTimer.setVisibility(View.GONE);
            }
            
            if (model.hasConversation()) {
                // The value from getLastActivity picks the drawable named ic_burn_time_ followed
                // by that value; getIdentifier returns 0 when no drawable has that name, which
                // falls back to ic_burn_time_0.
                long burnTime = this.model.getLastActivity();
                String burnTimeDrawableName = "ic_burn_time_" + burnTime;
                int imageId = getResources().getIdentifier(burnTimeDrawableName, "drawable", getPackageName());
                
                if(imageId == 0){
                    imageId = DrawableIds.ic_burn_time_0;
                }
                
                btnBurnTimer.setImageResource(imageId);
            }
            supportInvalidateOptionsMenu();
        }

    }

    /**
     * Hides the warning when the contact is online, or when there is a connection and
     * TimedIq.isFresh holds for the contact; otherwise it shows the no-connection or offline text.
     * Offline, connected and fresh gives hidden; offline, connected and not fresh shows the
     * offline text with the contact name.
     */
    protected void changeOfflineWarning(boolean isContactOnline, boolean noConnection)
    {
        if (isContactOnline || !(noConnection || !TimedIq.isFresh(model.getContactId()))) {
            offlineWarning.setVisibility(View.GONE);
        }
        else {
            offlineWarning.setVisibility(View.VISIBLE);

            if (noConnection) {
                this.offlineWarning.setText(getString(StringIds.no_connection_warning));
            }
            else {
                this.offlineWarning.setText(getString(StringIds.offline_warning, model.getContactDisplayName()));
            }

        }
    }

    /**
     * One-time setup once a contact is known. Order matters here: the default keyboard height is
     * set before the popups that read it are built. The popups are built before the layout
     * listener that dismisses them is added.
     */
    private void initializeControls()
    {
        messageComposeField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching the field closes the emoticon popup, or else the options popup, and
                // returns false so the touch still reaches the field.
                if (popupWindowEmoticon.isShowing())
                    popupWindowEmoticon.dismiss();
                else if (popupWindowOption.isShowing())
                    popupWindowOption.dismiss();
                return false;
            }

        });

        // Tracks edits for the typing state and, from API 19, removes an emoticon ImageSpan as a
        // whole when one of its characters is replaced.
        messageComposeWatcher = new TextWatcher() {

            private int changeStart;
            private int changeEnd;
            private ImageSpan pendingSpan;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                this.changeStart = start;
                // resetTimer runs on every change, deletions included.
                this.changeEnd = start + count - 1;
                resetTimer();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Only edits that insert text (after > 0) refresh lastTextChange, so pure
                // deletions do not count as typing.
                if (after > 0) {
                    lastTextChange = System.currentTimeMillis();
                }

                // when a single character is replaced, remember an ImageSpan it touches.
                // this only applies to android 4.4 and above.
                if (Build.VERSION.SDK_INT >= 19 && count == 1) {
                    // Any ImageSpan overlapping the single replaced character is remembered; when
                    // several overlap, the last one returned is kept.
                    int rangeEnd = start + count;
                    Editable editable = messageComposeField.getEditableText();
                    ImageSpan spans[] = editable.getSpans(start, rangeEnd, ImageSpan.class);

                    for (ImageSpan is : spans) {
                        int spanStart = editable.getSpanStart(is);
                        int spanEnd = editable.getSpanEnd(is);
                        if (spanStart < rangeEnd && spanEnd > start) {
                            // there's overlap between start and rangeEnd where the backspace led
                            this.pendingSpan = is;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The remembered span is removed; if it still covers text, for example 2
                // characters left of a 3-character pattern after one was deleted, those characters
                // are deleted too.
                if (Build.VERSION.SDK_INT >= 19 && pendingSpan != null) {
                    Editable editable = messageComposeField.getEditableText();

                    int spanStart = editable.getSpanStart(pendingSpan);
                    int spanEnd = editable.getSpanEnd(pendingSpan);

                    editable.removeSpan(pendingSpan);

                    if (spanStart == spanEnd) {
                        pendingSpan = null;
                    }
                    else {
                        // no backspace removes the ImageSpan so far so do it manually
                        editable.delete(spanStart, spanEnd);
                        // pendingSpan is cleared only after the delete, so the watcher calls that
                        // the delete triggers find the span already detached, read -1 for both
                        // ends and just clear it.
                        pendingSpan = null;
                    }
                }
            }
        };
        messageComposeField.addTextChangedListener(messageComposeWatcher);
        
        // Default popup height before any keyboard is measured: the keyboard_height dimension in
        // portrait, or half the display height in landscape, for example 360 px for 720.
        int defaultKeyboardHeight = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            defaultKeyboardHeight = (int) getResources().getDimension(DimenIds.keyboard_height);

        }
        else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int height = dm.heightPixels;
            defaultKeyboardHeight = (int) (height * 0.5F);

        }
        changeKeyboardHeight(defaultKeyboardHeight);
        enablePopUpMenu();
        checkKeyboardHeight(parentLayout);
        enableCopyText();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        updateContactAvatar();

        // The editor action listener is attached only when model.isTyping() holds; otherwise the
        // keyboard offers no action key.
        if (model.isTyping()) {
            messageComposeField.setOnEditorActionListener(this);
        }
        else {
            messageComposeField.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }

        if (AndroidApplication.isEncrypted()) {
            disableFooter();
        }
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    
    /**
     * While encrypted, the title is a short hash of the display name keyed by the account username
     * plus the contact node, instead of the name itself.
     */
    protected void changeActionBarTitle(){
        if (AndroidApplication.isEncrypted()) {
            String publicKeyString = model.getAccount().getUsername() + model.getContact().getJid().getNode();
            getSupportActionBar().setTitle(HashUtils.deriveShortHash(model.getContactDisplayName(), null, publicKeyString));
        }
        else {
            getSupportActionBar().setTitle(model.getContactDisplayName());
        }
    }

    /**
     * Works only once there is a conversation. A true argument shows the label_isTyping text.
     * Otherwise, with auto-reply enabled it shows the presence status and icon, hashed while
     * encrypted. Without auto-reply, an online or fresh contact gets the last-seen-now label and
     * chat icon, and any other contact gets its last-seen text and icon.
     */
    protected void changeActionBarSubtitle(boolean isMuted)
    {
        if (model.hasConversation()) {

            if (isMuted)
            {
                getSupportActionBar().setSubtitle(getResources().getString(StringIds.label_isTyping));
            }
            else
            {
                Drawable statusDrawable = null;
    
                if (model.isAutoReplyEnabled()) {
                    statusDrawable = PresenceUtils.getStatusIcon(this, model.getPresence());
                    if (AndroidApplication.isEncrypted()) {
                        String publicKeyString = model.getAccount().getUsername() + model.getContact().getJid().getNode();
                        getSupportActionBar().setSubtitle(HashUtils.deriveShortHash(
                                PresenceUtils.getDisplayStatus(this, model.getPresence(), model.isAutoReplyEnabled()), null,
                                publicKeyString));
                    }
                    else {
                        getSupportActionBar().setSubtitle(PresenceUtils.getDisplayStatus(this, model.getPresence(), model.isAutoReplyEnabled()));
                    }
                }
                else {
                    if (model.getPresence().isAvailable() || TimedIq.isFresh(model.getContactId())) {
                        statusDrawable = getResources().getDrawable(DrawableIds.chat);
                        getSupportActionBar().setSubtitle(getString(StringIds.label_last_seen_now));
                    }
                    else
                    {
                        getSupportActionBar().setSubtitle(PresenceUtils.getLastSeenText(this, model.getContactId()));
                        statusDrawable = PresenceUtils.getLastSeenIcon(this, model.getContactId());
                    }
                }
    
                // The subtitle icon is left as it was when no drawable was found.
                if (statusDrawable != null) {
                    setActionBarSubtitleDrawable(statusDrawable);
                }
            }
        }
    }

    /**
     * Loads the contact avatar at the default avatar's intrinsic width and sets a rounded copy as
     * the action bar icon. It passes the unrounded bitmap to the chat adapter, creating the
     * adapter on the first call.
     */
    protected void updateContactAvatar()
    {
        // get the avatar bitmap
        int size = getResources().getDrawable(DrawableIds.default_avatar).getIntrinsicWidth();
        Bitmap avatar = PresenceUtils.getAvatar(this, model.getContact().getJid(), model.getAccount(), size, size, AndroidApplication.isEncrypted());

        // convert it
        Drawable avatarDrawable = new BitmapDrawable(getResources(), RoundedImageView.createRoundedBitmap(getApplicationContext(), avatar, 6));

        getSupportActionBar().setIcon(avatarDrawable);

        if (this.adapter == null) {
            this.adapter = new ChatAdapter(this, this.history, null, avatar);
        }
        else {
            this.adapter.updateAvatar(avatar);
        }

    }

    private void hideContactSelection()
    {
        findViewById(ViewIds.select_contact_bar).setVisibility(View.GONE);
    }

    private void displayContactSelection()
    {
        // The recipient list is refreshed on every update, the listeners are added only once.
        boolean listenersSet = this.selectContactField != null;
        this.selectContactField = (AutoCompleteTextView) findViewById(ViewIds.recipient_field);
        // The visible-password variation turns off suggestions and autocorrect in the recipient
        // field, and the typeface is set explicitly to sans serif.
        selectContactField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        selectContactField.setTypeface(Typeface.SANS_SERIF);

        // Recipients come from the roster in AppConfig's instance and are wrapped in a new adapter
        // on every call.
        List<AccountContact> recipients = AppConfig
                .getInstance()
                .getRoster()
                .getContacts();
        this.selectContactField.setAdapter(new ContactSearchAdapter(recipients, this));
        if (listenersSet) {
            return;
        }

        this.selectContactField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3)
            {
                // The picked AccountContact is passed unchanged to setContactAndAccountCommand
                // through a ValueProvider.
                final AccountContact contact = (AccountContact) parent.getAdapter().getItem(arg2);

                setContactAndAccountCommand.execute(new ValueProvider() {

                    @Override
                    public Object getValue()
                    {
                        return contact;
                    }
                });
            }
        });

        this.selectContactField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Recipient edits call resetTimer, as compose field changes do.
                resetTimer();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Do nothing
            }
        });
    }

    @Override
    public int getContentViewId()
    {
        return LayoutIds.chat_view;
    }

    /**
     * Nothing is carried across through saveState, and resumeState ignores its argument.
     */
    @Override
    public Object saveState()
    {
        return null;
    }

    @Override
    public void resumeState(Object arg0)
    {
    }

    /**
     * Creates an empty .jpg in a folder named after the app on external storage and asks a camera
     * app to write into it; onActivityResult later reads that file through cameraOutputFile.
     * Throws IOException when the file cannot be created.
     */
    public void onCameraClick(View view) throws IOException
    {
        anaylyticTracker.trackEvent("ChatViewActivity", "Send image using camera intent", null, null);

        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + getString(StringIds.application_name) + File.separator);
        if (!directory.exists())
            directory.mkdirs();
        cameraOutputFile = File.createTempFile(getString(StringIds.application_name), ".jpg", directory);
        cameraOutputFile.createNewFile();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutputFile));

        // Both flags are set before leaving this screen; canUnlockFromThisActivity returns false
        // while isUserChoosingPicture is true.
        isUserChoosingPicture = true;
        preventEncrypt = true;
        startActivityForResult(Intent.createChooser(intent, getString(StringIds.label_select_camera)), CAMERA_INTENT);
    }

    public void onGalleryClick(View view)
    {
    	anaylyticTracker.trackEvent("ChatViewActivity", "Send image intent", null, null);
    	
        Intent intent = new Intent();
        intent.setType("image/*");
        // From KitKat a pick action is used, and before it a get-content action, both limited to
        // images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            intent.setAction(Intent.ACTION_PICK);
        else
            intent.setAction(Intent.ACTION_GET_CONTENT);

        isUserChoosingPicture = true;
        preventEncrypt = true;
        startActivityForResult(Intent.createChooser(intent, getString(StringIds.label_select_picture)), GALLERY_INTENT);
    }

    /**
     * Opens a chooser for any audio content; the result comes back under AUDIO_INTENT and becomes
     * fileType 1.
     */
    public void onAudioClick(View view)
    {
    	anaylyticTracker.trackEvent("ChatViewActivity", "Send audio intent", null, null);
    	
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(StringIds.label_select_audio)), AUDIO_INTENT);
    }

    public void onVideoClick(View view)
    {
    	anaylyticTracker.trackEvent("ChatViewActivity", "Send Video Intent", null, null);
    	
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("video/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            galleryIntent.setAction(Intent.ACTION_PICK);
        else
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // The chooser offers gallery videos plus a capture option limited to 10 seconds at low
        // quality (EXTRA_VIDEO_QUALITY 0).
        final Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

        Intent title = Intent.createChooser(galleryIntent, getString(StringIds.label_select_video));
        title.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { videoIntent });

        // The chooser built above is wrapped in a second chooser with the same title.
        startActivityForResult(Intent.createChooser(title, getString(StringIds.label_select_video)), VIDEO_INTENT);
    }

    /**
     * Asks for a file through an openable get-content intent and adds the picker component in
     * samsungFileIntent as an extra chooser entry.
     */
    public void onFileClick(View view)
    {
        anaylyticTracker.trackEvent("ChatViewActivity", "Send File Intent", null, null);
        
        Intent multiSelectIntent = new Intent();
        multiSelectIntent.setAction(Intent.ACTION_GET_CONTENT);
        multiSelectIntent.setType("file/*");
        multiSelectIntent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent samsungFileIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        samsungFileIntent.putExtra("CONTENT_TYPE", "*/*");
        samsungFileIntent.addCategory(Intent.CATEGORY_DEFAULT);
        samsungFileIntent.setComponent(new ComponentName("com.sec.android.app.myfiles", "com.sec.android.app.myfiles.fileselector.SingleSelectorActivity"));

        // Only when nothing handles the get-content intent but that picker component is installed
        // is the picker launched directly, without a chooser.
        if (getPackageManager().queryIntentActivities(multiSelectIntent, 0).isEmpty() && getPackageManager().queryIntentActivities(samsungFileIntent, 0).isEmpty() == false)
            startActivityForResult(samsungFileIntent, FILE_INTENT);
        else {
            Intent title = Intent.createChooser(multiSelectIntent, getString(StringIds.label_select_file));
            title.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { samsungFileIntent });
            startActivityForResult(title, FILE_INTENT);
        }
    }

    /**
     * Turns a picker or camera result into a pending attachment. Camera results use the saved
     * cameraOutputFile, and other results use the returned Uri, with request codes mapped to
     * fileType. The path goes to the confirmation dialog, or to a not-found toast when
     * buildNameWithIndex returns null. Any exception is printed and dropped, and a result other
     * than OK only clears isUserChoosingPicture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK) {
            try {
                Uri uri;
                if (requestCode == CAMERA_INTENT) {
                    uri = Uri.fromFile(cameraOutputFile);

                    filePath = cameraOutputFile.getAbsolutePath();
                    // The camera file is consumed here, so each camera click creates a fresh one.
                    cameraOutputFile = null;
                    fileType = 0;
                }
                else if (data != null && data.getData() != null) {
                    uri = data.getData();

                    if (requestCode == GALLERY_INTENT) {
                        fileType = 0;
                    }
                    else if (requestCode == AUDIO_INTENT) {
                        fileType = 1;
                    }
                    else if (requestCode == VIDEO_INTENT) {
                        fileType = 2;
                    }
                    else if (requestCode == FILE_INTENT) {
                        fileType = 3;
                    }
                    else {
                        // Unknown request codes are left to the base class.
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }

                    filePath = FileCacheLocator.getFileCache().buildNameWithIndex(uri.toString(), fileType);

                }
                else {
                    // An OK result without data returns here without a dialog and with
                    // isUserChoosingPicture unchanged.
                    return;
                }

                if (filePath == null) {
                    Toast.makeText(getApplicationContext(), StringIds.message_fileTransfer_upload_fileNotFound, Toast.LENGTH_SHORT).show();
                }
                else {
                    showFileTransferConfirmation(uri, filePath, fileType);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            isUserChoosingPicture = false;
        }
    }

    /**
     * Shows a dialog that outside touches do not close, with the attachment's default thumbnail
     * and name. Tapping the thumbnail opens the attachment through ContentHandlerService. Send
     * builds an attachment from path and either hands it to model.setTransfer or, for images,
     * decodes it and sends it with model.sendPicture. Cancel only closes the dialog.
     */
    private void showFileTransferConfirmation(final Uri uri, final String path, final int type)
    {
        isFileConfirmationShow = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(LayoutIds.file_transfer_confirmation_dialog);

        ImageView thumbnail = (ImageView) dialog.findViewById(ViewIds.thumbnail);
        TextView filename = (TextView) dialog.findViewById(ViewIds.filename);
        Button sendButton = (Button) dialog.findViewById(ViewIds.send_button);
        Button cancelButton = (Button) dialog.findViewById(ViewIds.cancel_button);

        Bitmap bm = (Bitmap) StorageLocator.getStorage().getDefaultThumbnail(path, type);
        thumbnail.setImageBitmap(bm);
        filename.setText(FileCacheLocator.getFileCache().getParentName(path));

        thumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try {
                    ContentHandlerService serv = (ContentHandlerService) ServiceLocator.create(ContentHandlerService.class);
                    FileAttachment attachment = StorageLocator.getStorage().buildAttachment(path);

                    serv.handleContent(attachment);
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                catch (InstantiationException e) {
                    e.printStackTrace();
                }
                
                // Opening the attachment clears filePath and fileType but leaves the dialog open
                // and isFileConfirmationShow set.
                filePath = null;
                fileType = -1;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Bitmap bitmap = null;
                File file = new File(path);

                FileAttachment attachment = StorageLocator.getStorage().buildAttachment(path);

                if (attachment == null) {
                    Toast.makeText(getApplicationContext(), StringIds.NotSupportFileFromOtherApps, Toast.LENGTH_LONG).show();
                }
                else if (type != 0 && (attachment.mimeType.startsWith("image") == false)) { // If is not image
                    if (!StringUtils.isEmpty(path) && file.exists()) {
                        model.setTransfer(attachment);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), StringIds.message_fileTransfer_upload_fileNotFound, Toast.LENGTH_SHORT).show();
                    }
                }
                else { // is image
                    if (!StringUtils.isEmpty(path) && file.exists()) {
                        try {
                            // Decoding uses 640 by 640 bounds; an OutOfMemoryError is caught,
                            // logged and shown as a toast, and since bitmap stays null the
                            // not-found toast follows too.
                            bitmap = (Bitmap) StorageLocator.getStorage().decodeThumbnail(uri.toString(), path, 640, 640);
                        }
                        catch (OutOfMemoryError outofmemory) {
                            bitmap = null;
                            Toast.makeText(getApplicationContext(), getString(StringIds.message_out_of_memory), Toast.LENGTH_SHORT).show();
                            Log2.error("Failed to decode file: " + path, outofmemory);
                        }
                    }
                    if (bitmap != null) {
                        model.sendPicture(new BitmapImage(bitmap));
                    }
                    else {
                        Toast.makeText(getApplicationContext(), StringIds.message_fileTransfer_upload_fileNotFound, Toast.LENGTH_SHORT).show();
                    }
                }

                // Whatever the outcome, the options popup and dialog are closed and the pending
                // attachment state is reset.
                if (popupWindowOption != null && popupWindowOption.isShowing())
                    popupWindowOption.dismiss();
                filePath = null;
                fileType = -1;
                setDialog(null);
                isFileConfirmationShow = false;
                isUserChoosingPicture = false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                setDialog(null);
                isFileConfirmationShow = false;
                isUserChoosingPicture = false;
            }
        });

        setDialog(dialog);
    }

    /**
     * The setters inject the model and the commands this screen calls; they must run before the
     * lifecycle methods and listeners that read them.
     */
    public void setModel(ChatViewModel model)
    {
        this.model = model;
    }

    public void setSendCommand(ArgumentCommand sendCommand)
    {
        this.sendCommand = sendCommand;
    }

    public void setDownloadFileCommand(ArgumentCommand downloadFileCommand)
    {
    }

    public void setOpenFileCommand(ArgumentCommand openFileCommand)
    {
    }

    public void setUploadFileCommand(Command uploadFileCommand)
    {
    }

    public void setEndChatCommand(Command endChatCommand)
    {
        this.endChatCommand = endChatCommand;
    }

    public void setBackCommand(Command backCommand)
    {
        this.backCommand = backCommand;
    }

    public void setSetContactAndAccountCommand(ArgumentCommand setContactAndAccountCommand)
    {
        this.setContactAndAccountCommand = setContactAndAccountCommand;
    }

    public void setUpdateContactCommand(Command updateContactCommand)
    {
        this.updateContactCommand = updateContactCommand;

    }

    public void setDeleteContactCommand(Command deleteContactCommand)
    {
        this.deleteContactCommand = deleteContactCommand;
    }

    public void setBlockContactCommand(Command blockContactCommand)
    {
        this.blockContactCommand = blockContactCommand;
    }

    public void setCallCommand(Command callCommand)
    {
        this.callCommand = callCommand;
    }

    /**
     * Closes the popups, destroys the chat adapter and detaches the listeners from the compose
     * field and the sticker adapter. It also removes pending callbacks, which ends the typing
     * check loop.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (popupWindowEmoticon != null && popupWindowEmoticon.isShowing())
            popupWindowEmoticon.dismiss();
        if (popupWindowOption != null && popupWindowOption.isShowing())
            popupWindowOption.dismiss();

        if (this.adapter != null) {
            this.adapter.destroy();
        }

        if (this.expressionAdapter != null) {
            this.expressionAdapter.setEmoticonListener((StickerPagerAdapter.EmoticonListener) null);
            this.expressionAdapter = null;
        }

        if (messageComposeField != null) {
            messageComposeField.removeTextChangedListener(messageComposeWatcher);
            this.messageComposeWatcher = null;
            messageComposeField.setOnTouchListener(null);
            messageComposeField.setListener(null);
            messageComposeField.setOnEditorActionListener(null);

            // The draft is stored only when there is no call state, matching updateViewFromModel,
            // which restores a draft only in that case.
            if (model != null && model.getCallState() == null) {
                model.setDraftText(messageComposeField.getText().toString());
            }
        }

        if (this.isTypingHandler != null) {
            this.isTypingHandler.removeCallbacksAndMessages(null);
            this.isTypingHandler = null;
        }

        // handler belongs to the base class, and its pending messages are dropped as well.
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called by the compose field on back; returns true only when it closed a popup, the emoticon
     * popup before the options popup.
     */
    @Override
    public boolean onEditTextBackPressed()
    {
        boolean result = false;

        if (popupWindowEmoticon != null && popupWindowEmoticon.isShowing()) {
            popupWindowEmoticon.dismiss();
            result = true;
        }
        else if (popupWindowOption != null && popupWindowOption.isShowing()) {
            popupWindowOption.dismiss();
            result = true;
        }

        return result;
    }

    /**
     * Contact dialog opened from the home button, showing avatar, name, number and status, with
     * edit, block, delete and call actions; addAction lets subclasses add to the same dialog
     * before it is shown.
     */
    public void showOptionDialog(final View parent)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.chat_option_dialog);
        dialog.setCanceledOnTouchOutside(true);

        ImageView avatar = (ImageView) dialog.findViewById(ViewIds.avatar);
        TextView nickname = (TextView) dialog.findViewById(ViewIds.nickname);
        TextView phone = (TextView) dialog.findViewById(ViewIds.phone);
        TextView status = (TextView) dialog.findViewById(ViewIds.personal_message);
        LinearLayout edit = (LinearLayout) dialog.findViewById(ViewIds.option_edit);
        LinearLayout block = (LinearLayout) dialog.findViewById(ViewIds.option_block);
        LinearLayout delete = (LinearLayout) dialog.findViewById(ViewIds.option_delete);
        LinearLayout call = (LinearLayout) dialog.findViewById(ViewIds.option_call);

        nickname.setText(model.getContactDisplayName());

        final Contact contact = model.getContact();

        // Facebook accounts and service contacts get no edit, block, delete or call actions, and
        // their number is hidden.
        if (model.getAccount().isFacebook() || contact.isBot()) {
            edit.setVisibility(View.GONE);
            block.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            call.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);

        }

        // Account type 3 hides only the call action.
        if (model.getAccount().getAccountType() == 3) {
            call.setVisibility(View.GONE);
        }

        // The number text is set even when the number view is hidden.
        phone.setText(contact.getJid().getNode());

        int size = getResources().getDrawable(DrawableIds.big_default_avatar).getIntrinsicWidth();

        // The avatar is loaded at the big default avatar's width with the encrypted flag false,
        // unlike the action bar avatar.
        final Bitmap bitmap = PresenceUtils
                .getAvatar(this, contact.getJid(), model.getAccount(),
                size, size, false);

        avatar.setImageBitmap(bitmap);

        String statusMessage = model.getPresence().getStatus();
        if (!StringUtils.isEmpty(statusMessage)) {
            status.setVisibility(View.VISIBLE);
            status.setText(statusMessage);
        }
        else {
            status.setVisibility(View.GONE);
        }

        addAction(dialog);

        avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                preventEncrypt = true;

                // The avatar opens full screen from its PNG bytes; preventEncrypt is set first, as
                // before the camera and gallery intents.
                Intent fullScreen = ShareIntents.createFullScreenImageIntent(
                        ChatViewActivity.this, null,
                        PresenceUtils.toPngBytes(bitmap),
                        Long.MAX_VALUE, true);
                startActivity(fullScreen);
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                updateContactCommand.execute();
            }
        });

        block.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // The dialog is closed whether or not blockContactCommand can run.
                if (blockContactCommand.canExecute())
                {
                    blockContactCommand.execute();
                }
                setDialog(null);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                AlertDialog builder = new AlertDialog.Builder(ChatViewActivity.this)
                        .setTitle(StringIds.message_warning)
                        .setMessage(
                        String.format(getString(StringIds.message_warning_delete_contact), model.getContactDisplayName()))
                        .setPositiveButton(StringIds.button_ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                // The warning is left as it is when deleteContactCommand cannot
                                // run.
                                if(deleteContactCommand.canExecute()){
                                    deleteContactCommand.execute();
                                    setDialog(null);
                                }
                            }
                        }).setNegativeButton(StringIds.button_cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                // return to the contact option dialog
                                setDialog(dialog);
                            }
                        }).show();

                setDialog(builder);
            }
        });

        call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                AlertDialog builder = new AlertDialog.Builder(ChatViewActivity.this).setTitle(StringIds.message_warning)
                    .setMessage(String.format(getString(StringIds.message_warning_phonebook_option), getString(StringIds.the_call)))
                        .setPositiveButton(StringIds.button_yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which)
                            {
                                setDialog(null);
                                // The dialled number is a plus sign followed by the contact's
                                // node, or AppConfig.languageCode when the contact's domain equals
                                // AppConfig.statusMessage.
                                String number = "+" + contact.getJid().getNode();

                                if (contact.getJid().getDomain().equals(AppConfig.statusMessage)) {
                                    number = AppConfig.languageCode;
                                }

                                openCallIntent(number);
                            }
                        }).setNegativeButton(StringIds.button_cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which)
                            {
                                setDialog(null);
                            }
                        }).show();

                setDialog(builder);
            }
        });

        setDialog(dialog);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     */
    private void openCallIntent(String number)
    {
    	anaylyticTracker.trackEvent("ChatViewActivity", "Open call intent", null, null);
    	
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    /**
     * Handles clicks on the notification banner: it jumps to the last history row, hides the
     * banner and closes the options popup.
     */
    @Override
    public void onClick(View v)
    {
        history.setSelection(history.getAdapter().getCount() - 1);
        notification.setVisibility(View.GONE);
        if (popupWindowOption != null && popupWindowOption.isShowing())
            popupWindowOption.dismiss();
    }

    /**
     * Shows the title and text joined by a colon in the banner; a tap on the banner goes to the
     * latest message.
     */
    public void showNotification(String title, String notification)
    {
        this.notification.setText(title + " : " + notification);
        this.notification.setVisibility(View.VISIBLE);
    }

    public void hideNotification()
    {
        this.notification.setVisibility(View.GONE);
    }

    /**
     * Attached only when model.isTyping() held during initializeControls. The IME send action or
     * an Enter key event sends the message while model.isTyping() still holds, and returning true
     * marks the event as handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean result = false;
        if (!isFinishing() && model != null && v == this.messageComposeField) {
            if ((actionId == EditorInfo.IME_ACTION_SEND) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (model.isTyping()) {
                    sendMessage();
                    result = true;
                }
            }
        }
        return result;
    }

    protected void addAction(Dialog dialog)
    {
    }

    /**
     * Unlocking from this screen is refused while a camera or gallery picker started from here is
     * open.
     */
    @Override
    protected boolean canUnlockFromThisActivity()
    {
        return !isUserChoosingPicture;
    }

    public void setSetBurnTimeCommand(ArgumentCommand setBurnTimeCommand)
    {
        this.setBurnTimeCommand = setBurnTimeCommand;
    }

    /**
     * A back swipe runs backCommand directly, without the popup checks in onBackPressed.
     */
    @Override
    protected void goBackFromSwiping()
    {
        if (!this.isFinishing()) {
            this.backCommand.execute();
        }
    }

    /**
     * Shows the burn_error message in an error dialog whose OK button passes null to setDialog.
     */
    public void showBurnError()
    {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(StringIds.title_dialog_error)
                .setMessage(getString(StringIds.burn_error))
                .setPositiveButton(StringIds.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setDialog(null);
                    }
                }).show();

        setDialog(dialog);
    }

    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    
}
