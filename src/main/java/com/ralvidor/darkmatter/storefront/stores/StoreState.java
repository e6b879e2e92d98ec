package com.ralvidor.darkmatter.storefront.stores;

import com.ralvidor.darkmatter.PostDeserializeEnabler;
import com.ralvidor.darkmatter.chronos.ChronosManager;
import com.ralvidor.darkmatter.chronos.TimeSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * States for a store.
 * @param <TStoreFrontItem> The type of products this store user.
 */
public class StoreState<TStoreFrontItem extends BaseStoreStateProduct> implements PostDeserializeEnabler.PostDeserialize
{
    /**
     * The products that can be viewed/purchases in this state.
     */
    public List<TStoreFrontItem> products = new ArrayList<TStoreFrontItem>();

    /**
     * Timer that indicates the duration of this store state.
     */
    public TimeSequence chronosTimer = null;

    /**
     * Does this store state have items that conver to other items.
     */
    protected boolean _hasSaleItems = false;

    /**
     * The meta data for this state.
     */
    public Map<String, Object> metadata = null;

    /**
     * Does this store have sale items.
     * @return True if any products contain sale items, false otherwise.
     */
    public boolean hasSaleItems()
    {
        // Computed only in postDeserialize, so products added or changed afterwards are not
        // reflected.
        return _hasSaleItems;
    }

    /**
     * Does this state have a chronos timer.
     * @return True if the time is not null, false otherwise.
     */
    public boolean hasChronosTimer()
    {
        return chronosTimer != null;
    }

    /**
     * Is this store states timer currently active.
     * @return True if it is active, false otherwise.
     */
    public boolean isTimerActive()
    {
        // Returns false when there is no timer rather than asking it.
        return hasChronosTimer() ? chronosTimer.isActive(ChronosManager.getCurrentTime()) : false;
    }

    @Override
    public void postDeserialize()
    {
        // Stops at the first product with a sale product; the flag is only ever set to true here,
        // never cleared.
        for (int i = 0; i < products.size(); i++)
        {
            if (products.get(i).hasSaleProduct())
            {
                _hasSaleItems = true;
                break;
            }
        }
    }

    /**
     * Helper function to get meta data out of the metadata map.
     * @param key The key to look for.
     * @param defaultValue The starting value.
     * @param <TValue> The type of the value.
     * @return The value from the map, and if not found the default.
     */
    @SuppressWarnings("unchecked")
    public <TValue> TValue getMetadataValue(String key, TValue defaultValue)
    {
        // metadata must be set before this is called. The cast is not checked here, so a value of
        // the wrong type fails at the caller's assignment. A key mapped to null returns null, not
        // the default.
        return metadata.containsKey(key) ? (TValue) metadata.get(key) : defaultValue;
    }

    /**
     * Look at this stores timers end time then return end time minus current time.
     * @return The time remaining in this state, or 0 if there is no timer.
     */
    public long timeRemainingInState()
    {
        // Time left is end minus now, e.g. end 5000 and now 3000 gives 2000; 0 when there is no
        // timer.
        return hasChronosTimer() ? chronosTimer.endTime(ChronosManager.getCurrentTime()) - ChronosManager.getCurrentTime() : 0;
    }
}
