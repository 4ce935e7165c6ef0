/*
 * Checks that broadcasting the alarm intent makes its manifest-registered receiver post one
 * notification per "tag" extra, with the "text" extra as content, the app name as title and the
 * app icon. It also checks that tag 1 sets MLExternal.IsEventAvailabe while tag 2 leaves it false.
 */
package jp.dalrotix.deepforest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.cyvabex.jyukai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	/** delivers the alarm's broadcast to the receiver that the manifest registers for it, as the system does */
	private static void broadcast(Context context, Intent intent) throws Exception {
		// Takes the first receiver the package manager matches, so this throws if the manifest
		// registers none for the intent.
		String name = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(name).getDeclaredConstructor().newInstance()).onReceive(context, intent);
	}

	@Test
	public void postsNotificationNumberTagThatOpensTheGame() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The flag is static, so it is cleared first, letting the next assertion see only this
		// broadcast's effect.
		MLExternal.IsEventAvailabe = false;
		broadcast(context, new Intent(context, AlarmReceiver.class).putExtra("tag", 2).putExtra("text", "Stamina is full"));
		assertFalse(MLExternal.IsEventAvailabe);

		broadcast(context, new Intent(context, AlarmReceiver.class).putExtra("tag", 1).putExtra("text", "The event has begun"));
		assertTrue(MLExternal.IsEventAvailabe);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tags 1 and 2 give two notifications; getNotification looks them up by id, so each id
		// equals its tag.
		assertEquals(2, shadowOf(manager).size());
		Notification event = shadowOf(manager).getNotification(1);
		assertEquals("The event has begun", shadowOf(event).getContentText());
		assertEquals(context.getString(R.string.app_name), shadowOf(event).getContentTitle());
		assertEquals(R.drawable.icon, event.icon);
		assertEquals("Stamina is full", shadowOf(shadowOf(manager).getNotification(2)).getContentText());
		// Tapping the event notification must open the DeepForest activity.
		Intent open = shadowOf(event.contentIntent).getSavedIntent();
		assertEquals(DeepForest.class.getName(), open.getComponent().getClassName());
	}
}
