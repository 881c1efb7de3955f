/*
 * Edits the user's profile (avatar, nickname, personal message, availability status and a phone
 * label) by binding views to an injected EditProfileModel and forwarding save and back to injected
 * commands. The model and commands must be set before the activity resumes, because onResume calls
 * updateViewFromModel, which wires listeners and applies visibility permissions once, then
 * re-syncs the views from the model on every call. Text watchers and the status spinner push edits
 * back into the model. Avatar changes run as two activity results: a camera-or-gallery chooser
 * that fills a temporary JPEG, then a square crop whose image is decoded, resized and stored in
 * the model.
 */
package com.tellevel.astrachat.views.setup;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.AppResources;
import app.xmpp.stanza.Presence.Show;
import bitmap.BitmapImageFactory;
import util.StringUtils;
import com.tellevel.astrachat.views.ViewActivityBase;
import animation.ViewAnimationHelper;
import com.tellevel.astrachat.android.os.ScreenMetrics;
import com.tellevel.mangga.AndroidApplication;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApplicationControl;
import unnamed.AvatarImageResizer;
import unnamed.BitmapImage;
import unnamed.Command;
import unnamed.CustomStatus;
import unnamed.EditProfileModel;
import unnamed.Log2;
import unnamed.ProfilePermissions;
import unnamed.ServiceLocator;
import unnamed.ContactList;

public class EditProfileViewActivity extends ViewActivityBase {
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell the chooser result from the crop result.
     */
    private static final short RESULT_LOAD_IMAGE = 0x6256;
    private static final short RESULT_CROP_IMAGE = 0x6432;
    /**
     * Bundle key under which the temp image path survives recreation while an external camera,
     * gallery or crop screen is in front.
     */
    private static final String CAMERA_OUTPUT_FILE = "CAMERA_OUTPUT_FILE";
    /**
     * Values stored under KEY_FOCUS; a missing key reads back as 0, which matches neither, so no
     * field is refocused.
     */
    private static final int FOCUS_NICKNAME = 1;
    private static final int FOCUS_PERSONAL_FIELD_MESSAGE = 2;
    private static final String KEY_FOCUS = "focus";

    /**
     * Set once the one-time view wiring in updateViewFromModel has run; later calls only re-sync
     * values.
     */
    protected boolean initialised;

    protected Button saveButton;
    protected Command saveCommand;
    protected ImageView avatarButton;
    protected EditText nicknameField;
    protected EditText personalMessageField;
    protected EditProfileModel model;
    private Command backCommand;
    private TextWatcher nicknameWatcher;
    private TextWatcher personalMessageWatcher;
    /**
     * Temporary JPEG shared across the avatar flow: the camera writes to it, a gallery pick is
     * copied into it, the crop screen is pointed at it, and it is decoded and then deleted once
     * the crop returns.
     */
    private File cameraOutputFile;
    private Spinner statusSpinner;
    private TextView phone;

