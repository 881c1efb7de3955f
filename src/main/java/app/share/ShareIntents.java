/*
 * Static factories for the Android intents the app launches: SMS invitations to one or several
 * numbers, a plain-text share, the crop screen, the full-screen image viewer and this app's
 * settings page. They keep no state, and each call builds a fresh Intent from its arguments and
 * the invitation text resources.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import app.resources.AppResources.StringIds;

import app.services.FileCacheLocator;

import util.StringUtils;


import com.tellevel.astrachat.views.FullScreenImage;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.Log2;

public class ShareIntents {
	
  // Re-usable intent for sending text sms
  public static Intent createSmsIntent(Context context, String contact, boolean prefillId,
      String senderContact, String userName) {
    // Throws before any intent is built when StringUtils.isEmpty reports the contact empty.
    if (StringUtils.isEmpty(contact)) {
      throw new IllegalArgumentException("A contact number must be specified");
    }

    // Create the intent
    Intent intent = createSmsUriIntent(contact);
    // Optionally add pre-populated text
    if (prefillId) {
      // Four body variants are possible. Name and sender fill the two-argument template in that
      // order; otherwise the body uses name only, sender only, or the plain invitation. No body is
      // added when prefillId is false.
      if (!StringUtils.isEmpty(userName)) {
        if (!StringUtils.isEmpty(senderContact)) {
          intent = intent.putExtra("sms_body", String.format(context.getString(StringIds.message_mangga_invitation_name_from), userName,
              senderContact));
        } else {
          intent = intent.putExtra("sms_body", String.format(context.getString(StringIds.message_mangga_invitation_name), userName));
        }
      } else if (!StringUtils.isEmpty(senderContact)) {
        intent = intent.putExtra("sms_body", String.format(context.getString(StringIds.message_mangga_invitation_from), senderContact));
      } else {
        // Even with no arguments String.format parses the text, so a literal percent sign in this
        // resource must appear as %%.
        intent = intent.putExtra("sms_body", String.format(context.getString(StringIds.message_mangga_invitation)));
      }
    }
    return intent;
  }

  public static Intent createShareIntent(Context context, String senderContact) {
    final Intent intent = new Intent(Intent.ACTION_SEND);
    // The subject is the messenger title, and the text carries the sender contact when one is
    // given; otherwise it is the plain invitation, not passed through String.format here.
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(StringIds.title_mangga_messenger));
    if (StringUtils.isEmpty(senderContact)) {
      intent.putExtra(Intent.EXTRA_TEXT, context.getString(StringIds.message_mangga_invitation));
    } else {
      intent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(StringIds.message_mangga_invitation_from), senderContact));
    }
    return intent;
  }

  private static Intent createSmsUriIntent(String contact) {
    // Set ACTION_VIEW
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Build an smsto: URI with the recipient
    StringBuilder builder = new StringBuilder();
    builder.append("smsto:");
    // Numbers not starting with + or 0 get a plus, so "5551234" becomes "smsto:+5551234" while
    // "0812345" stays as it is.
    if (!contact.startsWith("+") && !contact.startsWith("0")) {
      builder.append("+");
    }
    intent.setData(Uri.parse(builder.append(contact).toString()));
    return intent;
  }

  // Re-usable intent for sending text sms
  public static Intent createGroupSmsIntent(Context context, ArrayList contactNumbers,
      boolean prefillId, String userName) {
    // A null list fails on size(), and each element must be a non-empty String, since its first
    // character is read when it lacks a leading + or 0.
    if (contactNumbers.size() == 0) {
      throw new IllegalArgumentException("A contact number size must be at least 1");
    }
    // Set ACTION_VIEW
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Build an smsto: URI with all recipients
    StringBuilder builder = new StringBuilder();
    builder.append("smsto:");
    for (String contact : (ArrayList<String>) contactNumbers) {
      if (!contact.startsWith("+") && !contact.startsWith("0")) {
        // Unlike the single-number builder, only a digit first character earns the plus, so "*123"
        // stays unprefixed.
        if (Character.isDigit(contact.charAt(0))) {
          builder.append("+");
        }
      }
      builder.append(contact);
      // Samsung devices get commas between recipients and others get semicolons, and a separator
      // also follows the last number: ["0812","5551"] gives "smsto:0812;+5551;" on other devices.
      if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
        builder.append(",");
      } else {
        builder.append(";");
      }
    }
    intent.setData(Uri.parse(builder.toString()));
    // Optionally add pre-populated text
    if (!prefillId) {
      return intent;
    }
    if (!StringUtils.isEmpty(userName)) {
      return intent.putExtra("sms_body", String.format(context.getString(StringIds.message_mangga_invitation_from), userName));
    }
    return intent.putExtra("sms_body", String.format(context.getString(StringIds.message_mangga_invitation)));
  }

  public static Intent createCropImageIntent(Context context, String imageFilepath, boolean scale, int x, int y, int outputX, int outputY) {
    Intent intent = new Intent(context, CropImage.class);
    // Set path of the file we'll be modifying
    intent.putExtra("image-path", imageFilepath);
    intent.putExtra("scale", scale);
    intent.putExtra("aspectX", x);
    intent.putExtra("aspectY", y);
    // Set output image sizes
    intent.putExtra("outputX", outputX);
    intent.putExtra("outputY", outputY);
    return intent;
  }

  public static Intent createFullScreenImageIntent(Context context, String title, byte[] imageBytes, long millis, boolean allowScreenShot) {
    Intent intent = new Intent(context, FullScreenImage.class);
    // Images over 400000 bytes go to a cache file and only its path travels in the intent; smaller
    // ones ride along as the raw byte array.
    if (imageBytes.length > 400000) {
      if (StringUtils.isEmpty(title)) {
        // A missing title becomes the current time in milliseconds, which always passes the
        // emptiness check that follows.
        title = String.valueOf(System.currentTimeMillis());
      }
      // Save into the file first before pass to intent
      if (!StringUtils.isEmpty(title)) {
        Log2.debug("FullScreenImage", "Image size is more than 400kb, save into temp file");
        String filepath = null;
        try {
          // The file goes in an application-name folder with an image sub-folder under external
          // storage, named application name, hyphen, title, ".jpg". If writing throws or returns
          // an empty path, the intent carries neither image extra.
          File imageFile =
              FileCacheLocator.getFileCache().resolveFile(Environment.getExternalStorageDirectory()
                  + File.separator + context.getString(StringIds.application_name)
                  + File.separator + context.getString(StringIds.image) + File.separator,
                  context.getString(StringIds.application_name) + "-" + title, ".jpg");
          filepath = FileCacheLocator.getFileCache().encodeKey(imageFile.getPath(), imageBytes);
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (!StringUtils.isEmpty(filepath)) {
          intent.putExtra("image filepath", filepath);
        }
      }
    } else {
      intent.putExtra("image source", imageBytes);
    }
    intent.putExtra("close in millis", millis);
    intent.putExtra("allow screenshot", allowScreenShot);
    return intent;
  }

  public static Intent createAppSettingsIntent(Context context) {
    final String PACKAGE_URL_SCHEME = "package:";
    final Intent intent;
    // From API level 9 this opens this package's details page through a package: URI; older
    // releases fall back to the installed-applications list.
    if (Build.VERSION.SDK_INT >= 9) {
      intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.parse(PACKAGE_URL_SCHEME+context.getPackageName()));
    } else {
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
    }
    return intent;
  }
}
