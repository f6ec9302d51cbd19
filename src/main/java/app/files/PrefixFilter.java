/*
 * Accepts a file name only when it starts with the stored prefix; the directory argument is never
 * examined.
 */
package app.files;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFilter implements FilenameFilter {

    public final String prefix;

    public PrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.startsWith(prefix);
    }
}
