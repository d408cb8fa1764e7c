// Stand-in for the maker's framework (no registry serves it): the work an activity hands its events to.
package unnamed;

import android.app.Activity;

public abstract class ActivityTask<E>
{
    public abstract void handleEvents(E... events);

    public abstract void handleActivity(Activity acti);

    public abstract void process();
}