    @Override
    public int getContentViewId() {
        return AppResources.LayoutIds.edit_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nicknameField = (EditText) findViewById(AppResources.ViewIds.nickname);
        personalMessageField = (EditText) findViewById(AppResources.ViewIds.pm_field);

        // Only on recreation: restores the temp file path so a pending chooser or crop result can
        // still find the image, and restores which text field had focus.
        if (savedInstanceState != null) {
            String filePath = savedInstanceState.getString(CAMERA_OUTPUT_FILE);
            if (!StringUtils.isEmpty(filePath)) {
                cameraOutputFile = new File(filePath);
            }

            int value = savedInstanceState.getInt(KEY_FOCUS);
            if (value == FOCUS_NICKNAME) {
                // Focus requests are posted to the handler instead of made here, so they run after
                // onCreate returns rather than during it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nicknameField.requestFocus();
                    }
                });
            } else if (value == FOCUS_PERSONAL_FIELD_MESSAGE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        personalMessageField.requestFocus();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateViewFromModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the listeners added in updateViewFromModel; the null checks cover a destroy
        // before that method ever ran, since statusSpinner is only assigned there.
        if (nicknameField != null) {
            nicknameField.removeTextChangedListener(nicknameWatcher);
        }

        if (personalMessageField != null) {
            personalMessageField.removeTextChangedListener(personalMessageWatcher);
        }

        if (statusSpinner != null) {
            statusSpinner.setOnItemSelectedListener(null);
        }

        backCommand = null;
        saveCommand = null;
        model = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (cameraOutputFile != null) {
            outState.putString(CAMERA_OUTPUT_FILE, cameraOutputFile.getAbsolutePath());
        }

        // At most one focus value is saved, the nickname taking precedence; with neither field
        // focused the key is absent.
        if (nicknameField.isFocused()) {
            outState.putInt(KEY_FOCUS, FOCUS_NICKNAME);
        } else if (personalMessageField.isFocused()) {
            outState.putInt(KEY_FOCUS, FOCUS_PERSONAL_FIELD_MESSAGE);
        }
    }

    /**
     * Click handler for the save button. A save the command refuses is not silent: the nickname
     * field's hint turns red instead.
     */
    public void onSave(View v) {
        if (saveCommand.canExecute()) {
            saveCommand.execute();
        } else {
            nicknameField.setHintTextColor(getResources().getColor(AppResources.ColorIds.red));
        }
    }

    /**
     * The button stays enabled either way; only its opacity changes over 200 ms, to full when
     * saving is possible and half otherwise, and clicks still reach onSave.
     */
    protected void validateSaveButton() {
        if (saveCommand.canExecute()) {
            ViewAnimationHelper.animate(saveButton).setDuration(200).alpha(1.0f);
        } else {
            ViewAnimationHelper.animate(saveButton).setDuration(200).alpha(0.5f);
        }
    }

    @Override
    protected void updateViewFromModel() {
        if (isFinishing()) {
            return;
        }

        if (!initialised) {
            getSupportActionBar().show();

            // Initial text is set before the watchers are attached, so this first fill does not
            // echo back into the model or trigger the screen-lock route.
            nicknameField.setText(model.getNickname());
            personalMessageField.setText(model.getPersonalMessage());
            if (model.isSetupMode()) {
                getSupportActionBar().setTitle(AppResources.StringIds.setup_mangga_profile_label);
            } else {
                getSupportActionBar().setTitle(AppResources.StringIds.edit_mangga_profile_label);
            }
            avatarButton = (ImageView) findViewById(AppResources.ViewIds.avatar_button);

            nicknameWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // While the app is encrypted outside setup mode, typing does not reach the
                    // model and the user is routed to the screen lock instead; afterTextChanged
                    // still re-evaluates the save button.
                    if (AndroidApplication.isEncrypted() && !model.isSetupMode()) {
                        routeToOpenScreenLock();
                    } else {
                        model.setNickname(s.toString());
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    validateSaveButton();
                }
            };

            nicknameField.addTextChangedListener(nicknameWatcher);

            personalMessageWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Unlike the nickname watcher, this check ignores setup mode, so an encrypted
                    // app routes to the screen lock on any personal-message edit.
                    if (AndroidApplication.isEncrypted()) {
                        routeToOpenScreenLock();
                    } else {
                        model.setPersonalMessage(s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

            personalMessageField.addTextChangedListener(personalMessageWatcher);

            // Copies each status into a new CustomStatus keeping availability and visibility but
            // replacing the message with display text, so the spinner shows localized labels while
            // the model's list is left as it was.
            ContactList statuses = model.getStatuses();
            statusesArray = new CustomStatus[statuses.size()];
            for (int i = 0; i < statusesArray.length; i++) {
                CustomStatus status = (CustomStatus) statuses.get(i);
                statusesArray[i] = new CustomStatus(status.getAvailability(),
                        getMessageFromAvailability(status), status.isVisible());
            }

            statusSpinner = (Spinner) findViewById(AppResources.ViewIds.availabilitySpinner);
            statusSpinner.setAdapter(new ContactStatusAdapter(this,
                    AppResources.LayoutIds.status_spinner_item, AppResources.ViewIds.status,
                    AppResources.ViewIds.status_icon, statusesArray));

            // The object written to the model is the selected copy from statusesArray, not an
            // entry of the model's original status list.
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    model.setStatus((CustomStatus) statusSpinner.getItemAtPosition(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            phone = (TextView) findViewById(AppResources.ViewIds.phone);
            // The phone label fills the username into a localized format string.
            phone.setText(String.format(getString(AppResources.StringIds.label_profile_main), model.getUsername()));
            // All five profile views start hidden; each is shown only when its permission allows
            // it, and a shown view can still be made non-clickable or disabled.
            avatarButton.setVisibility(View.GONE);
            nicknameField.setVisibility(View.GONE);
            personalMessageField.setVisibility(View.GONE);
            statusSpinner.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);

            ProfilePermissions permissions = model.getPermissions();
            if (permissions.isAvatarVisible()) {
                avatarButton.setVisibility(View.VISIBLE);
                if (!permissions.isAvatarClickable()) {
                    avatarButton.setClickable(false);
                }
            }
            if (permissions.isNicknameVisible()) {
                nicknameField.setVisibility(View.VISIBLE);
                if (!permissions.isNicknameEditable()) {
                    nicknameField.setEnabled(false);
                }
            }
            if (permissions.isPersonalMessageVisible()) {
                personalMessageField.setVisibility(View.VISIBLE);
                if (!permissions.isPersonalMessageEditable()) {
                    personalMessageField.setEnabled(false);
                }
            }
            if (permissions.isStatusVisible()) {
                statusSpinner.setVisibility(View.VISIBLE);
                if (!permissions.isStatusClickable()) {
                    statusSpinner.setClickable(false);
                }
            }
            if (permissions.isPhoneVisible()) {
                phone.setVisibility(View.VISIBLE);
            }

            saveButton = (Button) findViewById(AppResources.ViewIds.btnSave);

            initialised = true;
        }

        // From here on runs on every call, re-syncing views from the model. The avatar is scaled
        // to the intrinsic width and height of the avatar drawable, so the chosen image fills the
        // same box as that drawable.
        if (model.getAvatar() != null) {
            int avatarWidth = getResources().getDrawable(AppResources.DrawableIds.avatar).getIntrinsicWidth();
            int avatarHeight = getResources().getDrawable(AppResources.DrawableIds.avatar).getIntrinsicHeight();
            Bitmap avatarBitmap = Bitmap.createScaledBitmap(((BitmapImage) model.getAvatar()).getBitmap(), avatarWidth, avatarHeight, true);
            avatarButton.setImageBitmap(avatarBitmap);
        }

        // Text is only rewritten when it differs, because setText fires the watchers again and
        // resets the cursor; equal text leaves an edit in progress alone.
        if (!nicknameField.getText().toString().equals(model.getNickname())) {
            nicknameField.setText(model.getNickname());
        }

        if (!personalMessageField.getText().toString().equals(model.getPersonalMessage())) {
            personalMessageField.setText(model.getPersonalMessage());
        }

        // The comparison is by reference: it matches once the model holds the copy the spinner
        // selected, and otherwise the position is looked up by availability.
        if (statusSpinner.getSelectedItem() != model.getStatus()) {
            statusSpinner.setSelection(getPosition(model.getStatus(), statusesArray));
        }

        validateSaveButton();
    }

    /**
     * Display copies of the model's statuses, built once during initialisation; the spinner
     * adapter and getPosition both index into this array.
     */
    CustomStatus[] statusesArray;

    /**
     * A visible status keeps its own message. A hidden one gets the localized label for AVAILABLE,
     * AWAY, DND or XA, and any other availability falls back to its own message.
     */
    private String getMessageFromAvailability(CustomStatus status) {
        String message;

        if (status.isVisible()) {
            message = status.getMessage();
        } else {
            Show show = status.getAvailability();
            if (show == Show.AVAILABLE) {
                message = getString(AppResources.StringIds.message_status_available);
            } else if (show == Show.AWAY) {
                message = getString(AppResources.StringIds.message_status_away);
            } else if (show == Show.DND) {
                message = getString(AppResources.StringIds.message_status_dnd);
            } else if (show == Show.XA) {
                message = getString(AppResources.StringIds.message_status_xa);
            } else {
                message = status.getMessage();
            }
        }

        return message;
    }

    /**
     * Returns the index of the first entry with the same availability, or 0 when none matches. For
     * example, with entries AVAILABLE, AWAY, DND and a status of DND, the loop stops at index 2.
     */
    private int getPosition(CustomStatus statusToFound, CustomStatus[] statuses) {
        int position = 0;

        for (int i = 0; i < statuses.length; i++) {
            if (statusToFound.getAvailability().equals(statuses[i].getAvailability())) {
                position = i;
                break;
            }
        }

        return position;
    }

    public void setModel(EditProfileModel m) {
        model = m;
    }

    public void setSaveCommand(Command value) {
        saveCommand = value;
    }

    public void setExitCommand(Command exitCommand) {
    }

    public void setBackCommand(Command value) {
        backCommand = value;
    }

    /**
     * Click handler for the avatar view. I/O failures, such as creating the temp file, get their
     * own error text; any other exception shows the generic avatar error.
     */
    public void onSelectAvatar(View v) {
        if (!isFinishing()) {
            try {
                openImageIntent();
            } catch (IOException e) {
                Log2.error(getClass().getName() + ".onSelectAvatar", e);
                new AlertDialog.Builder(this).setTitle(AppResources.StringIds.title_dialog_error).setMessage(
                        AppResources.StringIds.message_avatarSelectionFailed_ioerror).show();
            } catch (Exception e) {
                Log2.error(getClass().getName() + ".onSelectAvatar", e);
                new AlertDialog.Builder(this).setTitle(AppResources.StringIds.title_dialog_error).setMessage(
                        AppResources.StringIds.message_avatarSelectionFailed).show();
            }
        }
    }

    private void openImageIntent() throws IOException {
        // Set before leaving for the external chooser, as openCropIntent also does before starting
        // the crop screen.
        preventEncrypt = true;

        // The temp image lives in a folder named after the application at the external storage
        // root, created on demand, under a unique name that starts with the application name.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator
                + getString(AppResources.StringIds.application_name) + File.separator);

        if (!root.exists()) {
            root.mkdirs();
        }
        cameraOutputFile = File.createTempFile(getString(AppResources.StringIds.application_name), ".jpg", root);
        cameraOutputFile.createNewFile();

        // One explicit capture intent is built per installed camera activity, each told through
        // EXTRA_OUTPUT to write its photo into the temp file, so the photo lands there directly.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutputFile));
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        // From KitKat on the gallery is opened with ACTION_PICK, on earlier versions with
        // ACTION_GET_CONTENT; either way only image types are offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            galleryIntent.setAction(Intent.ACTION_PICK);
        } else {
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        }

        // The chooser lists the gallery intent and, through EXTRA_INITIAL_INTENTS, the camera
        // intents beside it, so one dialog offers both sources; its result returns under
        // RESULT_LOAD_IMAGE.
        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(AppResources.StringIds.title_select_source));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, RESULT_LOAD_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored, leaving the temp file in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_LOAD_IMAGE) {

                try {
                    // When data or its URI is null nothing is copied, and the file is cropped as the camera
                    // left it.
                    updateFilePath(data);
                    // The crop screen then works on the temp file, whichever source filled it.
                    openCropIntent();

                } catch (Exception e) {
                    Log2.error(getClass().getName() + ".onActivityResult", e);
                    new AlertDialog.Builder(this).setTitle(AppResources.StringIds.title_dialog_error).setMessage(
                            AppResources.StringIds.message_avatarSelectionFailed).show();
                }
            } else if (requestCode == RESULT_CROP_IMAGE) {
                try {
                    ((ApplicationControl) ServiceLocator.create(ApplicationControl.class)).setEncrypted(false);

                    String path = data.getStringExtra(CropImage.IMAGE_PATH);
                    // A crop result without IMAGE_PATH ends the handling without an error, keeping
                    // the temp file.
                    if (path == null) {
                        return;
                    }

                    // The image is read back from cameraOutputFile, the same path given to the
                    // crop screen as IMAGE_PATH. Its pixels are copied row by row into one int
                    // array of width times height entries, 40,000 for a 200 by 200 crop, and
                    // wrapped as a BitmapImage.
                    Bitmap bitmap = BitmapFactory.decodeFile(cameraOutputFile.getPath());

                    int[] imageData = new int[(bitmap.getWidth() * bitmap.getHeight())];
                    bitmap.getPixels(imageData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    BitmapImage image = BitmapImage.fromPixels(imageData, bitmap.getWidth(), bitmap.getHeight(), true);

                    // The resizer, given a factory built from the screen metrics, produces the
                    // image the model stores as its avatar; onResume after this result calls
                    // updateViewFromModel, which shows it.
                    AvatarImageResizer resizer = new AvatarImageResizer();

                    ScreenMetrics screenMetrics = new ScreenMetrics(this);
                    BitmapImageFactory factory = new BitmapImageFactory(screenMetrics);
                    image = (BitmapImage) resizer.resize(factory, image);
                    model.setAvatar(image);

                    // The temp file is deleted and its path forgotten only after the model has the
                    // image, so a failure above leaves both in place.
                    if (cameraOutputFile.exists()) {
                        cameraOutputFile.delete();
                    }
                    cameraOutputFile = null;
                } catch (Exception e) {
                    Log2.error(getClass().getName() + ".onActivityResult", e);
                    new AlertDialog.Builder(this).setTitle(AppResources.StringIds.title_dialog_error).setMessage(
                            AppResources.StringIds.message_avatarSelectionFailed).show();
                }
            }
        }
    }

    /**
     * Overwrites the temp file with the picked content. The streams are closed whether or not the
     * copy succeeds.
     */
    private void updateFilePath(Intent data) throws IOException {
        if (data != null && data.getData() != null) {
            InputStream inputStream = getContentResolver().openInputStream(data.getData());
            try {
                OutputStream outStream = new FileOutputStream(cameraOutputFile);
                try {
                    copyStream(inputStream, outStream);
                } finally {
                    outStream.close();
                }
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * Asks the crop screen for a scaled 1:1 selection output at 200 by 200 pixels, reading the
     * temp file as input.
     */
    private void openCropIntent() {
        preventEncrypt = true;

        Intent cropIntent = new Intent(this, CropImage.class);
        cropIntent.putExtra(CropImage.IMAGE_PATH, cameraOutputFile.getPath());
        cropIntent.putExtra(CropImage.SCALE, true);
        cropIntent.putExtra(CropImage.ASPECT_X, 1);
        cropIntent.putExtra(CropImage.ASPECT_Y, 1);
        cropIntent.putExtra(CropImage.OUTPUT_X, 200);
        cropIntent.putExtra(CropImage.OUTPUT_Y, 200);
        startActivityForResult(cropIntent, RESULT_CROP_IMAGE);
    }

    /**
     * Copies in 1 KB chunks until read returns -1; the caller opens and closes both streams.
     */
    public void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            backCommand.execute();
        }
    }

    @Override
    protected void goBackFromSwiping() {
        backCommand.execute();
    }
}
