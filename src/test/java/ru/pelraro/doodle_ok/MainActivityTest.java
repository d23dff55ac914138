/*
 * Robolectric tests that drive MainActivity through its buttons and check toasts, dialogs, logs,
 * the buy button and the billing handler's user id. Each test starts the activity on a session
 * seeded into its preferences, then idles the main looper after every step so queued store and
 * dialog answers run before asserting. Facebook requests answer on threads of their own, so their
 * toasts are polled for. Answers the store never gives by itself, such as successes, go straight
 * to a second AmazonObserver.
 */
package ru.pelraro.doodle_ok;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.EditText;

import com.amazon.inapp.purchasing.*;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** The jobs from MainActivity as Robolectric starts it; paid store answers are built here. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static final String SKU = "ru.pelraro.doodle_ok.full";

	private SharedPreferences m_Prefs;
	private MainActivity m_Activity;
	private AmazonObserver m_Observer;

	@Before
	public void setUp()
	{
		// AsyncTask work then runs on the calling thread, inside the click or idle that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// An expiry 1 ms after the epoch has long passed, so the session starts invalid and
		// posting asks to sign in.
		start("expired", 1);
	}

	/** FacebookConnector's session is static: each start sets it through the preferences. */
	private void start(String token, long expires)
	{
		// Activity.getPreferences names its file after the activity's local class name, so this is
		// the file onCreate hands the connector; it must be written before the activity is built.
		m_Prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		m_Prefs.edit().putString("access_token", token).putLong("access_expires", expires).commit();
		m_Activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Separate from the registered observer but sharing its handler, so built answers reach
		// the activity directly.
		m_Observer = new AmazonObserver(m_Activity, m_Activity.m_BillingHandler);
	}

	private void click(int id)
	{
		m_Activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void post() throws Exception
	{
		final File picture = new File(m_Activity.getCacheDir(), "doodle.png");
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			// A real 8x8 PNG, so the typed path names an existing picture.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		((EditText) m_Activity.findViewById(R.id.picture)).setText(picture.getPath());
		((EditText) m_Activity.findViewById(R.id.caption)).setText("My doodle");
		click(R.id.post);
	}

	private static void clickDialog(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void waitForToast(String text) throws InterruptedException
	{
		// At most 500 rounds of 10 ms, about five seconds, idling the main looper each round so
		// whatever the answering thread posts to it runs.
		for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static boolean logged(String prefix)
	{
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith(prefix));
	}

	private boolean canBuy()
	{
		return m_Activity.findViewById(R.id.buy).isEnabled();
	}

	private String userId()
	{
		return m_Activity.m_BillingHandler.getUserId();
	}

	@Test
	public void signsInSavesTheSessionAndPosts() throws Exception
	{
		post();
		assertEquals("Session is not valid", ShadowToast.getTextOfLatestToast());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("Authorization is succeful"));
		// Signing in must write the new token and a future expiry back to the preferences.
		assertNotEquals("expired", m_Prefs.getString("access_token", null));
		assertTrue(m_Prefs.getLong("access_expires", 0) > System.currentTimeMillis());
		waitForToast("Post succeful");
	}

	@Test
	public void cancelPostsNothing() throws Exception
	{
		post();
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// Cancel leaves the session invalid, and the earlier "Session is not valid" toast stays
		// the only one.
		assertTrue(logged("doPublishFB if (!facebook.isSessionValid())"));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void restoredSessionPostsAtOnce() throws Exception
	{
		// Long.MAX_VALUE never passes, so the restored session is valid and no dialog opens.
		start("restored", Long.MAX_VALUE);
		post();
		assertEquals("Session is valid", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		waitForToast("Post succeful");
	}

	@Test
	public void errorAnswerIsShownFromTheRunnersThread() throws Exception
	{
		final Bundle parameters = new Bundle();
		parameters.putString("method", "photos.upload");
		final FacebookConnector connector = new FacebookConnector(m_Activity, m_Prefs);
		// A session with no token makes the runner's own thread answer with an error, which must
		// still end in a toast.
		new AsyncFacebookRunner(new Facebook("app")).request(null, parameters, "POST", connector.new PhotoUploadListener(), null);
		waitForToast("Facebook Error: Session is not valid");
	}

	@Test
	public void startRegistersTheStoresUserAndRestoresNothing()
	{
		assertEquals("sandbox-user", userId());
		assertTrue(logged("Unavailable SKU:" + SKU));
		assertTrue(canBuy());
	}

	@Test
	public void failedUserIdRegistersNoOne()
	{
		// A FAILED answer must not replace the registered user.
		m_Observer.onGetUserIdResponse(new GetUserIdResponse("u", GetUserIdResponse.GetUserIdRequestStatus.FAILED, "someone"));
		ShadowLooper.idleMainLooper();
		assertNotEquals("someone", userId());
	}

	@Test
	public void itemDataWithUnavailableSkusStillListsItems()
	{
		final Item item = new Item("doodle.pen", Item.ItemType.ENTITLED, "$1", "Pen", "Draws");
		m_Observer.onItemDataResponse(new ItemDataResponse("i", ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
			Collections.emptySet(), Collections.singletonMap("doodle.pen", item)));
		assertTrue(logged("Item: Pen\n Type: ENTITLED\n SKU: doodle.pen\n Price: $1"));
	}

	@Test
	public void buyingFromTheStoreFailsUnpaid()
	{
		click(R.id.buy);
		assertTrue(logged("Failed purchase for request " + SKU));
		assertTrue(canBuy());
	}

	@Test
	public void purchaseCountsOnlyForTheSameUser()
	{
		click(R.id.buy);
		final String requestId = m_Activity.m_RequestSkus.keySet().iterator().next();
		// A success for some other user must leave the item for sale.
		m_Observer.onPurchaseResponse(new PurchaseResponse(requestId, "someone", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL));
		ShadowLooper.idleMainLooper();
		assertTrue(canBuy());
		m_Observer.onPurchaseResponse(new PurchaseResponse(requestId, userId(), PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL));
		ShadowLooper.idleMainLooper();
		assertFalse(canBuy());
	}

	private void updates(Item.ItemType type, Offset offset, boolean isMore)
	{
		m_Observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("p", userId(), PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
			Collections.singleton(new Receipt(SKU, type)), offset, isMore));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void updatesOwnEntitledSkusAndAskForTheNextPage()
	{
		// A consumable receipt doesn't make the item owned; isMore asks for the page at page-2.
		updates(Item.ItemType.CONSUMABLE, new Offset("page-2"), true);
		assertTrue(canBuy());
		// The follow-up came back empty at offset page-2, so the next request used the returned
		// offset.
		assertTrue(logged("onPurchaseUpdatesRecived recieved: Response -0 receipts, offset page-2"));
		updates(Item.ItemType.ENTITLED, Offset.BEGINNING, false);
		assertFalse(canBuy());
	}
}
