/*
 * Keeps a DataSource, which is passed through Preconditions.checkNotNull first, next to an
 * initially empty SparseIntArray of counts.
 */
package app.interop;

import android.util.SparseIntArray;
import support.DataSource;

public class IntArrayHolder {
    private final SparseIntArray counts = new SparseIntArray();
    private DataSource source;

    public IntArrayHolder(DataSource source) {
        Preconditions.checkNotNull(source);

        this.source = source;
    }
}
