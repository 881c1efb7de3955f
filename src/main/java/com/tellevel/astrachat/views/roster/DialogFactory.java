/*
 * Builds a title-less dialog from a Notification2 prompt. The icon is hidden when the prompt's
 * icon resource is 0, and the "don't show" checkbox and the No button are hidden when their texts
 * are empty. Yes, No and cancel each ask the optional confirmer first, and it can veto the action.
 * For Yes and No, the checkbox state read at click time chooses between the plain callback and the
 * DontShow callback. The handlers do not dismiss the dialog themselves.
 */
package com.tellevel.astrachat.views.roster;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.contacts3.Notification2;
import app.resources.AppResources.LayoutIds;
import app.resources.AppResources.ViewIds;
import util.StringUtils;

public class DialogFactory {

    public static Dialog createDialog(Context c, final Notification2 prompt, 
    		final DialogConfirmer confirmer) {
    	
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        dialog.setContentView(LayoutIds.notification_dialog);
        dialog.setCanceledOnTouchOutside(true);  
        
        ImageView icon = (ImageView) dialog.findViewById(ViewIds.icon);
        if (prompt.getIconRes() == 0) {
        	icon.setVisibility(View.GONE);
        } else {
        	icon.setImageResource(prompt.getIconRes());
        }
        
        TextView title = (TextView) dialog.findViewById(ViewIds.dialog_title);
        title.setText(prompt.getTitle());
        
        TextView message = (TextView) dialog.findViewById(ViewIds.dialog_content);
        message.setText(prompt.getContent());

        CheckBox dontShow = (CheckBox) dialog.findViewById(ViewIds.dont_show);
        String text = prompt.getDontShowText();
        if (StringUtils.isEmpty(text)) {
        	dontShow.setVisibility(View.GONE);
        } else {
        	dontShow.setText(text);
        }
        
        final Button yes = (Button) dialog.findViewById(ViewIds.yes_button);
        final Button no = (Button) dialog.findViewById(ViewIds.no_button);
        yes.setText(prompt.getYesText());
        yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no confirmer the click always proceeds; a confirmer returning false leaves
				// the dialog open and calls nothing.
				if (confirmer != null && !confirmer.confirm(dialog)) {
					return;
				}
				
				// The checkbox is looked up again at click time, so its current state decides,
				// including when it is hidden and therefore unchecked.
				boolean checked = ((CheckBox) dialog.findViewById(ViewIds.dont_show)).isChecked();
				
				if (checked) {
					prompt.onYesDontShow();
				} else {
					prompt.onYes();
				}
			}
        });
        	
        text = prompt.getNoText();
        
        // With an empty No text the button is hidden and gets no listener.
        if (StringUtils.isEmpty(text)) {
        	no.setVisibility(View.GONE);
        } else {
        	no.setText(text);
        	no.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (confirmer != null &&  !confirmer.confirm(dialog)) {
    					return;
    				}
    				
    				boolean checked = ((CheckBox) dialog.findViewById(ViewIds.dont_show)).isChecked();
    			
    				if (checked) {
    					prompt.onNoDontShow();
    				} else {
    					prompt.onNo();
    				}
    			}
            });
        }
        
        // Cancelling by back or by touching outside is treated as No; the checkbox is ignored, so
        // onNoDontShow is never called from here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (confirmer == null || confirmer.confirm(dialog)) {
					prompt.onNo();
				}
			}
        });
        
        return dialog;
    }
    
    /**
     * Return false to block the prompt callback for Yes, No or cancel.
     */
    public interface DialogConfirmer {
    	boolean confirm(Dialog dialog);
    }
}
