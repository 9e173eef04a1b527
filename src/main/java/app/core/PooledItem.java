/*
 * Hands out reusable items from a static round-robin pool of at most 11, created lazily with ids 0
 * to 10. obtain advances poolIndex before reading it, so the first call returns id 1 and id 0
 * comes back after id 10. isActive is true only for the most recently obtained item or for a
 * permanent one such as the sentinel with id -1.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class PooledItem  {
    public double x;
    public double y;

    public double dirX;
    public double dirY;

    public double speedX;
    public double speedY;

    private final int id;
    public boolean permanent = false;

    public static PooledItem createSentinel()
    {
        return new PooledItem(-1, true);
    }

    private static int poolIndex = 0;
    private static final List<PooledItem> pool = new ArrayList<PooledItem>();

    public PooledItem(int id, boolean permanent)
    {
        this.id = id;
        this.permanent = permanent;
    }

    public static PooledItem obtain()
    {
        if(poolIndex == 10)
        {
            poolIndex = 0;
        } else
        {
            poolIndex ++;
        }

        int index = poolIndex;

        // Fills the pool up to the requested index; the first call adds ids 0 and 1.
        while(pool.size() <= index && pool.size() < 11)
        {
            pool.add(new PooledItem(pool.size(), false));
        }

        return pool.get(index);
    }

    public boolean isActive()
    {
        return permanent || id == poolIndex;
    }
}
