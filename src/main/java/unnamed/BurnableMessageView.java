/*
 * Renders a chat item whose entry can expire. Once the entry is expired, its text becomes a burnt
 * label framed by burn icons and can no longer be selected. The burn icon, timer, status icon and
 * encryption icon are hidden on every bind. getView reuses the holder kept in a recycled view's
 * tag and rebinds it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import app.resources.AppResources;

public abstract class BurnableMessageView extends ChatItemRenderer {

	public BurnableMessageView(Activity activity, ChatItem item, Bitmap resources) {
		super(activity, item, resources);
	}

	@Override
	public View getView(View convertView) {
		final TextMessageRenderer.TextViewHolder holder;
		// A view is inflated, bound and given its holder as the tag only when nothing is recycled;
		// a recycled view must already carry a TextViewHolder tag.
		if (convertView == null) {
			holder = new TextMessageRenderer.TextViewHolder();
			convertView = this.inflater.inflate(getLayoutResource(), null);
			bindViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (TextMessageRenderer.TextViewHolder) convertView.getTag();
		}
		bindData(holder);

		convertView.findViewById(AppResources.ViewIds.encryption_status_icon).setVisibility(View.GONE);
		return convertView;
	}

	@Override
	protected void bindData(ViewHolder viewHolder) {
		if (message.getEntry().isExpired()) {
			((TextMessageRenderer.TextViewHolder) viewHolder).messageText.setText(activity.getString(AppResources.StringIds.label_message_is_burnt));
			((TextMessageRenderer.TextViewHolder) viewHolder).messageText.setCompoundDrawablePadding(3);
			Drawable burnIcon = activity.getResources().getDrawable(AppResources.DrawableIds.ic_burn);
			((TextMessageRenderer.TextViewHolder) viewHolder).messageText.setCompoundDrawablesWithIntrinsicBounds(burnIcon, null, burnIcon, null);
			// setTextIsSelectable exists only from API level 11, so older devices skip that call.
			if(android.os.Build.VERSION.SDK_INT >= 11) {
				((TextMessageRenderer.TextViewHolder) viewHolder).messageText.setTextIsSelectable(false);
			}
			((TextMessageRenderer.TextViewHolder) viewHolder).messageText.setFocusableInTouchMode(false);
		}
		// The hiding below runs after super.bindData, so these visibility settings are the last
		// ones applied. INVISIBLE keeps the status icon's layout space, while GONE removes it.
		super.bindData(viewHolder);
		((TextMessageRenderer.TextViewHolder) viewHolder).burnIcon.setVisibility(View.GONE);
		((TextMessageRenderer.TextViewHolder) viewHolder).burnTimer.setVisibility(View.GONE);
		((TextMessageRenderer.TextViewHolder) viewHolder).statusIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void bindViews(ViewHolder viewHolder, View v) {
		super.bindViews(viewHolder, v);
		((TextMessageRenderer.TextViewHolder) viewHolder).messageText = (TextView) v.findViewById(AppResources.ViewIds.chat_message);
	}

	@Override
	protected void updateBurnTimer(ViewHolder viewHolder) {
	}
}
