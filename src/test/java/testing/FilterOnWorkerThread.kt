package testing

import android.widget.Filter
import org.robolectric.annotation.Implements

/**
 * The host's Filter as on a device. Robolectric's own Filter shadow runs performFiltering on the calling
 * (main) thread, where the app's blocking place lookups (Tasks.await) refuse to run. This shadow replaces
 * it (robolectric.properties) and implements nothing, so Filter's own code runs: performFiltering on its
 * worker thread, publishResults on the main looper.
 */
@Implements(Filter::class)
class FilterOnWorkerThread
