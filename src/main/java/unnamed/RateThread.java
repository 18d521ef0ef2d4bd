/*
 * On its own thread, logs a Rate event with the rating screen's star count, then sends that rating
 * for AppStore.currentItem.
 */
package unnamed;

import java.util.Hashtable;

final class RateThread extends Thread {
    private final CounterScreen rating;

    RateThread(CounterScreen rating) {
        this.rating = rating;
    }

    public final void run() {
        Hashtable map = new Hashtable();
        map.put("Value", String.valueOf(rating.stars));
        
        Analytics.trackEvent("Rate", map);
        ServerApi.rate(AppStore.currentItem, rating.stars);
    }
}
