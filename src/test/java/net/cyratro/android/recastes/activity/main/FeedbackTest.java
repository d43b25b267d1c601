/*
 * Tests MainActivity's prompt for unread feedback answers, whose count is kept in Apptentive's
 * static state. Answers waiting at start show a prompt whose positive button opens a chooser for a
 * mail that carries the page's URL and title. An answer that arrives while the screen is up
 * prompts again with another message, and after each test the count goes back to zero.
 */
package net.cyratro.android.recastes.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.apptentive.android.sdk.Apptentive;

import net.cyratro.android.recastes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	@After
	public void clearAnswers() {
		// Adding the negative of the count resets it to zero, because it lives on past the
		// activity.
		Apptentive.addUnreadMessages(-Apptentive.getUnreadMessageCount());
	}

	@Test
	public void waitingAnswersPromptAtStartAndOpenTheMailChooser() {
		Apptentive.addUnreadMessages(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the startup work that shows the prompt.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.feedback_answer_message), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// At start the current page is the default home page, so the mail's URL line names it.
		assertTrue(text, text.contains("URL: " + main.getString(R.string.pref_default_home_page)));
		assertTrue(text, text.contains("Title: " + main.currentPage.getTitle()));

		// A new answer while the screen is up prompts again, with the new-answer message.
		Apptentive.addUnreadMessages(1);
		// Lets the new count reach the activity and show the second prompt.
		shadowOf(Looper.getMainLooper()).idle();
		prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.feedback_new_answer_message), shadowOf(prompt).getMessage().toString());
	}
}
