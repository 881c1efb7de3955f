/*
 * Screen for viewing and editing one contact, backed by a ContactRouteModel that setModel must
 * supply before updateViewFromModel runs. On the first update loadViews finds the fields, fills
 * the phone, alias, avatar and status, and hooks the alias field so every edit is written back
 * through model.setContactName. Later updates only rewrite fields whose text differs from the
 * model. Menu items and the back key run the commands handed over by AndroidUpdateContactView, and
 * delete asks for confirmation first.
 */
package com.tellevel.astrachat.views.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.AppResources;

import util.StringUtils;

import com.actionbarsherlock.view.MenuItem;
import com.tellevel.astrachat.views.RoundedImageView;
import com.tellevel.astrachat.views.ViewActivityBase;

import unnamed.BitmapImage;
import unnamed.Command;
import unnamed.ContactRouteModel;

public class UpdateContactViewActivity extends ViewActivityBase
{

	private TextView phoneNumberField;
	private EditText aliasField;

	private ContactRouteModel model;
	Command backCommand;
	Command saveCommand;
	Command deleteContactCommand;
	Command blockContactCommand;

	@Override
	protected void updateViewFromModel()
	{
		// loadViews does its work only once, while phoneNumberField is still null.
		loadViews();
		String displayName = model.getContactDisplayName();
		String contactHandle = model.getContactUsername();

		// Text is set only when it differs, since writing the alias field fires its watcher and
		// calls setContactName again. Example: a model name "Ann" shown as "Ann" is left alone,
		// while a null name clears the field and stores an empty name.
		if (phoneNumberField != null && contactHandle != null && !contactHandle.equals(phoneNumberField.getText().toString()))
		{
			phoneNumberField.setText(contactHandle);
		}
		else if (contactHandle == null && phoneNumberField != null)
		{
			phoneNumberField.setText("");
		}

		if (aliasField != null && displayName != null && !displayName.equals(aliasField.getText().toString()))
		{
			aliasField.setText(displayName);
		}
		else if (displayName == null && aliasField != null)
		{
			aliasField.setText("");
		}
	}

	private void loadViews()
	{
		// A null phone field marks the first run, so the lookups and the listener below happen
		// once per activity instance.
		if (phoneNumberField == null)
		{
			phoneNumberField = (TextView) findViewById(AppResources.ViewIds.phone);
			phoneNumberField.setText(model.getContactUsername());

			TextWatcher nicknameWatcher = new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					model.setContactName(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			};

			aliasField = (EditText) findViewById(AppResources.ViewIds.alias);
			// The watcher is added before the initial setText, so that first fill already calls
			// model.setContactName with the shown text.
			aliasField.addTextChangedListener(nicknameWatcher);
			aliasField.setText(model.getContactDisplayName());

			RoundedImageView buttonView = (RoundedImageView) findViewById(AppResources.ViewIds.avatar_button);
			// The contact's avatar is scaled to the big default avatar's intrinsic size. With no
			// avatar, the button keeps the image from the layout.
			Drawable drawable = getResources().getDrawable(AppResources.DrawableIds.big_default_avatar);
			int avatarWidth = drawable.getIntrinsicWidth();
			int avatarHeight = drawable.getIntrinsicHeight();
			if (model.getAvatar() != null)
			{
				// The avatar's image must be a BitmapImage for this cast.
				Bitmap avatarBitmap = ((BitmapImage) model.getAvatar().getImage()).getBitmap();
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(avatarBitmap, avatarWidth, avatarHeight, true);
				buttonView.setImageBitmap(scaledBitmap);
			}

			TextView personalMessageField = (TextView) findViewById(AppResources.ViewIds.pm_field);
			String pm = model.getPresence().getStatus();

			// The personal message row is hidden when the presence status is empty.
			if (!StringUtils.isEmpty(pm))
			{
				personalMessageField.setVisibility(View.VISIBLE);
				personalMessageField.setText(pm);
			}
			else
			{
				personalMessageField.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return onMenuSelected(item);
	}

	@Override
	public void MenuItemSelectedEvent(MenuItem item)
	{
		onMenuSelected(item);
	}

	/**
	 * Both menu entry points share this method. Item ids are compared against these resource
	 * constants, and unknown items return false so onOptionsItemSelected reports them as not
	 * handled.
	 */
	private boolean onMenuSelected(MenuItem item)
	{
		boolean handled = true;

		int itemId = item.getItemId();
		if (itemId == AppResources.StringIds.menu_save)
		{
			saveCommand.execute();
		}
		else if (itemId == AppResources.StringIds.block)
		{
			blockContactCommand.execute();
		}
		else if (itemId == AppResources.StringIds.delete)
		{
			//display the  delete dialog
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.message_warning).
					setMessage(String.format(getString(AppResources.StringIds.message_warning_delete_contact), model.getContactDisplayName())).setPositiveButton
					(AppResources.StringIds.button_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							setDialog(null);
							// The dialog reference is cleared before the delete runs, and the
							// delete command only ever runs from the OK button.
							deleteContactCommand.execute();
						}
					}).setNegativeButton(AppResources.StringIds.button_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							setDialog(null);
						}
					}).show();
			// The shown dialog is registered with the base activity, and each button clears it
			// again.
			setDialog(dialog);
		}
		else
		{
			handled = false;
		}

		return handled;
	}

	public void onSave(View view)
	{
		saveCommand.execute();
	}

	@Override
	protected int getMenuRes()
	{
		return AppResources.MenuIds.update_contact;
	}

	@Override
	public int getContentViewId()
	{
		return AppResources.LayoutIds.update_contact;
	}

	public void setBackCommand(Command backCommand)
	{
		this.backCommand = backCommand;
	}

	public void setSaveCommand(Command saveCommand)
	{
		this.saveCommand = saveCommand;
	}

	public void setDeleteContactCommand(Command deleteContactCommand)
	{
		this.deleteContactCommand = deleteContactCommand;
	}

	public void setBlockContactCommand(Command blockContactCommand)
	{
		this.blockContactCommand = blockContactCommand;
	}

	@Override
	public void onBackPressed()
	{
		// Back is handed to backCommand in place of the default behaviour, so the command must be
		// set before the user presses back.
		backCommand.execute();
	}

	public void setModel(ContactRouteModel model)
	{
		this.model = model;
	}
}
