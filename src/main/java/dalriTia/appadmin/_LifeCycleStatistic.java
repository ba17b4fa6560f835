/*
 * Reports start and stop events for one kind of lifecycle item. Each fire method builds a _Msg
 * from the lifecycle system entry, the fixed type entry given at construction, the event, the
 * item's name and a long tag, and hands it to the inherited fire.
 */
package dalriTia.appadmin;

class _LifeCycleStatistic extends _ExporterTo_Queue implements AppAdmin.ILifeCycleStatistic {
    private final _LifeCycleStatisticTypeEntry lcstEntry;

    _LifeCycleStatistic(_Queue q, _LifeCycleStatisticTypeEntry e) throws NullPointerException {
        super(q);
        __Utils.checkForNull(e, _LifeCycleStatisticTypeEntry.class.getSimpleName());
        this.lcstEntry = e;
    }

    @Override
    public void fireStarted(final String name, final Long lt) {
        fire(createMsg(_EventEntry.STARTED, name, lt));
    }

    @Override
    public void fireStopped(final String name, final Long lt) {
        fire(createMsg(_EventEntry.STOPPED, name, lt));
    }

    private _Msg createMsg(_EventEntry evtEntry, final String name, final Long longTag) {
        return new _Msg(_SystemEntry.LIFECYCLE_STATISTIC, getStatisticTypeEntry(), evtEntry,
            new _NameEntry(name), new _LongTagEntry(longTag));

    }

    private _StringEntry getStatisticTypeEntry() {
        return lcstEntry;
    }
}
