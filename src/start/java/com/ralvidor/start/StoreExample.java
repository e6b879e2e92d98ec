/*
 * The Run test starts a loopback game server, sets the hive's nodes in order, starts the hive, and
 * waits for the store node to finish. Only after that does it touch StoreFront. The listener and
 * the inventory check are set before any purchase, so every purchase outcome reaches Printer.
 * Printer writes one indented line per callback under the "purchaseProduct" line that caused it.
 */
package com.ralvidor.start;

import android.app.Activity;

import com.ralvidor.darkmatter.DarkMatterNode;
import com.ralvidor.darkmatter.chronos.ChronosNode;
import com.ralvidor.darkmatter.gameservice.GameServiceConfiguration;
import com.ralvidor.darkmatter.gameservice.GameServiceNode;
import com.ralvidor.darkmatter.hive.HiveManager;
import com.ralvidor.darkmatter.storefront.FailReason;
import com.ralvidor.darkmatter.storefront.IStoreFrontListener;
import com.ralvidor.darkmatter.storefront.StoreFront;
import com.ralvidor.darkmatter.storefront.StoreFrontNode;
import com.ralvidor.darkmatter.storefront.products.CostItem;
import com.ralvidor.darkmatter.storefront.products.ProductData;
import com.ralvidor.darkmatter.storefront.stores.BaseStoreStateProduct;
import com.ralvidor.darkmatter.storefront.stores.StoreState;
import com.ralvidor.googleplay.skipbo.free.SkipboServiceConfigDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.GameServer;
import standin.StandInServers;
import testsupport.TestSupport;

/**
 * Example caller of the library's StoreFront and Chronos, with Robolectric as the host and the
 * game-server stand-in serving the manifest: it registers ChronosNode and StoreFrontNode in the
 * hive, hands in its IStoreFrontListener and IPlayerInventory, then buys and opens a store.
 */
public class StoreExample
{
	public static void main(String[] args)
	{
		// Start.run runs the test and exits with 0 on success or 1 on failure.
		Start.run(Run.class);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run
	{
		@Test
		public void run() throws Exception
		{
			// The game host is routed to the loopback server, which serves the manifest the store
			// reads.
			StandInServers servers = StandInServers.start();
			servers.route(GameServer.HOST, new GameServer());
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

			// The production configuration supplies the game id and sku id passed to
			// DarkMatterNode.
			GameServiceConfiguration config = SkipboServiceConfigDefault.defaultConfigFree_prod;
			StoreFrontNode storeNode = new StoreFrontNode();
			// The nodes are handed over in this order, with ChronosNode ahead of StoreFrontNode.
			HiveManager.getInstance().setNodes(Arrays.asList(
					new DarkMatterNode(activity, config.gameId, config.skuid, config.skuid, false),
					new GameServiceNode(config), new ChronosNode(), storeNode));
			HiveManager.getInstance().initialize();
			// StoreFront is used only once the store node reports complete, with a limit of 30000
			// ms.
			TestSupport.waitFor(storeNode::isComplete, 30000);

			StoreFront store = StoreFront.getInstance();
			store.addStoreFrontListener(new Printer());
			// The inventory accepts only coins, and only up to 500. A cost of 500 coins passes,
			// while 501 coins or any amount in another currency does not.
			store.playerInventory = (currency, amount) -> "coins".equals(currency) && amount <= 500;
			for (String productId : new String[]{"daily_gift", "theme_gold", "deck_royal", "coins_small", "no_such_product"})
			{
				System.out.println("purchaseProduct " + productId);
				// Each outcome arrives through the Printer registered above, not as a return
				// value.
				store.purchaseProduct(activity, productId);
			}
			store.restorePurchases();

			StoreState<BaseStoreStateProduct> state = store.createActiveStoreState("coinStore");
			// chronosTimer is read only after hasChronosTimer confirms one exists, and otherwise
			// "none" is printed.
			System.out.println("coinStore: timer " + (state.hasChronosTimer() ? state.chronosTimer.getName() : "none")
					+ ", sale " + state.hasSaleItems() + ", seconds left " + state.timeRemainingInState());
			servers.stop();
		}
	}

	/**
	 * Each callback prints one line, indented under the purchase that caused it.
	 */
	private static class Printer implements IStoreFrontListener
	{
		public void onPurchaseSuccess(String purchaseId, ProductData product, boolean restored)
		{
			System.out.println("  success " + purchaseId + (restored ? " (restored)" : "") + ", rewards " + product.rewardItems.get(0).rewardType);
		}

		public void onPurchaseFailed(String purchaseID, ProductData product, FailReason reason, boolean restored)
		{
			System.out.println("  failed " + purchaseID + ": " + reason);
		}

		public void onNotEnoughCurrency(String currencyDefinitionId, ProductData product, List<CostItem> costs)
		{
			// Newlines in the cost list are turned into spaces so each report stays on one line.
			System.out.println("  not enough currency for " + currencyDefinitionId + ": " + costs.toString().replace('\n', ' '));
		}

		public void onInvalidProduct(String productId, boolean restored)
		{
			System.out.println("  invalid " + productId);
		}

		public void onRestorePurchasesComplete(boolean success)
		{
			System.out.println("restorePurchases complete: " + success);
		}
	}
}
