/*
 * Drives StoreFront and ChronosManager as a game would: products and timers come from the manifest
 * the hive fetches once from a local GameServer, billing behaves as BillingAccountForTests sets
 * it, and results arrive at the registered IStoreFrontListener. setUp starts the hive only for the
 * first test. Before every test it resets the billing account, registers the listener, backs
 * playerInventory with the wallet map and installs an analytics tracker that records purchase
 * events. Tests compare the ordered strings the listener and the tracker collected, so the order
 * of the callbacks is part of what is checked.
 */
package com.ralvidor.darkmatter.storefront;

import android.app.Activity;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterNode;
import com.ralvidor.darkmatter.IAnalyticsTracker;
import com.ralvidor.darkmatter.chronos.ChronosManager;
import com.ralvidor.darkmatter.chronos.ChronosNode;
import com.ralvidor.darkmatter.chronos.SequenceType;
import com.ralvidor.darkmatter.chronos.TimeSequence;
import com.ralvidor.darkmatter.gameservice.GameService;
import com.ralvidor.darkmatter.gameservice.GameServiceConfiguration;
import com.ralvidor.darkmatter.gameservice.GameServiceNode;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.hive.HiveManager;
import com.ralvidor.darkmatter.storefront.products.CostItem;
import com.ralvidor.darkmatter.storefront.products.ProductData;
import com.ralvidor.darkmatter.storefront.stores.BaseStoreStateProduct;
import com.ralvidor.darkmatter.storefront.stores.StoreState;
import com.ralvidor.googleplay.skipbo.free.SkipboServiceConfigDefault;
import com.ralvidor.inapppurchase.googleplayutil.BillingAccountForTests;
import com.ralvidor.inapppurchase.googleplayutil.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.GameServer;
import standin.StandInServers;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * StoreFront and Chronos as a caller uses them: ChronosNode and StoreFrontNode in the hive, the
 * manifest from the game-server stand-in, the caller's listener and inventory handed in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFrontTest
{
	/** The hive runs once: StoreFront and ChronosManager register once per process. */
	private static boolean sHiveDone = false;

	/**
	 * Each listener callback appends one line here in call order, and tests compare the whole list
	 * at once.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Balances read by the playerInventory lambda; the map is empty unless a test fills it, so a
	 * currency cost fails unless the test has filled the wallet.
	 */
	private final Map<String, Integer> wallet = new HashMap<>();
	/**
	 * Filled only by sendPurchaseEvent, one line per real-money success: product id, USD price,
	 * transaction id.
	 */
	private final List<String> purchaseEvents = new ArrayList<>();
	private final Listener listener = new Listener();
	private Activity activity;
	private StoreFront store;

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// sHiveDone is static, so the reset, node setup and manifest fetch below run once per JVM,
		// and later tests reuse the StoreFront and ChronosManager state left behind.
		if (!sHiveDone)
		{
			// Clears manifest, game service and hive-listener state before the nodes are set, so
			// initialize starts from nothing.
			manifest.reset();
			GameService.reset();
			HiveManager.getInstance().clearHiveListener();
			StandInServers servers = StandInServers.start();
			// Requests to GameServer.HOST are answered by the local GameServer, which serves the
			// products and timers these tests assert on.
			servers.route(GameServer.HOST, new GameServer());
			GameServiceConfiguration config = SkipboServiceConfigDefault.defaultConfigFree_prod;
			StoreFrontNode storeNode = new StoreFrontNode();
			HiveManager.getInstance().setNodes(Arrays.asList(
					new DarkMatterNode(activity, config.gameId, config.skuid, config.skuid, false),
					new GameServiceNode(config), new ChronosNode(), storeNode));
			// Only the store node's completion is waited for; the other nodes get no separate
			// wait.
			HiveManager.getInstance().initialize();
			// Waits up to 30 seconds for the store node; the servers are stopped only afterwards,
			// because the manifest has to be fetched first.
			TestSupport.waitFor(storeNode::isComplete, 30000);
			servers.stop();
			sHiveDone = true;
		}
		// Billing is reset for every test even though the hive is not, so each test starts unpaid,
		// with nothing owned and order ids counting from 1.
		BillingAccountForTests.reset();
		store = StoreFront.getInstance();
		store.addStoreFrontListener(listener);
		// A cost is affordable when the wallet holds at least the amount; a missing currency
		// counts as 0.
		store.playerInventory = (currency, amount) -> wallet.getOrDefault(currency, 0) >= amount;
		// Real-money successes are recorded in purchaseEvents; every other analytics event is
		// dropped.
		DarkMatter.getInstance().setAnalytics(new IAnalyticsTracker()
		{
			public void sendAnalyticsEvent(String eventName, String category, String subcategory1, String subcategory2, String value, String... customParameters)
			{
			}

			public void sendPurchaseEvent(String productID, float usdPrice, String transactionTimeInMillis, String transactionID, String... customParameters)
			{
				purchaseEvents.add(productID + " " + usdPrice + " " + transactionID);
			}
		});
	}

	@After
	public void tearDown()
	{
		// StoreFront is a shared instance, so the listener must be removed here or later tests
		// would also receive its callbacks.
		store.removeStoreFrontListener(listener);
	}

	private class Listener implements IStoreFrontListener
	{
		public void onPurchaseSuccess(String purchaseId, ProductData product, boolean restored)
		{
			// Restored purchases get " restored" inserted; a restored remove_ads, for example,
			// gives "success remove_ads restored removeads".
			events.add("success " + purchaseId + (restored ? " restored" : "") + " " + product.getSku());
		}

		public void onPurchaseFailed(String purchaseID, ProductData product, FailReason reason, boolean restored)
		{
			events.add("failed " + purchaseID + " " + reason);
		}

		public void onNotEnoughCurrency(String currencyDefinitionId, ProductData product, List<CostItem> costs)
		{
			StringBuilder text = new StringBuilder("not enough " + currencyDefinitionId);
			for (CostItem cost : costs)
			{
				// Appends one " type amount" pair per cost, with amount printed as its type prints
				// it, e.g. "coins 1000.0" for deck_royal.
				text.append(" ").append(cost.costType).append(" ").append(cost.amount);
			}
			events.add(text.toString());
		}

		public void onInvalidProduct(String productId, boolean restored)
		{
			events.add("invalid " + productId);
		}

		public void onRestorePurchasesComplete(boolean success)
		{
			events.add("restored " + success);
		}
	}

	@Test
	public void productsComeFromTheManifest()
	{
		// Products can be found by id or by SKU, and the two can differ: id coins_small has SKU
		// coins.small.
		ProductData coins = store.getProductForId("coins_small");
		assertEquals("coins.small", coins.getSku());
		assertTrue(coins.isRealMoneyPurchase());
		assertEquals(ProductData.CONSUMABLE, coins.purchaseType);
		assertEquals(500, coins.rewardItems.get(0).amount);
		assertEquals(coins, store.getProductForSku("coins.small"));
		// theme_gold is priced in game currency, not real money.
		assertFalse(store.getProductForId("theme_gold").isRealMoneyPurchase());
	}

	@Test
	public void purchasesWithGameCurrencyOrFree()
	{
		wallet.put("coins", 500);
		wallet.put("gems", 10);
		// daily_gift and theme_gold succeed and have empty SKUs, hence the trailing space in their
		// lines; deck_royal needs 1000 coins and the wallet holds 500, so onNotEnoughCurrency
		// fires; an unknown id gives onInvalidProduct.
		store.purchaseProduct(activity, "daily_gift");
		store.purchaseProduct(activity, "theme_gold");
		store.purchaseProduct(activity, "deck_royal");
		store.purchaseProduct(activity, "no_such_product");
		assertEquals(Arrays.asList("success daily_gift ", "success theme_gold ",
				"not enough deck_royal coins 1000.0", "invalid no_such_product"), events);
		// No purchase event is sent, since nothing was bought with real money.
		assertTrue(purchaseEvents.isEmpty());
	}

	@Test
	public void realMoneyUnpaidFailsAndRestoreCompletes()
	{
		// Billing is unpaid by default, so the flow fails as USER_CANCELLED; the restore then
		// finds nothing owned and completes with true.
		store.purchaseProduct(activity, "coins_small");
		store.restorePurchases();
		assertEquals(Arrays.asList("failed coins_small USER_CANCELLED", "restored true"), events);
		assertTrue(BillingAccountForTests.ownedPurchases().isEmpty());
	}

	@Test
	public void paidPurchaseSucceedsWithThePurchaseEvent()
	{
		BillingAccountForTests.setPaid(true);
		store.purchaseProduct(activity, "coins_small");
		// Both are bought with real money; the prices 0.99 and 2.99 come from the products, and
		// the order ids count up from 1 because setUp reset billing.
		store.purchaseProduct(activity, "remove_ads");
		assertEquals(Arrays.asList("success coins_small coins.small", "success remove_ads removeads"), events);
		assertEquals(Arrays.asList("coins_small 0.99 stand-in-order-1", "remove_ads 2.99 stand-in-order-2"), purchaseEvents);
		// the consumable was consumed, the other stays owned
		assertEquals(1, BillingAccountForTests.ownedPurchases().size());
		assertEquals("removeads", BillingAccountForTests.ownedPurchases().get(0).getSku());
	}

	@Test
	public void ownedAndUnconsumedPurchasesAreRestoredOrReportedFailed()
	{
		// With two unconsumed purchases owned, buying coins_small again fails as
		// EXISTING_PURCHASE_PENDING. The restore then reports both as restored successes,
		// consuming coins.small and leaving only removeads owned.
		BillingAccountForTests.addOwnedPurchase("removeads");
		BillingAccountForTests.addOwnedPurchase("coins.small");
		store.purchaseProduct(activity, "coins_small");
		store.restorePurchases();
		assertEquals(Arrays.asList("failed coins_small EXISTING_PURCHASE_PENDING", "success remove_ads restored removeads",
				"success coins_small restored coins.small", "restored true"), events);
		assertEquals(1, BillingAccountForTests.ownedPurchases().size());

		events.clear();
		BillingAccountForTests.setPaid(true);
		// Two consume failures are queued. The first hits the new coins_small purchase, which is
		// reported as UNKNOWN and stays owned. The second hits that same coins.small during the
		// restore, which reports nothing for it and ends with false; no purchase event is sent.
		BillingAccountForTests.failNextConsume(IabHelper.BILLING_RESPONSE_RESULT_ERROR);
		store.purchaseProduct(activity, "coins_small");
		BillingAccountForTests.failNextConsume(IabHelper.BILLING_RESPONSE_RESULT_ERROR);
		store.restorePurchases();
		assertEquals(Arrays.asList("failed coins_small UNKNOWN", "success remove_ads restored removeads", "restored false"), events);
		assertTrue(purchaseEvents.isEmpty());
	}

	@Test
	public void timersComeFromTheManifest()
	{
		// Chronos time is in seconds and must be within a minute of the device clock.
		long now = ChronosManager.getCurrentTime();
		assertTrue(Math.abs(now - System.currentTimeMillis() / 1000) < 60);

		TimeSequence launch = ChronosManager.getTimeSequence("launchWeek");
		assertEquals(SequenceType.OneShot, launch.getType());
		// launchWeek is a one-shot window that is not active now, while coinSale is active now.
		assertFalse(launch.isActive(now));
		assertTrue(ChronosManager.getTimeSequence("coinSale").isActive(now));

		TimeSequence holidays = ChronosManager.getTimeSequence("holidays");
		assertEquals(SequenceType.MultiTime, holidays.getType());
		assertEquals(2, holidays.getTimeSpans().size());
		// One hour after 1608422400 falls inside one of the two spans, and one hour before it
		// falls outside both.
		assertTrue(holidays.isActive(1608422400L + 3600));
		assertFalse(holidays.isActive(1608422400L - 3600));

		TimeSequence daily = ChronosManager.getTimeSequence("dailyBonus");
		assertEquals(SequenceType.Recurring, daily.getType());
		// start is the first span's start. At day 3 plus 10 minutes the sequence is active, at day
		// 3 plus 2 hours it is not, and endTime there gives the next repeat's end, start + 4 days
		// + 3600. Before the first start, endTime gives the first window's end, start + 3600.
		long start = daily.getTimeSpans().get(0).startTime;
		assertTrue(daily.isActive(start + 3 * 86400 + 600));
		assertFalse(daily.isActive(start + 3 * 86400 + 7200));
		assertEquals(start + 4 * 86400 + 3600, daily.endTime(start + 3 * 86400 + 7200));
		assertEquals(start + 3600, daily.endTime(start - 2 * 86400));
	}

	@Test
	public void timersWithoutRepeatKeysSeparationOrSpans()
	{
		// DarkMatter's Gson reads unquoted names and single quotes; a OneShot needs only startTime
		// and endTime.
		TimeSequence once = DarkMatter.gson().fromJson("{name:'once',type:'OneShot',startTime:100,endTime:200}", TimeSequence.class);
		assertTrue(once.isActive(150));

		// With separation 0 there is only the single interval: at 200, after it has ended, the
		// sequence is inactive and still reports its start and end, 100 and 130.
		TimeSequence spans = DarkMatter.gson().fromJson("{name:'spans',type:'Recurring',intervals:[{startTime:100,endTime:130}],repetitionSeparation:0,repeatCount:-1}", TimeSequence.class);
		assertFalse(spans.isActive(200));
		assertEquals(100, spans.startTime(200));
		assertEquals(130, spans.endTime(200));

		// A Recurring sequence that has no intervals reports inactive.
		TimeSequence none = DarkMatter.gson().fromJson("{name:'none',type:'Recurring',repetitionSeparation:60,repeatCount:-1}", TimeSequence.class);
		assertFalse(none.isActive(200));
	}

	@Test
	public void activeStoreStateFollowsTheTimers()
	{
		// coinStore is tied to the coinSale timer, so its state has sale items and time remaining
		// until the timer ends at 4102444800.
		StoreState<BaseStoreStateProduct> sale = store.createActiveStoreState("coinStore");
		assertEquals("coinSale", sale.chronosTimer.getName());
		assertTrue(sale.hasSaleItems());
		assertTrue(sale.isTimerActive());
		long remaining = 4102444800L - ChronosManager.getCurrentTime();
		// Allows one second of slack, since the clock can tick between the two reads.
		assertTrue(Math.abs(sale.timeRemainingInState() - remaining) <= 1);
		assertEquals("coins_small_sale", sale.products.get(0).saleProductId);

		// themeStore has no timer, so it has no sale items and 0 remaining time.
		StoreState<BaseStoreStateProduct> plain = store.createActiveStoreState("themeStore");
		assertNull(plain.chronosTimer);
		assertFalse(plain.hasSaleItems());
		assertEquals(0, plain.timeRemainingInState());
		assertEquals("theme_gold", plain.products.get(0).productId);
	}
}
