// Stand-in for Distant Horizons' DhApiCancelableEventParam: an event value the handler may cancel.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

public class DhApiCancelableEventParam<T> extends DhApiEventParam<T> {
    /**
     * Nothing reads this flag in this stub, unlike Distant Horizons, which exposes it through
     * isEventCanceled and skips the cancelled work.
     */
    private boolean canceled;

    public DhApiCancelableEventParam(T value) {
        super(value);
    }

    public void cancelEvent() {
        canceled = true;
    }
}
