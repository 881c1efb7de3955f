package app.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import app.resources.AppResources.RawIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Smileys typed as text show as their pictures: the groups come from assets/Emoticons, and each
 * pattern that starts at a boundary is covered by an image span.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonManagerTest {

	@Test
	public void typedSmileysAreCoveredByTheirPictures() {
		Context context = RuntimeEnvironment.getApplication();
		EmoticonManager.init(context);

		EmoticonGroup group = EmoticonManager.getGroups()[0];
		assertEquals("People", group.name);
		assertEquals(RawIds.people_1, group.resourceId);
		assertEquals(RawIds.people_2, group.getEmoticons()[0].resourceId);
		assertEquals(":-)", group.getEmoticons()[0].patterns[1]);

		Spannable text = new SpannableString("hi :) ok :( x");
		assertTrue(EmoticonManager.applyEmoticons(context, text, 0, text.length(), false));
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(5, text.getSpanEnd(spans[0]));
		assertFalse(EmoticonManager.applyEmoticons(context, new SpannableString("plain words"), 0, 11, false));
	}
}
