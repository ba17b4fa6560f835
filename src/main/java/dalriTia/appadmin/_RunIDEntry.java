/*
 * Holds one random UUID string under key RunId, created once per class load as RUNID_ENTRY.
 */
package dalriTia.appadmin;

import java.util.UUID;

final class _RunIDEntry extends _StringEntry{
  
  static final _RunIDEntry RUNID_ENTRY = new _RunIDEntry(UUID.randomUUID().toString());
  static final String _KEY = "RunId";

  @Deprecated
  _RunIDEntry(String runID) {
    super(_KEY, runID);
  }
}
