/*
 * Pairs an ImageView with a long timestamp as public fields.
 */
package com.tellevel.astrachat.views;

import android.widget.ImageView;

public class IconEntry {

	public ImageView image;

	public long timestamp;

}
