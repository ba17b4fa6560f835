/*
 * Fixed string entries under the key "LifeCycleStatisticOf" that name what a lifecycle statistic
 * describes; the private constructor limits instances to the three constants.
 */
package dalriTia.appadmin;

final class _LifeCycleStatisticTypeEntry extends _StringEntry {
    static final _LifeCycleStatisticTypeEntry APPLICATION = new _LifeCycleStatisticTypeEntry("Application");
    static final _LifeCycleStatisticTypeEntry PANEL = new _LifeCycleStatisticTypeEntry("Panel");
    static final _LifeCycleStatisticTypeEntry MAINPANEL = new _LifeCycleStatisticTypeEntry("MainPanel");


    static final String _KEY = "LifeCycleStatisticOf";

    private _LifeCycleStatisticTypeEntry(String lcsName) {
        super(_KEY, lcsName);
    }
}
